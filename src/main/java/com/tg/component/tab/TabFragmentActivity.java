/*
 * Hosts a set of tab fragments in a ViewPager with a TitleIndicator strip, and tells each fragment
 * when it gains or loses focus. A subclass fills mTabs in onPrepareTabInfoData, and initViews
 * builds the adapter, pager and indicator from that list. Page changes reach onPageSelected, which
 * calls onScrollOut on the tab being left and onScrollIn on the tab being entered. mCurrentTab and
 * mLastTab, both list indices, carry that state between calls. Back presses go to the current
 * fragment first, and the activity finishes only if the fragment does not handle them.
 */
package com.tg.component.tab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tg.baselib.utils.LibConfigs;
import com.tg.component.R;
import com.tg.component.base.BaseFragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 通用的Tab Fragment页面
 */
public abstract class TabFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, TitleIndicator.OnClickTabListener {
    public static final String EXTRA_QUIT = "extra.quit";

    private static final String TAG = "TabFragmentActivity";
    private static final boolean DEBUG = LibConfigs.isDebugLog();

    protected TitleIndicator mIndicator;
    protected AppViewPager mPager;
    /**
     * Index of the tab last told onScrollIn; -1 until the first tab has been shown, so nothing
     * gets onScrollOut at startup.
     */
    protected int mLastTab = -1;
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected TabIndicatorAdapter myAdapter = null;
    private int mCurrentTab = 0;

    public TitleIndicator getIndicator() {
        return mIndicator;
    }
    /**
     * 构造一个新的Tab Fragment页面
     */
    public TabFragmentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain an AppViewPager with id pager and a TitleIndicator with id
        // pagerindicator, because initViews looks both up by id.
        setContentView(getMainViewResId());

        initViews();

