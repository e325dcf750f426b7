/*
 * Backs a chat conversation list built on DelegationAdapter, registering a send and a receive
 * view-holder delegate for text, image, video, voice and user-card messages plus one notification
 * delegate. The adapter is itself the MessageListItemClickListener for the ten send and receive
 * delegates, so taps and action callbacks come back here and are either handled locally (previews,
 * profile pages, deletes) or passed on to the owning IMChatFragment (collect, recall, resend).
 * Multi-select mode is a flag on the adapter that is copied into every EMMessage and into the
 * fragment's emoticon keyboard. Messages live in the DelegationAdapter data list; older batches
 * are inserted at the head and new messages are appended.
 */
package com.app.im.ui.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMCardMessageBody;
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMNotificationMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.MessageType;
import com.app.im.intenface.MessageListItemClickListener;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.ui.conversation.forward.ForwardActivity;
import com.app.im.ui.conversation.viewholder.NotificationViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.ReceiveImageViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.ReceiveTextViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.ReceiveUserCardViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.ReceiveVideoViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.ReceiveVoiceViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.SendImageViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.SendTextViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.SendUserCardViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.SendVideoViewHolderDelegate;
import com.app.im.ui.conversation.viewholder.SendVoiceViewHolderDelegate;
import com.app.im.ui.media.ImageShowActivity;
import com.app.im.ui.media.VideoViewActivity;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMDataUtils;
import com.tg.component.utils.LogUtils;
import com.kevin.delegationadapter.DelegationAdapter;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.BaseLibConfig;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MessageAdapter extends DelegationAdapter implements MessageListItemClickListener {
    private Context context;
    private IMChatFragment fragment;
    /**
     * When true, onClickMessage opens nothing; change it only through setMultiMode, which also
     * clears every message's checked state.
     */
    private boolean mIsMultiMode = false;//是否进入多选模式
    private GroupInfoBeanV2 mGroupInfoBeanV2;

    /**
     * Each add*Delegate call registers a send/receive pair and sets this adapter as their click
     * listener; the notification delegate gets the adapter but no click listener here.
     */
    public MessageAdapter(Context context, IMChatFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        //Text
        addTextDelegate();
        //Image
        addImageDelegate();
        //Video
        addVideoDelegate();
        //Voice
        addVoiceDelegate();
        //CARD
        addUserCardDelegate();
        //Notification
        addNotificationDelegate();
    }

    /**
     * With no fragment this reports Friend, so callers get a conversation type even when the
     * adapter is detached.
     */
    public ConversationType getConversationType() {
        if (fragment != null) {
            return fragment.getConversationType();
        }
        return ConversationType.Friend;
    }

    public Context getContext() {
        return context;
    }

    private void addTextDelegate() {
        SendTextViewHolderDelegate sendTextViewHolderDelegate = new SendTextViewHolderDelegate(this);
        ReceiveTextViewHolderDelegate receiveTextViewHolderDelegate = new ReceiveTextViewHolderDelegate(this);
        addDelegate(sendTextViewHolderDelegate);
        addDelegate(receiveTextViewHolderDelegate);
        sendTextViewHolderDelegate.setItemClickListener(this);
        receiveTextViewHolderDelegate.setItemClickListener(this);
    }

    private void addImageDelegate() {
        SendImageViewHolderDelegate sendImageViewHolderDelegate = new SendImageViewHolderDelegate(this);
        ReceiveImageViewHolderDelegate receiveImageViewHolderDelegate = new ReceiveImageViewHolderDelegate(this);
        addDelegate(sendImageViewHolderDelegate);
        addDelegate(receiveImageViewHolderDelegate);
        sendImageViewHolderDelegate.setItemClickListener(this);
        receiveImageViewHolderDelegate.setItemClickListener(this);
    }

    private void addVideoDelegate() {
        SendVideoViewHolderDelegate sendVideoViewHolderDelegate = new SendVideoViewHolderDelegate(this);
        ReceiveVideoViewHolderDelegate receiveVideoViewHolderDelegate = new ReceiveVideoViewHolderDelegate(this);
        addDelegate(sendVideoViewHolderDelegate);
        addDelegate(receiveVideoViewHolderDelegate);
        sendVideoViewHolderDelegate.setItemClickListener(this);
        receiveVideoViewHolderDelegate.setItemClickListener(this);
    }

    private void addVoiceDelegate() {
        SendVoiceViewHolderDelegate sendVoiceViewHolderDelegate = new SendVoiceViewHolderDelegate(this);
        ReceiveVoiceViewHolderDelegate receiveVoiceViewHolderDelegate = new ReceiveVoiceViewHolderDelegate(this);
        addDelegate(sendVoiceViewHolderDelegate);
        addDelegate(receiveVoiceViewHolderDelegate);
        sendVoiceViewHolderDelegate.setItemClickListener(this);
        receiveVoiceViewHolderDelegate.setItemClickListener(this);
    }

    private void addUserCardDelegate() {
        SendUserCardViewHolderDelegate sendUserCardViewHolderDelegate = new SendUserCardViewHolderDelegate(this);
        ReceiveUserCardViewHolderDelegate receiveUserCardViewHolderDelegate = new ReceiveUserCardViewHolderDelegate(this);
        addDelegate(sendUserCardViewHolderDelegate);
        addDelegate(receiveUserCardViewHolderDelegate);
        sendUserCardViewHolderDelegate.setItemClickListener(this);
        receiveUserCardViewHolderDelegate.setItemClickListener(this);
    }

    private void addNotificationDelegate() {
        NotificationViewHolderDelegate notificationViewHolderDelegate = new NotificationViewHolderDelegate(this);
        addDelegate(notificationViewHolderDelegate);
    }


    @Override
    public void onClickUserHead(EMMessage message) {
        // Heads with no sender id open nothing.
        if (message == null || TextUtils.isEmpty(message.getFromUserId())) {
            return;
        }
  
        String extGroupId = null;
        String extUserId = message.getFromUserId();
        // In a group chat the target id is the group id, and the sender's own messages use the
        // current user's external id from IMChatManager instead of the raw sender id.
        if(message.getConversationType() == ConversationType.Group){
            extGroupId = message.getToUserId();
            if(IMChatManager.isMe(message.getFromUserId())) {
                extUserId = IMChatManager.getMyExternalId();
            }
        }

        FriendUserInfoActivity.start(getContext(),extUserId,extGroupId);
    }

    @Override
    public void onClickMessage(EMMessage message, int position) {
        // In multi-select mode taps are ignored, so selecting rows never opens a viewer or
        // profile.
        if (mIsMultiMode) {
            return;
        }
        // Only IMAGE, VIDEO and USER_CARD react to a tap; a card opens a profile only if its body
        // really is an EMCardMessageBody.
        switch (message.getMessageType()) {
            case IMAGE:
                startImageUI(message);
                break;
            case VIDEO:
                startVideoUI(message);
                break;
            case USER_CARD:
                if (message.getBody() instanceof EMCardMessageBody) {
                    String userId = ((EMCardMessageBody) message.getBody()).getUserId();
                    FriendUserInfoActivity.start(context, userId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionCollect(EMMessage message, int position) {
        LogUtils.i("消息","===收藏消息");
        fragment.collectMessage(message);
    }

    @Override
    public void onActionDelete(EMMessage message, int position) {
        deleteMessage(message,position);
    }

    @Override
    public void onActionMulteSelected(EMMessage message, int position) {
        // The tapped message is not pre-checked, because setMultiMode clears the checked flag on
        // every message.
        setMultiMode(true);
    }

    @Override
    public void onActionRecall(EMMessage message, int position) {
        if(fragment != null) {
            fragment.sendRecallMessage(message);
        }
    }


    @Override
    public void onActionSuperRecall(EMMessage message, int position) {
        if(fragment != null) {
            fragment.sendSuperRecallMessage(message);
        }
    }

    @Override
    public void onActionForward(EMMessage message, int position) {
        ForwardActivity.start(getContext(),message);
    }

    @Override
    public void onActionReply(EMMessage message, int position) {

    }

    /**
     * 进入视频预览
     */
    public void startVideoUI(EMMessage message) {
        // The cast relies on the caller sending only VIDEO messages here, as onClickMessage does.
        EMVideoMessageBody videoMessageBody = (EMVideoMessageBody) message.getBody();
        String videoUrl;
        // A local file is played if it exists, otherwise the OSS base URL plus fileUrl; for base B
        // and fileUrl p that is B + p. The second argument is always the remote B + p.
        File file = new File(videoMessageBody.getLocalPath());
        if (file.exists()) {
            videoUrl = videoMessageBody.getLocalPath();
        } else {
            videoUrl = AppPreferences.getOssurl(context) + videoMessageBody.getFileUrl();
        }
        VideoViewActivity.startActivity(context, videoUrl, AppPreferences.getOssurl(context) + videoMessageBody.getFileUrl());
    }

    /**
     * 进入图片预览
     */
    private void startImageUI(EMMessage message) {
        // Collects every image message in list order so the viewer can page through all of them;
        // index is the tapped image's place among images, not in the list. For a list of text,
        // image A, text, image B, tapping B gives allUrls [A, B] and index 1.
        List<Object> originUrls = getDataItems();
        int index = 0;
        ArrayList<ImageItem> allUrls = new ArrayList<>();
        if (originUrls.size() > 0) {
            for (int i = 0; i < originUrls.size(); i++) {
                Object item = originUrls.get(i);
                // Every data item is cast to EMMessage.
                EMMessage imgMessage = (EMMessage) item;
                if (null != imgMessage && imgMessage.getMessageType() == MessageType.IMAGE) {
                    EMImageMessageBody imageMessageBody = (EMImageMessageBody) imgMessage.getBody();
                    ImageItem imageItem = new ImageItem();
                    imageItem.name = imgMessage.getMsgId();
                    String url = "";
                    File imgFile = new File(imageMessageBody.getLocalPath());
                    // The local path is used only when the file exists and the read-images
                    // permission check passes; otherwise an absolute "http" fileUrl is kept as is
                    // and a relative one gets the OSS base prefixed. A null fileUrl leaves the
                    // path as an empty string.
                    if (imgFile.exists() && IMDataUtils.requestReadImagesPermission()) {
                        url = imageMessageBody.getLocalPath();
                    } else {
                        if (imageMessageBody != null) {
                            if (imageMessageBody.getFileUrl() != null) {
                                if (imageMessageBody.getFileUrl().startsWith("http")) {
                                    url = imageMessageBody.getFileUrl();
                                } else {
                                    url = AppPreferences.getOssurl(BaseLibConfig.getContext()) + imageMessageBody.getFileUrl();
                                }
                            }
                        }
                    }
                    imageItem.path = url;
                    allUrls.add(imageItem);
                }
            }
        }

        // The loop has no break, so the last match sets index; if nothing matches it stays 0 and
        // the viewer opens at the first image.
        for (int i = 0; i < allUrls.size(); i++) {
            ImageItem item = allUrls.get(i);
            if (item.name == message.getMsgId()) {
                index = i;
            }
        }
        ImageShowActivity.startActivity(context, allUrls, index);
    }


    public void addMessagesAtHead(List<EMMessage> list) {
        // Null or empty batches are ignored.
        if (list == null || list.isEmpty()) return;
        // The caller's list is reversed in place before insertion at index 0, so [m3, m2, m1]
        // appears as m1, m2, m3 above the existing rows.
        Collections.reverse(list);
        addDataItems(0, list);
    }

    /**
     * 添加多个消息
     */
    public void addMessages(List<EMMessage> list) {
        if (list == null || list.isEmpty()) return;

        // Appends after the current last item.
        addDataItems(list);
    }

    /**
     * 添加单个消息
     */
    public void addMessage(EMMessage message) {
        if (message == null) return;
        addDataItem(message);
    }

    public EMMessage getLastMessage() {
        // Returns null on an empty list or when the last item is not an EMMessage.
        if (getDataCount() > 0) {
            Object obj = getDataItems().get(getDataCount() - 1);
            if (obj != null && obj instanceof EMMessage) {
                return (EMMessage) obj;
            }
        }
        return null;
    }

    public void updateMessageToRecall(String msgId, boolean isSuperRecall){
        // Searches from the end and stops at the first message with this id; msgId must be
        // non-null, because equals is called on it.
        for (int i = getDataCount() - 1; i >= 0; i--) {
            Object object = getItem(i);
            if (object instanceof EMMessage) {
                EMMessage bean = (EMMessage) object;
                if (msgId.equals(bean.getMsgId())) {
                    String rawContent = "";
                    // The original text is kept in the notification body's edit text; non-text
                    // messages keep an empty string.
                    if(bean.getBody() instanceof EMTextMessageBody) {
                        rawContent = ((EMTextMessageBody) bean.getBody()).getContent();
                    }
                    // The type changes before notifyItemChanged so the rebind picks the
                    // notification delegate for this row.
                    bean.setMessageType(MessageType.NOTIFICATION);
                    EMNotificationMessageBody body = new EMNotificationMessageBody();
                    body.setEditText(rawContent);
                    // A recall by an owner or admin gets type 5 and fixed text; a recall by the
                    // sender gets type 1 and the string resource.
                    if(isSuperRecall) {
                        body.setContent("群主/管理员 撤回了一条消息");
                        body.setType(5);
                    } else {
                        body.setContent(context.getString(R.string.msg_recall_by_self));
                        body.setType(1);
                    }
                    bean.setBody(body);
                    notifyItemChanged(i);

                    //数据化存储撤回
                    IMChatManager.updateMessageToRecall(bean);
                    break;
                }
            }
        }
    }


    public boolean isMultiMode() {
        return mIsMultiMode;
    }

    /**
     * Entering and leaving both clear the checked flag on every message, so a new selection always
     * starts empty.
     */
    public void setMultiMode(boolean multiMode) {
        mIsMultiMode = multiMode;
        for (int i = 0; i < getDataItems().size(); i++) {
            Object object = getDataItems().get(i);
            if (object instanceof EMMessage) {
                ((EMMessage) object).setMultiMode(mIsMultiMode);
                ((EMMessage) object).setMultiChecked(false);
            }
        }
        // A full refresh is needed because every row's multi-select state changes at once.
        notifyDataSetChanged();
        // The input keyboard is switched too, only when the fragment and its keyboard exist.
        if (fragment != null && fragment.getEmoticonsKeyBoard() != null) {
            fragment.getEmoticonsKeyBoard().setMultiMode(mIsMultiMode);
        }
    }

    /**
     * position must be this message's index in the data list, since the row is removed by position
     * while the database row is removed by message id.
     */
    private void deleteMessage(EMMessage message, int position) {
        DBChatHelper.deleteByMsgId(BaseLibConfig.getContext(), message.getMsgId());
        removeDataItemAt(position);
        // Rows after the removed one are rebound so their positions, which delegates use in
        // callbacks, stay current.
        notifyItemRangeChanged(position,getItemCount() - position);
    }

    public void deleteMessages() {
        // The iterator's remove deletes items during the walk without index shifting; each item is
        // cast to EMMessage.
        Iterator<Object> it = getDataItems().iterator();
        while (it.hasNext()) {
            EMMessage emMessage = (EMMessage) it.next();
            if (emMessage != null && emMessage.isMultiChecked()) {
                it.remove();
                // Each checked message is deleted from the database by its id as it leaves the
                // list.
                DBChatHelper.deleteByMsgId(BaseLibConfig.getContext(), emMessage.getMsgId());
            }
        }
        // One full refresh after all removals.
        notifyDataSetChanged();
    }

    public void reSendMessage(EMMessage message, int position) {
        // Without a fragment a resend request does nothing.
        if (fragment != null) {
            fragment.reSendMessage(message,position);
        }
    }


    public GroupInfoBeanV2 getGroupInfoBean() {
        // Group info comes from the fragment; null when there is none.
        if (fragment != null) {
            return fragment.getGroupInfoBean();
        }
        return null;
    }


}
