/*
 * Builds outgoing chat messages, sends them as JSON over the network layer, and maps messages and
 * conversations between their in-memory and database forms. The create* builders fill an EMMessage
 * with the current time, the login user as sender, Send direction, a generated id and a status,
 * and callers pass the result to sendMessage. sendMessage serializes a field map through MsgUtil,
 * then may rewrite the message type, post an AddMessageEvent and queue a database insert. Database
 * rows come back as display objects through dbMessageToChat and handlerConversationList, and the
 * conversation list is sorted by pin flag and then by time. Two pieces of static state are shared:
 * a lazily created five-thread pool that runs some of the database writes, and sLastIdTime, which
 * keeps generated ids distinct within the process.
 */
package com.app.im.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.app.im.bean.ConversationInfo;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMCardMessageBody;
import com.app.im.bean.EMGroupOptionMessageBody;
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMLocationMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMMessageBody;
import com.app.im.bean.EMNotificationMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.bean.EMVoiceMessageBody;
import com.app.im.bean.GroupInviteeUserBean;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.MessageType;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.AddMessageEvent;
import com.app.im.bean.event.UpdateConversationListEvent;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.log.network.MsgUtil;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBConversationHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBConversationList;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import com.tg.component.utils.LogUtils;

public class IMChatManager {
    /**
     * Log tag used when dbMessageToChat drops a row whose body cannot be decoded.
     */
    private static final String TAG = "IMChatManager===";

    /**
     * The login user id is the sender of every built message, the prefix of each message id and
     * the owner stamped on saved rows.
     */
    public static String getMyUserId() {
        return SessionHelper.getLoginUserId();
    }

    /**
     * The external id is a second identity for the same user; group invite and exit bodies carry
     * it instead of the login id.
     */
    public static String getMyExternalId() {
        return UserPreferences.getExternalId();
    }

    /**
     * Accepts either identity of the current user, so a row or message that holds only the
     * external id still counts as ours. A null id gives false instead of throwing.
     */
    public static boolean isMe(String userId) {
        boolean isMe = false;
        if (userId != null) {
            isMe = userId.equals(getMyUserId()) || userId.equals(getMyExternalId());
        }
        return isMe;
    }

    /**
     * Parses the stored user-info JSON again on every call and falls back to 0 when parsing yields
     * no object.
     */
    public static int getMyVIP() {
        UserInfoBean user = GsonUtil.stringToBean(UserPreferences.getUserInfo(), UserInfoBean.class);
        if (user != null) {
            return user.vip;
        }
        return 0;
    }

    /**
     * Created on first use, shared by all background database tasks in this class, and set back to
     * null by stopFixedThreadPool so a later call builds a new pool.
     */
    private static ExecutorService mFixedThreadPool;

    /**
     * Five worker threads, so up to five database tasks from this class can run at once and their
     * order of completion is not fixed.
     */
    public static ExecutorService getFixedThreadPool() {
        if (mFixedThreadPool == null) {
            mFixedThreadPool = Executors.newFixedThreadPool(5);
        }
        return mFixedThreadPool;
    }

