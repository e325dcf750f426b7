/*
 * Takes incoming IM messages, either as a JSON event through subscribeMessage or as already parsed
 * DBChatMessage objects, and routes each one by its type string. Send receipts become
 * AckReceivedEvent posts. Other messages must have an id, sender and receiver, and are dropped if
 * their id is already in the in-memory id set or in the database. Group and friend control
 * messages mostly turn into EventBus posts and stop there, and edit or insert messages rewrite
 * stored rows. Everything else is marked unread and converted to an EMMessage, which goes to the
 * static listener set on the main thread and is then stored; live messages may also trigger a
 * notification, sound or vibration. Offline batches are replayed in order on a background thread.
 */
package com.app.im.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.im.bean.ConversationType;
import com.app.im.bean.EMGroupOptionMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.GroupRole;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.MessageType;
import com.app.im.bean.event.ClosePageEvent;
import com.app.im.bean.event.DeleteConversationEvent;
import com.app.im.bean.event.FindEvent;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.OfflineMessageEvent;
import com.app.im.bean.event.UpdateAndInsertMsgActionEvent;
import com.app.im.ui.conversation.IMChatActivity;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.AckReceivedEvent;
import com.tg.baselib.event.base.DynamicMessageEvent;
import com.tg.baselib.event.base.IMMessageEvent;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.utils.ActivityExitManager;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: IM消息接收
 */

public class IMReceiveMessageUtil {
    /**
     * Three characters long, the same length that subMessageId cuts from the end of a recall
     * message's id.
     */
    public static final String RE = "_RE";
    private static final String TAG = "===IMReceiveMessageListener";
    private static IMReceiveMessageUtil instance;
    /**
     * Ids of every message that passed the empty-field check since the last logout. Entries are
     * only removed by logout, so the set grows for the whole session.
     */
    private HashSet<String> mMsgIdHashSet = new HashSet<>();
    /**
     * Static and shared by every caller. Because it is a HashSet, registering the same listener
     * twice keeps a single entry and gives a single callback.
     */
    private static final HashSet<IMReceiveMessageListener> mListeners = new HashSet<>();
    /**
     * Bound to the main looper so that listener callbacks started from a worker thread, such as
     * the offline batch thread, still run on the UI thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held by each offline batch thread for the whole batch. A second batch therefore waits until
     * the first has finished, and their messages never interleave.
     */
    private final Object lock = new Object();
    /**
     * Application context taken once from BaseLibConfig and used for all database and notification
     * calls.
     */
    private final Context context;

    private IMReceiveMessageUtil() {
        this.context = BaseLibConfig.getContext();
    }

