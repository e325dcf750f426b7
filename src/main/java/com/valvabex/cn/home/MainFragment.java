package com.valvabex.cn.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.im.bean.event.FindEvent;
import com.app.im.bean.event.UnReadCountEvent;
import com.app.im.ui.contacts.ContactsFragment;
import com.app.im.ui.conversationlist.ConversationListFragment;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.OnBackStackListener;
import com.valvabex.cn.R;

/**
 * The main screen's tab host: conversations, contacts, feed, mall and me, one fragment each,
 * created on first selection and then only shown or hidden. The conversations tab carries the
 * unread count of UnReadCountEvent type 0, the feed tab a dot while FindEvent reports new notices.
 */
public class MainFragment extends BaseFragment {

    public static final int TAB_CONVERSATION = 0;
    public static final int TAB_CONTACTS = 1;
    public static final int TAB_DYNAMIC = 2;
    public static final int TAB_MALL = 3;
    public static final int TAB_ME = 4;

    private static final int[] TAB_IDS = {R.id.tab_conversation, R.id.tab_contacts, R.id.tab_dynamic, R.id.tab_mall, R.id.tab_me};

    private int mCurrentTab = -1;
    private TextView mTvUnread;
    private View mFindDot;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvUnread = findViewById(R.id.tv_unread_conversation);
        mFindDot = findViewById(R.id.find_dot);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        subscribeEvent(UnReadCountEvent.class, event -> {
            if (event.getType() == TAB_CONVERSATION) {
                setUnreadCount(event.getCount());
            }
        });
        subscribeEvent(FindEvent.class, event -> {
            // The dot is only raised while another tab is shown; opening the feed clears it.
            mFindDot.setVisibility(event.getCount() > 0 && mCurrentTab != TAB_DYNAMIC ? View.VISIBLE : View.GONE);
        });
        // MainActivity may already have asked for a tab (its "tab" extra) before the view existed.
        int tab = mCurrentTab < 0 ? TAB_CONVERSATION : mCurrentTab;
        mCurrentTab = -1;
        setCurrentTab(tab);
    }

    private void setUnreadCount(int count) {
        if (count <= 0) {
            mTvUnread.setVisibility(View.GONE);
        } else {
            mTvUnread.setVisibility(View.VISIBLE);
            mTvUnread.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                setCurrentTab(i);
                return;
            }
        }
    }

    public int getCurrentTab() {
        return Math.max(mCurrentTab, TAB_CONVERSATION);
    }

    /**
     * Shows the tab's fragment and hides the one shown before. Out-of-range values are ignored.
     */
    public void setCurrentTab(int tab) {
        if (tab < 0 || tab >= TAB_IDS.length || tab == mCurrentTab) {
            return;
        }
        if (getView() == null) {
            // Before the view exists only the wish is kept; onViewCreated applies it.
            mCurrentTab = tab;
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment old = getFragment();
        if (old != null) {
            ft.hide(old);
            old.setUserVisibleHint(false);
        }
        Fragment target = fm.findFragmentByTag(tag(tab));
        if (target == null) {
            target = createFragment(tab);
            ft.add(R.id.main_container, target, tag(tab));
        } else {
            ft.show(target);
        }
        ft.commitNowAllowingStateLoss();
        target.setUserVisibleHint(true);
        mCurrentTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        if (tab == TAB_DYNAMIC) {
            mFindDot.setVisibility(View.GONE);
        }
    }

    /**
     * The fragment of the tab shown now, or null before any is.
     */
    public Fragment getFragment() {
        if (mCurrentTab < 0 || !isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(tag(mCurrentTab));
    }

    /**
     * Gives the shown tab the first chance at the back key.
     *
     * @return true when it consumed it
     */
    public boolean onBackPressed() {
        Fragment fragment = getFragment();
        return fragment instanceof OnBackStackListener && ((OnBackStackListener) fragment).onBackStack();
    }

    private static String tag(int tab) {
        return "main_tab_" + tab;
    }

    private static Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_CONTACTS:
                return ContactsFragment.newInstance();
            case TAB_DYNAMIC:
                return new DynamicFragment();
            case TAB_MALL:
                return MallFragment.newInstance();
            case TAB_ME:
                return new MeFragment();
            default:
                return ConversationListFragment.newInstance();
        }
    }
}
