/*
 * Binds the shared parts of a chat message row: timestamp header, sender name and avatar,
 * multi-select checkbox, send progress, failure icon and read receipt, plus the long-press action
 * popup. onBindViewHolder looks up each optional view by id and skips any the row layout lacks.
 * setUserInfo resolves the sender from the local database first, on the activity's thread pool for
 * group chats. It falls back to the network lookups in UserGroupInfoManager. Because rows are
 * recycled, the name view is tagged with its message, and every async result is dropped unless
 * that tag still matches. Popup actions and clicks are forwarded to itemClickListener, and
 * handlerVideoMessage starts a video download before notifying it.
 */
package com.app.im.ui.conversation.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.MessageType;
import com.app.im.bean.UserInfoBean;
import com.app.im.intenface.MessageListItemClickListener;
import com.app.im.intenface.OnItemActionClickListener;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.conversation.IMChatFragment;
import com.app.im.ui.conversation.MessageAdapter;
import com.app.im.util.DateUtils;
import com.app.im.util.FileDownManager;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMConfig;
import com.tg.component.utils.LogUtils;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.bubble.BubblePopup;
import com.kevin.delegationadapter.AdapterDelegate;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBGroupMemberHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.tg.baselib.utils.ParseUtil;
import com.tg.baselib.log.network.TResponse;

public abstract class BaseAdapterDelegate<T extends EMMessage, VH extends RecyclerView.ViewHolder> extends AdapterDelegate<T, VH> {

    /**
     * Reused for every popup: cleared at the start of each showActionPopup call and refilled, so
     * its contents always reflect the most recent long press.
     */
    private List<String> actionList = new ArrayList<>();

    protected MessageAdapter adapter;

    private static final String TAG = "BaseAdapterDelegate";
    /**
     * Taken from the adapter once. For group messages setUserInfo casts it to IMChatActivity, so
     * group rows need the adapter's context to be that activity.
     */
    protected Context mContext;

    BaseAdapterDelegate(MessageAdapter adapter) {
        this.adapter = adapter;
        this.mContext = adapter.getContext();
    }

