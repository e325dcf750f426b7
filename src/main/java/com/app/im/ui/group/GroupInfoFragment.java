/*
 * Shows one group chat's profile and settings screen and lets the user act on it according to
 * their role in the group. Group data is shown first from a memory cache or the local database,
 * then refreshed from the server. Each load goes through bindGroupInfo, which works out the user's
 * role off the main thread and then shows or hides controls to match. Clicks on the settings rows
 * check that role, send a request, and usually reload the group and broadcast events or chat
 * messages so other screens and members stay in step. Event subscriptions reload or patch the
 * screen when other screens change the group.
 */
package com.app.im.ui.group;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.bean.GroupVipTopUpPackageBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.ClearMessageEvent;
import com.app.im.bean.event.ClosePageEvent;
import com.app.im.bean.event.ConversationTopEvent;
import com.app.im.bean.event.DeleteConversationEvent;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.SilentEvent;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.UserAndGroupHeadView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.bean.BaseBean;
import com.tg.component.dialog.BaseDialog;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tg.baselib.utils.ParseUtil;

/**
 * The fragment is its own click listener for most rows. The fields mGroupInfo and mGroupRole are
 * shared by the load path and every click handler, and are replaced on each load.
 */
public class GroupInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed to the image picker in selectAvtar and matched again in
     * onActivityResult.
     */
    private static final int SELECT_IMAGE = 11;

    private LinearLayout mLlNoPrivate;
    private ImageView mIvNoPrivate;
    private TextView mTvNoPrivate;
    private LinearLayout mLlMute;
    private ImageView mIvMute;
    private TextView mTvMute;
    private LinearLayout mLlAddNumber;
    private LinearLayout mLlDeleteNumber;
    private TextView mTvNotice;
    private TextView mTvLookNumber;
    private CheckBox mCbGroupTop;
    private LinearLayout mLlGroupQrcode;
    private LinearLayout mLlChatBg;
    private LinearLayout mLlManagerSetting;
    private LinearLayout mLlClearRecords;
    private LinearLayout mLlGroupVip;
    private TextView mTvQuitGroup;
    private TextView mTvDestroyGroup;
    private LinearLayout mLlAdminOptions;
    private LinearLayout mLlMemberOptions;
    private TextView mTvAddGroup;
    private CheckBox mCbGroupApply;
    private CheckBox mCbGroupSilent;

    private UserAndGroupHeadView mIvHead;
    private TextView mEtName;
    private Map<String, String> mGroupMemberIdMap = new HashMap<>();
    private TextView mTvVipExpire;
    /**
     * Group id read from the "targetId" argument in initData. Every request, database query and
     * event in this class is keyed by it.
     */
    private String mGroupId;
    private GroupInfoBeanV2 mGroupInfo;
    /**
     * Starts as NOT, so every permission check in onClick refuses until a load has worked out the
     * real role.
     */
    private GroupRole mGroupRole = GroupRole.NOT;
    private LinearLayout llGroupMyNick;
    private TextView tvGroupMyNick;
    private CheckBox cbGroupSetNick;
    private ImageView ivGroupMyNickArrow;
    private LinearLayout llGroupSetNick;
    private LinearLayout noticeLayout;
    private TextView tvReport;
    private TextView group_id_tv;
    private View ll_group_fatu;
    private CheckBox cb_group_fatu;

    /**
     * Puts the group id under "targetId". initData reads it back under the same key, so the two
     * must match.
     */
    public static GroupInfoFragment newInstance(String targetId) {
        GroupInfoFragment fragment = new GroupInfoFragment();
        Bundle args = new Bundle();
        args.putString("targetId", targetId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_group_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before initData, because the cached path can call bindGroupInfo
        // at once and that method writes to those views.
        initView();
        initData();
        setTopChat();
        onEvent();
    }

    private void onEvent() {
        // Any UpdateGroup event, for any group, reloads this group from the server. The handlers
        // in this class post UpdateGroup themselves, so their own changes also come back here.
        subscribeEvent(UpdateGroup.class, updateGroup -> {
            getGroupInfo();
        });

        subscribeEvent(GroupActionEvent.class, event -> {
            // Events for other groups are ignored. Type 6 triggers a full reload. Type 10 carries
            // a new nickname in getObj(), which is written straight to the "my nickname" row
            // without a request.
            if (!event.getGroupId().equals(mGroupId)) return;

            if (event.getType() == 6) {
                getGroupInfo();
            } else if (event.getType() == 10) {
                if (event.getObj() != null) {
                    tvGroupMyNick.setText(event.getObj().toString());
                }
            }
        });
    }

    /**
     * Two loads run in turn. First the cached or stored copy is bound with type 0 so something
     * shows at once. Then the server copy is bound with type 1 when it arrives.
     */
    private void initData() {
        if (getArguments() != null) {
            mGroupId = getArguments().getString("targetId");
        }

        // The memory cache is tried first. If it misses, the database read runs on the shared
        // pool, and the result is bound on the UI thread only while an activity is still attached.
        // If the database also has nothing, bindGroupInfo sees null and leaves the views as they
        // are.
        mGroupInfo = UserGroupInfoManager.getLocalGroupInfo(mGroupId);
        if (mGroupInfo != null) {
            bindGroupInfo(0);
        } else {
            IMChatManager.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    mGroupInfo = UserGroupInfoManager.getGroupInfoAndMemberByDB(mGroupId);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindGroupInfo(0);
                            }
                        });
                    }
                }
            });
        }

        // The progress dialog stays up until bindGroupInfo's role lookup finishes or the server
        // request fails.
        showProgress("加载中");
        getGroupInfo();
    }

    private void setTopChat() {
        // Toggling the pin checkbox does not write anything here. It posts ConversationTopEvent
        // with 1 for pinned and 0 for unpinned, and whatever handles that event stores the change.
        mCbGroupTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //修改会话置顶状态
                EventBus.getDefault().post(new ConversationTopEvent(mGroupId, isChecked ? 1 : 0));
            }
        });

        // The current pin state is read off the main thread, then set on the checkbox if the view
        // still exists. Only a stored value of 1 counts as pinned.
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                int type = IMChatManager.findConversationTop(mGroupId);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCbGroupTop != null) {
                                mCbGroupTop.setChecked(type == 1);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 查询群资料
     */
    private void getGroupInfo() {
        // On success the new data replaces mGroupInfo and the shared cache before it is bound with
        // type 1. Because the cache is updated, the next time this screen opens it takes the fast
        // path in initData. On failure only the progress dialog is closed, and the earlier data
        // stays on screen.
        GroupUtil.requestGroupInfo(mActivity, mGroupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                mGroupInfo = groupInfo;
                UserGroupInfoManager.setLocalGroupInfo(mGroupInfo);
                bindGroupInfo(1);
            }

            @Override
            public void onFail(int code, String message) {
                dismissProgress();
            }
        });
    }

    /**
     * Holds the ID shown under the name. The copy-to-clipboard click reads it, so it copies the
     * same value the user sees.
     */
    String showId;

    /**
     * type is 0 for data from the cache or database and 1 for data fresh from the server. It
     * changes two things: where the role comes from when the user is not found as a member, and
     * where the "silent" checkbox takes its state from.
     */
    private void bindGroupInfo(int type) {
        // Server callbacks and pool tasks can finish after the fragment is gone. This check stops
        // the binding from touching views that no longer exist.
        if (checkIsDestroyed()) return;

        if (mGroupInfo != null) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(mGroupInfo.group_name);

            //插入图标
            if (!"1".equals(mGroupInfo.vip_expired_flag)) {
                Drawable drawable = UserGroupInfoManager.getGroupVipDrawable(mActivity, "" + mGroupInfo.getVipInt());
                if (drawable != null) {
                    if (AppConfig.SHOW_GROUP_VIP) {
                        // The drawable gets bounds at its own size, and three spaces are appended
                        // so the span covers only the last one. For a name "Team" (length 4), the
                        // text becomes 7 characters and the span covers 6 to 7, leaving two plain
                        // spaces as a gap.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
                        stringBuilder.append("   ");
                        stringBuilder.setSpan(imageSpan, stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                if (mGroupInfo.getVipInt() > 0) {
                    mEtName.setTextColor(Color.RED);
                } else {
                    mEtName.setTextColor(0xff000721);
                }

            }
            mEtName.setText(stringBuilder);

            // premium_no replaces group_id whenever it is non-null and not empty. For example,
            // group_id "1001" with premium_no "888" shows "ID 888".
            showId = mGroupInfo.group_id;
            if (mGroupInfo.premium_no != null && !mGroupInfo.premium_no.equals("")) {
                showId = mGroupInfo.premium_no;
            }
            group_id_tv.setText("ID " + showId);

            // An avatar value containing "http" is used as a full URL. Any other value is treated
            // as a path and prefixed with the stored OSS base URL. An empty avatar falls back to a
            // text head drawn from the group name.
            if (!TextUtils.isEmpty(mGroupInfo.group_avatar)) {
                if (mGroupInfo.group_avatar != null && mGroupInfo.group_avatar.contains("http")) {
                    mIvHead.setOneImageUrl(mGroupInfo.group_avatar);
                } else {
                    mIvHead.setOneImageUrl(AppPreferences.getOssurl(getContext()) + mGroupInfo.group_avatar);
                }
            } else {
                mIvHead.setOneText(mGroupInfo.group_name);
            }
            mTvNotice.setText(TextUtils.isEmpty(mGroupInfo.announcement) ? "暂无公告" : mGroupInfo.announcement);

            // The role lookup goes through member data, so it runs on the shared pool. Every
            // role-based view change below waits for it and then runs on the UI thread.
            try {
                IMChatManager.getFixedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        mGroupRole = UserGroupInfoManager.getGroupRole(mGroupInfo);
                        if (getActivity() != null) {
                            dismissProgress();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //如果不在群成员中，就用传值的role来刷新界面
                                    if (mGroupRole == GroupRole.NOT && type == 0) {
                                        mGroupRole = GroupRole.parse(mGroupInfo.role);
                                    }

                                    //设置到期时间
                                    if (mGroupInfo.vip_expired_date != null && (mGroupInfo.getVipInt() > 0) && mGroupRole.getValue() >= GroupRole.MEMBER.getValue()) {
                                        mTvVipExpire.setText("VIP有效期至：" + mGroupInfo.vip_expired_date);
                                        mTvVipExpire.setVisibility(View.VISIBLE);
                                    } else {
                                        mTvVipExpire.setVisibility(View.GONE);
                                        findViewById(R.id.vip_line).setVisibility(View.GONE);

                                    }
                                    // This runs after the expiry check, so it can still hide the
                                    // expiry text for NOT and MEMBER roles.
                                    setGroupRoleUI();

                                    // The private-chat and mute rows each use a "true" icon and
                                    // one text color when their flag is "1", and the plain icon
                                    // with another color otherwise. The flags are compared as
                                    // strings, not parsed.
                                    if (mGroupInfo.getPrivateChat().equals("1")) {
                                        mIvNoPrivate.setImageResource(R.mipmap.ic_group_private_true);
                                        mTvNoPrivate.setTextColor(Color.parseColor("#88111111"));
                                    } else {
                                        mIvNoPrivate.setImageResource(R.mipmap.ic_group_private);
                                        mTvNoPrivate.setTextColor(Color.parseColor("#ff111111"));
                                    }

                                    if (mGroupInfo.getProhibitChat().equals("1")) {
                                        mIvMute.setImageResource(R.mipmap.ic_group_silent_true);
                                        mTvMute.setTextColor(Color.parseColor("#88111111"));
                                    } else {
                                        mIvMute.setImageResource(R.mipmap.ic_group_silent);
                                        mTvMute.setTextColor(Color.parseColor("#ff111111"));
                                    }

                                    // Cached data carries isSilent itself. Server data does not
                                    // set the local mute preference, so for type 1 the checkbox is
                                    // refreshed from the stored DBGroupInfo row instead, and left
                                    // alone when there is no row.
                                    if (type == 0) {
                                        mCbGroupSilent.setChecked(mGroupInfo.isSilent == 1);
                                    } else {
                                        IMChatManager.getFixedThreadPool().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                final DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, mGroupId);
                                                if (dbGroupInfo != null) {
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mCbGroupSilent.setChecked(dbGroupInfo.getIsSilent() == 1);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These steps run straight away on the calling thread. They read mGroupRole as it
            // stands at this moment, not the value the pool task above sets.
            getGroupInMyNick(mGroupInfo);
            if (mGroupRole.getValue() >= GroupRole.MEMBER.getValue()) {
                getCanUpdateGroupNickname(mGroupInfo.status);
            }

            // The media-ban row is shown only to roles ranked above MEMBER. Its checkbox is ticked
            // when prohibit_media is "1".
            if (mGroupRole.getValue() > GroupRole.MEMBER.getValue()) {
                ll_group_fatu.setVisibility(View.VISIBLE);
                cb_group_fatu.setChecked("1".equals(mGroupInfo.prohibit_media));
            } else {
                ll_group_fatu.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Finds the user's own entry in the member list and shows its display name. The search stops
     * at the first match. If the list is empty, it falls back to the stored member row for this
     * group and the user's external id, and leaves the text unchanged when that is missing too. A
     * non-empty list without the user changes nothing.
     */
    private void getGroupInMyNick(GroupInfoBeanV2 groupInfo) {
        if (tvGroupMyNick == null || groupInfo == null) return;
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<UserInfoBean> list = UserGroupInfoManager.getMemberList(groupInfo);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    UserInfoBean u = list.get(i);
                                    if (IMChatManager.isMe(u.getUserId())) {
                                        String nickname = u.getShowUserName();
                                        tvGroupMyNick.setText(nickname);
                                        return;
                                    }
                                }
                            } else {
                                IMChatManager.getFixedThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final DBGroupMember memberInfo = DBGroupMemberHelper.queryById(mActivity, mGroupId, IMChatManager.getMyExternalId());
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (memberInfo != null) {
                                                        String nickname = memberInfo.getShowName();
                                                        tvGroupMyNick.setText(nickname);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * These four controls are hidden first, so that moving from one role to another on a reload
     * does not leave a control from the earlier role visible. The add-group button is only ever
     * made visible here, and the VIP row is never shown by this method.
     */
    private void setGroupRoleUI() {

        mTvDestroyGroup.setVisibility(View.GONE);
        mLlManagerSetting.setVisibility(View.GONE);
        mLlGroupVip.setVisibility(View.GONE);
        mTvQuitGroup.setVisibility(View.GONE);
        switch (mGroupRole) {
            case NOT:
                mTvVipExpire.setVisibility(View.GONE);
                mTvAddGroup.setVisibility(View.VISIBLE);
                mTvLookNumber.setVisibility(View.GONE);
                mLlAdminOptions.setVisibility(View.GONE);
                mLlMemberOptions.setVisibility(View.GONE);
                mLlClearRecords.setVisibility(View.GONE);
                break;
            case MEMBER:
                mTvVipExpire.setVisibility(View.GONE);
                mLlAdminOptions.setVisibility(View.GONE);
                mLlMemberOptions.setVisibility(View.VISIBLE);
                mLlClearRecords.setVisibility(View.VISIBLE);
                mTvQuitGroup.setVisibility(View.VISIBLE);
                break;
            case OWNER:
                mLlAdminOptions.setVisibility(View.VISIBLE);
                mLlMemberOptions.setVisibility(View.VISIBLE);
                mLlManagerSetting.setVisibility(View.VISIBLE);
                mLlClearRecords.setVisibility(View.VISIBLE);
                mTvDestroyGroup.setVisibility(View.VISIBLE);

                break;
            case SUPER_MANAGE:
            // All three manager roles share the owner's admin rows but get "quit" instead of
            // "destroy" and no manager-settings row. Only OWNER gets manager settings and destroy.
            case ONE_MANAGE:
            case TWO_MANAGE:
                mLlAdminOptions.setVisibility(View.VISIBLE);
                mLlMemberOptions.setVisibility(View.VISIBLE);
                mLlClearRecords.setVisibility(View.VISIBLE);
                mTvQuitGroup.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void initView() {
        mIvHead = findViewById(R.id.iv_head);
        mEtName = findViewById(R.id.et_name);
        mLlNoPrivate = findViewById(R.id.ll_no_private);
        mIvNoPrivate = findViewById(R.id.iv_no_private);
        mTvNoPrivate = findViewById(R.id.tv_no_private);
        mLlMute = findViewById(R.id.ll_mute);
        mIvMute = findViewById(R.id.iv_mute);
        mTvMute = findViewById(R.id.tv_mute);
        mLlAddNumber = findViewById(R.id.ll_add_number);
        mLlDeleteNumber = findViewById(R.id.ll_delete_number);
        mTvNotice = findViewById(R.id.tv_notice);
        mTvLookNumber = findViewById(R.id.tv_look_number);
        mCbGroupTop = findViewById(R.id.cb_group_top);
        mLlGroupQrcode = findViewById(R.id.ll_group_qrcode);
        mLlChatBg = findViewById(R.id.ll_chat_bg);
        mLlManagerSetting = findViewById(R.id.ll_manager_setting);
        mLlClearRecords = findViewById(R.id.ll_clear_records);
        mLlGroupVip = findViewById(R.id.ll_group_vip);
        mTvQuitGroup = findViewById(R.id.tv_quit_group);
        mTvDestroyGroup = findViewById(R.id.tv_destroy_group);
        mLlAdminOptions = findViewById(R.id.layout1);
        mLlMemberOptions = findViewById(R.id.layout2);
        mTvAddGroup = findViewById(R.id.tv_add_group);
        mCbGroupApply = findViewById(R.id.cb_group_apply);
        mCbGroupSilent = findViewById(R.id.cb_group_silent);
        mTvVipExpire = findViewById(R.id.tv_vip_expire);
        llGroupMyNick = findViewById(R.id.ll_group_my_nick);
        tvGroupMyNick = findViewById(R.id.tv_group_my_nick);
        cbGroupSetNick = findViewById(R.id.cb_group_set_nick);
        ivGroupMyNickArrow = findViewById(R.id.iv_group_my_nick);
        llGroupSetNick = findViewById(R.id.ll_group_set_nick);
        noticeLayout = findViewById(R.id.notice_layout);
        tvReport = findViewById(R.id.report);
        group_id_tv = findViewById(R.id.group_id_tv);
        ll_group_fatu = findViewById(R.id.ll_group_fatu);
        cb_group_fatu = findViewById(R.id.cb_group_fatu);

        mLlNoPrivate.setOnClickListener(this);
        mLlMute.setOnClickListener(this);
        mLlAddNumber.setOnClickListener(this);
        mLlDeleteNumber.setOnClickListener(this);
        mTvLookNumber.setOnClickListener(this);
        mLlGroupVip.setOnClickListener(this);
        mTvNotice.setOnClickListener(this);
        mLlGroupQrcode.setOnClickListener(this);
        mLlManagerSetting.setOnClickListener(this);
        mLlClearRecords.setOnClickListener(this);
        mTvQuitGroup.setOnClickListener(this);
        mTvDestroyGroup.setOnClickListener(this);
        mLlChatBg.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mEtName.setOnClickListener(this);
        mTvAddGroup.setOnClickListener(this);
        mCbGroupApply.setOnClickListener(this);
        mCbGroupSilent.setOnClickListener(this);
        llGroupMyNick.setOnClickListener(this);
        cbGroupSetNick.setOnClickListener(this);
        cb_group_fatu.setOnClickListener(this);
        tvReport.setOnClickListener(this);

        // The back arrow has its own listener and finishes the host activity directly. It does not
        // go through onClick.
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        group_id_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until group data has loaded, because showId is only set in
                // bindGroupInfo.
                if (mGroupInfo == null) return;
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("label", showId);
                cmb.setPrimaryClip(clipData);
                ToastUtil.toast(mActivity, "ID已复制");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Rows that change the group are refused with a toast for any role whose value is not
        // above MEMBER. Because mGroupRole starts as NOT, the same applies before the first load
        // finishes.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_no_private) { //私聊设置 -> 普通成员不能设置
            if (mGroupRole.getValue() <= GroupRole.MEMBER.getValue()) {
                ToastUtil.toast(mActivity, "你没有该权限");
                return;
            }

            privateChat();
        } else if (id == R.id.ll_mute) {
            if (mGroupRole.getValue() <= GroupRole.MEMBER.getValue()) {
                ToastUtil.toast(mActivity, "你没有该权限");
                return;
            }

            // The arguments passed here are not used by prohibit, which only toggles the
            // whole-group mute flag.
            prohibit(0, null);
        } else if (id == R.id.ll_add_number) {
            if (mGroupRole.getValue() <= GroupRole.MEMBER.getValue()) {
                ToastUtil.toast(mActivity, "你没有该权限");
                return;
            }
            AddGroupMeberActivity.start(mActivity, mGroupId);
        } else if (id == R.id.ll_delete_number) {
            if (mGroupRole.getValue() <= GroupRole.MEMBER.getValue()) {
                ToastUtil.toast(mActivity, "你没有该权限");
                return;
            }
            if (mGroupInfo != null) {
                GroupMemberManageActivity.start(mActivity, mGroupId);
            }
        } else if (id == R.id.tv_notice) {
            // A user outside the group cannot open the notice. Plain members open the editor with
            // mode 1, and higher roles with mode 0.
            if (mGroupRole == GroupRole.NOT) return;
            int type;
            if (mGroupRole.getValue() == GroupRole.MEMBER.getValue()) {//普通群员
                type = 1;
            } else {
                type = 0;
            }

            if (mGroupInfo != null) {
                UpdateGroupNoticeActivity.start(mActivity, mGroupId, mGroupInfo.announcement, type);
            }
        } else if (id == R.id.tv_look_number) {
            if (mGroupInfo != null) {
                GroupMemberActivity.start(mActivity, mGroupId);
            }
        } else if (id == R.id.ll_group_qrcode) {
            if (mGroupInfo != null) {
                GroupCodeActivity.start(mActivity, mGroupInfo);
            }
        } else if (id == R.id.ll_chat_bg) {
            // The chat background depends on the user's own VIP level, not the group's. A level of
            // 0 shows the upgrade dialog instead.
            if (IMChatManager.getMyVIP() == 0) {
                UserGroupInfoManager.showBuyVipDialog(mActivity, "请升级VIP，才能使用该功能");
            } else {
                ChatBackgroundActivity.start(mActivity, mGroupId, ConversationType.Group);
            }
        } else if (id == R.id.ll_manager_setting) {
            showAuthManagerDialog();
        } else if (id == R.id.ll_clear_records) {
            clearChatRecords();
        } else if (id == R.id.tv_quit_group) {
            quitGroup();
        } else if (id == R.id.tv_destroy_group) {
            destroyGroup();
        } else if (id == R.id.ll_group_vip) {

        } else if (id == R.id.iv_head) {
            if (mGroupRole.getValue() <= GroupRole.MEMBER.getValue()) {
                ToastUtil.toast(mActivity, "你没有修改群头像的权限");
                return;
            }
            selectAvtar();
        } else if (id == R.id.et_name) {
            if (mGroupRole.getValue() <= GroupRole.MEMBER.getValue()) {
                ToastUtil.toast(mActivity, "你没有修改群名称的权限");
                return;
            }
            if (mGroupInfo != null) {
                UpdateGroupNameActivity.start(mActivity, mGroupId, mGroupInfo.group_name);
            }
        } else if (id == R.id.tv_add_group) {
            addGroup();
        } else if (id == R.id.cb_group_apply) {

        } else if (id == R.id.cb_group_silent) {
            // Reads and writes the stored group row on the UI thread. The checkbox has already
            // flipped by the time onClick runs, so its new state becomes isSilent, 1 for checked.
            // With no stored row, the checkbox still flips but nothing is saved or posted.
            DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, mGroupId);
            if (dbGroupInfo != null) {
                dbGroupInfo.setIsSilent(mCbGroupSilent.isChecked() ? 1 : 0);
                DBGroupHelper.saveData(mActivity, dbGroupInfo);
                //刷新会话列表
                EventBus.getDefault().post(new SilentEvent(mGroupId, dbGroupInfo.getIsSilent()));
            }
        } else if (id == R.id.ll_group_my_nick) {
            // The current nickname text is passed on as the starting value for the editor.
            UpdateGroupMyNickActivity.start(mActivity, mGroupId, tvGroupMyNick.getText().toString());

        } else if (id == R.id.cb_group_set_nick) {
            // Ticked means members may rename themselves, which the server receives as status 0.
            setCanUpdateGroupNickname(cbGroupSetNick.isChecked() ? 0 : 1);
        } else if (id == R.id.cb_group_fatu) {
            // Ticked means media is banned, which is sent as 1.
            setFaTu(cb_group_fatu.isChecked() ? 1 : 0);
        } else if (id == R.id.report) {
            // The report screen is opened by class name. It receives fromType 1 and this group's
            // id as extras.
            Intent intent = new Intent();
            intent.setClassName(mActivity, "com.valvabex.cn.activitys.SuggestionActivity");
            intent.putExtra("fromType", 1);
            intent.putExtra("groupId", mGroupId);
            startActivity(intent);
        }

    }

    /**
     * Flips the group-wide mute flag from what the last load showed. For example, "1" sends "0",
     * and anything else sends "1". On success it posts UpdateGroup, which makes this fragment
     * reload through its own subscription, and also calls getGroupInfo directly. Failures are
     * ignored, so the row keeps its old look.
     */
    private void prohibit(int isSilent, List<String> silentIds) {
        if (mGroupInfo != null) {
            String prohibitChat = mGroupInfo.getProhibitChat().equals("1") ? "0" : "1";
            GroupUtil.prohibitChat(mGroupId, prohibitChat, silentIds, new HttpUtil.Responses<BaseBean>() {
                @Override
                public void onResponse(String resultData, BaseBean data) {
                    EventBus.getDefault().post(new UpdateGroup());
                    //刷新群详情界面
                    getGroupInfo();
                }

                @Override
                public void onFail(int code, String message) {

                }
            });
        }
    }

    /**
     * 解散群
     */
    private void destroyGroup() {
        // Nothing is sent until the user confirms. The dialog is closed as soon as the request is
        // sent, not when it returns.
        Common2Dialog common2Dialog = new Common2Dialog(mActivity);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("确定解散该群吗？");
        common2Dialog.setCancelClickListener(R.string.cancel, v -> {
        });
        common2Dialog.setOkClickListener(R.string.ok, v -> {
            GroupUtil.destroyGroup(mGroupId, new HttpUtil.Responses() {
                @Override
                public void onResponse(String resultData, Object data) {
                    //处理界面

                    EventBus.getDefault().post(new DeleteConversationEvent(mGroupId));
                    // On success, the conversation is removed, any open chat for this group is
                    // closed, the local member data is cleared, listeners are told to refresh, and
                    // finally this screen's activity finishes.
                    EventBus.getDefault().post(new ClosePageEvent(IMChatActivity.class, 1, mGroupId));
                    UserGroupInfoManager.deleteMembers(mGroupId);
                    EventBus.getDefault().post(new UpdateGroup());
                    ToastUtil.toast(mActivity, "群已解散");
                    mActivity.finish();
                }

                @Override
                public void onFail(int code, String message) {

                }
            });

            common2Dialog.dismiss();
        });

        common2Dialog.show();
    }

    /**
     * 退出群
     */
    private void quitGroup() {
        Common2Dialog common2Dialog = new Common2Dialog(mActivity);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("确定退出该群吗？");
        common2Dialog.setCancelClickListener(R.string.cancel, v -> {
        });
        common2Dialog.setOkClickListener(R.string.ok, v -> {
            // The user's current nickname in this group is sent with the quit request, as read
            // from the screen.
            GroupUtil.quitGroup(mGroupId, tvGroupMyNick.getText().toString(), new HttpUtil.Responses() {
                @Override
                public void onResponse(String resultData, Object data) {
                    //处理界面
                    EventBus.getDefault().post(new DeleteConversationEvent(mGroupId));
                    EventBus.getDefault().post(new ClosePageEvent(IMChatActivity.class, 1, mGroupId));
                    // Follows the same cleanup as destroyGroup, except that UpdateGroup is posted
                    // before the local members are cleared.
                    EventBus.getDefault().post(new UpdateGroup());
                    UserGroupInfoManager.deleteMembers(mGroupId);
                    ToastUtil.toast(mActivity, "已退出该群");
                    mActivity.finish();
                }

                @Override
                public void onFail(int code, String message) {

                }
            });

            common2Dialog.dismiss();
        });

        common2Dialog.show();
    }

    private void addGroup() {

        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("group_id", mGroupId);
        // After the application succeeds, an apply-group chat message is sent to each manager. The
        // managers are taken from the last loaded group data and turned into real user ids. A null
        // id list sends no messages.
        HttpUtil.post("group", "applyGroup", requestBody, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean data) {

                ToastUtil.toast(mActivity, "已申请，等待群主/管理员 同意!");

                List<String> managerList = UserGroupInfoManager.getGroupManagerList(mGroupInfo);
                UserGroupInfoManager.getGroupMemberRealId(mGroupId, managerList, new UserGroupInfoManager.UserIdCallback() {
                    @Override
                    public void getUserIds(List<String> mUserIds) {
                        if (mUserIds != null) {
                            for (int i = 0; i < mUserIds.size(); i++) {
                                IMChatManager.sendMessage(IMChatManager.createApplyGroupMessage(mUserIds.get(i), mGroupId), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {

            }
        });

    }

    private void selectAvtar() {
        // The picker opens only when every requested permission is granted. A partial grant does
        // nothing. A permanent denial shows the permission guide dialog. The picked image comes
        // back through onActivityResult.
        XXPermissions.with(getContext())
                .permission(Permission.CAMERA)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            return;
                        }
                        ImagePicker.picker()
                                .enableMultiMode(1)
                                .showCamera(true)
                                .setIsCrop(true)
                                .pick(GroupInfoFragment.this, SELECT_IMAGE);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            showPermissionGuideDialog(1);
                        }
                    }
                });
    }

    /**
     * Does nothing until private_chat is known. It flips the flag the same way prohibit does ("1"
     * becomes "0", anything else becomes "1"). On success it reloads, and tells members the new
     * value as an int by a chat message.
     */
    private void privateChat() {
        if (mGroupInfo == null || mGroupInfo.private_chat == null) return;
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("group_id", mGroupId);
        String privateChat = mGroupInfo.private_chat.equals("1") ? "0" : "1";
        requestBody.put("private_chat", privateChat);
        HttpUtil.post("group", "privateChat", requestBody, BaseBean.class, new HttpUtil.Responses<BaseBean>() {

            @Override
            public void onResponse(String resultData, BaseBean data) {
                getGroupInfo();
                int f = ParseUtil.parseInt(privateChat);
                IMChatManager.sendMessage(IMChatManager.createGroupPrivateChatMessage(mGroupId, f), false);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void showMuteDialog() {

    }

    private void showAuthManagerDialog() {
        // A bottom sheet at full width with two actions, setting managers and transferring
        // ownership. Each action opens its screen and closes the sheet.
        final BaseDialog dialog = new BaseDialog.Builder(mActivity)
                .setLayout(R.layout.dialog_group_auth_manager)
                .setGravityStyle(BaseDialog.GravityStyle.BOTTOM)
                .setWidth(1f).build();
        dialog.show();

        TextView tvSetGroupManager = (TextView) dialog.findViewById(R.id.tv_set_group_manager);
        TextView tvGroupOwnerTransfer = (TextView) dialog.findViewById(R.id.tv_group_owner_transfer);

        tvSetGroupManager.setOnClickListener(view -> {
            SettingManagerActivity.start(mActivity, mGroupId);
            dialog.dismiss();
        });

        tvGroupOwnerTransfer.setOnClickListener(view -> {
            OwnerTransferActivity.start(mActivity, mGroupId);
            dialog.dismiss();
        });
    }

    private void uploadFile(String path) {
        // The upload is done in two steps. First the file is uploaded, and the returned file id is
        // then saved as the group avatar. Only after both succeed are UpdateGroup, a type 2
        // GroupActionEvent with the file id, and a group-info message sent. A failure at either
        // step is ignored.
        HttpUtil.uploadFile(5, path, new HttpUtil.UploadFileResponses() {
            @Override
            public void onResponse(String fileId, String filePath) {
                Map<String, Object> requestBody = new HashMap<>();
                requestBody.put("group_id", mGroupId);
                requestBody.put("group_avatar", fileId);
                HttpUtil.post("group", "setAvatar", requestBody, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
                    @Override
                    public void onResponse(String resultData, BaseBean data) {
                        EventBus.getDefault().post(new UpdateGroup());
                        EventBus.getDefault().post(new GroupActionEvent(mGroupId, 2, fileId));
                        IMChatManager.sendMessage(IMChatManager.createSetGroupInfoMessage(mGroupId, null, fileId, null), false);
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the first picked item is used. Any failure reading the result is caught and
            // logged, so a bad result leaves the avatar as it was.
            case SELECT_IMAGE:
                if (data != null) {
                    try {
                        ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        if (items != null && items.size() > 0) {
                            ImageItem item = items.get(0);
                            String path = item.path;
                            uploadFile(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;

        }
    }

    private void clearChatRecords() {
        Common2Dialog common2Dialog = new Common2Dialog(mActivity);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("确定删除聊天记录吗？");
        common2Dialog.setCancelClickListener(R.string.cancel, v -> {
        });
        // Posts ClearMessageEvent first, so that open chat views clear their messages, then
        // deletes this user's stored messages for the group on the UI thread.
        common2Dialog.setOkClickListener(R.string.ok, v -> {
            //处理界面
            EventBus.getDefault().post(new ClearMessageEvent(mGroupId, ConversationType.Group));
            DBChatHelper.deleteByTargetId(mActivity, IMChatManager.getMyUserId(), mGroupId, ConversationType.Group.getValue());
            common2Dialog.dismiss();
        });

        common2Dialog.show();
    }

    private void getVIPInfo() {
        HttpUtil.post("group", "topUpPackage", new HashMap<>(), GroupVipTopUpPackageBean.class, new HttpUtil.Responses<GroupVipTopUpPackageBean>() {
            @Override
            public void onResponse(String resultData, GroupVipTopUpPackageBean data) {

            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * status "1" means members may not rename themselves. Then a plain MEMBER loses the clickable
     * nickname row and its arrow, while other roles keep them. Any other status, null included,
     * leaves the row clickable for everyone. The toggle row is shown only to roles other than
     * MEMBER, and the checkbox is ticked whenever status is not "1".
     */
    private void getCanUpdateGroupNickname(String status) {
        LogUtils.i(TAG, "===群成员能否修改昵称  " + status);
        if ("1".equals(status)) {
            if (mGroupRole == GroupRole.MEMBER) {
                llGroupMyNick.setClickable(false);
                ivGroupMyNickArrow.setVisibility(View.GONE);
                llGroupSetNick.setVisibility(View.GONE);
            } else {
                llGroupMyNick.setClickable(true);
                ivGroupMyNickArrow.setVisibility(View.VISIBLE);
                llGroupSetNick.setVisibility(View.VISIBLE);
            }
        } else {//允许
            llGroupMyNick.setClickable(true);
            ivGroupMyNickArrow.setVisibility(View.VISIBLE);
            if (mGroupRole == GroupRole.MEMBER) {
                llGroupSetNick.setVisibility(View.GONE);
            } else {
                llGroupSetNick.setVisibility(View.VISIBLE);
            }
        }
        cbGroupSetNick.setChecked(!"1".equals(status));
    }

    /**
     * status 1 bans media in the group and 0 allows it. On success it reloads and sends a chat
     * message with the new status. On failure the checkbox is set to the opposite of the request,
     * so a failed 1 unticks it.
     */
    private void setFaTu(int status) {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("group_id", mGroupId);
        requestBody.put("prohibit_media", status + "");

        HttpUtil.post("group", "prohibitMedia", requestBody, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                ToastUtil.toast(mActivity, "设置成功");
                getGroupInfo();
                IMChatManager.sendMessage(IMChatManager.createGroupJintuMessage(mGroupId, status), false);
            }

            @Override
            public void onFail(int code, String message) {
                cb_group_fatu.setChecked(status == 0);
            }
        });
    }

    /**
     * status 0 lets members rename themselves and 1 forbids it. The screen reloads on success, and
     * a failure sets the checkbox back.
     */
    private void setCanUpdateGroupNickname(int status) {
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("group_id", mGroupId);
        requestBody.put("status", status + "");

        // Only the success toast and a reload follow success. No chat message is sent, unlike
        // setFaTu.
        HttpUtil.post("group", "setCanUpdateGroupNickname", requestBody, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                ToastUtil.toast(mActivity, "设置成功");
                getGroupInfo();

            }

            @Override
            public void onFail(int code, String message) {
                cbGroupSetNick.setChecked(status == 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
