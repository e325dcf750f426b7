/*
 * Builds a tabbed pager of collection lists. A fragment is created for each entry of TITLES, with
 * its index as the argument. The titles are handed to the adapter alongside the fragments so that
 * TabLayout can label each tab.
 */
package com.valvabex.cn.activitys.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tg.component.base.BaseActivity;
import com.tg.component.base.BaseFragmentStatePagerAdapter;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.fragment.MyCollectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: one MyCollectionFragment per collection type; the page index is the type (0 all,
 * 1 goods, 2 posts, 3 chat messages).
 */
public class MyCollectionActivity extends BaseActivity {

    /**
     * Position matters here: index i is the type passed to newInstance(i), so reordering or
     * inserting a title changes which type each tab loads.
     */
    private static final String[] TITLES = {"全部", "商品", "动态", "聊天记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("我的收藏");
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            fragments.add(MyCollectionFragment.newInstance(i));
            titles.add(TITLES[i]);
        }
        viewPager.setAdapter(new BaseFragmentStatePagerAdapter(getSupportFragmentManager(), fragments, titles));
        // The limit equals the page count, four here, so every page stays alive once created
        // instead of being torn down when the user swipes away.
        viewPager.setOffscreenPageLimit(fragments.size());
        // This has to come after setAdapter, since the tabs and their labels are taken from the
        // pager's adapter.
        tabLayout.setupWithViewPager(viewPager);
    }
}
