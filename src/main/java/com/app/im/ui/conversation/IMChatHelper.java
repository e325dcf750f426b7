/*
 * Keeps one open chat screen in step with incoming messages, acknowledgements and app events for a
 * single target, which is a friend or a group. The constructor takes the adapter, target id and
 * conversation type from the fragment. onEvent then registers a receive listener and subscribes
 * the fragment to several event types, and unRegister removes the listener. The adapter's item
 * list is the shared state. New messages are de-duplicated by msgId, added, marked read in the
 * database and acknowledged, while offline ones are queued until an OfflineMessageEvent flushes
 * them. A countdown event fails stale sends and drops read messages whose burn time has passed,
 * and ACK and update or insert events change the status, recall state or text of items already
 * listed.
 */
package com.app.im.ui.conversation;

import android.text.TextUtils;

import com.app.im.bean.ConversationType;
import com.app.im.bean.EMGroupOptionMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMMessageBody;
import com.app.im.bean.EMNotificationMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.MessageType;
import com.app.im.bean.event.AddMessageEvent;
import com.app.im.bean.event.ClearMessageEvent;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.OfflineMessageEvent;
import com.app.im.bean.event.UpdateAndInsertMsgActionEvent;
import com.app.im.bean.event.UpdateConversationListEvent;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMReceiveMessageUtil;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.AckReceivedEvent;
import com.tg.baselib.event.base.CountDownEvent;
import com.tg.baselib.log.network.MsgUtil;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.component.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.tg.baselib.log.network.TResponse;

/**
 * Helper bound to one chat fragment; the adapter, target id and conversation type are read once at
 * construction and do not change afterwards.
 */
class IMChatHelper {
    private static final String TAG = "IMChatHelper";
    private IMChatFragment chatFragment;
    private MessageAdapter mAdapter;
    private IMChatActivity mActivity;
    private ConversationType mConversationType;
    private String mTargetId;
    /**
     * 120 * 1000 = 120000 ms, i.e. two minutes: an outgoing message still in Sending when a
     * countdown tick finds it at least this far past its msgTime is marked Send_Failure.
     */
    private static final long MESSAGE_TIME_OUT = 120 * 1000;
    /**
     * Null until updateGroupInfo is called; while it is null, the group events of types 4, 44, 5
     * and 6 do nothing.
     */
    private GroupInfoBeanV2 mGroupInfoBean; // 群信息

    public IMChatHelper(IMChatFragment chatFragment) {
        this.chatFragment = chatFragment;
        // The host activity is cast to IMChatActivity, so a different host type makes this cast
        // throw.
        this.mActivity = ((IMChatActivity) chatFragment.getActivity());
        this.mAdapter = chatFragment.getAdapter();
        this.mTargetId = chatFragment.getTargetId();

        this.mConversationType = chatFragment.getConversationType();

    }

    // 设置群信息方法
    public void updateGroupInfo(GroupInfoBeanV2 groupInfoBean) {
        // The same object is changed in place by later group events (mute, media, private chat)
        // and then handed back to the fragment through setGroupInfo.
        mGroupInfoBean = groupInfoBean;
    }

    /**
     * Linear scan of the adapter items comparing msgId with equals; returns false when the message
     * or adapter is null or the list is empty, and stops at the first match.
     */
    private boolean checkRepet(EMMessage emMessage) {
        boolean isRepet = false;
        if (emMessage != null && mAdapter != null) {
            if (mAdapter.getDataCount() > 0) {
                for (int j = 0; j < mAdapter.getDataItems().size(); j++) {
                    EMMessage item = (EMMessage) mAdapter.getDataItems().get(j);
                    if (item.getMsgId().equals(emMessage.getMsgId())) {
                        isRepet = true;
                        break;
                    }
                }
            }
        }

        return isRepet;
    }

    /**
     * 事件监听
     */
    private IMReceiveMessageUtil.IMReceiveMessageListener receiveMessageListener;