    /**
     * shutdownNow interrupts running tasks, and this method discards the queued tasks it returns,
     * so inserts or updates still waiting in the queue never run.
     */
    public static void stopFixedThreadPool() {
        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdownNow();
            mFixedThreadPool = null;
        }
    }

    /**
     * Threads without a Looper get null from myLooper, so this returns false on plain pool
     * threads.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // -----------------------发送消息-------------------------

    public static void sendMessage(EMMessage message, boolean isInsertDB) {
        // A null message is ignored. Otherwise the message goes out first and any local rewrite of
        // its type or body happens only afterwards, so the server receives the original type.
        if (message == null) {
            return;
        }
        // Wire keys: id, time, toId, ope (conversation type name), type (message type name) and
        // body. fromId is not included in the map.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", message.getMsgId());
        hashMap.put("time", message.getMsgTime());
        hashMap.put("toId", message.getToUserId());
        hashMap.put("ope", message.getConversationType().getName());// 消息会话类型
        hashMap.put("type", message.getMessageType().getName());
        // The body is placed as an object, so Gson nests it as JSON rather than as an escaped
        // string.
        hashMap.put("body", message.getBody());// bean对象
        // Every outgoing message is stamped with isPrivate 0 and platform android, whatever the
        // conversation is.
        hashMap.put("isPrivate", 0);
        hashMap.put("platform", "android");

        String msg = GsonUtil.beanToString(hashMap);
        LogUtils.i("IMChatManager >>> ", "====发送消息：" + msg);
        // The JSON string is handed to MsgUtil; this method neither waits for nor checks any
        // reply.
        MsgUtil.send(msg, 0);

        hashMap.put("body", GsonUtil.beanToString(message.getBody()));
        // 将自己发送的请求好友消息 类型设置为 通知类型
        if (isInsertDB) {
            // A REQUEST_FRIEND message, as built by createAgreeFriendMessage, is stored locally as
            // a notification with a fixed "you are now friends" text. The
            // UpdateConversationListEvent lets the conversation list reflect it straight away.
            if (message.getMessageType() == MessageType.REQUEST_FRIEND) {
                message.setMessageType(MessageType.NOTIFICATION);
                message.setBody(new EMNotificationMessageBody(0, "你们已是好友，可以开始聊天了！"));
                EventBus.getDefault().post(new UpdateConversationListEvent(message));
            } else if (message.getMessageType() == MessageType.SCREEN_SHOT) {
                message.setMessageType(MessageType.NOTIFICATION);
            } else if (message.getMessageType() == MessageType.ADD_GROUP_MEMBER) {
                message.setMessageType(MessageType.NOTIFICATION);
            }
            // The event goes out before the insert is queued, and the insert runs on the pool, so
            // a reader that queries the database right after this call may not see the message
            // yet.
            EventBus.getDefault().post(new AddMessageEvent(message.getToUserId(), message));
            insertChatMessageToDB(message);
        }
    }




    // ---------------------------- 消息体创建 ----------------------------

    /**
     * 文本消息
     *
     * @param targetId
     * @param conversationType
     * @param text
     */
    public static EMMessage createTextMessage(String targetId, ConversationType conversationType, String text) {
        // Mention type 0 with no targets always yields a plain text body.
        return createTextMessage(targetId, conversationType, text, 0, null);
    }

    /**
     * A mention body is built only for Group conversations with mentionType above 0. In any other
     * conversation the mention arguments are ignored.
     */
    public static EMMessage createTextMessage(String targetId, ConversationType conversationType, String text, int mentionType, List<String> mentionTargets) {
        EMMessage message = new EMMessage();
        if (conversationType == ConversationType.Group) {
            if (mentionType > 0) {
                // @消息
                message.setBody(new EMTextMessageBody(text, mentionType, mentionTargets));
            } else {
                message.setBody(new EMTextMessageBody(text));
            }
        } else {
            message.setBody(new EMTextMessageBody(text));
        }
        // Time and id come from separate clock reads, so the millisecond part of the id can differ
        // from msgTime, most of all when nextIdTime has bumped it.
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setMessageType(MessageType.TEXT);
        // Text, image, video, voice and card messages start as Sending. The notification and
        // group-option builders below start as Sent.
        message.setStatus(MessageStatus.Sending);
        message.setMsgId(createMessageId());
        return message;
    }

    /**
     * 图片消息
     *
     * @param targetId
     * @param conversationType
     * @param imagePath
     * @param width
     * @param height
     */
    public static EMMessage createImageMessage(String targetId, ConversationType conversationType, String imagePath, int width, int height) {
        // Only the local file path and size are set here. The body has no remote address at this
        // point.
        EMMessage message = new EMMessage();
        EMImageMessageBody imageBody = new EMImageMessageBody();
        imageBody.setLocalPath(imagePath);
        imageBody.setWidth(width);
        imageBody.setHeight(height);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(imageBody);
        message.setMessageType(MessageType.IMAGE);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sending);
        return message;
    }

    /**
     * 视频消息
     *
     * @param targetId
     * @param conversationType
     * @param videoPath        录制视频保存的地址
     */
    public static EMMessage createVideoMessage(String targetId, ConversationType conversationType, String imagePath, int width, int height, String videoPath, int videoTime) {
        // localPath is the video file, and imagePath becomes the thumbnail path.
        EMMessage message = new EMMessage();
        EMVideoMessageBody videoBody = new EMVideoMessageBody();
        videoBody.setLocalPath(videoPath);
        videoBody.setWidth(width);
        videoBody.setHeight(height);
        // videoTime is passed through untouched; its unit is whatever the caller uses.
        videoBody.setVideoTime(videoTime);
        videoBody.setVideoThumbPath(imagePath);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(videoBody);
        message.setMessageType(MessageType.VIDEO);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sending);
        return message;
    }

    /**
     * 语音消息
     *
     * @param targetId
     * @param conversationType
     * @param recordPath
     * @param recordTime
     * @return
     */
    public static EMMessage createVoiceMessage(String targetId, ConversationType conversationType, String recordPath, int recordTime) {
        EMMessage message = new EMMessage();
        EMVoiceMessageBody voiceMessageBody = new EMVoiceMessageBody();
        voiceMessageBody.setLocalPath(recordPath);
        // recordTime is stored as given, with no conversion.
        voiceMessageBody.setTime(recordTime);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(voiceMessageBody);
        message.setMessageType(MessageType.VOICE);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sending);
        return message;
    }

    /**
     * 名片消息
     *
     * @param targetId
     * @param conversationType
     * @param userId
     * @param userName
     * @param userImage
     * @return
     */
    public static EMMessage createCardMessage(String targetId, ConversationType conversationType, String userId, String userName, String userImage) {
        EMMessage message = new EMMessage();
        // The card body describes the user being shared, which is a different person from
        // targetId, the recipient of the card.
        EMCardMessageBody body = new EMCardMessageBody();
        body.setUserId(userId);
        body.setUserName(userName);
        body.setAvatar(userImage);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.USER_CARD);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sending);
        return message;
    }

    /**
     * 通知消息
     *
     * @param targetId
     * @param conversationType
     * @param content
     * @return
     */
    public static EMMessage createNotificationMessage(String targetId, ConversationType conversationType, int type, String content) {
        EMMessage message = new EMMessage();
        EMNotificationMessageBody body = new EMNotificationMessageBody();
        // type is stored as a raw int with no check. createScreenCaptureMessage passes 3.
        body.setType(type);
        body.setContent(content);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.NOTIFICATION);
        message.setMsgId(createMessageId());
        // Marked Sent at once, so it never passes through the Sending state.
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 截屏提示消息
     *
     * @param targetId
     * @param conversationType
     * @return
     */
    public static EMMessage createScreenCaptureMessage(String targetId, ConversationType conversationType) {
        // Built as a type-3 notification and then retyped as SCREEN_SHOT. With isInsertDB,
        // sendMessage turns it back into NOTIFICATION for storage and keeps this body.
        EMMessage message = createNotificationMessage(targetId, conversationType, 3, "截屏了");
        message.setMessageType(MessageType.SCREEN_SHOT);
        return message;
    }