    @Override
    public void onBindViewHolder(VH holder, int position, T item) {
        // Each view is looked up by id on every bind and may be absent from a given row layout, so
        // each use below is guarded by a null check (tvName inside setUserNameVisible).
        TextView tvTime = holder.itemView.findViewById(R.id.timestamp);
        ViewGroup bubble = holder.itemView.findViewById(R.id.bubble);
        TextView tvName = holder.itemView.findViewById(R.id.tv_userid);
        setUserNameVisible(tvName, item);
        ImageView ivHead = (ImageView) holder.itemView.findViewById(R.id.iv_userhead);
        if (ivHead != null) {
            ivHead.setOnClickListener(view -> {
                // Avatar taps are ignored while the list is in multi-select mode.
                if (itemClickListener != null&&!item.isMultiMode()) {
                    itemClickListener.onClickUserHead(item);
                }
            });
        }
        setMessageTime(item, position, tvTime);
        View checkBox = holder.itemView.findViewById(R.id.msg_multi);
        if (checkBox != null) {
            // The click handler flips the value captured at this bind, not the view's current
            // state, so it depends on the rebind triggered by notifyItemRangeChanged to pick up
            // the new value.
            final boolean isMulti = item.isMultiMode();
            checkBox.setVisibility(isMulti ? View.VISIBLE : View.GONE);
            final boolean checked = item.isMultiChecked();
            checkBox.setSelected(checked);
            checkBox.setOnClickListener(view -> {
                boolean newChecked = !checked;
                checkBox.setSelected(newChecked);
                item.setMultiChecked(newChecked);
                // Rebinds from this row to the end of the data. For example, position 3 with 10
                // data items refreshes rows 3 to 9.
                adapter.notifyItemRangeChanged(position, adapter.getDataCount() - position);
            });
        }
        if (bubble != null) {
            // Normal mode opens the action popup on long press; multi-select mode turns a bubble
            // tap into a checkbox toggle.
            if (!item.isMultiMode()) {
                bubble.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showActionPopup(item, position, v);
                        return true;
                    }
                });
            } else {
                bubble.setOnClickListener(view -> {
                    if (checkBox != null) {
                        checkBox.performClick();
                    }
                });
            }
        }

        if (item.getMessageDirection() == MessageDirection.Send) {
            ProgressBar progressBar = (ProgressBar) holder.itemView.findViewById(R.id.progress_bar);
            ImageView failMsgStatus = (ImageView) holder.itemView.findViewById(R.id.msg_status);
            if (progressBar != null) {
                // While sending only the spinner shows; once the status changes the timestamp is
                // bound again and the spinner hidden.
                if (item.getStatus() == MessageStatus.Sending) { //发送中
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    setMessageTime(item, position, tvTime);
                    progressBar.setVisibility(View.GONE);
                }
            }

            if (failMsgStatus != null) {
                // Both failed and rejected sends show the status icon; tapping it asks the adapter
                // to resend the message at this bound position.
                if (item.getStatus() == MessageStatus.Send_Failure || item.getStatus() == MessageStatus.REJECTION) { //发送失败
                    failMsgStatus.setVisibility(View.VISIBLE);
                    failMsgStatus.setOnClickListener(view -> adapter.reSendMessage(item, position));
                } else {
                    failMsgStatus.setVisibility(View.GONE);
                }
            }
        }

        // Read receipts only appear on messages this user sent in one-to-one chats. Unread and
        // Sent show the unread label, Readed shows the read label, and other statuses use
        // INVISIBLE so the label keeps its space.
        if (item.getMessageDirection() == MessageDirection.Send && item.getConversationType() == ConversationType.Friend) {
            TextView tvAck = (TextView) holder.itemView.findViewById(R.id.tv_ack);
            if (tvAck != null) {
                if (item.getStatus() == MessageStatus.Unread || item.getStatus() == MessageStatus.Sent) {
                    tvAck.setText("未读");
                    tvAck.setVisibility(View.VISIBLE);
                } else if (item.getStatus() == MessageStatus.Readed) {
                    tvAck.setText("已读");
                    tvAck.setVisibility(View.VISIBLE);
                } else {
                    tvAck.setVisibility(View.INVISIBLE);
                }
            }

        }

    }

    /**
     * Friend chats never show a sender name. Group chats show it only for incoming messages; other
     * conversation types keep whatever visibility the recycled view already had.
     */
    private void setUserNameVisible(TextView tvName, EMMessage item) {
        if (tvName == null || item == null) {
            return;
        }
        ConversationType conversationType = item.getConversationType();
        if (conversationType == ConversationType.Friend) {
            tvName.setVisibility(View.GONE);
        } else if (conversationType == ConversationType.Group) {
            if (item.getMessageDirection() == MessageDirection.Send) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the sender's name, avatar and colour, either directly from local data or after async
     * lookups. Tagging tvName with the message lets each async path check that the row still shows
     * this message before writing to it.
     */
    protected void setUserInfo(TextView tvName, ImageView ivHead, EMMessage message) {
        if (tvName == null || ivHead == null || message == null) {
            return;
        }
        String fromUserId = message.getFromUserId();
        tvName.setTag(R.id.tv_userid, message);
        if (message.getConversationType() == ConversationType.Group) {
            // A one-element array so the background runnable can hand its result to the UI-thread
            // runnable below.
            UserInfoBean memberInfo[] = new UserInfoBean[]{null};
            // The user's own group messages are looked up under the external id instead of the
            // internal one.
            if (IMChatManager.isMe(fromUserId)) {
                fromUserId = IMChatManager.getMyExternalId();
            }
            String finalFromUserId = fromUserId;
            IMChatActivity activity = (IMChatActivity) mContext;
            // Ensures the pool exists before it is used on the next line.
            activity.initFixedThreadPool();
            activity.mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Looks the sender up as a member of the group identified by the message's
                    // target id. If that fails, the general user table is tried.
                    DBGroupMember dbGroupMember = DBGroupMemberHelper.queryById(ivHead.getContext(), message.getToUserId(), finalFromUserId);
                    if (dbGroupMember != null) {
                        memberInfo[0] = new UserInfoBean();
                        memberInfo[0].setGroupNickName(dbGroupMember.getNickname());
                        memberInfo[0].setUserName(dbGroupMember.getUsername());
                        memberInfo[0].vip = ParseUtil.parseInt(dbGroupMember.vip);
                        memberInfo[0].setUserId(dbGroupMember.getUserId());
                        memberInfo[0].avatar = dbGroupMember.getAvatar();
                        memberInfo[0].role = dbGroupMember.role;
                    }
                    if (memberInfo[0] == null) {
                        DBUser dbUser = getUserInfo(finalFromUserId);
                        if (dbUser != null) {
                            memberInfo[0] = UserGroupInfoManager.formatUserInfoBean(dbUser);
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row was rebound to another message while the query ran, so the
                            // result is discarded.
                            if (tvName.getTag(R.id.tv_userid) != message) {
                                return;
                            }
                            // Local data is used only when it gives a non-empty display name;
                            // otherwise resolution moves on to the network path.
                            if (memberInfo[0] != null && !TextUtils.isEmpty(memberInfo[0].getShowUserName())) {
                                tvName.setText(memberInfo[0].getShowUserName());
                                // Avatars containing "http" are loaded as-is. Any other value is
                                // treated as a relative path appended to the OSS base URL from
                                // preferences, so "a/b.png" becomes ossurl + "a/b.png".
                                if (memberInfo[0].avatar != null && memberInfo[0].avatar.contains("http")) {
                                    GlideUtils.loadHeadImage(ivHead.getContext(), memberInfo[0].avatar, ivHead);
                                } else {
                                    GlideUtils.loadHeadImage(ivHead.getContext(), AppPreferences.getOssurl(ivHead.getContext()) + memberInfo[0].avatar, ivHead);
                                }
                                int vip = memberInfo[0].vip;
                                setVIP(ivHead, vip);
                                setVIPTextColor(tvName, vip, memberInfo[0].role, message);
                            } else {
                                requestUserInfoByGroup(tvName, ivHead, message);
                            }
                        }
                    });
                }
            });

        } else {

            // Non-group lookups run synchronously on the calling thread, so there is no stale-row
            // check here; the network fallback still has one.
            DBUser dbUser = getUserInfo(fromUserId);
            if (dbUser != null) {
                tvName.setText(dbUser.getShowName());
                if (dbUser.getAvatar() != null && dbUser.getAvatar().contains("http")) {
                    GlideUtils.loadHeadImage(ivHead.getContext(), dbUser.getAvatar(), ivHead);
                } else {
                    GlideUtils.loadHeadImage(ivHead.getContext(), AppPreferences.getOssurl(ivHead.getContext()) + dbUser.getAvatar(), ivHead);
                }
                int vip = ParseUtil.parseInt(dbUser.getVip());
                setVIP(ivHead, vip);
                // Role 0 is passed because setVIPTextColor only changes colour for group chats.
                setVIPTextColor(tvName, vip, 0, message);
            } else {
                requestUserInfo(tvName, ivHead, message, fromUserId);
            }
        }
    }

    /**
     * Only clears decoration, for non-VIP users or when VIP display is turned off. It never adds a
     * frame itself, so the VIP case leaves the view's current foreground and padding unchanged.
     */
    private void setVIP(ImageView ivHead, int vip) {
        if (vip <= 0 || !AppConfig.SHOW_USER_VIP) {
            ivHead.setForeground(null);
            ivHead.setPadding(0,0,0,0);
        }
    }

    /**
     * Group chats only: red for a displayed VIP or for any role above 0, otherwise color_666.
     * Other conversation types keep their existing text colour.
     */
    private void setVIPTextColor(TextView textView, int vip, int role, EMMessage message) {
        if (message.getConversationType() == ConversationType.Group) {
            if (vip > 0 && AppConfig.SHOW_USER_VIP) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else if (role > 0) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666));
            }
        }
    }


    /**
     * Asks for the group member's real id. If the first returned id equals the message's sender
     * id, the name is only coloured red. Otherwise the user info is fetched under the returned id.
     * A null or empty list changes nothing.
     */
    private void requestUserInfoByGroup(TextView tvName, ImageView ivHead, EMMessage message) {
        String userId = message.getFromUserId();
        UserGroupInfoManager.getGroupMemberRealId(message.getToUserId(), userId, new UserGroupInfoManager.UserIdCallback() {
            @Override
            public void getUserIds(List<String> userIds) {
                if (tvName.getTag(R.id.tv_userid) != message) {
                    return;
                }
                if (userIds != null && userIds.size() > 0) {
                    if (userId.equals(userIds.get(0))) {
                        tvName.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    } else {
                        requestUserInfo(tvName, ivHead, message, userIds.get(0));
                    }
                }
            }
        });
    }

    /**
     * Fetches user info through UserGroupInfoManager and applies it only if the info is non-null
     * and the name view still carries this message. The avatar rule matches setUserInfo.
     */
    private void requestUserInfo(TextView tvName, ImageView ivHead, EMMessage message, String userId) {
        UserGroupInfoManager.getUserInfo(ivHead.getContext(), userId, true, new UserGroupInfoManager.UserInfoCallback() {
            @Override
            public void getUserInfo(UserInfoBean userInfoBean) {
                if (userInfoBean != null && tvName != null && tvName.getTag(R.id.tv_userid) == message) {
                    tvName.setText(userInfoBean.getShowUserName());
                    if (userInfoBean.avatar != null && userInfoBean.avatar.contains("http")) {
                        GlideUtils.loadHeadImage(ivHead.getContext(), userInfoBean.avatar, ivHead);
                    } else {
                        GlideUtils.loadHeadImage(ivHead.getContext(), AppPreferences.getOssurl(ivHead.getContext()) + userInfoBean.avatar, ivHead);
                    }
                    int vip = userInfoBean.vip;
                    setVIP(ivHead, vip);
                    setVIPTextColor(tvName, vip, 0, message);
                }
            }
        });
    }

    /**
     * Matches userId against either the user id or the external id. Returns null when there is no
     * adapter or no matching row.
     */
    protected DBUser getUserInfo(String userId) {
        if (adapter != null) {
            DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(adapter.getContext(), userId);
            return dbUser;
        }
        return null;
    }

    /**
     * The first row always shows its time. Later rows hide it when their formatted time equals the
     * previous message's formatted time, so two messages that format to the same string show one
     * header.
     */
    private void setMessageTime(EMMessage item, int position, TextView timeTextView) {
        if (timeTextView == null) {
            return;
        }
        timeTextView.setText(DateUtils.getMsgFormatTime(item.getMsgTime(), false));
        if (position == 0) {
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            // Relies on the adapter's item at position - 1 being an EMMessage.
            EMMessage preMsg = (EMMessage) adapter.getItem(position - 1);
            if (timeTextView.getText().toString().equals(DateUtils.getMsgFormatTime(preMsg.getMsgTime(), false))) {
                timeTextView.setVisibility(View.GONE);
            } else {
                timeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected MessageListItemClickListener itemClickListener;

    public void setItemClickListener(MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Builds the actions allowed for this message and shows them in a BubblePopup. Nothing happens
     * in multi-select mode, or for chat-room messages while the chat fragment reports prohibit
     * mode. If no action qualifies, no popup is shown.
     */
    protected void showActionPopup(EMMessage item, int position, View view) {
        if (item.isMultiMode()) {
            return;
        }
        if (item.getConversationType() == ConversationType.ChatRoom) {
            if (adapter != null && adapter.getContext() != null && adapter.getContext() instanceof IMChatActivity) {
                IMChatFragment imFragment = ((IMChatActivity) adapter.getContext()).getIMFragment();
                if (imFragment != null) {
                    boolean prohibitModel = imFragment.isProhibitModel();
                    if (prohibitModel) {
                        return;
                    }
                }
            }
        }
        final BubblePopup popup;
        actionList.clear();
        LogUtils.i("BaseAdapter", "=====长按消息："+item.getMsgId());
        // Copy is offered only for text messages.
        if (item.getMessageType() == MessageType.TEXT) {
            actionList.add(mContext.getString(R.string.action_copy));
        }
        // Recall needs a delivered status (Sent, Unread or Readed) and a message time within
        // MESSAGE_RECALL_TIME of TResponse.currentTimeMillis(). Math.abs accepts a difference in
        // either direction; for example, with a limit of 2000 ms, a message 1500 ms older
        // qualifies.
        if ((item.getStatus() == MessageStatus.Sent || item.getStatus() == MessageStatus.Unread || item.getStatus() == MessageStatus.Readed) && Math.abs(item.getMsgTime() - TResponse.currentTimeMillis()) <= IMConfig.MESSAGE_RECALL_TIME) {
            // The user's own messages get a normal recall. Other people's messages are offered
            // recall only when the adapter's group info has a role above 0.
            if (item.getFromUserId().equals(IMChatManager.getMyUserId())) {
                actionList.add(mContext.getString(R.string.action_recall));
            } else {
                if (adapter.getGroupInfoBean() != null && adapter.getGroupInfoBean().role > 0) {
                    actionList.add(mContext.getString(R.string.action_recall));
                    // Marks this bubble so onRecall chooses the super recall callback; the tag
                    // stays on the view after the popup closes.
                    view.setTag("super");
                }
            }
        }
        // Forward (not for voice), collect and delete are offered only for delivered statuses, so
        // sending or failed messages can at most be copied.
        if ((item.getStatus() == MessageStatus.Sent || item.getStatus() == MessageStatus.Unread || item.getStatus() == MessageStatus.Readed)) {
            if (item.getMessageType() != MessageType.VOICE) {
                actionList.add(mContext.getString(R.string.action_forward));
            }
            actionList.add(mContext.getString(R.string.action_collect));
            actionList.add(mContext.getString(R.string.action_delete));
        }
        if (actionList.size() == 0) {
            return;
        }
        popup = new BubblePopup(view.getContext());
        popup.setChatPopup();
        popup.setList(actionList);
        // 60 dp is converted to pixels and used as the popup's minimum margin on all four sides.
        int margin = DensityUtils.dip2px(view.getContext(), 60);
        popup.setPopupLeftRightMinMargin(margin);
        popup.setPopupTopBottomMinMargin(margin);
        popup.showDown(view);
        popup.setActionClickListener(new OnItemActionClickListener<String>() {
            @Override
            public void onMultiSelected(String s, int p) {
                popup.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onActionMulteSelected(item, position);
                }
            }

            @Override
            public void onDelelte(String s, int p) {
                popup.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onActionDelete(item, position);
                }
            }

            @Override
            public void onCollect(String s, int p) {
                popup.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onActionCollect(item, position);
                }
            }

            @Override
            public void onCopy(String s, int p) {
                // Copying is done here rather than through the listener, and only when the body
                // really is an EMTextMessageBody.
                popup.dismiss();
                if (item.getMessageType() == MessageType.TEXT) {
                    EMMessageBody body = item.getBody();
                    if (body instanceof EMTextMessageBody) {
                        String content = ((EMTextMessageBody) body).getContent();
                        ViewUtils.copyContent(mContext, content, mContext.getString(R.string.action_copy_success));
                    }
                }
            }

            @Override
            public void onRecall(String s, int p) {
                popup.dismiss();
                if (itemClickListener != null) {
                    Object tag = view.getTag();
                    if (tag != null && tag.equals("super")) {
                        itemClickListener.onActionSuperRecall(item, position);
                    } else {
                        itemClickListener.onActionRecall(item, position);
                    }
                }
            }

            @Override
            public void onForward(String s, int position) {
                popup.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onActionForward(item, position);
                }
            }

            @Override
            public void onReply(String s, int position) {
                popup.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onActionReply(item, position);
                }
            }
        });
    }

    /**
     * The body must be an EMVideoMessageBody, or the cast throws. The download runs
     * asynchronously, so the listener is notified immediately rather than after the file arrives.
     */
    protected void handlerVideoMessage(EMMessage message, int position) {
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        downFile(message, body);
        if (this.itemClickListener != null) {
            this.itemClickListener.onClickMessage(message, position);
        }
    }

    /**
     * Downloads only when the local file is missing. The source URL is the OSS base URL plus the
     * body's file URL, and the file is saved as VIDEO_SAVE_DIR/<msgId>.mp4. On success the new
     * path is stored in the body and the message is written back to the database; failures and
     * progress are only logged.
     */
    private void downFile(EMMessage message, EMVideoMessageBody body) {
        File file = new File(body.getLocalPath());
        LogUtils.i("====点击视频消息：", "  本地路径：" + body.getLocalPath() + "  是否存在：" + file.exists() + "  远程地址：" + body.getFileUrl());
        if (!file.exists()) {
            String videoUrl = AppPreferences.getOssurl(mContext) + body.getFileUrl();
            String videPath = IMConfig.VIDEO_SAVE_DIR + File.separator + message.getMsgId() + ".mp4";
            FileDownManager.getInstance().downFile(videoUrl, videPath, new FileDownManager.FileDownListener() {
                @Override
                public void onSuccess(String path) {
                    LogUtils.i("===视频下载成功", "===" + path);
                    body.setLocalPath(path);
                    IMChatManager.updateMessageToDB(message);
                }

                @Override
                public void onFail(String errorInfo) {
                    LogUtils.e("===视频下载失败", "===" + errorInfo);
                }

                @Override
                public void onProgress(int progress) {
                    LogUtils.i("===视频下载进度", "===" + progress);
                }
            });
        }

    }
}