    public static IMReceiveMessageUtil getInstance() {
        if (instance == null) {
            synchronized (IMReceiveMessageUtil.class) {
                if (instance == null) {
                    instance = new IMReceiveMessageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only the in-memory id set is cleared here; registered listeners stay. After this, ids that
     * are already stored are still rejected by the database lookup in handlerMessage.
     */
    public void logout() {
        if (mMsgIdHashSet != null) {
            mMsgIdHashSet.clear();
        }
    }

    /**
     * 监听到消息
     */
    public synchronized void subscribeMessage(IMMessageEvent imMessageEvent) {
        // A null event is ignored, and a body that fails to parse reaches handlerMessage as null
        // and is dropped there. Live pushes use online 0, so they can notify, and update false, so
        // no OfflineMessageEvent is posted.
        if (imMessageEvent == null) return;
        DBChatMessage chatMessage = GsonUtil.stringToBean(imMessageEvent.getMessage(), DBChatMessage.class);
        handlerMessage(chatMessage, 0,false);
    }

    /**
     * online is 0 for live pushes and 1 for messages replayed by handlerOfflineMessage. update
     * asks for an OfflineMessageEvent after the listeners run. The method is synchronized on the
     * singleton, so live and offline messages are handled one at a time.
     */
    public synchronized void handlerMessage(DBChatMessage chatMessage, int online,boolean update) {
        if (chatMessage == null) {
            LogUtils.e(TAG, "== chatMessage为空");
            return;
        }

        String messageType = chatMessage.getType();
        LogUtils.i(TAG,"====接收到消息:  online: "+online+"    body:"+chatMessage.getBody());
        // 回执包处理
        if (messageType.equals(MessageType.ACK_RECEIVED.getName()) || messageType.equals(MessageType.ACK_RECEIVED_ET.getName())){
            // Receipts return before the id checks and deduplication. The message is serialized to
            // JSON and parsed back as AckReceivedEvent, so the fields that share names with
            // DBChatMessage are carried over.
            LogUtils.i(TAG,"====接收新消息： 发送消息的ACK回执   online:"+online);
            String jsonStr = GsonUtils.toJson(chatMessage);
            EventBus.getDefault().post(GsonUtil.stringToBean(jsonStr, AckReceivedEvent.class));
            return;
        }

        // Rejecting these messages before deduplication keeps empty ids out of the id set.
        if (TextUtils.isEmpty(chatMessage.getId()) || TextUtils.isEmpty(chatMessage.getFromId()) || TextUtils.isEmpty(chatMessage.getToId())) {
            LogUtils.e(TAG, "==chatMessage= msgId为空 或者 消息FromId为空 或者 ToId为空");
            return;
        }
        // 避免重复
        if (mMsgIdHashSet == null) {
            mMsgIdHashSet = new HashSet<>();
        }
        // The id is recorded before the database check below. A message that is then dropped for
        // any reason keeps its id in the set, so a later copy with that id is ignored until
        // logout.
        boolean isContain = mMsgIdHashSet.contains(chatMessage.getId());
        if (isContain) {
            LogUtils.e(TAG, "==chatMessage 消息已存在(map判断)");
            return;
        } else {
            mMsgIdHashSet.add(chatMessage.getId());
        }
        // The current user's id is put on the message before it is looked up, posted or stored.
        chatMessage.setMyUserId(IMChatManager.getMyUserId());
        // The second duplicate check catches ids that the in-memory set no longer holds, for
        // example after logout cleared it.
        DBChatMessage db = IMChatManager.findMessageByMsgId(chatMessage.getId());
        if (db != null) {
            LogUtils.e(TAG, "==chatMessage 消息已存在(db)");
            return;
        }
        // For a removal, the body lists the removed users and the group id falls back to the
        // message's toId. If the current user is listed, the chat page is closed and the
        // conversation deleted. Otherwise action code 8, the same code used below for member
        // changes, asks for a member refresh. Removal messages are never stored.
        if (messageType.equals(MessageType.REMOVE_GROUP.getName())) {
            LogUtils.i(TAG,"====接收新消息： 被踢出群的消息: "+chatMessage.getBody());
            // 被踢出群，退群弹框
            EMGroupOptionMessageBody optionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(),EMGroupOptionMessageBody.class);
            if (optionMessageBody == null) {
                return;
            }
            boolean isMe = false;
            List<String> userIds = optionMessageBody.getUserIds();
            for (String userId : userIds) {
                if (IMChatManager.isMe(userId)) {
                    isMe = true;
                    break;
                }
            }
            if (TextUtils.isEmpty(optionMessageBody.getGroupId())) {
                optionMessageBody.setGroupId(chatMessage.getToId());
            }
            if (isMe) {
                optionMessageBody.setOptionType(messageType);
                if (!TextUtils.isEmpty(optionMessageBody.getGroupId())) {
                    EventBus.getDefault().post(new ClosePageEvent(IMChatActivity.class, 2, optionMessageBody));
                    EventBus.getDefault().post(new DeleteConversationEvent(optionMessageBody.getGroupId()));
                }
            } else {
                EventBus.getDefault().post(new GroupActionEvent(optionMessageBody.getGroupId(),8,null));
            }
            return;
        } else if (messageType.equals(MessageType.DISSOLVE_GROUP.getName())) {
            LogUtils.i(TAG,"====接收新消息： 解散群的消息: "+chatMessage.getBody());
            // 解散群，退群弹框
            String groupId = chatMessage.getToId();
            EMGroupOptionMessageBody groupOptionMessageBody = new EMGroupOptionMessageBody();
            groupOptionMessageBody.setGroupId(groupId);
            groupOptionMessageBody.setOptionType(MessageType.DISSOLVE_GROUP.getName());
            if (!TextUtils.isEmpty(groupId)) {
                EventBus.getDefault().post(new ClosePageEvent(IMChatActivity.class, 2, groupOptionMessageBody));
                EventBus.getDefault().post(new DeleteConversationEvent(groupId));
            }
            return;
        } else if (messageType.equals(MessageType.PROHIBIT_CHAT.getName())) {
            LogUtils.i(TAG,"====接收新消息： 是否群禁言的消息: " + chatMessage.getBody());
            EMGroupOptionMessageBody groupOptionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(), EMGroupOptionMessageBody.class);
            if (groupOptionMessageBody == null) {
                return;
            }
            // Values 0 and 1 are posted with code 4 for every member. Values 2 and 3 are posted
            // only when the current user is in the listed userIds. This branch has no return at
            // its end, so posted or unmatched values then reach the common storage path below. For
            // example, value 2 that names another user returns without storing, while value 0 is
            // posted and then stored as an unread message.
            int prohibit_chat = groupOptionMessageBody.getProhibit_chat();
            switch (prohibit_chat) {
                case 0:
                case 1:
                    EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 4, groupOptionMessageBody));
                    break;
                case 2:
                case 3:
                    // 只处理涉及自己的禁言
                    boolean isMe = false;
                    if (groupOptionMessageBody.getUserIds() != null) {
                        for (int i = 0; i < groupOptionMessageBody.getUserIds().size(); i++) {
                            if (IMChatManager.isMe(groupOptionMessageBody.getUserIds().get(i))) {
                                isMe = true;
                                break;
                            }
                        }
                    }
                    if (!isMe) {
                        return;
                    }
                    EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 4, groupOptionMessageBody));
                    break;
            }
        } else if (messageType.equals(MessageType.PROHIBIT_MEDIA.getName())) {
            LogUtils.i(TAG,"====接收新消息： 是否群禁图的消息: " + chatMessage.getBody());
            EMGroupOptionMessageBody groupOptionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(), EMGroupOptionMessageBody.class);
            if (groupOptionMessageBody == null) {
                return;
            }
            // Only values 0 and 1 post an event, with code 44. Whenever the body parses, the
            // message continues to the common storage path, whatever the value.
            int prohibit_chat = groupOptionMessageBody.getProhibit_media();
            switch (prohibit_chat) {
                case 0:
                case 1:
                    EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 44, groupOptionMessageBody));
                    break;
            }
        } else if (messageType.equals(MessageType.SET_GROUP_PRIVATE_CHAT.getName())) {
            LogUtils.i(TAG,"====接收新消息： 群私聊设置的消息: " + chatMessage.getBody());
            EMGroupOptionMessageBody optionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(),EMGroupOptionMessageBody.class);
            if (optionMessageBody != null){
                // Private chat settings are posted with code 5 and never stored.
                EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 5,optionMessageBody));
            }
            return;
        } else if (messageType.equals(MessageType.SET_GROUP_MANAGER.getName())) {
            LogUtils.i(TAG,"====接收新消息： 群管理员设置的消息: " + chatMessage.getBody());
            EMGroupOptionMessageBody optionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(),EMGroupOptionMessageBody.class);
            if (optionMessageBody != null){
                // Manager changes are posted with code 6 only when the current user is among the
                // listed userIds, and are never stored.
                boolean isMe = false;
                List<String> userIds = optionMessageBody.getUserIds();
                for (String userId : userIds) {
                    if (IMChatManager.isMe(userId)) {
                        isMe = true;
                        break;
                    }
                }
                if (isMe) {
                    EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 6, optionMessageBody));
                }
            }
            return;
        } else if (messageType.equals(MessageType.SET_GROUP_CONFIG.getName())) {
            LogUtils.i(TAG,"====接收新消息： 群信息设置的消息: " + chatMessage.getBody());
            EMGroupOptionMessageBody groupOptionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(), EMGroupOptionMessageBody.class);
            if (groupOptionMessageBody == null) {
                return;
            }
            // Avatar, name and announcement are checked in that order, and only the first one
            // present is posted. Avatar (code 2) and announcement (code 7) return. A name change
            // (code 3) falls through and is stored as a chat message. A body with both a name and
            // an avatar produces only the avatar event. The announcement is tested only against
            // null, so an empty announcement still posts.
            if (!TextUtils.isEmpty(groupOptionMessageBody.getAvatar())) {
                //修改群头像
                EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 2, groupOptionMessageBody.getAvatar(),chatMessage.getFromId()));
                return;
            } else if (!TextUtils.isEmpty(groupOptionMessageBody.getName())) {
                //修改群名称
                EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 3, groupOptionMessageBody.getName(),chatMessage.getFromId()));
            } else if (groupOptionMessageBody.getAnnouncement()!=null){
                // 修改群公告
                EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 7, groupOptionMessageBody.getAnnouncement(),chatMessage.getFromId()));
                return;
            } else {
                return;
            }
        } else if (messageType.equals(MessageType.UPDATE_GROUP_MEMBER_DETAIL.getName())) {
            LogUtils.i(TAG,"====接收新消息： 更新我在群里显示信息: " + chatMessage.getBody());
            EMGroupOptionMessageBody groupOptionMessageBody = GsonUtil.stringToBean(chatMessage.getBody(), EMGroupOptionMessageBody.class);
            if (groupOptionMessageBody != null){
                // The group id comes from the body here, not from toId. Code 10 carries the
                // member's group nickname and that member's user id.
                EventBus.getDefault().post(new GroupActionEvent(groupOptionMessageBody.getGroupId(), 10, groupOptionMessageBody.getGroup_nick_name(),groupOptionMessageBody.getUserId()));
            }
            return;
        } else if (messageType.equals(MessageType.REQUEST_FRIEND.getName())) {
            // 申请好友同意后，隐藏申请添加好友消息
            LogUtils.i(TAG,"====接收新消息： " + "同意添加好友 ");
            // This branch has no return, so the request message is also stored through the common
            // path below.
            EventBus.getDefault().post(new FriendActionEvent("request_friend", chatMessage.getFromId()));
        } else if (messageType.equals(MessageType.DELETE_FRIEND.getName())) {
            // 删除好友
            LogUtils.i(TAG,"====接收新消息： " + "删除好友 ");
            // Friend deletions are posted and never stored.
            EventBus.getDefault().post(new FriendActionEvent("delete_friend", chatMessage.getFromId()));
            return;
        } else if (messageType.equals(MessageType.UPDATE.getName())) {
            // 修改消息
            LogUtils.i(TAG,"====接收新消息： " + "修改消息 " + chatMessage.getBody());
            try {
                // The body names the target message by msgId and gives its new type. Only text
                // edits are applied: the stored row takes the whole update body as its new body.
                // The event carries the incoming update message rather than the stored row. Any
                // JSON error is printed and swallowed, and the update message itself is never
                // stored.
                JSONObject jsonObject = new JSONObject(chatMessage.getBody());
                String msgId = jsonObject.optString("msgId");
                String type = jsonObject.optString("type");
                jsonObject.optString("content");
                DBChatMessage dbChatMessage = IMChatManager.findMessageByMsgId(msgId);
                if (dbChatMessage != null && type.equals("text")) {
                    dbChatMessage.setType(type);
                    dbChatMessage.setBody(chatMessage.getBody());
                    EventBus.getDefault().post(new UpdateAndInsertMsgActionEvent(UpdateAndInsertMsgActionEvent.TYPE_UPDATE, chatMessage));
                    DBChatHelper.updateData(context, dbChatMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (messageType.equals(MessageType.INSERT.getName())) {
            // 插入消息
            LogUtils.i(TAG,"====接收新消息： " + "插入消息 " + chatMessage.getBody());
            try {
                JSONObject jsonObject = new JSONObject(chatMessage.getBody());
                String msgId = jsonObject.optString("msgId");
                String type = jsonObject.optString("type");
                jsonObject.optString("content");
                // The sender named in the body replaces the envelope's fromId, and that sender is
                // also used to find a single-chat conversation below.
                String fromId = jsonObject.optString("fromId");
                chatMessage.setFromId(fromId);
                // Only text inserts are applied. The time defaults to now, and the body becomes
                // the whole JSON object. The inserted row keeps the id of the insert message
                // itself.
                if (type != null && type.equals(MessageType.TEXT.getName())) {
                    chatMessage.setType(type);
                    chatMessage.setTime("" + IMChatManager.createCurrentTime());
                    chatMessage.setBody(jsonObject.toString());
                    // An empty or "0" msgId places the message at the top of the conversation. For
                    // groups the conversation is the toId, otherwise it is the sender from the
                    // body.
                    if ((TextUtils.isEmpty(msgId) || "0".equals(msgId))) {
                        //最上插入第一条消息
                        DBChatMessage firstDbMsg;
                        String targetId;
                        if (chatMessage.getOpe().equals(ConversationType.Group.getName())) {
                            targetId = chatMessage.getToId();
                        } else {
                            targetId = chatMessage.getFromId();
                        }
                        firstDbMsg = DBChatHelper.queryFirstMessage(context, targetId, chatMessage.getOpe());
                        if (firstDbMsg != null) {
                            // One millisecond earlier than the oldest stored message makes the
                            // insert sort first. If the oldest message is at 1000, the insert gets
                            // 999. An empty conversation keeps the current time.
                            long minTime = firstDbMsg.getTimeByLong() - 1;
                            chatMessage.setTime(minTime + "");
                        }
                    } else {
                        DBChatMessage dbChatMessage = IMChatManager.findMessageByMsgId(msgId);
                        if (dbChatMessage != null) {
                            //在该条消息+1
                            long insertTime = dbChatMessage.getTimeByLong() + 1;
                            // This places the insert directly after the referenced message: a
                            // target at 1000 gives 1001. If that target is not found locally, the
                            // current time stays.
                            chatMessage.setTime(insertTime + "");
                        }
                    }
                    EventBus.getDefault().post(new UpdateAndInsertMsgActionEvent(UpdateAndInsertMsgActionEvent.TYPE_INSERT, chatMessage));
                    DBChatHelper.insertData(context, chatMessage);
                } else {
                    LogUtils.i(TAG,"====插入的消息：type= " + type );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (messageType.equals("circle_friends")) {
            // 按普通消息处理
        } else if (messageType.equals(MessageType.DYNAMIC.getName())) { // 朋友圈新消息
            LogUtils.i(TAG,"====接收新消息： " + "动态消息 " + chatMessage.getBody());
            // 修改朋友圈红点
            EventBus.getDefault().post(new FindEvent(1));
            EventBus.getDefault().post(new DynamicMessageEvent(chatMessage.getBody()));
            return;
        } else if (messageType.equals(MessageType.APPLY_GROUP.getName())) { // 申请入群消息（入群审核）
            LogUtils.i(TAG,"====接收新消息： " + "申请入群消息 " + chatMessage.getBody());
            // An empty group id with code 9 only signals that a join request arrived. The request
            // is stored directly, without listeners or a notification.
            EventBus.getDefault().post(new GroupActionEvent("",9,""));
            IMChatManager.insertMessageToDB(context, chatMessage);
            return;
        } else if (messageType.equals(MessageType.ADD_FRIEND.getName())) { // 申请添加好友消息
            LogUtils.i(TAG,"====接收新消息： " + "好友申请 ");
            // Like join requests, friend requests are stored directly, without listeners or a
            // notification.
            EventBus.getDefault().post(new FriendActionEvent("add_friend"));
            IMChatManager.insertMessageToDB(context, chatMessage);
            return;
        } else if (messageType.equals(MessageType.EXIT_GROUP.getName())) {
            LogUtils.i(TAG,"====接收新消息： " + "别人退群 " + chatMessage.getBody());
            // 别人退群，退群需要刷新群成员列表
            EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 8,null));
            // 只有管理员以上才保留退群消息
            DBGroupMember member = DBGroupMemberHelper.queryById(context, chatMessage.getToId(), IMChatManager.getMyExternalId());
            if(member==null || member.role <= GroupRole.MEMBER.getValue()){
                return;
            }
        } else if (messageType.equals(MessageType.ADD_GROUP_MEMBER.getName())) {
            LogUtils.i(TAG,"====接收新消息： " + "添加群成员 " + chatMessage.getBody());
            // 添加群成员后，更新群成员列表
            EventBus.getDefault().post(new GroupActionEvent(chatMessage.getToId(), 8,null));
        }

        // The unread status is set before conversion so that both the EMMessage and the stored row
        // start out unread.
        chatMessage.setStatus(MessageStatus.Unread.value() + "");
        EMMessage EMMessage = IMChatManager.dbMessageToChat(chatMessage);
        // A message that cannot be converted is dropped here, though its id stays in the id set.
        if (EMMessage == null) {
            return;
        }
        boolean isRecall = false;
        // Recalls are shown to listeners as local notifications. Their id loses its last three
        // characters through subMessageId, and that id is what updateMessageToRecall receives.
        if (EMMessage.getMessageType()==MessageType.REVOCATION || EMMessage.getMessageType()==MessageType.SUPERREVOCATION) {
            // 群消息撤回通知（本地）
            isRecall = true;
            EMMessage.setMessageType(MessageType.NOTIFICATION);
            EMMessage.setMsgId(subMessageId(EMMessage.getMsgId()));
        }
        // Listeners run before the message is written, directly on the main thread or posted
        // through the handler.
        onReceiveMessage(EMMessage,isRecall,online);
        if (update){
            // handlerOfflineMessage sets update only for the last message of a batch, so this
            // event fires once per batch.
            EventBus.getDefault().post(new OfflineMessageEvent(EMMessage));
        }
        if (isRecall) {
            // A recall updates the stored state through updateMessageToRecall instead of inserting
            // a new row.
            IMChatManager.updateMessageToRecall(EMMessage);
        } else {
            IMChatManager.insertMessageToDB(context, chatMessage);
        }
        // Only live messages (online 0) can notify, and only while the new-message preference is
        // "1". Batches from handlerOfflineMessage pass 1 and never notify.
        if (online == 0 && UserPreferences.getNewMessageOn().equals("1")){
            buildNotification(EMMessage);
        }
    }


    public void handlerOfflineMessage(List<DBChatMessage> messageList) {
        // A null or empty list, or a missing context, returns at once. Otherwise the caller
        // returns immediately and the work runs on a new thread.
        if (messageList == null || messageList.size() == 0 || context == null) {
            return;
        }
        LogUtils.e("msgTimes",System.currentTimeMillis()+"");
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    for (int i = 0; i < messageList.size(); i++) {
                        DBChatMessage chatMessage = messageList.get(i);
                        // Messages are handled in list order. For a list of three, update is
                        // false, false, then true.
                        handlerMessage(chatMessage, 1,i==messageList.size()-1);
                    }
                    LogUtils.e("msgTimee",System.currentTimeMillis()+"");
                }
            }
        }).start();
    }

    private void buildNotification(EMMessage EMMessage) {
        // In the background, a system notification with fixed text is shown once the permission
        // check and the mute check pass. In the foreground, no notification is shown, and nothing
        // happens while a chat page is open. In both cases, sound and vibration need
        // shouldForegroundTime to be true and their preference to be "1".
        if (ForegroundCallbacks.get().isBackground()) {
            boolean enabled = IMNotificationUtils.areNotificationsEnabled(context);
            String sound = UserPreferences.getNewMessageAudioOn();
            String shock = UserPreferences.getNewMessageVibrateOn();
            if (!enabled) {
                LogUtils.e(TAG, "====您还没有开启通知栏权限");
                return;
            }
            String userId = "";
            String userName = "";
            // For a group, the target is the receiving group and its stored name. For a single
            // chat, it is the sender and their display name. A stored isSilent of 1 suppresses
            // everything. Generic labels are used when no name is found.
            if (EMMessage.getConversationType() == ConversationType.Group) {
                userId = EMMessage.getToUserId();
                DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(getInstance().context, userId);
                if (dbGroupInfo != null) {
                    userName = dbGroupInfo.getName();
                    int isSilent = dbGroupInfo.getIsSilent();
                    if (isSilent == 1) {
                        return;
                    }
                }
                if (TextUtils.isEmpty(userName)){
                    userName = "群聊";
                }
            } else {
                userId = EMMessage.getFromUserId();
                DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(getInstance().context, userId);
                if (dbUser != null) {
                    userName = dbUser.getShowName();
                    int isSilent = dbUser.getIsSilent();
                    if (isSilent == 1) {
                        return;
                    }
                }
                if (TextUtils.isEmpty(userName)){
                    userName = "单聊";
                }
            }

            // The notification never shows the message text, only this fixed line under the chat's
            // name.
            String msgContent = "您有一条新消息";
            IMNotificationUtils.showNotification(context, EMMessage.getConversationType().getName(), userId,"", userName, msgContent);
            boolean b = IMNotificationUtils.shouldForegroundTime();
            if (b) {
                if (sound.equals("1")){
                    IMNotificationUtils.ring(context);
                }
                if (shock.equals("1")){
                    IMNotificationUtils.vibrate(context);
                }
            }
        } else {
            //正在聊天列表中，不显示消息
            boolean existActivity = ActivityExitManager.getInstance().isExistActivity(IMChatActivity.class);
            // No sound or vibration plays while a chat page is anywhere in the activity stack.
            if (existActivity) {
                return;
            }
            String userId = "";
            String sound = UserPreferences.getNewMessageAudioOn();
            String shock = UserPreferences.getNewMessageVibrateOn();
            // The mute check repeats the background branch, but no name is needed because no
            // notification is shown.
            if (EMMessage.getConversationType() == ConversationType.Group) {
                userId = EMMessage.getToUserId();
                DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(getInstance().context, userId);
                if (dbGroupInfo != null) {
                    int isSilent = dbGroupInfo.getIsSilent();
                    if (isSilent == 1) {
                        return;
                    }
                }
            } else {
                userId = EMMessage.getFromUserId();
                DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(getInstance().context, userId);
                if (dbUser != null) {
                    int isSilent = dbUser.getIsSilent();
                    if (isSilent == 1) {
                        return;
                    }
                }
            }
            boolean b = IMNotificationUtils.shouldForegroundTime();
            if (b) {
                if (sound.equals("1")){
                    IMNotificationUtils.ring(context);
                }
                if (shock.equals("1")){
                    IMNotificationUtils.vibrate(context);
                }
            }
        }
    }

    /**
     * Cuts the last three characters off ids longer than three, so "m42xyz" becomes "m42". Null,
     * and ids of three characters or fewer, are returned unchanged.
     */
    public String subMessageId(String msgId){
        if (msgId != null && msgId.length()>3) {
            return msgId.substring(0,msgId.length()-3);
        }
        return msgId;
    }

    public void setReceiveMessageListener(IMReceiveMessageListener listener) {
        // Listeners stay registered until unRegister is called with the same object.
        mListeners.add(listener);
    }

    private void onReceiveMessage(final EMMessage EMMessage, final boolean isRecall,final int online) {
        // Iterating over an array snapshot lets listeners unregister during delivery. The contains
        // check skips listeners removed earlier in the loop. A listener removed after its callback
        // is posted to the handler still receives it.
        Object[] objects = mListeners.toArray();
        for (final Object obj : objects) {
            if (mListeners.contains(obj)) {
                if (IMChatManager.isMainThread()) {
                    ((IMReceiveMessageListener) obj).onReceiveMessage(EMMessage,isRecall,online);
                } else {
                    if (mMainHandler != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((IMReceiveMessageListener) obj).onReceiveMessage(EMMessage,isRecall,online);
                            }
                        });
                    }
                }
            }
        }
    }


    public void unRegister(IMReceiveMessageListener IMReceiveMessageListener) {
        try {
            // Removing a listener that is not registered does nothing.
            mListeners.remove(IMReceiveMessageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IMReceiveMessageListener {
        /**
         * isRecall is true when the message came from a recall and was turned into a notification.
         * online is the value passed to handlerMessage.
         */
        void onReceiveMessage(EMMessage EMMessage, boolean isRecall, int online);
    }
}