// ---------------------------- 消息通知类型创建 ----------------------------

    /**
     * 添加好友
     *
     * @param targetId
     * @return
     */
    public static EMMessage createAddFriendMessage(String targetId) {
        // No body. Only the ADD_FRIEND type and the two user ids carry meaning, and the
        // conversation type is always Friend.
        EMMessage message = new EMMessage();
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Friend);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(null);
        message.setMessageType(MessageType.ADD_FRIEND);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 同意添加好友申请
     *
     * @param targetId
     * @return
     */
    public static EMMessage createAgreeFriendMessage(String targetId) {
        // Goes out as REQUEST_FRIEND. With isInsertDB, sendMessage replaces it locally with a
        // notification body.
        EMMessage message = new EMMessage();
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Friend);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(null);
        // The type is REQUEST_FRIEND even though the builder accepts a request. sendMessage keys
        // its local rewrite on this exact type.
        message.setMessageType(MessageType.REQUEST_FRIEND);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 删除好友
     *
     * @param targetId
     * @return
     */
    public static EMMessage createDeleteFriendMessage(String targetId) {
        EMMessage message = new EMMessage();
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Friend);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(null);
        message.setMessageType(MessageType.DELETE_FRIEND);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 加入群聊
     */
    public static EMMessage createAddGroupMemberMessage(String targetId, List<GroupInviteeUserBean> inviteeUserList) {
        // Body type 2 with the group id, the invitee list and the inviter. sendMessage stores the
        // message locally as a notification that keeps this body.
        EMMessage message = new EMMessage();
        EMNotificationMessageBody body = new EMNotificationMessageBody();
        // The body carries the group id even though the message is already addressed to it.
        body.setGroupId(targetId);
        body.setInvitor(getMyExternalId());// 发送邀请人外部id
        body.setInvitees(inviteeUserList);
        body.setType(2);

        // 当前用户的昵称
        DBUser user = SessionHelper.getLoginUser(BaseLibConfig.getContext());
        // The inviter name is set only when a logged-in user exists and has a non-empty username;
        // otherwise the field stays unset.
        if (user != null) {
            String username = user.getUsername();
            if (!TextUtils.isEmpty(username)) {
                body.setInvitorName(username);// 当前用户的昵称
            }
        }

        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.ADD_GROUP_MEMBER);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 开启禁言
     *
     * @return
     */
    public static EMMessage createGroupProhibitChatMessage(String targetId, int type, List<String> userIds) {
        // type goes into prohibit_chat, and userIds lists the members it applies to. The body has
        // no group id; the message is addressed to the group.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setProhibit_chat(type);
        body.setUserIds(userIds);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.PROHIBIT_CHAT);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 群组禁止发送媒体文件
     *
     * @return
     */
    public static EMMessage createGroupJintuMessage(String targetId, int type) {
        // Only prohibit_media is set. As in createGroupProhibitChatMessage, the group is
        // identified only by toUserId.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setProhibit_media(type);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.PROHIBIT_MEDIA);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 设置群聊天类型,type-0为私聊;1为公开聊
     *
     * @return
     */
    public static EMMessage createGroupPrivateChatMessage(String targetId, int type) {
        // The raw type is sent as given (0 private, 1 public per the Javadoc above); this method
        // does no check.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setGroupId(targetId);
        body.setType(type);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.SET_GROUP_PRIVATE_CHAT);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 移除群成员
     *
     * @param groupId
     * @return
     */
    public static EMMessage createRemoveGroupMessage(String userId, String groupId, List<String> userIds) {
        // The message and the body's group id both come from groupId, and userIds names the
        // members being removed.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setGroupId(groupId);
        body.setUserIds(userIds);
        message.setMsgTime(createCurrentTime());
        // The message goes to the group, not to any single member.
        message.setToUserId(groupId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.REMOVE_GROUP);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 解散群
     *
     * @param targetId
     * @return
     */
    public static EMMessage createDissolveGroupMessage(String targetId) {
        // No body; the DISSOLVE_GROUP type and the group id carry the whole meaning.
        EMMessage message = new EMMessage();
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(null);
        message.setMessageType(MessageType.DISSOLVE_GROUP);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 退出群
     *
     * @param targetId
     * @return
     */
    public static EMMessage createExitGroupMessage(String targetId, String username) {
        // The leaving user is identified by the external id, not the login id, and the display
        // name comes from the caller rather than being looked up.
        EMMessage message = new EMMessage();
        EMNotificationMessageBody body = new EMNotificationMessageBody();
        body.setGroupId(targetId);
        body.setUserId(getMyExternalId());// 退出人外部id
        body.setUserName(username);// 退群人名称
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.EXIT_GROUP);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 设置管理员,type-1表示添加管理员；2-表示移除管理员
     *
     * @param targetId
     * @return
     */
    public static EMMessage createSetGroupManagerMessage(String targetId, int type, List<String> userIds) {
        // The body has the type and user list but no group id; the group is known only from
        // toUserId.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setType(type);
        body.setUserIds(userIds);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.SET_GROUP_MANAGER);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 设置群配置
     *
     * @param targetId
     * @param name
     * @param avatar
     * @return
     */
    public static EMMessage createSetGroupInfoMessage(String targetId, String name, String avatar, String introduce) {
        // Only fields with content are set, so the receiving side can tell which settings changed.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setGroupId(targetId);
        if (!TextUtils.isEmpty(name)) {
            body.setName(name);
        }
        if (!TextUtils.isEmpty(avatar)) {
            body.setAvatar(avatar);
        }
        // The announcement is set whenever it is non-null, so an empty string is still sent. An
        // empty name or avatar is left off the body.
        if (introduce != null) {
            body.setAnnouncement(introduce);
        }
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.SET_GROUP_CONFIG);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 群主申请成功发送的通知联系人的消息
     *
     * @param targetId
     * @param groupId
     * @return
     */
    public static EMMessage createApplyGroupMessage(String targetId, String groupId) {
        // Sent as a Friend conversation to one contact, carrying the group id in a group-option
        // body.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setGroupId(groupId);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Friend);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.APPLY_GROUP);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 朋友圈消息
     *
     * @param targetId
     * @return
     */
    public static EMMessage createFriendCricleMessage(String targetId) {
        // Carries an empty group-option body; only the FRIEND_CRICLE type and the addressing mean
        // anything.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Friend);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.FRIEND_CRICLE);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 设置群内部成员详情
     *
     * @param userId
     * @param type
     * @param groupNickName
     * @return
     */
    public static EMMessage createUpdateGroupMemberDetailMessage(String targetId, String userId, int type, String groupNickName) {
        // Addressed to the group. The body names the member, a type and a group nickname, all
        // passed through unchanged.
        EMMessage message = new EMMessage();
        EMGroupOptionMessageBody body = new EMGroupOptionMessageBody();
        body.setGroupId(targetId);
        body.setUserId(userId);
        body.setType(type);
        body.setGroup_nick_name(groupNickName);
        message.setMsgTime(createCurrentTime());
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(ConversationType.Group);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.UPDATE_GROUP_MEMBER_DETAIL);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * Format is "<loginUserId>_<millis>". The millis part never repeats within the process: when
     * the clock has not moved past the last value used, the last value plus one is taken instead.
     */
    public static String createMessageId() {
        return getMyUserId() + "_" + nextIdTime();
    }

    /**
     * Last millisecond value handed out as an id suffix. It starts at 0 and is read and written
     * only inside the synchronized nextIdTime.
     */
    private static long sLastIdTime;

    /**
     * Example: two calls in the same millisecond 1000 return 1000 and then 1001. If the clock then
     * reads 1001, the next call returns 1002, so in a burst the values run ahead of the clock.
     */
    private static synchronized long nextIdTime() {
        long now = createCurrentTime();
        // Also covers the wall clock stepping backwards. The id stays ahead of the last value
        // used, but msgTime does not.
        if (now <= sLastIdTime) {
            now = sLastIdTime + 1;
        }
        sLastIdTime = now;
        return now;
    }

    /**
     * Wall-clock time, so it can jump when the device clock changes. Messages take their msgTime
     * straight from here with no adjustment.
     */
    public static long createCurrentTime() {
        return System.currentTimeMillis();
    }


    // ---------------------------- 消息保存 ----------------------------

    /**
     * 数据库转显示数据结果
     *
     * @param list
     * @return
     */
    public static List<EMMessage> handlerMessages(List<DBChatMessage> list, boolean isMultiMode) {
        // Keeps the input order and drops rows that cannot be converted. A null or empty list
        // gives an empty list, never null.
        List<EMMessage> messageList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DBChatMessage chatMessage = list.get(i);
                EMMessage message = dbMessageToChat(chatMessage);
                if (message != null) {
                    message.setMultiMode(isMultiMode);
                    messageList.add(message);
                }
            }
        }

        return messageList;
    }

    /**
     * 数据库很转显示消息
     *
     * @param chatMessage
     * @return
     */
    public static EMMessage dbMessageToChat(DBChatMessage chatMessage) {
        // Returns null for a null row, for an unknown body, or when any step throws, so callers
        // must check for null.
        if (chatMessage != null) {
            try {

                // The body is decoded before anything else, so rows of unsupported types are
                // skipped without building a message.
                EMMessageBody messageBody = EMMessageBody.formatMessage(chatMessage);
                if (messageBody == null) {
                    LogUtils.e(TAG, "=========== :::::未知消息直接抛弃::::: type= " + chatMessage.getType());
                    return null;
                }

                EMMessage message = new EMMessage();
                message.setMsgId(chatMessage.getId());
                message.setMsgTime(chatMessage.getTimeByLong());
                message.setToUserId(chatMessage.getToId());
                message.setFromUserId(chatMessage.getFromId());
                message.setConversationType(ConversationType.format(chatMessage.ope));
                // Direction is not stored; it is worked out again each time from whether fromId is
                // one of the current user's ids.
                if (IMChatManager.isMe(chatMessage.getFromId())) {
                    message.setMessageDirection(MessageDirection.Send);
                } else {
                    message.setMessageDirection(MessageDirection.Receive);
                }
                message.setBody(messageBody);
                message.setMessageType(MessageType.format("" + chatMessage.type));
                // Status is stored as a string, the numeric value written by chatToDBMessage, and
                // is parsed back here.
                message.setStatus(MessageStatus.statusStr(chatMessage.status));
                return message;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 消息转数据库消息
     *
     * @param message
     * @return DBChatMessage
     */
    private static DBChatMessage chatToDBMessage(EMMessage message) {
        // Time and status are stored as decimal strings and the body as JSON. myUserId ties the
        // row to the account that is logged in now. The conversation type, message type and status
        // must be non-null, because each is dereferenced.
        if (message != null) {
            DBChatMessage chatMessage = new DBChatMessage();
            chatMessage.setBody(GsonUtil.beanToString(message.getBody()));
            chatMessage.setId(message.getMsgId());
            chatMessage.setOpe(message.getConversationType().getName());
            chatMessage.setType(message.getMessageType().getName());
            chatMessage.setFromId(message.getFromUserId());
            chatMessage.setToId(message.getToUserId());
            chatMessage.setTime("" + message.getMsgTime());
            chatMessage.setMyUserId(IMChatManager.getMyUserId());
            chatMessage.setStatus("" + message.getStatus().value());
            return chatMessage;
        }
        return null;
    }

    /**
     * 将消息插入到数据库
     *
     * @param context
     * @param chatMessage
     */
    public static void insertMessageToDB(Context context, DBChatMessage chatMessage) {
        // A null context or row is skipped without notice.
        if (context != null && chatMessage != null) {
            DBChatHelper.saveData(context, chatMessage);
        }
    }

    /**
     * 将消息转化成数据库模型并插入
     *
     * @param message
     */
    public static void insertChatMessageToDB(final EMMessage message) {
        // Conversion happens on the calling thread, so the row reflects the message as it is now,
        // even if the message changes before the pool runs the save.
        DBChatMessage chatMessage = chatToDBMessage(message);
        if (chatMessage != null) {
            getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    insertMessageToDB(BaseLibConfig.getContext(), chatMessage);
                }
            });
        }
    }

    /**
     * 更新消息
     *
     * @param chat
     */
    public static void updateMessageToDB(final EMMessage chat) {

        // Reads chat on the worker thread when the task runs, so changes made to the message after
        // this call are the ones saved.
        getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Only status and body are rewritten. If no row has this msgId the update is
                // skipped without notice.
                DBChatMessage db = DBChatHelper.queryByMsgId(BaseLibConfig.getContext(), chat.getMsgId());
                if (db != null) {
                    db.setStatus("" + chat.getStatus().value());
                    db.setBody(GsonUtil.beanToString(chat.getBody()));
                    DBChatHelper.updateData(BaseLibConfig.getContext(), db);
                }
            }
        });
    }


    // ---------------------------- 消息列表 ----------------------------

    /**
     * 获取本地消息列表
     *
     * @return
     */
    public static List<DBConversationList> getConversationList(Context context) {
        // Only rows whose owner is the current login user id are returned.
        List<DBConversationList> list = DBConversationHelper.queryByMyUserId(context, IMChatManager.getMyUserId());
        return list;
    }

    public static DBConversationList getConversationByTargetId(Context context, String targetId) {
        // Looks up by target id alone. existsConversion also checks that the row belongs to the
        // current user.
        DBConversationList bean = DBConversationHelper.queryByTargetId(context, targetId);
        return bean;
    }

    /**
     * 格式化之后的 IM 消息列表的展示
     *
     * @param conversationList
     * @return
     */
    public static List<ConversationInfo> handlerConversationList(List<DBConversationList> conversationList) {
        // A null or empty input still returns a list, empty and sorted.
        List<ConversationInfo> list = new ArrayList<>();
        if (conversationList != null && conversationList.size() > 0) {
            for (int i = 0; i < conversationList.size(); i++) {
                DBConversationList conversation = conversationList.get(i);
                ConversationInfo info = new ConversationInfo();
                info.setDraft(conversation.getDraft());
                info.setSilent(conversation.isSilent());
                info.setTargetId(conversation.getTargetId());
                info.setTop(conversation.getTop());
                // messageBody is the whole EMMessage saved as JSON by saveConversation, so these
                // keys follow EMMessage's serialized field names. The status field is not
                // restored.
                try {
                    String msgBody = conversation.getMessageBody();
                    JSONObject jsonObject = new JSONObject(msgBody);
                    JSONObject body = jsonObject.optJSONObject("body");
                    String msgId = jsonObject.optString("msgId");
                    String fromUserId = jsonObject.optString("fromUserId");
                    String toUserId = jsonObject.optString("toUserId");
                    String conversationType = jsonObject.optString("conversationType");
                    String messageType = jsonObject.optString("messageType");
                    long msgTime = jsonObject.optLong("msgTime");

                    EMMessage message = new EMMessage();
                    message.setMsgId(msgId);
                    message.setConversationType(ConversationType.format(conversationType));
                    message.setMessageType(MessageType.format("" + messageType));
                    message.setFromUserId(fromUserId);
                    // Direction is worked out from the sender in the same way dbMessageToChat does
                    // it.
                    message.setMessageDirection(isMe(message.getFromUserId()) ? MessageDirection.Send : MessageDirection.Receive);
                    message.setToUserId(toUserId);
                    message.setMsgTime(msgTime);


                    if (body != null) {
                        // The body is decoded only for the types that getEMMessageBody knows; for
                        // any other type the last message has a null body.
                        EMMessageBody emB = getEMMessageBody(body.toString(), message);
                        message.setBody(emB);
                    }
                    info.setLastMessage(message);
                } catch (Exception e) {
                    // On a parse failure the entry is still added, but without a last message.
                    e.printStackTrace();
                }
                // These fields come straight from the row, so they are filled in even when the
                // message JSON could not be read.
                info.setConversationType(ConversationType.format(conversation.getType()));
                info.setTimestamp(conversation.getMessageTime());
                info.setUnreadCount(conversation.getUnreadCount());
                info.setUnreadMention(conversation.getUnreadMention());
                list.add(info);
            }
        }

        // 列表按照服务器消息时间排序，时间倒叙
        listSortByTime(list);
        return list;
    }

    /**
     * Picks the body class from the message type: TEXT, IMAGE, VIDEO, VOICE, GEO, NOTIFICATION and
     * USER_CARD. Every other type, group options among them, returns null.
     */
    private static EMMessageBody getEMMessageBody(String bodyStr, EMMessage message) {
        EMMessageBody emB = null;
        if (message.getMessageType() == MessageType.TEXT) {
            emB = GsonUtil.stringToBean(bodyStr, EMTextMessageBody.class);
        } else if (message.getMessageType() == MessageType.IMAGE) {
            emB = GsonUtil.stringToBean(bodyStr, EMImageMessageBody.class);
        } else if (message.getMessageType() == MessageType.VIDEO) {
            emB = GsonUtil.stringToBean(bodyStr, EMVideoMessageBody.class);
        } else if (message.getMessageType() == MessageType.VOICE) {
            emB = GsonUtil.stringToBean(bodyStr, EMVoiceMessageBody.class);
        } else if (message.getMessageType() == MessageType.GEO) {
            emB = GsonUtil.stringToBean(bodyStr, EMLocationMessageBody.class);
        } else if (message.getMessageType() == MessageType.NOTIFICATION) {
            emB = GsonUtil.stringToBean(bodyStr, EMNotificationMessageBody.class);
        } else if (message.getMessageType() == MessageType.USER_CARD) {
            emB = GsonUtil.stringToBean(bodyStr, EMCardMessageBody.class);
        }
        return emB;
    }

    /**
     * 消息列表按时间排序
     *
     * @param list
     */
    public static void listSortByTime(List<ConversationInfo> list) {
        // Sorts in place, higher top value first, then newer timestamp first. Example: A(top 1,
        // time 100) comes before B(top 0, time 500), and B comes before C(top 0, time 200).
        Collections.sort(list, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo n1, ConversationInfo n2) {
                long dt1 = n1.getTimestamp();
                long dt2 = n2.getTimestamp();
                int top1 = n1.getTop();
                int top2 = n2.getTop();
                // Ties on both fields return 0, and Collections.sort is stable, so tied entries
                // keep their input order.
                if (top2 > top1) {
                    return 1;
                } else if (top2 < top1) {
                    return -1;
                } else {
                    if (dt1 > dt2)
                        return -1;
                    if (dt1 < dt2)
                        return 1;
                }
                return 0;
            }
        });
    }

    /**
     * 消息按时间排序
     *
     * @param list
     */
    public static void messageSortTime(List<Object> list) {
        // Sorts oldest first by msgTime. A pair whose first item is not an EMMessage compares as
        // equal.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object n1, Object n2) {
                if (n1 instanceof EMMessage) {
                    long dt1 = ((EMMessage) n1).getMsgTime();
                    long dt2 = ((EMMessage) n2).getMsgTime();
                    return Long.compare(dt1, dt2);
                }
                return 0;
            }
        });
    }

    /**
     * 将会话信息插入数据库
     *
     * @param message
     * @param unreadCount 传0或1时未读数加1，其它值时清空未读数
     */
    public static void insertConversationToDB(EMMessage message, int unreadCount) {
        // A message with msgTime 0 is treated as invalid and nothing is saved. All database work
        // here runs on the calling thread.
        if (message == null || message.getMsgTime() == 0) {
            return;
        }
        String targetId = IMChatManager.getChatTargetId(message);
        Context context = BaseLibConfig.getContext();

        // If no conversation row belongs to this user, a fresh entity starts with its default
        // counts.
        DBConversationList conversation = IMChatManager.existsConversion(context, targetId);
        if (conversation == null) {
            conversation = new DBConversationList();
        }

        // Example: a stored count of 4 with an argument of 0 or 1 becomes 5. The argument is not
        // added; it only picks the branch.
        if (unreadCount == 1 || unreadCount == 0) {
            conversation.setUnreadCount(conversation.getUnreadCount() + 1);
            //是否有@消息
            if (IMChatManager.isMentionMessage(message)) {
                conversation.setUnreadMention(1);
            }
        } else {
            // Any other argument, such as 2 or -1, clears both the unread count and the mention
            // flag, as when a chat is opened.
            conversation.setUnreadCount(0);
            conversation.setUnreadMention(0);
        }
        if (message != null) {
            saveConversation(context, message, conversation, targetId);
        }
    }

    /**
     * Any null argument leaves the database unchanged.
     */
    private static void saveConversation(Context context, EMMessage message, DBConversationList conversation, String targetId) {
        if (context == null || message == null || conversation == null || targetId == null) {
            return;
        }
        conversation.setTargetId(targetId);
        conversation.setMyUserId(getMyUserId());
        // The row id becomes the id of the latest message, so it changes each time a new message
        // is saved.
        conversation.setId(message.getMsgId());
        conversation.setIsSilent(conversation.isSilent);
        conversation.setUnreadCount(conversation.getUnreadCount());
        conversation.setUnreadMention(conversation.getUnreadMention());
        conversation.setMessageTime(message.getMsgTime());
        conversation.setDraft(conversation.getDraft());
        conversation.setTop(conversation.getTop());
        // The full message goes in as JSON, and handlerConversationList later parses it field by
        // field.
        conversation.setMessageBody(GsonUtil.beanToString(message));
        conversation.setType(message.getConversationType().getName());

        // The saved entity takes the _ID of the existing row with this target id, which ties the
        // save to that row.
        DBConversationList dbConversationList = DBConversationHelper.queryByTargetId(context, targetId);
        if (dbConversationList != null) {
            conversation.set_ID(dbConversationList.get_ID());
        }
        DBConversationHelper.saveData(context, conversation);
    }

    /**
     * Runs on the pool. Only the unread count, last message JSON, top and silent flags are
     * written; draft and time keep their stored values, and a missing row is skipped.
     */
    public static void updateConversationToDB(final Context context, final ConversationInfo info) {
        getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DBConversationList db = IMChatManager.getConversationByTargetId(context, info.getTargetId());
                if (db != null) {
                    db.setUnreadCount(info.getUnreadCount());
                    db.setMessageBody(GsonUtil.beanToString(info.getLastMessage()));
                    db.setTop(info.getTop());
                    db.setIsSilent(info.isSilent());
                    DBConversationHelper.updateData(context, db);
                }
            }
        });
    }

    /**
     * Builds an in-memory entry from one message without touching the database; a null message
     * gives null.
     */
    public static ConversationInfo msgToConversationInfo(EMMessage message) {
        if (message == null) {
            return null;
        }
        String targetId = IMChatManager.getChatTargetId(message);
        ConversationInfo conversation = new ConversationInfo();
        conversation.setTargetId(targetId);
        conversation.setLastMessage(message);
        // A message we sent ourselves leaves the unread count at its default instead of 1.
        if (!IMChatManager.isMe(message.getFromUserId())) {
            conversation.setUnreadCount(1);
        }
        if (IMChatManager.isMentionMessage(message)) {
            conversation.setUnreadMention(1);
        }
        conversation.setTimestamp(message.getMsgTime());
        conversation.setConversationType(message.getConversationType());
        return conversation;
    }

    /**
     * 获取会话
     *
     * @param context
     * @param targetId
     * @return
     */
    public static DBConversationList existsConversion(Context context, String targetId) {
        // Loads every conversation of the current user and returns the first that matches, or null
        // when context or target id is null or nothing matches.
        DBConversationList conversationBean = null;
        if (context == null || targetId == null) {
            return conversationBean;
        }
        List<DBConversationList> conversationList = IMChatManager.getConversationList(context);
        if (conversationList != null && conversationList.size() != 0) {
            for (int i = 0; i < conversationList.size(); i++) {
                DBConversationList dbConversation = conversationList.get(i);
                // The owner check uses isMe, so a row stamped with either of the user's ids
                // matches.
                if (dbConversation.getTargetId().equals(targetId) && IMChatManager.isMe(dbConversation.getMyUserId())) {
                    conversationBean = dbConversation;
                    break;
                }
            }
        }
        return conversationBean;
    }

    /**
     * 获取会话
     *
     * @param context
     * @param targetId
     * @return
     */
    public static boolean findConversationByTargetId(Context context, String targetId) {
        // Same scan as existsConversion, but it reports only whether a match exists.
        boolean isExists = false;
        if (context == null || targetId == null) {
            return isExists;
        }
        List<DBConversationList> conversationList = IMChatManager.getConversationList(context);
        if (conversationList != null && conversationList.size() != 0) {
            for (int i = 0; i < conversationList.size(); i++) {
                DBConversationList dbConversationList = conversationList.get(i);
                if (dbConversationList.getTargetId().equals(targetId) && IMChatManager.isMe(dbConversationList.getMyUserId())) {
                    return true;
                }
            }
        }
        return isExists;
    }

    /**
     * 删除消息对象
     *
     * @param targetId
     */
    public static void deleteConversation(String targetId) {
        // A null id returns at once. The delete runs on the pool and removes only conversation
        // rows, not the chat messages.
        if (targetId == null) {
            return;
        }

        // Deletion is by target id alone, with no owner filter.
        getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DBConversationHelper.deleteByTargetId(BaseLibConfig.getContext(), targetId);
            }
        });

    }


    // ---------------------------- 其它 ----------------------------

    /**
     * 获取消息的对方ID，群聊=发送群组ID，单聊=是自己的消息获取对方ID；不是自己的消息获取发送者ID
     *
     * @param message
     * @return
     */
    public static String getChatTargetId(EMMessage message) {
        // Example: a friend message from A to me gives A, and one from me to B gives B. A null
        // message gives an empty string.
        String targetId = "";
        if (message == null) {
            return targetId;
        }
        // In a group the target is always the group id in toUserId, whoever sent the message.
        if (message.getConversationType() == ConversationType.Group) {
            targetId = message.getToUserId();
        } else {
            if (IMChatManager.isMe(message.getToUserId())) {
                targetId = message.getFromUserId();
            } else {
                targetId = message.getToUserId();
            }
        }
        return targetId;
    }

    /**
     * 设置消息为:您撤回一条消息
     *
     * @param message
     */
    public static void updateMessageToRecall(EMMessage message) {
        // Runs on the calling thread. Only the type and body of the stored row change, and nothing
        // happens if the row is missing.
        if (message == null) {
            return;
        }
        // The lookup returns null for an empty id, so that case also leaves the database
        // unchanged.
        DBChatMessage chatMessage = findMessageByMsgId(message.getMsgId());
        if (chatMessage != null) {
            chatMessage.type = message.getMessageType().getName();
            chatMessage.setBody(GsonUtil.beanToString(message.getBody()));
            DBChatHelper.updateData(BaseLibConfig.getContext(), chatMessage);
        }
    }

    /**
     * 根据消息ID查询消息
     *
     * @param msgId
     * @return
     */
    public static DBChatMessage findMessageByMsgId(String msgId) {
        // A null or empty id returns null without a query.
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        DBChatMessage chatMessage = DBChatHelper.queryByMsgId(BaseLibConfig.getContext(), msgId);
        return chatMessage;
    }

    /**
     * 查询会话置顶消息
     *
     * @param targetId
     * @return
     */
    public static int findConversationTop(String targetId) {
        // Returns 0 when the id is null or no row exists, so a missing row counts the same as not
        // pinned.
        if (targetId == null) {
            return 0;
        }
        DBConversationList db = IMChatManager.getConversationByTargetId(BaseLibConfig.getContext(), targetId);
        if (db != null) {
            return db.top;
        }
        return 0;
    }

    /**
     * 是否为@消息
     *
     * @param message
     * @return
     */
    public static boolean isMentionMessage(EMMessage message) {
        // Only received text messages in groups can count as mentions; anything we sent ourselves
        // never does.
        if (message == null) {
            return false;
        }
        // The instanceof check also excludes null bodies before the cast below.
        if (message.getConversationType() == ConversationType.Group
                && message.getMessageDirection() == MessageDirection.Receive
                && message.getBody() instanceof EMTextMessageBody) {
            EMTextMessageBody body = (EMTextMessageBody) message.getBody();
            Integer mentionType = body.getMentionType();
            // Type 1 counts only when one of the current user's ids is in the target list; a null
            // list means no match.
            if (mentionType == 1) {
                boolean isMentionMe = false;
                List<String> mentionTargets = body.getMentionTargets();
                if (mentionTargets != null) {
                    for (String userId : mentionTargets) {
                        if (IMChatManager.isMe(userId)) {
                            isMentionMe = true;
                            break;
                        }
                    }
                }
                if (isMentionMe) {
                    return true;
                }
            } else if (mentionType == 2) {
                // Type 2 counts for every receiver without checking the target list.
                return true;
            }
        }
        return false;
    }

    /**
     * 创建拒绝消息
     *
     * @param targetId
     * @param conversationType
     * @param oldMessageTime
     * @return
     */
    public static EMMessage createRejectionMessage(String targetId, ConversationType conversationType, long oldMessageTime) {
        // A null target or conversation type returns a blank EMMessage, not null, so callers must
        // not assume the fields are set.
        EMMessage message = new EMMessage();
        if (targetId == null || conversationType == null) {
            return message;
        }
        EMNotificationMessageBody body = new EMNotificationMessageBody(0, "消息已发出，但被对方拒收了。");
        // One millisecond after the rejected message, so an oldest-first sort puts the notice
        // straight after it. The id still comes from nextIdTime.
        message.setMsgTime(oldMessageTime + 1);
        message.setToUserId(targetId);
        message.setFromUserId(getMyUserId());
        message.setConversationType(conversationType);
        message.setMessageDirection(MessageDirection.Send);
        message.setBody(body);
        message.setMessageType(MessageType.NOTIFICATION);
        message.setMsgId(createMessageId());
        message.setStatus(MessageStatus.Sent);
        return message;
    }

    /**
     * 保存群成员
     *
     * @param context
     * @param memberList
     */
    public static void handlerGroupMember(final Context context, final List<DBGroupMember> memberList) {
        // A null context or list skips the save. An empty list is still passed to the helper.
        if (context == null || memberList == null) {
            return;
        }

        getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, which outlives any Activity passed in, because the
                // task runs later on a pool thread.
                DBGroupMemberHelper.insertOrReplaceInTx(context.getApplicationContext(), memberList);
            }
        });

    }


}
