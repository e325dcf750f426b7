package com.tg.component.tab;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter with one page per tab, each page an instance of its tab's fragment class; the
 * fragment shown is recorded in the tab.
 */
public class TabIndicatorAdapter extends FragmentPagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<TabInfo> mTabs;

    public TabIndicatorAdapter(FragmentManager fm, List<TabInfo> tabs) {
        // Pages get setUserVisibleHint calls when they become the current page.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragmentManager = fm;
        mTabs = tabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        TabInfo tab = mTabs.get(position);
        // A new instance on every call. The fragment class needs a public no-argument constructor
        // for the factory.
        return mFragmentManager.getFragmentFactory().instantiate(
                tab.getFragmentClass().getClassLoader(), tab.getFragmentClass().getName());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // a fragment restored by the manager is reused without getItem
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Recorded here rather than in getItem, so getFragment also returns a fragment restored by
        // the manager.
        mTabs.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getName();
    }
}