        enlargeIndicator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.clear();
        mTabs = null;
        myAdapter = null;
        mPager = null;
        mIndicator = null;
    }

    /**
     * 必须实现此方法，以准备Tab页面数据
     * 
     * @param tabs 此Tab页面需要展示的Tab列表数据
     * @return 此Tab页面默认展示第几个Tab，从0开始
     */
    protected abstract int onPrepareTabInfoData(ArrayList<TabInfo> tabs);

    public final void initViews() {
        // The subclass's return value is the default tab, but an int extra "tab" in the launching
        // intent overrides it. An extra at or past the end of the list falls back to 0; for
        // example, "tab"=5 with 3 tabs gives tab 0.
        mCurrentTab = onPrepareTabInfoData(mTabs);
        
        Intent in = getIntent();
        if (in != null) {
            mCurrentTab = in.getIntExtra("tab", mCurrentTab);
            if (mCurrentTab >= mTabs.size()) {
                mCurrentTab = 0;
            }
        }
        
        if (DEBUG)
            Log.d(TAG, "mTabs.size() == " + mTabs.size() + ", cur: " + mCurrentTab);
        myAdapter = new TabIndicatorAdapter(getSupportFragmentManager(), mTabs);
        mPager = (AppViewPager) findViewById(R.id.pager);
        mPager.setAdapter(myAdapter);
        // Uses the tab count as the offscreen limit, so every tab's fragment stays alive while
        // others are shown.
        mPager.setOffscreenPageLimit(mTabs.size());
        mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        // Runs before this activity registers its own page listener, so selecting the start tab
        // here does not reach onPageSelected; the posted block below makes that first onScrollIn
        // call instead.
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mIndicator.setOnClickTabListener(this);
        // Turned off after init, so later tab clicks jump to the page without a smooth scroll.
        mIndicator.setSmoothScroll(false);
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(mCurrentTab, false);

        final Message msg = getInitMessage();

        // Deferred to the view's message queue so it runs after onCreate returns. mLastTab is set
        // here so the next onPageSelected sends onScrollOut to this start tab. The init message is
        // sent only after the first onScrollIn.
        mPager.post(() -> {
            // Looked up by list position, the same index the pager uses.
            TabInfo ti = (mTabs != null && mCurrentTab >= 0 && mCurrentTab < mTabs.size())
                    ? mTabs.get(mCurrentTab) : null;
            mLastTab = mCurrentTab;
            if (ti != null && ti.getFragment() != null && ti.getFragment() instanceof TabFragmentInterface) {
                ((TabFragmentInterface) ti.getFragment()).onScrollIn(ti.isFirstLoad());
                ti.setFirstLoad(false);
            }
            if (msg != null)
                msg.sendToTarget();
        });
    }

    protected void enlargeIndicator() {
    }

    public void addTabInfo(TabInfo info) {
        mTabs.add(info);
        // Any change to the list must be followed by this notify so the pager sees the new count.
        myAdapter.notifyDataSetChanged();
    }

    public void addTabInfos(ArrayList<TabInfo> infos) {
        mTabs.addAll(infos);
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every tab that implements TabFragmentInterface is notified on each scroll frame, not
        // just the visible one.
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo ti = mTabs.get(i);
            if (ti.getFragment() != null && ti.getFragment() instanceof TabFragmentInterface) {
                ((TabFragmentInterface) ti.getFragment()).onScrolled();
            }
        }
    }

    @Override
    public void onPageSelected(int tab) {
        mCurrentTab = tab;
        // Example, moving from tab 0 to tab 2: tab 0 gets onScrollOut, then tab 2 gets
        // onScrollIn(true) the first time and onScrollIn(false) after that. Selecting the same
        // index again notifies no one.
        if (mLastTab != mCurrentTab && mLastTab >= 0 && mLastTab < mTabs.size()) {
            TabInfo ti = mTabs.get(mLastTab);
            if (ti.getFragment() != null && ti.getFragment() instanceof TabFragmentInterface) {
                ((TabFragmentInterface) ti.getFragment()).onScrollOut();
            }
        }
        if (mCurrentTab != mLastTab) {
            TabInfo ti = mTabs.get(mCurrentTab);
            if (ti.getFragment() != null && ti.getFragment() instanceof TabFragmentInterface) {
                ((TabFragmentInterface) ti.getFragment()).onScrollIn(ti.isFirstLoad());
                ti.setFirstLoad(false);
            }
        }
        mLastTab = mCurrentTab;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClickTab(int index) {
    }

    protected TabInfo getTabById(int tabId) {
        if (mTabs == null)
            return null;

        // Linear search by TabInfo id, not by position; returns the first match, or null if none
        // matches.
        for (int i = 0, size = mTabs.size(); i < size; ++i) {
            TabInfo info = mTabs.get(i);

            if (info.getId() == tabId)
                return info;
        }

        return null;
    }

    protected Fragment getFragmentById(int tabId) {
        TabInfo info = getTabById(tabId);

        if (info != null) {
            return info.getFragment();
        }
        return null;
    }

    public void navigate(int intent_FeedsList) {
        // Loops through the whole list without stopping, so if several tabs share the id, the last
        // one ends up selected.
        for (int i = 0, size = mTabs.size(); i < size; ++i) {
            TabInfo info = mTabs.get(i);

            if (info.getId() == intent_FeedsList) {
                mPager.setCurrentItem(i, false);
            }
        }
    }

    /**
     * 如果展示的Fragment支持Back Stack，则会调用当前Fragment返回Back Stack。
     * 
     * @return 如果支持，则返回true，否则返回false
     */
    protected boolean callBackStack() {
        // Assumes mCurrentTab is a valid index into mTabs.
        TabInfo ti = mTabs.get(mCurrentTab);
        if (ti.getFragment() != null && ti.getFragment() instanceof TabFragmentInterface) {
            return ((TabFragmentInterface) ti.getFragment()).onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!callBackStack()) {
            finish();
        }
    }
    
    protected Message getInitMessage() {
        return null;
    }

    protected int getMainViewResId() {
        return R.layout.activity_tab_fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Runs after super has saved state.
        invokeFragmentManagerNoteStateNotSaved();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    private void invokeFragmentManagerNoteStateNotSaved() {

        // For post-Honeycomb devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            // Walks up the superclass chain to the first class whose simple name is "Activity". If
            // there is no such class, getSuperclass eventually returns null, and the resulting
            // exception is caught and logged below.
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!"Activity".equals(cls.getSimpleName()));

            // Reads the private mFragments field of that class and calls its noteStateNotSaved
            // method, so the framework's fragment manager no longer treats its state as saved.
            Field fragmentMgrField = cls.getDeclaredField("mFragments");
            fragmentMgrField.setAccessible(true);
            Object fragmentMgr = fragmentMgrField.get(this);
            cls = fragmentMgr.getClass();
            Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
            noteStateNotSavedMethod.invoke(fragmentMgr);

            Log.d("TabFragmentActivity", "Successful call for noteStateNotSaved!!!");
        } 
        catch (Exception ex) {
            Log.e("TabFragmentActivity", "Exception on worka FM.noteStateNotSaved", ex);
        }
    }
}
