/*
 * A tab screen for orders, opened through start() with the tab to show first.
 */
package com.valvabex.cn.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tg.component.base.BaseActivity;
import com.tg.component.base.BaseFragmentStatePagerAdapter;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单: one OrderListFragment per status tab (0 all, 1 awaiting payment, 2 awaiting receipt,
 * 3 awaiting review, 4 after-sales); the page index is the status the fragment asks for.
 */
public class OrderListActivity extends BaseActivity {

    /**
     * Five labels; their count sets how many fragments are built.
     */
    private static final String[] TITLES = {"全部", "待付款", "待收货", "待评价", "售后"};

    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("我的订单");
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            fragments.add(OrderListFragment.newInstance(i));
            titles.add(TITLES[i]);
        }
        viewPager.setAdapter(new BaseFragmentStatePagerAdapter(getSupportFragmentManager(), fragments, titles));
        // A limit equal to the page count keeps all five fragments alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The tab titles come from the adapter's titles list.
        tabLayout.setupWithViewPager(viewPager);
        int tab = getIntent().getIntExtra("tab", 0);
        // Tab 0 is already the first page. Values outside the range, such as 7 or -1, are ignored
        // and the screen opens on 全部.
        if (tab > 0 && tab < fragments.size()) {
            // Passing false jumps to the tab without the scroll animation.
            viewPager.setCurrentItem(tab, false);
        }
    }
}