    /**
     * Removes any listener this helper registered earlier before creating a new one, then
     * subscribes the fragment to each event type this screen reacts to.
     */
    public void onEvent() {
        unRegister();
        // 监听新消息，并更新到列表
        receiveMessageListener = new IMReceiveMessageUtil.IMReceiveMessageListener() {
            @Override
            public void onReceiveMessage(EMMessage emMessage, boolean isRevocation, int online) {
                if (mActivity == null) {
                    return;
                }

                // Messages that arrive while the activity is finishing or destroyed are dropped
                // without touching the adapter.
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    if (chatFragment != null && mAdapter != null) {
                        // For a friend message the sender is the counterpart; for a group message
                        // the group id is carried in toUserId. The second test below also accepts
                        // messages addressed to the target, for example a message from the user's
                        // own id to friend B while the chat with B is open.
                        String targetId = emMessage.getFromUserId();
                        if (emMessage.getConversationType() == ConversationType.Group) {
                            targetId = emMessage.getToUserId();
                        }
                        if (targetId.equals(mTargetId) || emMessage.getToUserId().equals(mTargetId)) {
                            // Offline messages (online == 1) are only queued: they are not shown,
                            // not marked read and not acknowledged until the OfflineMessageEvent
                            // handler merges them.
                            if (online == 1) {
                                //离线消息
                                offlineMessageList.add(emMessage);
                                return;
                            } else
                            if (!isRevocation) {
                                // The duplicate check is skipped for recalls, because a recall
                                // passes to updateMessageToRecall the msgId of the message it
                                // recalls, which is normally already in the list.
                                boolean isRepet = checkRepet(emMessage);
                                if (isRepet) return;
                            }
                            if (isRevocation) {
                                EMNotificationMessageBody body = new EMNotificationMessageBody();
                                body = (EMNotificationMessageBody) emMessage.getBody();
                                // 撤消方
                                boolean isMe = body.getType() == 5;
                                mAdapter.updateMessageToRecall(emMessage.getMsgId(), isMe);
                            } else {
                                // The status is set to Readed before adding because the
                                // conversation is on screen; setMessageReadedToDB only writes when
                                // the in-memory status is Readed, so this order is what makes it
                                // persist the change.
                                emMessage.setStatus(MessageStatus.Readed);
                                mAdapter.addMessage(emMessage);
                                chatFragment.scrollToLastPosition(false);
                                setMessageReadedToDB(emMessage);

                                // Read receipts with status "2" go only to the sender of Friend
                                // messages; group messages are not acknowledged here.
                                if (emMessage.getConversationType() == ConversationType.Friend) {
                                    // 是会话消息 消息回执
                                    String toId = emMessage.getFromUserId();
                                    MsgUtil.sendAck(emMessage.getMsgId(), toId, "2",
                                            emMessage.getConversationType().getName());
                                }
                            }
                        } else {
                            LogUtils.i(TAG, "======不是当前对话的消息");
                        }
                    }
                }

            }
        };
        // Until unRegister runs, the receive utility delivers every incoming message to this
        // listener, including messages for other conversations, which are only logged.
        IMReceiveMessageUtil.getInstance().setReceiveMessageListener(receiveMessageListener);

