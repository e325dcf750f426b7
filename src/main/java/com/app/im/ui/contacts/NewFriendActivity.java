/*
 * Screen with two tabs, friend requests and group requests, each backed by its own fragment in a
 * `ViewPager`. `mCurrentFragment` follows tab selection, and the "全选" title text and the
 * delete-all label forward their clicks to that fragment's `onAllSelected` or `deleteAll`. A badge
 * on each tab shows whether the local database still holds stored request messages of that kind.
 * Leaving a tab, or stopping the activity, deletes that tab's stored requests and hides its badge.
 * `onCreate` must run view lookup, then pager setup, then the badge check, because each step needs
 * what the previous one created.
 */
package com.app.im.ui.contacts;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.im.R;
import com.google.android.material.tabs.TabLayout;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.component.base.BaseActivity;
import com.tg.component.base.BaseFragmentStatePagerAdapter;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private TextView timeTv;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * `fragments` and `titles` are matched by index: position 0 is the friend tab and position 1
     * is the group tab, and `getTabView` reads `titles` by tab position.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    private BaseFragmentStatePagerAdapter mFragmentAdapter;
    /**
     * Starts as the first fragment to match the initially selected tab; the select-all and
     * delete-all clicks act on whichever fragment this holds.
     */
    private Fragment mCurrentFragment;
    /**
     * Set to true on the first select-all tap and not reset here; until then
     * `setAllDeleteVisibility` ignores every call.
     */
    private boolean isClickAllBtn;
    private TextView tvAllDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        initView();
        initViewPager();
        // Runs after `initViewPager` because the badges live inside the custom tab views that
        // `initViewPager` installs.
        getDB();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        timeTv = findViewById(R.id.timeTv);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tvAllDelete = findViewById(R.id.tv_all_delete);
        titleLayout.setPostImg(R.mipmap.im_ic_add, view -> {
            startActivity(new Intent(mActivity, SearchUserActivity.class));
        });
        titleLayout.setPostTextAlignLeft();
        titleLayout.setPostText("全选", v -> {
            isClickAllBtn = true;
            if (mCurrentFragment != null) {
                if (mCurrentFragment instanceof NewFriendFragment) {
                    ((NewFriendFragment) mCurrentFragment).onAllSelected();
                } else if (mCurrentFragment instanceof NewGroupFragment) {
                    ((NewGroupFragment) mCurrentFragment).onAllSelected();
                }
            }
        });
        tvAllDelete.setOnClickListener(view -> {
            if (mCurrentFragment != null) {
                if (mCurrentFragment instanceof NewFriendFragment) {
                    ((NewFriendFragment) mCurrentFragment).deleteAll();
                } else if (mCurrentFragment instanceof NewGroupFragment) {
                    ((NewGroupFragment) mCurrentFragment).deleteAll();
                }
            }
        });
    }

    /**
     * Shows each tab's badge when its request list is non-null and non-empty, and hides it
     * otherwise. Each lookup sits in a try block, so a missing tab or view throws, the exception
     * is ignored, and that badge keeps its state.
     */
    private void getDB() {
        List<DBChatMessage> friendRequests = DBChatHelper.queryFriendRequestList(mActivity);
        List<DBChatMessage> groupRequests = DBChatHelper.queryGroupRequestList(mActivity);

        if (friendRequests != null && friendRequests.size() > 0) {
            try {
                View customView = tabLayout.getTabAt(0).getCustomView();
                ImageView new_msg = (ImageView) customView.findViewById(R.id.new_friend_msg);
                new_msg.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else {
            try {
                View customView = tabLayout.getTabAt(0).getCustomView();
                ImageView new_msg = (ImageView) customView.findViewById(R.id.new_friend_msg);
                new_msg.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        if (groupRequests != null && groupRequests.size() > 0) {
            try {
                View customView = tabLayout.getTabAt(1).getCustomView();
                ImageView new_msg = (ImageView) customView.findViewById(R.id.new_friend_msg);
                new_msg.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else {
            try {
                View customView = tabLayout.getTabAt(1).getCustomView();
                ImageView new_msg = (ImageView) customView.findViewById(R.id.new_friend_msg);
                new_msg.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Position 0 clears the stored friend requests; any other position is treated as the group
     * tab. For example, switching from tab 0 to tab 1 deletes all friend request records and hides
     * tab 0's badge, so those requests count as seen once the tab is left.
     */
    private void deleteDB(int position) {
        if (position == 0) {
            List<DBChatMessage> friendRequests = DBChatHelper.queryFriendRequestList(mActivity);
            DBChatHelper.deleteList(mActivity, friendRequests);
            try {
                View customView = tabLayout.getTabAt(0).getCustomView();
                ImageView new_msg = (ImageView) customView.findViewById(R.id.new_friend_msg);
                new_msg.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else {
            List<DBChatMessage> groupRequests = DBChatHelper.queryGroupRequestList(mActivity);
            DBChatHelper.deleteList(mActivity, groupRequests);
            try {
                View customView = tabLayout.getTabAt(1).getCustomView();
                ImageView new_msg = (ImageView) customView.findViewById(R.id.new_friend_msg);
                new_msg.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Visibility changes apply only after select-all has been tapped, so the delete-all label is
     * not shown before the user has entered selection mode.
     */
    public void setAllDeleteVisibility(int visible) {
        if (tvAllDelete != null && isClickAllBtn) {
            tvAllDelete.setVisibility(visible);
        }
    }

    private void initViewPager() {
        fragments.add(new NewFriendFragment());
        fragments.add(new NewGroupFragment());
        titles.add("好友申请");
        titles.add("群申请");

        // Set before the adapter and tab listener exist, so clicks arriving before any tab change
        // still reach the first fragment.
        mCurrentFragment = fragments.get(0);
        mFragmentAdapter = new BaseFragmentStatePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(mFragmentAdapter);
        // `setupWithViewPager` rebuilds the tabs from the adapter's titles, so the custom views
        // below must be installed after this call.
        tabLayout.setupWithViewPager(viewPager);

        mFragmentAdapter.notifyDataSetChanged();

        // Each default tab is replaced by the custom layout holding the label, indicator icon and
        // badge. The long-click listener and tooltip are cleared so a long press does not pop up
        // the title.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            tabAt.setCustomView(getTabView(i));
            tabAt.view.setOnLongClickListener(null);
            tabAt.view.setTooltipText(null);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTab(tab, true);
                // The position indexes `fragments` directly, which holds only while tabs and
                // fragments stay in the same order.
                mCurrentFragment = fragments.get(tab.getPosition());
                if (mCurrentFragment != null) {
                    if (mCurrentFragment instanceof NewFriendFragment) {
                        ((NewFriendFragment) mCurrentFragment).setAllDeleteVisibility();
                    } else if (mCurrentFragment instanceof NewGroupFragment) {
                        ((NewGroupFragment) mCurrentFragment).setAllDeleteVisibility();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTab(tab, false);
                // Clears the stored requests of the tab being left, together with its badge.
                deleteDB(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();

        if (viewPager != null) {
            // Covers leaving the screen without switching tabs, for example opening the search
            // screen with the add icon, which also stops this activity; only the tab currently
            // showing is cleared.
            deleteDB(viewPager.getCurrentItem());
        }
    }

    /**
     * 设置tablayout
     *
     * @param tab
     * @param isSelect
     */
    private void setTab(TabLayout.Tab tab, boolean isSelect) {
        // Selected tabs get black bold 16dp text with the indicator icon visible. Unselected tabs
        // get grey normal text with the icon `INVISIBLE`, which keeps its space so the label does
        // not shift.
        View view = tab.getCustomView();
        ImageView icon = view.findViewById(R.id.tab_img);
        TextView tv = view.findViewById(R.id.tab_name);
        ImageView new_msg = view.findViewById(R.id.new_friend_msg);
        if (isSelect) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            icon.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取自定义TAB
     *
     * @param position
     * @return
     */
    private View getTabView(int position) {
        // Inflated with no parent because the tab attaches the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_dynamic_tab_view, null);
        ImageView icon = view.findViewById(R.id.tab_img);
        TextView tv = view.findViewById(R.id.tab_name);
        ImageView new_msg = view.findViewById(R.id.new_friend_msg);
        tv.setText(titles.get(position));
        // Position 0 gets the selected style, black bold 18dp text with the icon shown, because it
        // is the tab selected at start; `setTab` restyles the tabs on later changes.
        if (position == 0) {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            icon.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            icon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
