/*
 * Profile page for another user, opened through start with a user id extra. onCreate binds the
 * views and listeners, reads the id and requests the user's name, id, avatar and background for
 * the header. It then builds a two-page pager whose fragments are both created for that id, with
 * custom tab views restyled on selection. Pull-to-refresh is forwarded to the first page's
 * fragment, and load-more is disabled. As the app bar collapses, the toolbar fades from
 * transparent to opaque white and the status-bar text style switches.
 */
package com.valvabex.cn.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.im.widget.UserAndGroupHeadView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.tg.component.base.BaseFragmentStatePagerAdapter;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.fragment.dynamic.OthersDynamicFragment;
import com.valvabex.cn.fragment.dynamic.OthersInfoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 他人动态
 **/

public class OthersDynamicActivity extends BaseActivity implements OnRefreshListener {
    private AppBarLayout mAppbarLayout;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private SmartRefreshLayout smartRefreshLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * fragments and titles are parallel lists: index 0 is the feed page and index 1 the info page.
     * refresh casts index 0, and getTabView reads a title by tab position.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    private BaseFragmentStatePagerAdapter mFragmentAdapter;
    private UserAndGroupHeadView avatar;
    private TextView name;
    private TextView userId;
    private ImageView background;
    private View back;
    private View mStatusBar;
    /**
     * Read from the intent extra in initData; it stays null if the activity was started without
     * that extra.
     */
    private String user_id;
    //标题布局
    private RelativeLayout mToolbar;

    /**
     * Puts the id under the key "user_id", which initData reads back.
     */
    public static void start(Context context, String user_id) {
        Intent intent = new Intent(context, OthersDynamicActivity.class);
        intent.putExtra("user_id", user_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_dynamice);
        // This is the same call the offset listener makes when the app bar is fully expanded, so
        // the starting status-bar style matches the expanded header.
        StatusBarUtil.setStatusTextColor(false, mActivity);
        initView();
        setOnClick();
        // initData must run before initViewPager, because the fragments are created with user_id,
        // which initData assigns; in the reverse order they would receive null.
        initData();
        initViewPager();
    }

    private void initData() {
        user_id = getIntent().getStringExtra("user_id");
        getUserInfo();
    }

    private void setOnClick() {
        back.setOnClickListener(view -> {
            finish();
        });
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refresh();
        // finishRefresh is called as soon as refresh returns, without waiting for any loading the
        // fragment starts.
        smartRefreshLayout.finishRefresh();
    }

    private void refresh() {
        // If the list is empty or index 0 is not an OthersDynamicFragment, the exception is caught
        // and printed, and the pull does nothing more.
        try {
            OthersDynamicFragment fragment = (OthersDynamicFragment) fragments.get(0);
            fragment.onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", user_id);
        HttpUtil.post("user", "getUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                name.setText(userBean.getShowName());
                // A value containing "http" is used as a full URL. Anything else is treated as a
                // path and prefixed with the stored OSS base URL, so "a/b.png" becomes base +
                // "a/b.png".
                if (userBean.getAvatar() != null && userBean.getAvatar().contains("http")) {
                    avatar.setOneImageUrl(userBean.getAvatar());
                } else {
                    avatar.setOneImageUrl(AppPreferences.getOssurl(getContext()) + userBean.getAvatar());
                }
                userId.setText("ID " + userBean.getId());
                // Only a non-empty background replaces the image view; R.mipmap.ic_sq_t_bg is
                // passed to GlideUtils along with the chosen URL.
                if (!TextUtils.isEmpty(userBean.getBackground())) {
                    if (userBean.getBackground() != null && userBean.getBackground().contains("http")) {
                        GlideUtils.loadImage(mActivity, userBean.getBackground(), background, R.mipmap.ic_sq_t_bg);
                    } else {
                        GlideUtils.loadImage(mActivity, AppPreferences.getOssurl(mActivity) + userBean.getBackground(), background, R.mipmap.ic_sq_t_bg);
                    }
                }
            }

            // On failure nothing is updated, so the header keeps what the layout shows.
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void initView() {
        avatar = findViewById(R.id.avatar);
        back = findViewById(R.id.back);
        name = findViewById(R.id.name);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        background = findViewById(R.id.background);
        userId = findViewById(R.id.userId);
        smartRefreshLayout = findViewById(R.id.srl);
        //标识栏布局
        mToolbar = findViewById(R.id.toolbar);
        mStatusBar = findViewById(R.id.status_bar);
        mAppbarLayout = findViewById(R.id.appbar_layout);
        mCollapsingToolbar = findViewById(R.id.collapsingToolbar);
        //状态栏高度
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        mAppbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //滑动距离越大标题栏越不透明
                float ratio = Math.abs(verticalOffset) * 1.0f;
                // Alpha grows linearly with the scrolled distance and reaches 255 at 120dp. For
                // example, at 3x density dip2px gives 360px, so an offset of -180 yields
                // 180/360*255 = 127.5, cast to 127 (about half-opaque white).
                float alpha = ratio / DensityUtils.dip2px(mActivity, 120) * 255;
                // Because of the abs above, only the upper clamp can take effect; it holds alpha
                // at 255 once the scroll passes 120dp.
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 255) {
                    alpha = 255;
                }
                mToolbar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                // At offset 0 (fully expanded) the status text goes back to the style set in
                // onCreate. Any other offset within the total scroll range uses the other style.
                if (verticalOffset == 0) {
                    StatusBarUtil.setStatusTextColor(false, mActivity);
                    //expanded(展开)
                } else if (appBarLayout.getTotalScrollRange() >= Math.abs(verticalOffset)) {
                    StatusBarUtil.setStatusTextColor(true, mActivity);
                }
            }
        });
    }

    private void initViewPager() {
        fragments.add(OthersDynamicFragment.newInstance(user_id));
        fragments.add(OthersInfoFragment.newInstance(user_id));
        titles.add("动态");
        titles.add("资料");
        // The adapter receives these same lists, so page i shows fragments[i] under titles[i].
        mFragmentAdapter = new BaseFragmentStatePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(mFragmentAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so the loop below walks
        // exactly those tabs.
        tabLayout.setupWithViewPager(viewPager);
        mFragmentAdapter.notifyDataSetChanged();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                //为每个tab的视图设置自定义布局
                tab.setCustomView(getTabView(i));//自定义一个函数实现
                //隐藏TabLayout的长按提示
                tab.view.setOnLongClickListener(null);
                //api26以上可以通过tooltip设置不显示
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    tab.view.setTooltipText(null);
                }
            }
        }
        // Added after the custom views are in place. A selected tab becomes black and bold with
        // its image shown; an unselected one becomes grey and normal with its image INVISIBLE,
        // which keeps its space so the tab does not shift.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTab(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Does nothing for a tab without a custom view; otherwise it looks up tab_img and tab_name
     * inside that view.
     */
    private void setTab(TabLayout.Tab tab, boolean isSelected) {
        View view = tab.getCustomView();
        if (view != null) {
            ImageView iv = (ImageView) view.findViewById(R.id.tab_img);
            TextView tv = (TextView) view.findViewById(R.id.tab_name);
            if (isSelected) {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                iv.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View getTabView(int position) {
        // Inflated with a null parent, so layout attributes on the XML root are ignored and the
        // tab decides the view's size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_others_dynamic_tab_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.tab_img);
        TextView tv = (TextView) view.findViewById(R.id.tab_name);
        tv.setText(titles.get(position));
        // Position 0 starts in the selected style because the pager opens on its first page.
        if (position == 0) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            iv.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            iv.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