        // Each countdown tick walks the list from the end, so removeDataItemAt(i) only shifts
        // items that have already been visited. Example: with readAfterTime 10, a Readed message
        // is removed once the current time is at least 10000 ms past its msgTime.
        chatFragment.subscribeEvent(CountDownEvent.class, event -> {
            if (event != null) {
                if (mAdapter != null) {
                    isCounterTiming = true;
                    // 计时器，处理发送超时的消息
                    for (int i = mAdapter.getDataCount() - 1; i >= 0; i--) {
                        EMMessage emMessage = (EMMessage) mAdapter.getDataItems().get(i);
                        if (emMessage.getMessageDirection() == MessageDirection.Send &&
                                emMessage.getStatus() == MessageStatus.Sending) {
                            if (TResponse.currentTimeMillis() - emMessage.getMsgTime() >= MESSAGE_TIME_OUT) {
                                // 消息发送超时
                                emMessage.setStatus(MessageStatus.Send_Failure);
                                // Refreshes from i to the end; with 10 items and i = 7 the count
                                // is 3, covering items 7, 8 and 9.
                                mAdapter.notifyItemRangeChanged(i, mAdapter.getDataCount() - i);
                                IMChatManager.updateMessageToDB(emMessage);
                            }
                        } else {
                            // 计数器，看看哪里有已读的消息，需要销毁的
                            if (emMessage.getStatus() == MessageStatus.Readed) {
                                // Burn-after-read applies to any message in Readed status, sent or
                                // received, and the delay is measured from msgTime rather than
                                // from when it was read.
                                Integer readAfterTime = emMessage.getBody().getReadAfterTime();
                                if (readAfterTime != null && readAfterTime > 0) {
                                    LogUtils.i(TAG, "=====计数器 " +
                                            TResponse.currentTimeMillis() + "   " +
                                            emMessage.getMsgTime());
                                    if (TResponse.currentTimeMillis() - emMessage.getMsgTime() >= readAfterTime * 1000) {
                                        // 超时销毁消息
                                        mAdapter.removeDataItemAt(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Friend actions are applied only when they come from the current chat partner;
        // delete_friend leaves flag 4 on the fragment and changes nothing else here.
        chatFragment.subscribeEvent(FriendActionEvent.class, event -> {
            if (!mTargetId.equals(event.getFromId())) return;
            switch (event.getType()) {
                case "delete_friend":
                    //delete_friend 删除好友(被删方)
                    chatFragment.isUpdateConversation = 4;
                    break;
                case "readAfterTime":
                    // 更新已读消息的销毁时间
                    if (event.getObj() != null &&
                            event.getObj() instanceof Integer) {
                        // The instanceof check above guards this unboxing; a non-integer payload
                        // leaves the keyboard's read-time setting unchanged.
                        int time = (int) event.getObj();
                        chatFragment.getEmoticonsKeyBoard().setReadLayoutTime(time);
                    }
                    break;
                case "set_chat_bg":
                    if (mActivity != null && event.getObj() != null) {
                        String fileName = event.getObj().toString();
                        mActivity.setChatBgImage(fileName);
                    }
                    break;
            }
        });

        // 群操作消息
        chatFragment.subscribeEvent(GroupActionEvent.class, event ->
        {
            // 如果不是当前群的更新，则返回
            if (!mTargetId.equals(event.getGroupId())) return;
            // Group actions are chosen by numeric type: 1 background, 3 title, 4 mute, 44 media
            // ban, 5 private chat, 6 and 8 refetch group info, 7 notice, 10 member nickname, 11
            // redraw. Other type values are ignored.
            if (event.getType() == 1) {
                // bg
                if (mActivity != null && event.getObj() != null) {
                    String fileName = event.getObj().toString();
                    mActivity.setChatBgImage(fileName);
                }
            } else if (event.getType() == 3) {
                // 名字
                if (mActivity != null && event.getObj() != null) {
                    String fileName = event.getObj().toString();
                    mActivity.setTitle(fileName);
                }
            } else if (event.getType() == 4) {
                // 群聊禁言
                if (event.getObj() != null) {
                    // The payload is cast to EMGroupOptionMessageBody for types 4, 44, 5 and 6, so
                    // these types must carry that body. The second argument of setGroupInfo is 1
                    // for mute and media changes and 2 for the private chat change.
                    EMGroupOptionMessageBody emGroupOptionMessageBody = (EMGroupOptionMessageBody) event.getObj();
                    if (mGroupInfoBean != null && emGroupOptionMessageBody != null) {
                        // 进行群禁言相关的操作
                        mGroupInfoBean.setProhibitChat(emGroupOptionMessageBody.getProhibit_chat().toString());
                        // 通知进行群禁言操作
                        chatFragment.setGroupInfo(mGroupInfoBean, 1);
                    }
                }
            } else if (event.getType() == 44) {
                // 禁止群发媒体消息
                if (event.getObj() != null) {
                    EMGroupOptionMessageBody emGroupOptionMessageBody = (EMGroupOptionMessageBody) event.getObj();
                    if (mGroupInfoBean != null && emGroupOptionMessageBody != null) {
                        // 进行禁止媒体消息相关的操作
                        mGroupInfoBean.setProhibit_media(emGroupOptionMessageBody.getProhibit_media().toString());
                        chatFragment.setGroupInfo(mGroupInfoBean, 1);
                    }
                }
            } else if (event.getType() == 5) {
                // 群私聊设置改变
                if (event.getObj() != null) {
                    EMGroupOptionMessageBody emGroupOptionMessageBody = (EMGroupOptionMessageBody) event.getObj();
                    if (mGroupInfoBean != null && emGroupOptionMessageBody != null) {
                        mGroupInfoBean.private_chat = emGroupOptionMessageBody.getType().toString();
                        // 通知进行群私聊操作
                        chatFragment.setGroupInfo(mGroupInfoBean, 2);
                    }
                }
            } else if (event.getType() == 6) {
                if (event.getObj() != null) {
                    EMGroupOptionMessageBody emGroupOptionMessageBody = (EMGroupOptionMessageBody) event.getObj();
                    // Type 6 does not use the payload beyond the null checks; it only triggers a
                    // fresh group info fetch from the activity.
                    if (mGroupInfoBean != null && emGroupOptionMessageBody != null && mActivity != null) {
                        // 重新获取群信息
                        mActivity.getGroupInfo();
                    }
                }
            } else if (event.getType() == 7) {
                // 群公告改变
                if (event.getObj() != null) {
                    String notice = event.getObj().toString();
                    chatFragment.updateGroupAnnouncement(notice);
                }
            } else if (event.getType() == 10) {
                // 修改群昵称
                IMChatManager.getFixedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            // The member lookup runs on a pool thread; the nickname update, the
                            // database write and the redraw are posted to the UI thread. If the
                            // member is not in the local database, nothing changes.
                            DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(mActivity, event.getGroupId(), event.getUserId());
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dbGroupMember != null) {
                                        dbGroupMember.setNickname(event.getObj().toString());
                                        DBGroupMemberHelper.updateData(mActivity, dbGroupMember);
                                        updateVisibleRange();
                                    }
                                }
                            });
                        }
                    }
                });
            } else if (event.getType() == 11) {
                // Type 11 only redraws all rows so that views rebind data that changed elsewhere.
                updateVisibleRange();
            } else if (event.getType() == 8) {
                if (mActivity != null) {
                    mActivity.getGroupInfo();
                }
            }

        });

        // 监听添加的消息
        chatFragment.subscribeEvent(AddMessageEvent.class, event -> {
            // Messages added for this target go straight into the list; messages for any other
            // target are forwarded as UpdateConversationListEvent so the conversation list can
            // reflect them.
            if (event.getTargetId().equals(mTargetId)) {
                mAdapter.addMessage(event.getMessage());
                chatFragment.scrollToLastPosition(true);
            } else {
                EMMessage message = event.getMessage();
                EventBus.getDefault().post(new UpdateConversationListEvent(message));

            }
        });

        // 清空消息
        chatFragment.subscribeEvent(ClearMessageEvent.class, event -> {
            if (event.getTargetId().equals(mTargetId)) {
                // Flag 3 is left on the fragment before the list is emptied and redrawn.
                chatFragment.isUpdateConversation = 3;
                mAdapter.clearData();
                mAdapter.notifyDataSetChanged();
            }
        });

        // 接受 ACK 消息
        chatFragment.subscribeEvent(AckReceivedEvent.class, ackEvent -> {
            handlerAck(ackEvent);
        });

        // 更新或插入消息
        chatFragment.subscribeEvent(UpdateAndInsertMsgActionEvent.class, event -> {
            updateMessage(event);
        });

        // 插入离线消息到消息列表
        chatFragment.subscribeEvent(OfflineMessageEvent.class, event -> {
            // The queued offline list is filtered in place and then added. The field then gets a
            // new empty list, so messages already shown are not queued again later.
            List<EMMessage> msgList = checkRepet(offlineMessageList);
            if (msgList != null && mAdapter != null) {
                // The filtered queue is added as a whole.
                LogUtils.i(TAG, "========会话离线条数：" + msgList.size());
                mAdapter.addMessages(msgList);
                offlineMessageList = new ArrayList<>();
                // The list is re-sorted by time after the merge, because queued offline messages
                // can be older than messages already shown.
                IMChatManager.messageSortTime(mAdapter.getDataItems());
                // 触消息列表滚动到最底下
                chatFragment.scrollToLastPosition(false);
            }
        });
    }

    // 离线消息-本地库消息 查重，过滤已经存储的消息
    private List<EMMessage> checkRepet(List<EMMessage> offlineMessageList) {
        // For each adapter item, at most the first queued message with the same msgId is removed,
        // and the loop breaks right after the removal so no index is skipped. The list passed in
        // is changed and returned, and null comes back only for a null input. Example: adapter ids
        // [a, b] and queue [b, c] leave [c].
        if (offlineMessageList != null && offlineMessageList.size() > 0) {
            if (mAdapter != null) {
                for (int j = 0; j < mAdapter.getDataItems().size(); j++) {
                    EMMessage item = (EMMessage) mAdapter.getDataItems().get(j);
                    for (int i = 0; i < offlineMessageList.size(); i++) {
                        EMMessage emMessage = offlineMessageList.get(i);
                        if (item.getMsgId().equals(emMessage.getMsgId())) {
                            offlineMessageList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        return offlineMessageList;
    }

    // 更新
    private void updateMessage(UpdateAndInsertMsgActionEvent evMsg) {
        // Only messages whose toId equals the target are handled. The DB message body is parsed as
        // JSON for msgId, type and content, and any parse or null error is printed and swallowed,
        // leaving the list unchanged.
        try {
            if (evMsg != null) {
                // type 1，更新，2插入
                DBChatMessage message = evMsg.getMessage();
                if (message != null) {
                    // body 中，所带参数
                    if (message.getToId().equals(mTargetId)) {
                        if (mAdapter != null) {
                            try {
                                JSONObject bodyStrObj = new JSONObject(message.getBody());
                                String msgId = bodyStrObj.optString("msgId");
                                String type = bodyStrObj.optString("type");
                                String content = bodyStrObj.optString("content");
                                String fromId = message.getFromId();

                                // Update searches from the newest item for the first matching
                                // msgId. The DB message's type is set before formatMessage so that
                                // the new body is built for the new type.
                                if (evMsg.getActionType() == UpdateAndInsertMsgActionEvent.TYPE_UPDATE) {
                                    // 实现更新消息
                                    for (int i = mAdapter.getDataCount() - 1; i >= 0; i--) {
                                        EMMessage item = (EMMessage) mAdapter.getItem(i);
                                        if (item.getMsgId().equals(msgId)) {
                                            item.setMessageType(MessageType.format(type));
                                            message.setType(type);
                                            item.setBody(EMMessageBody.formatMessage(message));
                                            mAdapter.notifyItemChanged(i);
                                            // 更新完成退出
                                            break;
                                        }
                                    }
                                } else if (evMsg.getActionType() == UpdateAndInsertMsgActionEvent.TYPE_INSERT) {
                                    // 实现追加消息
                                    if (!TextUtils.isEmpty(msgId) && !msgId.equals("0")) {
                                        // Insert with a real anchor id (neither empty nor "0")
                                        // places a new text message right after the anchor; for
                                        // example, with [x, y, z] and anchor y at index 1 it lands
                                        // at index 2. If no item matches, nothing is inserted.
                                        for (int i = mAdapter.getDataCount() - 1; i >= 0; i--) {
                                            EMMessage item = (EMMessage) mAdapter.getItem(i);
                                            if (item.getMsgId().equals(msgId)) {
                                                EMMessage emMessage = new EMMessage();
                                                emMessage.setMessageDirection(IMChatManager.isMe(fromId) ?
                                                        MessageDirection.Send : MessageDirection.Receive);
                                                emMessage.setStatus(MessageStatus.Readed);
                                                // The new item takes its own id from the DB row; the
                                                // msgId inside the body only names the anchor.
                                                emMessage.setMsgId(message.getId());
                                                emMessage.setMsgTime(message.getTimeByLong());
                                                emMessage.setConversationType(mConversationType);
                                                emMessage.setToUserId(mTargetId);
                                                emMessage.setFromUserId(fromId);
                                                emMessage.setMessageType(MessageType.TEXT);
                                                emMessage.setBody(new EMTextMessageBody(content));
                                                mAdapter.addDataItem(i + 1, emMessage);
                                                break;
                                            }
                                        }
                                    } else {
                                        // Without an anchor the message goes to the top of the
                                        // list, with a time 1 ms before the current first item so
                                        // it still sorts first; an empty list uses the current
                                        // time instead.
                                        EMMessage emMessage = new EMMessage();
                                        emMessage.setMessageDirection(IMChatManager.isMe(fromId) ?
                                                MessageDirection.Send : MessageDirection.Receive);
                                        emMessage.setStatus(MessageStatus.Readed);
                                        emMessage.setMsgId(message.getId());
                                        emMessage.setConversationType(mConversationType);
                                        if (mAdapter != null && mAdapter.getDataCount() > 0) {
                                            EMMessage item = (EMMessage) mAdapter.getItem(0);
                                            emMessage.setMsgTime(item.getMsgTime() - 1);
                                        } else {
                                            emMessage.setMsgTime(IMChatManager.createCurrentTime());
                                        }
                                        emMessage.setToUserId(mTargetId);
                                        emMessage.setFromUserId(fromId);
                                        emMessage.setMessageType(MessageType.TEXT);
                                        emMessage.setBody(new EMTextMessageBody(content));
                                        mAdapter.addDataItem(0, emMessage);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the stored row by msgId and writes only when the in-memory status is Readed and the
     * stored status string differs from Readed's value. A missing row means no write.
     */
    public void setMessageReadedToDB(EMMessage emMessage) {
        DBChatMessage dbChatMessage = IMChatManager.findMessageByMsgId(emMessage.getMsgId());
        if (dbChatMessage != null) {
            if (emMessage.getStatus() == MessageStatus.Readed &&
                    !dbChatMessage.getStatus().equals(MessageStatus.Readed.value() + "")) {
                dbChatMessage.setStatus(MessageStatus.Readed.value() + "");
                DBChatHelper.updateData(mActivity, dbChatMessage);
            }
        }
    }

    /**
     * Unlike the method above, this writes the status value and msgTime as strings unconditionally
     * whenever the row exists.
     */
    public void updateMessageTimeToDB(EMMessage emMessage) {
        DBChatMessage dbChatMessage = IMChatManager.findMessageByMsgId(emMessage.getMsgId());
        if (dbChatMessage != null) {
            dbChatMessage.setStatus(emMessage.getStatus().value() + "");
            dbChatMessage.setTime(emMessage.getMsgTime() + "");
            DBChatHelper.updateData(mActivity, dbChatMessage);
        }
    }

    // 用来标志是不是开启过计数
    private boolean isCounterTiming = false;
    /**
     * Filled by the receive listener for offline messages and emptied by the OfflineMessageEvent
     * handler, which replaces it with a new list instead of clearing it.
     */
    private List<EMMessage> offlineMessageList = new ArrayList<>();

    // 处理 ack 回来的消息
    private void handlerAck(AckReceivedEvent receivedEvent) {
        if (receivedEvent != null && mAdapter != null) {
            LogUtils.i(TAG, "====会话页面，接收到了ACK: " + receivedEvent);
            // ACKs are ignored unless their ope matches this conversation type's name and their
            // toId is either the target or the user's own id.
            if (!receivedEvent.getOpe().equals(mConversationType.getName()))
                return;
            // 判断消息的发送方或者接收方，是否与当前会话一致
            if (receivedEvent.getToId().equals(mTargetId) ||
                    receivedEvent.getToId().equals(IMChatManager.getMyUserId())) {
                // 双方
                String msgId = receivedEvent.getOriginal_id();

                // 判断是不是撤消 ack, 通过 msgId 或 id 判断撤消 ack
                boolean isRejectionBean = TextUtils.isEmpty(msgId);
                if (isRejectionBean) {
                    // msgId 为空，用 id 来判断
                    String id = receivedEvent.getId();
                    // With no original_id, an id ending in _rep or _REP loses those four
                    // characters; for example, "abc_rep" becomes "abc".
                    if (!TextUtils.isEmpty(id) && (id.endsWith("_rep") || id.endsWith("_REP"))) {
                        // 以 _rep 或 _REP 结尾
                        msgId = id.substring(0, id.length() - 4);
                    }
                }
                // An id ending in _RE marks a recall: "m42_RE" becomes "m42". The recall is
                // treated as the user's own when the remaining id contains the user's id. The
                // method returns afterwards, so recall ACKs never reach the status update below.
                if (!TextUtils.isEmpty(msgId) && msgId.endsWith("_RE") && msgId.length() > 3) {
                    try {
                        String fisrtStr = msgId.substring(0, msgId.length() - 3);
                        boolean isMe = fisrtStr.contains(IMChatManager.getMyUserId());
                        // 是否为自己撤消，显示信息不同
                        mAdapter.updateMessageToRecall(fisrtStr, !isMe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }


                // 不是撤消 Ack 进行处理
                EMMessage rejectionBean = null;
                // Scans from the newest item; only outgoing messages not yet Readed are updated,
                // and the scan stops at the first outgoing match. Statuses are compared as
                // strings, Sent also takes the server time from the ACK, and REJECTION records the
                // message for the notice below.
                for (int i = mAdapter.getDataCount() - 1; i >= 0; i--) {
                    EMMessage emMessage = (EMMessage) mAdapter.getDataItems().get(i);
                    if (emMessage != null && emMessage.getMsgId().equals(msgId)) {
                        if (emMessage.getStatus() != MessageStatus.Readed) {
                            // 未读消息
                            if (emMessage.getMessageDirection() == MessageDirection.Send) {
                                // 自己发送的消息
                                if (!receivedEvent.getStatus().equals(emMessage.getStatus().value() + "")) {
                                    if (receivedEvent.getStatus().equals(MessageStatus.Sent.value() + "")) {
                                        //刷新消息列表
                                        emMessage.setStatus(MessageStatus.Sent);
                                        emMessage.setMsgTime(receivedEvent.getTime());
                                    } else if (receivedEvent.getStatus().equals(MessageStatus.Unread.value() + "")) {
                                        emMessage.setStatus(MessageStatus.Unread);
                                    } else if (receivedEvent.getStatus().equals(MessageStatus.Readed.value() + "")) {
                                        emMessage.setStatus(MessageStatus.Readed);
                                    } else if (receivedEvent.getStatus().equals(MessageStatus.REJECTION.value() + "")) {
                                        emMessage.setStatus(MessageStatus.REJECTION);
                                        rejectionBean = emMessage;
                                    }
                                    // The refresh covers the changed row and everything after it,
                                    // since a status or time change can affect how the following
                                    // rows are drawn.
                                    mAdapter.notifyItemRangeChanged(i, mAdapter.getDataCount() - i);
                                }
                                break;
                            }
                        }
                    }
                }


                // A rejected send adds a rejection notice that carries the rejected message's
                // time, then the list scrolls to show it.
                if (rejectionBean != null) {
                    EMMessage createMessage = IMChatManager.createRejectionMessage(mTargetId,
                            mConversationType, rejectionBean.getMsgTime());
                    mAdapter.addMessage(createMessage);
                    chatFragment.smoothScrollToPosition();
                }

            }
        }
    }


    /**
     * Redraws every row rather than only the visible ones, so nickname changes show on all
     * messages.
     */
    private void updateVisibleRange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the receive listener; the event subscriptions made through the fragment are not
     * touched here.
     */
    public void unRegister() {
        if (receiveMessageListener != null) {
            IMReceiveMessageUtil.getInstance().unRegister(receiveMessageListener);
        }
    }
}
