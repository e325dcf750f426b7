/*
 * Fetches user, group, customer-service and member-role data, serving the local database copy
 * first and then refreshing it from the server. The getUserInfo and getGroupInfo methods may call
 * their callback twice, once with the cached row and once with the server reply, and then write
 * the reply back to the database on the IMChatManager thread pool. Conversion helpers move data
 * between UserInfoBean/GroupInfoBeanV2 and the DB entities. Role lookups walk the owner, super,
 * one, two and plain member lists in that fixed order. The static context set by init and the
 * single cached GroupInfoBeanV2 are process-wide state shared by every caller.
 */
package com.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.bean.UserIdsBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.DeleteConversationEvent;
import com.app.im.ui.conversation.IMChatActivity;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tg.baselib.utils.ParseUtil;

/**
 * 统一管理用户和群组信息的获取与本地缓存
 */
public class UserGroupInfoManager {
    /**
     * Set once by init and read by setGroupVip and by getCustomerInfo's response handler, so init
     * must run before either of them is used.
     */
    private static Context context;
    public static void init(Context context){
        UserGroupInfoManager.context = context;
    }

    /**
     * Delivers a cached user at once if one is found by user id or external id. With isFormat
     * false a cache hit ends the call there; a cache miss always goes to the server. The callback
     * can therefore fire zero, one or two times.
     */
    public static void getUserInfo(Context context, String userId, boolean isFormat, UserInfoCallback callback) {
        if (context == null || userId == null || callback == null) {
            return;
        }
        // An empty id is dropped silently, just as a null one is, and the callback is never
        // called.
        if (userId.length() == 0) {
            return;
        }
        // Only the application context goes to the DB query, so the lookup does not hold on to an
        // Activity.
        Context applicationContext = context.getApplicationContext();
        // Service可以使用applicationContext
        DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(applicationContext, userId);
        if (dbUser != null) {
            UserInfoBean userInfoBean = formatUserInfoBean(dbUser);
            callback.getUserInfo(userInfoBean);
            if (!isFormat){
                return;
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // The server reply replaces the cached copy, but only after the Activity checks below
        // pass.
        HttpUtil.post("user", "getUserInfo", params, UserInfoBean.class, new HttpUtil.Responses<UserInfoBean>() {

            @Override
            public void onResponse(String string, UserInfoBean member) {
                // If the caller was an Activity that is finishing or destroyed, the reply is
                // discarded without calling back or writing to the DB.
                if (context instanceof Activity){
                    if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()){
                        return;
                    }
                }
                if (member == null) {
                    return;
                }

                // formatDBUser does not write extra, so the cached value is copied onto the reply
                // here; otherwise the DB write below would wipe it.
                if (dbUser != null) {
                    // 保留本地的extra字段
                    member.extra = dbUser.extra;
                }
                // A non-null status string overrides the user name before the bean reaches the
                // callback and the DB, so the stored name becomes that status text.
                if (member.getStatusFormat() != null){
                    String statusFormat = member.getStatusFormat();
                    member.setUserName(statusFormat);
                }
                // The callback runs before the DB write, which happens later on the pool thread.
                callback.getUserInfo(member);
                // 更新到数据库
                IMChatManager.getFixedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        DBUser newUser = formatDBUser(member);
                        // 更新到数据库
                        DBUserHelper.insertAndUpdateData(context, newUser);
                    }
                });
            }

            // A failed request is ignored, so a caller with no cached row gets no callback at all.
            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Unlike getUserInfo, isFormat false returns even when nothing is cached, so the callback may
     * never run. With isFormat true the callback fires once with the cached row (remoteInfo null)
     * and again after the server reply.
     */
    public static void getGroupInfo(Context context, String groupId, boolean isFormat, GroupInfoCallback callback) {
        if (context == null || groupId == null || callback == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // The DB row found here is reused and mutated in the response, so its _ID decides between
        // insert and update later.
        DBGroupInfo groupInfo = DBGroupHelper.queryById(applicationContext, groupId);
        if (groupInfo != null) {
            callback.getGroupInfo(groupInfo, null);
        }
        if (!isFormat){
            return;
        }
        GroupUtil.requestGroupInfo(context, groupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String string, GroupInfoBeanV2 newGroup) {
                // 修改群聊信息，更新群组：名称，头像
                if (newGroup != null) {
                    // Reuses the cached row when one exists; otherwise it starts a new row with no
                    // _ID, keyed only by the server's group_id.
                    DBGroupInfo dbGroupInfo = groupInfo;
                    if (dbGroupInfo == null) {
                        dbGroupInfo = new DBGroupInfo();
                        dbGroupInfo.setGroupId(newGroup.group_id);
                    }
                    dbGroupInfo.setName(newGroup.group_name);
                    dbGroupInfo.setAvatar(newGroup.group_avatar);
                    // The role is worked out against the logged-in user's external id and stored
                    // both on the reply and on the row.
                    newGroup.role = getGroupRole(newGroup).getValue();
                    dbGroupInfo.setRole(newGroup.role);
                    // 群组成员更新时间戳
                    String newTime = newGroup.last_update_timestamp;
                    // The cached numbersId acts as the member-list version. When it equals the
                    // server timestamp, last_update_timestamp is cleared on the reply, which tells
                    // the callback that member_list need not be refreshed. When it differs or is
                    // null, the timestamp stays set.
                    if (!(dbGroupInfo.numbersId != null && dbGroupInfo.numbersId.equals(newGroup.last_update_timestamp))) {
                        // 不相等，本地群成员需要更新
                    } else {
                        newGroup.last_update_timestamp = null; // 如果相等，就无需更新member_list

                    }
                    dbGroupInfo.setMembersLimit(newGroup.max_amount);
                    dbGroupInfo.setNumbersId(newTime);

                    // top, private_chat and the prohibit flag arrive as strings and are stored as
                    // ints through ParseUtil.parseInt.
                    int top = ParseUtil.parseInt(newGroup.top);
                    int privateChat = ParseUtil.parseInt(newGroup.private_chat);
                    int prohibitChat = ParseUtil.parseInt(newGroup.getProhibitChat());
                    // Any role whose value is above MEMBER's has both restrictions forced to 0.
                    // For example, a manager in a muted group is stored with isProhibit 0 while
                    // plain members keep the server value.
                    if (newGroup.role > GroupRole.MEMBER.getValue()) {
                        // 如果是管理员就不禁言
                        privateChat = 0;
                        prohibitChat = 0;
                    }
                    dbGroupInfo.setIsTop(top);
                    dbGroupInfo.setIsPrivateChat(privateChat);
                    dbGroupInfo.setIsProhibit(prohibitChat);
                    dbGroupInfo.setNotice(newGroup.announcement);
                    // An expired flag of "1" stores the group VIP level as "0"; any other flag
                    // value keeps the server's vip string.
                    dbGroupInfo.setGroupVIP("1".equals(newGroup.vip_expired_flag)?"0":newGroup.vip);
                    // 群信息中包含登录账号信息
                    dbGroupInfo.setMyUserId(IMChatManager.getMyUserId());
                    if (newGroup.groupowner != null) {
                        dbGroupInfo.setCreateUserId(newGroup.groupowner.getUserId());
                    }
                    // The callback sees the updated row and the server bean before the row is
                    // persisted.
                    callback.getGroupInfo(dbGroupInfo, newGroup);
                    // A final copy is needed because the row variable was reassigned above and the
                    // anonymous Runnable can only capture effectively final locals.
                    DBGroupInfo finalDB = dbGroupInfo;
                    IMChatManager.getFixedThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // 修改信息
                            if (finalDB.get_ID() == null) {
                                DBGroupHelper.saveData(applicationContext, finalDB);
                            } else {
                                DBGroupHelper.updateData(applicationContext, finalDB);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Error code 1 is the only failure that is handled; every other failure leaves the
                // screen as it was. The dialog cannot be cancelled, so the user must press OK.
                if (errorCode == 1) {
                    Common2Dialog common2Dialog = new Common2Dialog(context);
                    common2Dialog.show();
                    common2Dialog.setTitle("提示");
                    common2Dialog.setMessage("该群不存在");
                    common2Dialog.setCancelBtnVisible(false);
                    common2Dialog.setCancelable(false);
                    common2Dialog.setOkClickListener("知道了", v -> {
                        common2Dialog.dismiss();
                        // OK removes the conversation through the event bus, and when the caller
                        // is the chat screen it also flags that screen's fragment and closes it.
                        EventBus.getDefault().post(new DeleteConversationEvent(groupId));
                        if (context instanceof IMChatActivity) {
                            ((IMChatActivity) context).getIMFragment().isUpdateConversation = 4;
                            ((IMChatActivity) context).finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求最新群成员，获取在线成员人数
     *
     * @param groupId 群id
     */
    public static void requestGroupMembers(Context context, String groupId, HttpUtil.Responses<String> callback) {
        // Makes the same group request as getGroupInfo but only counts online members; nothing is
        // cached or written to the DB.
        if (context == null || groupId == null || callback == null) {
            return;
        }

        GroupUtil.requestGroupInfo(context, groupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String s, GroupInfoBeanV2 newGroupInfo) {
                if (newGroupInfo != null) {
                    List<UserInfoBean> userInfoBeanList = getMemberList(newGroupInfo);
                    // A member counts as online only when its online field is exactly "1"; null
                    // entries are skipped.
                    int onlineCount = 0; // 在线人数
                    int max = newGroupInfo.max_amount; // 最大人数
                    // 成员是否在线，1=在线
                    for (int i = 0; i < userInfoBeanList.size(); i++) {
                        UserInfoBean userInfoBean = userInfoBeanList.get(i);
                        if (userInfoBean != null && "1".equals(userInfoBean.online)) {
                            onlineCount++;
                        }
                    }
                    String statusFormat = null;
                    // The status text is produced only when at least one member is online and the
                    // server gave a positive max_amount. For example, 3 online with max 500 gives
                    // the count followed by the online suffix; 0 online gives null.
                    if (onlineCount > 0 && max > 0) {
                        statusFormat = onlineCount + "个成员在线";
                    }
                    // The callback gets null as its first argument and a possibly null status
                    // string. It is not called at all when the group is null or the request fails.
                    callback.onResponse(null, statusFormat);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 获取群内用户myId
     */
    public static void getGroupMemberRealId(String groupId, List<String> userIds, UserIdCallback callback) {
        // Sends the group id together with the whole id list in one request. Success passes the
        // server's id list and failure passes null, but neither case calls back when the callback
        // is null.
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("userIds", userIds);
        HttpUtil.post("group", "requestID", map, UserIdsBean.class, new HttpUtil.Responses<UserIdsBean>() {
            @Override
            public void onResponse(String string, UserIdsBean userIdsBean) {
                if (callback != null && userIdsBean != null) {
                    callback.getUserIds(userIdsBean.getData());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.getUserIds(null);
                }
            }
        });
    }

    /**
     * 获取群内用户myId
     */
    public static void getGroupMemberRealId(String groupId, String userId, UserIdCallback callback) {
        // A null or empty id sends no request, so the callback is never invoked in that case.
        if (!TextUtils.isEmpty(userId)) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            getGroupMemberRealId(groupId, userIds, callback);
        }
    }

    public interface UserInfoCallback {
        void getUserInfo(UserInfoBean userInfo);
    }

    /**
     * Called with a null remoteInfo when serving the cached row, and with both arguments after a
     * server refresh.
     */
    public interface GroupInfoCallback {
        /**
         * @param remoteInfo  网络请求群信息（群公告，VIP，群成员等）
         */
        void getGroupInfo(DBGroupInfo dbGroupInfo, GroupInfoBeanV2 remoteInfo);
    }

    public interface UserIdCallback {
        void getUserIds(List<String> userIds);
    }

    // =========== 其它操作 ===========
    public static DBUser formatDBUser(UserInfoBean member) {
        if (member == null) {
            return null;
        }
        DBUser dbUser = new DBUser(); // 用户信息
        dbUser.setId(member.getUserId());
        dbUser.setAvatar(member.avatar);
        // Both username and name take the display name, so the stored row carries no separate raw
        // user name.
        dbUser.setUsername(member.getShowUserName());
        dbUser.setName(member.getShowUserName());
        dbUser.setSex(member.sex);
        // vip is an int on the bean and a string on the entity; formatUserInfoBean parses it back.
        dbUser.setVip(member.vip + "");
        dbUser.setRelation(member.relation);
        dbUser.setRemark(member.remark);
        dbUser.setExternalId(member.getExternalId());
        dbUser.setOnline(member.online);
        dbUser.setSex(member.sex);
        dbUser.setEducational(member.educational);
        dbUser.setBlacklist(member.blacklist);
        dbUser.setMyUserId(IMChatManager.getMyUserId());
        return dbUser;
    }

    /**
     * Reverse of formatDBUser. It prefers name over username when name is non-empty, and also
     * restores the local-only fields extra, chatBg and isSilent.
     */
    public static UserInfoBean formatUserInfoBean(DBUser dbUser) {
        if (dbUser == null) {
            return null;
        }
        UserInfoBean userInfoBean = new UserInfoBean(); // 用户信息
        userInfoBean.setId(dbUser.id);
        userInfoBean.setExternalId(dbUser.externalId);
        userInfoBean.avatar = dbUser.avatar;
        if (!TextUtils.isEmpty(dbUser.getName())) {
            userInfoBean.setUserName(dbUser.getName());
        } else {
            userInfoBean.setUserName(dbUser.getUsername());
        }
        userInfoBean.relation = dbUser.relation;
        userInfoBean.remark = dbUser.remark;
        userInfoBean.sex = dbUser.sex;
        userInfoBean.online = dbUser.online;
        userInfoBean.educational = dbUser.educational;
        userInfoBean.blacklist = dbUser.getBlacklist();
        userInfoBean.vip = ParseUtil.parseInt(dbUser.vip);
        userInfoBean.extra = dbUser.getExtra();
        userInfoBean.chatBg = dbUser.getChatBg();
        userInfoBean.isSilent = dbUser.getIsSilent();
        return userInfoBean;
    }

    /**
     * Builds a bean from one stored group-member row, carrying the group nickname and numeric role
     * that getGroupInfoAndMemberByDB uses to sort members into role lists.
     */
    public static UserInfoBean formatUserInfoBeanByMember(DBGroupMember groupMember) {
        if (groupMember == null) {
            return null;
        }
        UserInfoBean userInfoBean = new UserInfoBean(); // 用户信息
        userInfoBean.setUserId(groupMember.getUserId());
        userInfoBean.avatar = groupMember.getAvatar();
        userInfoBean.online = groupMember.getOnline();
        userInfoBean.vip = ParseUtil.parseInt(groupMember.vip);
        userInfoBean.setUserName(groupMember.getUsername());
        userInfoBean.setGroupNickName(groupMember.getNickname());
        userInfoBean.setGroupRole(groupMember.role);
        userInfoBean.extra = groupMember.getExtra();
        return userInfoBean;
    }

    /**
     * 设置群聊用户VIP等级
     *
     * @param ivVip // 显示VIP等级的地方
     * @param vip   // VIP等级
     */
    public static void setGroupVip(TextView nameText, ImageView ivVip, String vip) {
        // With no image view or an empty level the method returns early, so the text colour and
        // icon are left untouched.
        if (ivVip == null || TextUtils.isEmpty(vip)) {
            return;
        }
        // Levels "1" to "4" turn the name red and show the matching badge. Any other non-empty
        // value resets the name to the grey colour and hides the badge. Colours are resolved
        // through the static context, so init must have run.
        switch (vip) {
            case "1":
                if (nameText != null) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                ivVip.setImageResource(R.mipmap.ic_vip_group_1);
                ivVip.setVisibility(View.VISIBLE);
                break;
            case "2":
                if (nameText != null) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                ivVip.setImageResource(R.mipmap.ic_vip_group_2);
                ivVip.setVisibility(View.VISIBLE);
                break;
            case "3":
                if (nameText != null) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                ivVip.setImageResource(R.mipmap.ic_vip_group_3);
                ivVip.setVisibility(View.VISIBLE);
                break;
            case "4":
                if (nameText != null) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                ivVip.setImageResource(R.mipmap.ic_vip_group_4);
                ivVip.setVisibility(View.VISIBLE);
                break;
            default:
                if (nameText != null) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.color_666));
                }
                ivVip.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the badge for levels "1" to "4" and null for anything else, including a null context
     * or an empty level.
     */
    public static Drawable getGroupVipDrawable(Context context, String vip) {
        if (context == null || TextUtils.isEmpty(vip)) {
            return null;
        }
        Drawable drawable = null;
        switch (vip) {
            case "1":
                drawable = context.getDrawable(R.mipmap.ic_vip_group_1);
                break;
            case "2":
                drawable = context.getDrawable(R.mipmap.ic_vip_group_2);
                break;
            case "3":
                drawable = context.getDrawable(R.mipmap.ic_vip_group_3);
                break;
            case "4":
                drawable = context.getDrawable(R.mipmap.ic_vip_group_4);
                break;
        }
        return drawable;
    }

    /**
     * 根据在线状态设置状态图标
     */
    public static void setUserOnlineStatusIcon(ImageView statusIcon, boolean isOnline) {
        if (statusIcon != null){
            if (isOnline) {
                // 在线
                statusIcon.setImageResource(R.drawable.shape_circle_online_bg);
            } else {
                // 离线
                statusIcon.setImageResource(R.drawable.shape_circle_offline_bg);
            }
        }
    }

    /**
     * 获取群所有成员，包括群主、各级管理员和普通成员
     */
    public static List<UserInfoBean> getMemberList(GroupInfoBeanV2 groupInfoBeanV2) {
        // Returns an empty list rather than null, so callers can iterate without a check.
        List<UserInfoBean> list = new ArrayList<>();
        if (groupInfoBeanV2 == null) {
            return list;
        }
        // The order is owner, super managers, level-one managers, level-two managers, then plain
        // members. Each bean's group role is overwritten in place on the caller's GroupInfoBeanV2.
        if (groupInfoBeanV2.groupowner != null) {
            groupInfoBeanV2.groupowner.setGroupRole(GroupRole.OWNER.getValue());
            list.add(groupInfoBeanV2.groupowner);
        }
        if (groupInfoBeanV2.super_manage != null) {
            for (UserInfoBean manage1 : groupInfoBeanV2.super_manage) {
                manage1.setGroupRole(GroupRole.SUPER_MANAGE.getValue());
                list.add(manage1);
            }
        }
        if (groupInfoBeanV2.one_manage != null) {
            for (UserInfoBean manage2 : groupInfoBeanV2.one_manage) {
                manage2.setGroupRole(GroupRole.ONE_MANAGE.getValue());
                list.add(manage2);
            }
        }
        if (groupInfoBeanV2.two_manage != null) {
            for (UserInfoBean manage3 : groupInfoBeanV2.two_manage) {
                manage3.setGroupRole(GroupRole.TWO_MANAGE.getValue());
                list.add(manage3);
            }
        }
        if (groupInfoBeanV2.meber_list != null) {
            for (UserInfoBean member : groupInfoBeanV2.meber_list) {
                member.setGroupRole(GroupRole.MEMBER.getValue());
                list.add(member);
            }
        }
        return list;
    }

    /**
     * Only the owner and super managers are included; level-one and level-two managers are left
     * out.
     */
    public static List<String> getGroupManagerList(GroupInfoBeanV2 groupInfoBeanV2) {
        List<String> list = new ArrayList<>();
        if (groupInfoBeanV2 == null) {
            return list;
        }
        if (groupInfoBeanV2.groupowner != null) {
            list.add(groupInfoBeanV2.groupowner.getUserId());
        }
        if (groupInfoBeanV2.super_manage != null) {
            for (UserInfoBean manage1 : groupInfoBeanV2.super_manage) {
                list.add(manage1.getUserId());
            }
        }
        return list;
    }

    public static GroupRole getGroupRole(GroupInfoBeanV2 groupInfo) {
        // The member lists hold external ids as user_id, so the logged-in user's external id is
        // the value matched.
        return getGroupRole(groupInfo, IMChatManager.getMyExternalId()); // user_id传externalId
    }

    /**
     * Lists are checked from highest role down and the first match wins. A user who appears in
     * both super_manage and meber_list is therefore reported as SUPER_MANAGE. A null group or no
     * match gives NOT.
     */
    public static GroupRole getGroupRole(GroupInfoBeanV2 groupInfo, String memberId) {
        if (groupInfo == null) {
            return GroupRole.NOT;
        }
        if (groupInfo.groupowner != null && groupInfo.groupowner.getUserId() != null && groupInfo.groupowner.getUserId().equals(memberId)) {
            return GroupRole.OWNER;
        }
        if (groupInfo.super_manage != null) {
            for (UserInfoBean bean : groupInfo.super_manage) {
                if (bean != null && bean.getUserId() != null && bean.getUserId().equals(memberId)) {
                    return GroupRole.SUPER_MANAGE;
                }
            }
        }
        if (groupInfo.one_manage != null) {
            for (UserInfoBean bean : groupInfo.one_manage) {
                if (bean != null && bean.getUserId() != null && bean.getUserId().equals(memberId)) {
                    return GroupRole.ONE_MANAGE;
                }
            }
        }
        if (groupInfo.two_manage != null) {
            for (UserInfoBean bean : groupInfo.two_manage) {
                if (bean != null && bean.getUserId() != null && bean.getUserId().equals(memberId)) {
                    return GroupRole.TWO_MANAGE;
                }
            }
        }
        if (groupInfo.meber_list != null) {
            for (UserInfoBean bean : groupInfo.meber_list) {
                if (bean != null && bean.getUserId() != null && bean.getUserId().equals(memberId)) {
                    return GroupRole.MEMBER;
                }
            }
        }
        return GroupRole.NOT;
    }

    // =========== 获取客服信息 ============
    public static void getCustomerInfo(boolean updateState, UserInfoCallback callback) {
        // The whole lookup runs on the pool thread, so every callback from this method arrives off
        // the main thread.
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DBUser dbUser = DBUserHelper.queryCustomer(BaseLibConfig.getContext());
                if (dbUser != null) {
                    UserInfoBean userInfoBean = formatUserInfoBean(dbUser);
                    if (userInfoBean != null) {
                        // A cached customer row fills the global customer id and name even when no
                        // callback was given.
                        AppConfig.CUSTOMER_ID = userInfoBean.getUserId();
                        AppConfig.CUSTOMER_NAME = userInfoBean.getShowUserName();
                    }
                    if (callback != null && userInfoBean != null) {
                        callback.getUserInfo(userInfoBean);
                    }
                    // A cache hit with updateState false stops here. A cache miss always goes on
                    // to the server, so the callback may fire once from cache and again from the
                    // server.
                    if (!updateState){
                        return;
                    }
                }
                HttpUtil.post("user", "requestCustomerService", null, UserInfoBean.class, new HttpUtil.Responses<UserInfoBean>() {
                    @Override
                    public void onResponse(String string, UserInfoBean bean) {
                        if (bean != null) {
                            String name = bean.getShowUserName();
                            AppConfig.CUSTOMER_ID = bean.getUserId();
                            AppConfig.CUSTOMER_NAME = name;
                            // 更新到数据库
                            DBUser user = new DBUser();
                            user.setUsername(name);
                            user.setId(bean.getUserId());
                            user.setOnline(bean.online);
                            user.setAvatar(bean.avatar);
                            user.setRelation(AppConfig.CUSTOMER_RELATION);
                            user.setIntro("这个是客服");
                            user.setMyUserId(IMChatManager.getMyUserId());
                            // 更新数据
                            DBUser dbUser = DBUserHelper.queryCustomer(context);
                            if (dbUser != null) {
                                user.set_ID(dbUser.get_ID());
                            }
                            DBUserHelper.saveData(context, user);
                            if (callback != null) {
                                callback.getUserInfo(bean);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // A failure passes null to the callback, unlike getUserInfo, which stays
                        // silent on failure.
                        if (callback != null) {
                            callback.getUserInfo(null);
                        }
                    }
                });
            }
        });
    }

    //============ 会员相关 ========
    /**
     * 显示升级VIP的提示框
     */
    public static void showBuyVipDialog(final Context context, String message) {
        // Shows a two-button prompt. The cancel button has an empty listener, and the upgrade
        // button starts the VIP screen by class name from the given context.
        if (context == null || message == null) {
            return;
        }
        Common2Dialog common2Dialog = new Common2Dialog(context);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage(message);
        common2Dialog.setCancelClickListener("暂不", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        common2Dialog.setOkClickListener("升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(context, "com.valvabex.cn.activitys.UserVIPActivity");
                context.startActivity(intent);
            }
        });
        common2Dialog.show();
    }

    /**
     * 删除本地保存的该群成员列表
     */
    public static void deleteMembers(String groupId) {
        // The query and the transactional delete run together on the pool thread, so the rows are
        // gone only some time after this call returns.
        if (groupId == null) {
            return;
        }
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<DBGroupMember> groupMemberList = DBGroupMemberHelper.queryByGroupId(BaseLibConfig.getContext(), groupId);
                DBGroupMemberHelper.deleteInTx(BaseLibConfig.getContext(), groupMemberList);
            }
        });
    }

    //========== 操作本地群数据 =========
    private static GroupInfoBeanV2 mGroupInfoBean;

    public static void setLocalGroupInfo(GroupInfoBeanV2 groupInfo) {
        mGroupInfoBean = groupInfo;
    }

    /**
     * Returns the cached bean only when its group_id equals the requested id, and null for any
     * other id.
     */
    public static GroupInfoBeanV2 getLocalGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        if (mGroupInfoBean != null && groupId.equals(mGroupInfoBean.group_id)) {
            return mGroupInfoBean;
        }
        return null;
    }

    /**
     * Rebuilds a bean from the stored group row only. The member lists and groupowner stay null,
     * and the int fields are turned into strings to match the server format.
     */
    public static GroupInfoBeanV2 getGroupInfoByDB(String groupId) {
        if (groupId == null) {
            return null;
        }
        DBGroupInfo groupInfo = DBGroupHelper.queryById(BaseLibConfig.getContext(), groupId);
        if (groupInfo != null) {
            GroupInfoBeanV2 groupInfoBeanV2 = new GroupInfoBeanV2();
            groupInfoBeanV2.group_id = groupInfo.getGroupId();
            groupInfoBeanV2.group_name = groupInfo.getName();
            groupInfoBeanV2.group_avatar = groupInfo.getAvatar();
            groupInfoBeanV2.private_chat = groupInfo.isPrivateChat+"";
            groupInfoBeanV2.setProhibitChat(groupInfo.getIsProhibit()+"");
            groupInfoBeanV2.vip = groupInfo.getGroupVIP();
            groupInfoBeanV2.members = groupInfo.getMembers()+"";
            groupInfoBeanV2.max_amount = groupInfo.getMembersLimit();
            groupInfoBeanV2.announcement = groupInfo.getNotice();
            groupInfoBeanV2.role = groupInfo.getRole();
            groupInfoBeanV2.isSilent = groupInfo.getIsSilent();
            return groupInfoBeanV2;
        }
        return null;
    }

    /**
     * Returns a bean only when the group row exists and at least as many member rows are stored as
     * the row's members count says. For example, members "20" with 18 local rows gives null, so
     * the caller must fall back to the server.
     */
    public static GroupInfoBeanV2 getGroupInfoAndMemberByDB(String groupId) {
        if (groupId == null) {
            return null;
        }
        GroupInfoBeanV2 groupInfoBean = UserGroupInfoManager.getGroupInfoByDB(groupId);
        if (groupInfoBean != null) {
            // 根据群id获取具体会员
            List<DBGroupMember> groupMemberList = DBGroupMemberHelper.queryByGroupId(BaseLibConfig.getContext(), groupId);
            if (groupMemberList != null && groupMemberList.size() > 0) {
                if (groupMemberList.size() >= ParseUtil.parseInt(groupInfoBean.members)) {
                    List<UserInfoBean> superManager = new ArrayList<>();
                    List<UserInfoBean> oneManager = new ArrayList<>();
                    List<UserInfoBean> twoManager = new ArrayList<>();
                    List<UserInfoBean> member = new ArrayList<>();
                    for (int i = 0; i < groupMemberList.size(); i++) {
                        DBGroupMember dbGroupMember = groupMemberList.get(i);
                        UserInfoBean userInfoBean = UserGroupInfoManager.formatUserInfoBeanByMember(dbGroupMember);
                        // 转换对象
                        if (userInfoBean.getGroupRole() == GroupRole.SUPER_MANAGE.getValue()) {
                            superManager.add(userInfoBean);
                        } else if (userInfoBean.getGroupRole() == GroupRole.ONE_MANAGE.getValue()) {
                            oneManager.add(userInfoBean);
                        } else if (userInfoBean.getGroupRole() == GroupRole.TWO_MANAGE.getValue()) {
                            twoManager.add(userInfoBean);
                        } else if (userInfoBean.getGroupRole() == GroupRole.MEMBER.getValue()) {
                            member.add(userInfoBean);
                        } else if (userInfoBean.getGroupRole() == GroupRole.OWNER.getValue()) {
                            groupInfoBean.groupowner = userInfoBean;
                        }
                    }
                    // All four lists are replaced, even when empty, so callers always get non-null
                    // lists from this method.
                    groupInfoBean.super_manage = superManager;
                    groupInfoBean.one_manage = oneManager;
                    groupInfoBean.two_manage = twoManager;
                    groupInfoBean.meber_list = member;
                    return groupInfoBean;
                }
            }
        }
        return null;
    }
}
