/*
 * Search screen with a search bar above a tabbed pager of six result pages, each an
 * AllSearchFragment. launch opens it inside CommonFragmentActivity. onViewCreated finds the views,
 * fills the tab list through createTabs, and then wires the indicator, pager and adapter to that
 * same list, so the list must be filled before the adapter and indicator are created.
 */
package com.valvabex.cn.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.tg.component.base.BaseFragment;
import com.tg.component.base.CommonFragmentActivity;
import com.tg.component.tab.AppViewPager;
import com.tg.component.tab.SimpleTitleIndicator;
import com.tg.component.tab.TabIndicatorAdapter;
import com.tg.component.tab.TabInfo;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.SearchBar;
import com.valvabex.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索界面
 */
public class SearchFragment extends BaseFragment implements SearchBar.OnSearchBarStateChangedListener {
    /**
     * Tab ids passed to TabInfo in createTabs, 0 to 5 in display order; 0 is the all-results tab.
     */
    public static final int SEARCH_HEALD = 0;//全部
    public static final int SEARCH_USER = 1;
    public static final int SEARCH_CHANNEL = 2;
    public static final int SEARCH_PHOTO = 3;
    public static final int SEARCH_AROUND = 4;
    public static final int SEARCH_LINK = 5;
    private SearchBar mSearchBar;

    private SimpleTitleIndicator mPagerIndicator;
    private AppViewPager mVpSearchList;

    private TabIndicatorAdapter mTabIndicatorAdapter;
    private final List<TabInfo> mTabList = new ArrayList<>();
    private int mCurrentTab;

    /**
     * Opens this screen by asking CommonFragmentActivity for an intent that hosts SearchFragment,
     * then starting that intent from the given context.
     */
    public static void launch(Context context) {
        Intent intent = CommonFragmentActivity.createIntent(context, SearchFragment.class.getSimpleName(), null, SearchFragment.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mPagerIndicator = (SimpleTitleIndicator) findViewById(R.id.pager_indicator);
        mVpSearchList = (AppViewPager) findViewById(R.id.vp_search_list);

        StatusBarUtil.setStatusBar(getContext(), mSearchBar);

        mCurrentTab = createTabs(mTabList);
        mTabIndicatorAdapter = new TabIndicatorAdapter(getChildFragmentManager(), mTabList);
        // The indicator gets the same tab list and the pager, and starts at mCurrentTab, which
        // createTabs returned as 0.
        mPagerIndicator.init(mCurrentTab, mTabList, mVpSearchList);
        mPagerIndicator.setSmoothScroll(false);
        mVpSearchList.setCurrentItem(mCurrentTab, false);
        mVpSearchList.setAdapter(mTabIndicatorAdapter);
        // With six tabs the limit is 5, so every other page stays alive off screen and keeps its
        // state when the user switches tabs.
        mVpSearchList.setOffscreenPageLimit(mTabList.size() - 1);
        // Hands the hosting activity to the search bar's back control.
        mSearchBar.setBackListener(getActivity());
    }

    /**
     * 生成 Tabs
     */
    private int createTabs(List<TabInfo> tabInfoList) {

        tabInfoList.add(new TabInfo(SEARCH_HEALD, "全部", AllSearchFragment.class));
        tabInfoList.add(new TabInfo(SEARCH_USER, "用户", AllSearchFragment.class));
        tabInfoList.add(new TabInfo(SEARCH_CHANNEL, "媒体", AllSearchFragment.class));
        tabInfoList.add(new TabInfo(SEARCH_PHOTO, "文件", AllSearchFragment.class));
        tabInfoList.add(new TabInfo(SEARCH_AROUND, "语音", AllSearchFragment.class));
        tabInfoList.add(new TabInfo(SEARCH_LINK, "链接", AllSearchFragment.class));
        return 0;
    }

    @Override
    public void onPrepareSearch(EditText searchEdit) {

    }

    @Override
    public void onCancel(EditText searchEdit) {


    }

    @Override
    public boolean onSearchEvent(EditText searchEdit) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
