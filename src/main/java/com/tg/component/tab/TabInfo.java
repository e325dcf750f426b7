package com.tg.component.tab;

import androidx.fragment.app.Fragment;

/**
 * A tab of a pager: its id, its name and the fragment class of its page; the page's fragment
 * once the pager made it.
 */
public class TabInfo {

    private final int id;
    private final String name;
    private final Class<? extends Fragment> fragmentClass;
    private String num;
    private int icon;
    private boolean hasTips;
    private boolean firstLoad = true;
    /**
     * Package-private so TabIndicatorAdapter can set it. It is null until the pager has made the
     * page.
     */
    Fragment fragment;

    public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
        this.id = id;
        this.name = name;
        this.fragmentClass = fragmentClass;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The count shown beside the name, null for none. */
    public String getNum() {
        return num;
    }

    /** The icon of the tab, 0 for none. */
    public int getIcon() {
        return icon;
    }

    public boolean getHasTips() {
        return hasTips;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /** True until the page has been shown once. */
    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        // Nothing in this class clears firstLoad; only this setter changes it.
        this.firstLoad = firstLoad;
    }
}
