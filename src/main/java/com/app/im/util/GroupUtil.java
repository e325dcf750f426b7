package com.app.im.util;

import android.content.Context;

import com.app.im.bean.CreateGroupBean;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupInviteeUserBean;
import com.app.im.bean.GroupListBean;
import com.app.im.bean.GroupRole;
import com.app.im.bean.UserInfoBean;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.utils.ParseUtil;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.component.bean.BaseBean;
import com.tg.component.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group calls to the "group" endpoint. Creating a group, adding members and muting are announced
 * to the group over the socket from here; the server itself tells the members about removals,
 * quitting and dissolving, because the users concerned are no longer members afterwards.
 */
public class GroupUtil {

    /**
     * 群资料，含成员列表
     */
    public static void requestGroupInfo(Context context, String groupId, final HttpUtil.Responses<GroupInfoBeanV2> callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        // This overload takes the caller's context, unlike the others here.
        HttpUtil.post(context, "group", "groupInfo", args, GroupInfoBeanV2.class, callback);
    }

    /**
     * 我的群列表; with saveToDB the groups are also written to the local group table, so the
     * conversation list can show their names and avatars.
     */
    public static void getGroupList(final boolean saveToDB, final HttpUtil.Responses<GroupListBean> callback) {
        HttpUtil.post("group", "groupList", new HashMap<>(), GroupListBean.class, new HttpUtil.Responses<GroupListBean>() {
            @Override
            public void onResponse(String resultData, GroupListBean bean) {
                // With no data, or saveToDB false, only the callback runs.
                if (saveToDB && bean != null && bean.data != null) {
                    // The list is copied before it goes to the background thread, so a callback
                    // that changes bean.data does not change what is saved.
                    final List<GroupInfoBeanV2> groups = new ArrayList<>(bean.data);
                    // Database writes run off the main thread. The callback does not wait for
                    // them, so the table may not be updated when it runs.
                    IMChatManager.getFixedThreadPool().execute(() -> saveGroups(groups));
                }
                if (callback != null) callback.onResponse(resultData, bean);
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) callback.onFail(code, message);
            }
        });
    }

    private static void saveGroups(List<GroupInfoBeanV2> groups) {
        Context context = BaseLibConfig.getContext();
        for (GroupInfoBeanV2 group : groups) {
            // Entries without a group id cannot be keyed and are skipped.
            if (group == null || group.group_id == null) {
                continue;
            }
            // This is an insert-or-update keyed by group id. A row found here has an _ID and is
            // updated.
            DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(context, group.group_id);
            if (dbGroupInfo == null) {
                dbGroupInfo = new DBGroupInfo();
                dbGroupInfo.setGroupId(group.group_id);
            }
            // Each row is tagged with the current user.
            dbGroupInfo.setMyUserId(IMChatManager.getMyUserId());
            dbGroupInfo.setName(group.group_name);
            dbGroupInfo.setAvatar(group.group_avatar);
            dbGroupInfo.setMembers(ParseUtil.parseInt(group.members));
            dbGroupInfo.setMembersLimit(group.max_amount);
            dbGroupInfo.setNotice(group.announcement);
            // An expired VIP is stored as "0" whatever vip holds.
            dbGroupInfo.setGroupVIP("1".equals(group.vip_expired_flag) ? "0" : group.vip);
            dbGroupInfo.setIsTop(ParseUtil.parseInt(group.top));
            dbGroupInfo.setRole(group.role);
            // Managers are not bound by the private-chat and mute settings.
            boolean manager = group.role > GroupRole.MEMBER.getValue();
            // The test is a role value above MEMBER's.
            dbGroupInfo.setIsPrivateChat(manager ? 0 : ParseUtil.parseInt(group.getPrivateChat()));
            dbGroupInfo.setIsProhibit(manager ? 0 : ParseUtil.parseInt(group.getProhibitChat()));
            // When groupowner is missing, the stored creator is left as it was.
            if (group.groupowner != null) {
                dbGroupInfo.setCreateUserId(group.groupowner.getUserId());
            }
            if (dbGroupInfo.get_ID() == null) {
                DBGroupHelper.saveData(context, dbGroupInfo);
            } else {
                DBGroupHelper.updateData(context, dbGroupInfo);
            }
        }
    }

    /**
     * 创建群: the chosen users become members; they are then told with an add_group_member
     * notice, which also appears in my own new group chat.
     */
    public static void createGroup(final List<UserInfoBean> users, final HttpUtil.Responses<CreateGroupBean> callback) {
        Map<String, Object> args = new HashMap<>();
        // Only ids go to the server. A null users list sends an empty list.
        args.put("user_list", userIds(users));
        HttpUtil.post("group", "create", args, CreateGroupBean.class, new HttpUtil.Responses<CreateGroupBean>() {
            @Override
            public void onResponse(String resultData, CreateGroupBean bean) {
                // The notice needs the new group's id, so it is sent only when the server returned
                // one.
                if (bean != null && bean.group_id != null) {
                    IMChatManager.sendMessage(IMChatManager.createAddGroupMemberMessage(bean.group_id, invitees(users)), true);
                }
                if (callback != null) callback.onResponse(resultData, bean);
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) callback.onFail(code, message);
            }
        });
    }

    /**
     * 添加群成员, announced to the group with an add_group_member notice.
     */
    public static void addGroupMember(final String groupId, final List<UserInfoBean> users, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        // The server gets the ids. The notice carries ids with names.
        args.put("user_list", userIds(users));
        post("addMember", args, callback, () ->
                IMChatManager.sendMessage(IMChatManager.createAddGroupMemberMessage(groupId, invitees(users)), true));
    }

    /**
     * 移出群成员
     */
    public static void deleteGroupMemberList(List<String> userIds, String groupId, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        args.put("user_list", userIds);
        // No notice is sent from here for removals.
        post("removeMember", args, callback, null);
    }

    /**
     * 禁言: prohibitChat "1" mutes, "0" lifts it; for the whole group when userIds is empty,
     * otherwise for those members. The prohibit_chat notice carries 0/1 for the group and 3/2
     * (lifted/muted) for members.
     */
    public static void prohibitChat(final String groupId, final String prohibitChat, final List<String> userIds, final HttpUtil.Responses<BaseBean> callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        args.put("prohibit_chat", prohibitChat);
        // A null or empty userIds list means the whole group.
        final boolean forMembers = userIds != null && !userIds.isEmpty();
        if (forMembers) {
            args.put("user_list", userIds);
        }
        post("mute", args, callback, () -> {
            // Any prohibitChat other than "1" counts as lifting in the notice.
            int mute = "1".equals(prohibitChat) ? 1 : 0;
            // For example, muting members gives 2, lifting for members gives 3, muting the group
            // gives 1, and lifting it gives 0.
            int type = forMembers ? (mute == 1 ? 2 : 3) : mute;
            IMChatManager.sendMessage(IMChatManager.createGroupProhibitChatMessage(groupId, type, userIds), false);
        });
    }

    /**
     * 解散群 (owner only)
     */
    public static void destroyGroup(String groupId, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        post("dissolve", args, callback, null);
    }

    /**
     * 退出群; nickName is the name the other members see in the exit notice.
     */
    public static void quitGroup(String groupId, String nickName, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        args.put("group_nick_name", nickName);
        // The server gets the nick name, and it goes into the exit notice.
        post("quit", args, callback, null);
    }

    /**
     * 转让群主 (owner only); the new owner is told with a set_group_manager notice so that an open
     * chat reloads the group.
     */
    public static void transferOwner(final String groupId, final String userId, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("group_id", groupId);
        args.put("user_id", userId);
        post("transferOwner", args, callback, () -> {
            List<String> ids = new ArrayList<>();
            ids.add(userId);
            // The notice names only the new owner.
            IMChatManager.sendMessage(IMChatManager.createSetGroupManagerMessage(groupId, 1, ids), false);
        });
    }

    /**
     * Posts a group action answered by BaseBean; on success runs notice, then the callback.
     */
    @SuppressWarnings("unchecked")
    private static void post(String action, Map<String, Object> args, final HttpUtil.Responses callback, final Runnable notice) {
        // The notice runs before the callback, so it is sent even if the callback throws or closes
        // the screen. On failure no notice is sent.
        HttpUtil.post("group", action, args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                if (notice != null) notice.run();
                if (callback != null) callback.onResponse(resultData, bean);
            }

            @Override
            public void onFail(int code, String message) {
                if (callback != null) callback.onFail(code, message);
            }
        });
    }

    /**
     * A null list gives an empty one. Entries themselves must not be null.
     */
    private static List<String> userIds(List<UserInfoBean> users) {
        List<String> ids = new ArrayList<>();
        if (users != null) {
            for (UserInfoBean user : users) {
                ids.add(user.getUserId());
            }
        }
        return ids;
    }

    private static List<GroupInviteeUserBean> invitees(List<UserInfoBean> users) {
        List<GroupInviteeUserBean> list = new ArrayList<>();
        if (users != null) {
            for (UserInfoBean user : users) {
                // Each invitee carries id and user name, which the add_group_member notice uses.
                list.add(new GroupInviteeUserBean(user.getUserId(), user.getUserName()));
            }
        }
        return list;
    }
}
