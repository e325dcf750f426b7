/*
 * Shows one member's profile: an avatar, nickname and phone fetched from the server, above a pager
 * of five tabs. launch stores the member id in the arguments and opens the fragment with a title
 * built from the name. onViewCreated copies the id into the static mMemberId, wires the tab
 * indicator to the view pager, and then requests the member info. Every tab hosts a
 * MemberGroupFragment, and the tabs differ only by the id and title given to TabInfo. mMemberId is
 * public and static, so code outside this instance can read the id of the member being shown.
 */
package com.valvabex.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tg.baselib.log.network.RetrofitClient;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.TitleBarFragmentActivity;
import com.tg.component.glide.strategy.DiskCacheStrategyEnum;
import com.tg.component.glide.strategy.ImageLoader;
import com.tg.component.tab.AppViewPager;
import com.tg.component.tab.SimpleTitleIndicator;
import com.tg.component.tab.TabIndicatorAdapter;
import com.tg.component.tab.TabInfo;
import com.valvabex.cn.R;
import com.valvabex.cn.apiservice.CommonService;
import com.valvabex.cn.bean.AccountBean;
import com.valvabex.cn.fragment.memberGroup.MemberGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class MemberInfoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MemberInfoFragment.class.getSimpleName();
    // 搜索模式
    public static final int SEARCH_HEALD = 0;   // 群组
    public static final int SEARCH_USER = 1;    // 媒体
    public static final int SEARCH_CHANNEL = 2; // 文件
    public static final int SEARCH_AROUND = 3;  // 语音
    public static final int SEARCH_PHOTO = 4;   // 链接
    public static final String EXTRA_MEMBER_ID = "extra_member_id";

    private TextView mMemberName;
    private TextView mMemberTime;
    private TextView mMemberPhone;
    private TextView mMemberTill;
    private TextView mBtnVoice;
    private TextView mBtnVideo;
    private TextView mBtnNotify;
    private TextView mBtnMore;
    private ImageView mMemberAvatar;
    /**
     * Static, so it holds the id of the member most recently opened by any instance; it starts at
     * 0.
     */
    public static Integer mMemberId = 0;

    private SimpleTitleIndicator mPagerIndicator;
    private AppViewPager mVpSearchList;

    private final List<TabInfo> mTabList = new ArrayList<>();
    private TabIndicatorAdapter mTabIndicatorAdapter;
    private int mCurrentTab;
    private int mLastTab;

    public static void launch(Context context, int memberId, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MEMBER_ID, memberId);
        Intent intent = TitleBarFragmentActivity.createIntent(context, name + "的资料", bundle, MemberInfoFragment.class);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_member_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMemberId = getArguments().getInt(EXTRA_MEMBER_ID);
        mPagerIndicator = findViewById(R.id.pager_indicator);
        mVpSearchList = findViewById(R.id.vp_search_list);
        mMemberAvatar = findViewById(R.id.member_avatar);
        mMemberName = findViewById(R.id.member_name);
        mMemberTime = findViewById(R.id.member_time);
        mBtnVoice = findViewById(R.id.btn_voice);
        mBtnVideo = findViewById(R.id.btn_video);
        mBtnNotify = findViewById(R.id.btn_notify);
        mBtnMore = findViewById(R.id.btn_more);
        mMemberPhone = findViewById(R.id.member_phone);
        mMemberTill = findViewById(R.id.member_till);
        // createTabs fills mTabList and returns the index of the tab to show first, which is 0.
        mCurrentTab = createTabs(mTabList);
        mTabIndicatorAdapter = new TabIndicatorAdapter(getChildFragmentManager(), mTabList);
        mPagerIndicator.init(mCurrentTab, mTabList, mVpSearchList);
        mPagerIndicator.setSmoothScroll(false);
        mVpSearchList.setCurrentItem(mCurrentTab, false);
        mVpSearchList.setAdapter(mTabIndicatorAdapter);
        // With five tabs the limit is 4, so the pager keeps every tab's fragment alive while the
        // user swipes between them.
        mVpSearchList.setOffscreenPageLimit(mTabList.size() - 1);

        mBtnVoice.setOnClickListener(this);
        mBtnVideo.setOnClickListener(this);
        mBtnNotify.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        getMemberInfo();
    }

    private void getMemberInfo() {
        // The reply's fromAccount supplies all three fields; the default avatar drawable is passed
        // to the loader along with the avatar URL.
        sendRequest(RetrofitClient.get().getService(CommonService.class).getMemberInfo(mMemberId), result -> {
            AccountBean account = result.fromAccount;
            ImageLoader.get().loadImage(mMemberAvatar, account.avatar, ContextCompat.getDrawable(getContext(), R.mipmap.ic_avatar), DiskCacheStrategyEnum.AUTOMATIC);
            mMemberName.setText(account.nickname);
            // The number gets a fixed +86 prefix and a tab, so a mobile of 123 shows as +86, a
            // tab, then 123.
            mMemberPhone.setText("+86\t" + account.mobile);
        });
    }


    private int createTabs(List<TabInfo> tabList) {
        tabList.add(new TabInfo(SEARCH_HEALD, "群组", MemberGroupFragment.class));
        tabList.add(new TabInfo(SEARCH_USER, "媒体", MemberGroupFragment.class));
        tabList.add(new TabInfo(SEARCH_CHANNEL, "文件", MemberGroupFragment.class));
        tabList.add(new TabInfo(SEARCH_AROUND, "语音", MemberGroupFragment.class));
        tabList.add(new TabInfo(SEARCH_PHOTO, "链接", MemberGroupFragment.class));
        // Index 0 makes the 群组 tab the first one shown.
        return 0;
    }


    @Override
    public void onClick(View v) {

    }
}
