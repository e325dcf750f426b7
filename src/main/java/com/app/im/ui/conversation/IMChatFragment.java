/*
 * Shows one friend or group conversation and sends messages from it. History is read from the
 * local database in pages of 100 on a background pool, with the offset taken from the adapter's
 * current item count, and the rows are added at the head of MessageAdapter on the UI thread.
 * Outgoing text and card messages are sent and saved at once. Image, voice and video messages are
 * added and saved first, then uploaded through TXOssManager; the upload callback sets the remote
 * URL, updates the stored row and sends the message. setGroupInfo turns group state into the
 * keyboard's mute and media modes and the announcement bar, and @-mentions live as MentionSpan
 * objects in the input text.
 */
package com.app.im.ui.conversation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.im.R;
import com.app.im.bean.CommonParamsBean;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMCardMessageBody;
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMMessageBody;
import com.app.im.bean.EMNotificationMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.EMUpdateBody;
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.bean.EMVoiceMessageBody;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.MessageType;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.UpdateConversationListEvent;
import com.app.im.dialog.IMBottomListDialog;
import com.app.im.ui.contacts.SelectContactsActivity;
import com.app.im.ui.conversation.mention.MentionGroupMemberActivity;
import com.app.im.ui.conversation.mention.MentionSpan;
import com.app.im.ui.conversation.viewholder.MessageListItemClickEvent;
import com.app.im.ui.group.UpdateGroupNoticeActivity;
import com.app.im.ui.media.TakePhotoActivity;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMCommonUtil;
import com.app.im.util.IMConfig;
import com.tg.component.utils.LogUtils;
import com.app.im.util.ReadAfterTimeUtil;
import com.app.im.util.VoicePlayerManager;
import com.app.im.widget.MyTextView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lqr.imagepicker.ImagePicker;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.log.network.MsgUtil;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.util.CommonUtil;
import com.tg.component.base.BaseFragment;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.oss.TXFileMediaType;
import com.tg.component.oss.TXOssManager;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.SimpleEmoticonsKeyBoard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class IMChatFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private RelativeLayout mChatMessageRoot;

    /**
     * Hint shown by scrollToLastPosition(false) when the list is not near the bottom; it is hidden
     * when tapped or when the last item scrolls into view.
     */
    private TextView tvNewMessage;
    /**
     * Created once in initRecyclerView and set to null in onDestroy; checkNull treats null as
     * "fragment torn down", so pending loads stop.
     */
    private MessageAdapter mAdapter;
    /**
     * Holds the page from the most recent database load; it is replaced on the UI thread and
     * trimmed of already shown messages before being added.
     */
    private List<EMMessage> mList = new ArrayList<>();

    public SimpleEmoticonsKeyBoard emoticonsKeyBoard;
    private ConversationType mConversationType = ConversationType.Friend;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Page size for each database query; the query offset is the number of messages already in the
     * adapter.
     */
    private static final int LOAD_MSG_COUNT = 100;
    /**
     * Request codes that onActivityResult uses to route picker, camera, mention and card results;
     * each must stay distinct.
     */
    private static final int REQUEST_PHOTO = 10001;
    private static final int REQUEST_CAMERA = 10002;
    private static final int REQUEST_MENTION = 10003;

    private static final int REQUEST_CARD = 10004;

    private IMChatActivity mActivity;

    /**
     * Created lazily by getMessageListByDB and shut down in onDestroy; each page load runs as one
     * task on it.
     */
    private ExecutorService mFixedThreadPool;

    private String mTargetId = "";
    private String myUserId = "";
    private String myExternalId = "";

    /**
     * A read-after time, whether from the user's extra data or from the dialog, is applied to the
     * keyboard only when this is greater than 0.
     */
    private int myVIP = 0;

    /**
     * Kept so showCameraDialog does not open a second dialog while one is still showing.
     */
    private AlertDialog mPermissionDialog = null;

    /**
     * Public switch read by updateConversationList: 2 or 4 skip the update entirely, and 1 skips
     * it when the adapter holds no message.
     */
    public int isUpdateConversation = 0;
    /**
     * Set by setGroupInfo; stays null for friend chats, so the notice click and isProhibitChat do
     * nothing there.
     */
    private GroupInfoBeanV2 mGroupInfoBean = null;

    private IMChatHelper mChatHelper;

    /**
     * Guards scroll-triggered paging: set before a load is requested from onScrolled and cleared
     * on the UI thread after that page has been added.
     */
    private boolean isLoadOldMessage = false;

    private boolean isCounterTiming = false;
    private LinearLayout noticeLayout;
    private MyTextView tvNotice;

    /**
     * The argument bundle stays empty; the target id is read later from the host activity's intent
     * in initData.
     */
    public static IMChatFragment newInstance() {
        IMChatFragment fragment = new IMChatFragment();
        Bundle bundle = new Bundle();
        AppConfig.isDebug();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an IMChatActivity host is kept; with any other host mActivity stays null, and
        // checkNull then stops every load.
        if (getActivity() != null) {
            if (getActivity() instanceof IMChatActivity) {
                mActivity = (IMChatActivity) getActivity();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because initData starts the first load, which needs the
        // adapter created in initRecyclerView.
        initViews(view);
        initData();
    }


    //初始化控件与事件
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.chat_list);
        emoticonsKeyBoard = view.findViewById(R.id.key_board);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mChatMessageRoot = view.findViewById(R.id.chat_message_root);
        tvNewMessage = view.findViewById(R.id.tv_new_message);

        initBottomInputLayout();
        initRefreshView();
        initRecyclerView();

        // These two views are looked up through the fragment's own findViewById instead of the
        // inflated view passed in.
        noticeLayout = (LinearLayout) findViewById(R.id.top_notice_layout);
        tvNotice = (MyTextView) findViewById(R.id.tv_notice);
        tvNotice.setScrollMode(2);

        // Tapping the new-message hint jumps to the newest message and hides the hint.
        tvNewMessage.setOnClickListener((v -> {
            scrollToLastPosition(true);
            tvNewMessage.setVisibility(View.GONE);
        }));

        // Opens the notice editor with the current group id and announcement and hides the bar;
        // until setGroupInfo has stored a group this does nothing.
        noticeLayout.setOnClickListener((v) -> {
            if (mGroupInfoBean != null) {
                UpdateGroupNoticeActivity.start(mActivity, mGroupInfoBean.group_id, mGroupInfoBean.announcement, 1);
                noticeLayout.setVisibility(View.GONE);
            }
        });

        // Any click on a message item collapses the input panel when it is open.
        subscribeEvent(MessageListItemClickEvent.class, (objects) -> {
            //隐藏键盘
            if (emoticonsKeyBoard.isShown()) {
                emoticonsKeyBoard.reset();
            }
        });

    }


    //初始化data
    private void initData() {
        // The target comes from the activity intent's "targetId" extra and the conversation type
        // from the host activity; both must be present or the screen closes.
        mTargetId = getActivity().getIntent().getStringExtra("targetId");
        myUserId = IMChatManager.getMyUserId();
        myExternalId = IMChatManager.getMyExternalId();
        myVIP = IMChatManager.getMyVIP();

        ConversationType type = mActivity.getConversationType();

        mConversationType = type;

        if (mTargetId == null || type == null) {
            ToastUtil.toast(mActivity, "会话参数异常");
            mActivity.finish();
            return;
        }

        // Sets the input functions by conversation type name; setGroupInfo later replaces this
        // with "group" or "chatRoom" once group data arrives.
        emoticonsKeyBoard.initFunction(type.getName());

        LogUtils.i(TAG, "====targetId:" + mTargetId + " type:" + mConversationType + "  myId:" + myUserId + "  myExternalId:" + myExternalId + "   myVip:" + myVIP);

        // The helper gets a reference to this fragment and registers its event handling here;
        // onDestroy unregisters it.
        mChatHelper = new IMChatHelper(this);
        mChatHelper.onEvent();

        // Type 0 is the initial load, after which the list scrolls to the newest message.
        getMessageListByDB(0);
    }


    private void initFixedThreadPool() {
        // Four worker threads; every call to getMessageListByDB queues one task.
        mFixedThreadPool = Executors.newFixedThreadPool(4);
    }


    /**
     * True when the host activity is missing, finishing or destroyed, or when onDestroy has
     * cleared the adapter or helper. It is checked before queuing, on the worker and again on the
     * UI thread, because teardown can happen between those steps.
     */
    private boolean checkNull() {
        return mActivity == null || mActivity.isFinishing() ||
                mActivity.isDestroyed() || mAdapter == null
                || mChatHelper == null;
    }


    /**
     * Loads one page of history: type 0 for the first load (then scrolls to bottom), type 1 for
     * older pages. With 100 messages shown, the query asks for 100 rows starting at offset 100,
     * and the result is prepended through addMessagesAtHead.
     */
    public void getMessageListByDB(int type) {
        if (checkNull()) {
            return;
        }
        LogUtils.i(TAG, "=====开始拉取消息  " + System.currentTimeMillis() + "  type=" + type);
        if (mFixedThreadPool == null) {
            initFixedThreadPool();
        }
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (checkNull()) {
                    return;
                }
                // The page is built in a local list here. mList is only assigned on the UI thread,
                // by the runnable posted below.
                List<EMMessage> loaded = new ArrayList<>();
                if (mAdapter != null) {
                    // The offset comes from the adapter, so each load continues after what is
                    // already displayed, including messages sent or received in this session.
                    int pageIndex = mAdapter.getDataCount();
                    if (mConversationType == ConversationType.Friend) {
                        List<DBChatMessage> chatHistoryBeans = DBChatHelper
                                .queryFriendMsg(getContext(),
                                        myUserId,
                                        mTargetId,
                                        pageIndex, LOAD_MSG_COUNT);

                        if (chatHistoryBeans != null && mAdapter != null) {
                            // Turns database rows into EMMessage objects, passing whether the
                            // adapter is in multi-select mode.
                            loaded = IMChatManager.handlerMessages(chatHistoryBeans, mAdapter.isMultiMode());

                            // For friend chats each received message gets an acknowledgement with
                            // status "2" on this worker thread; only when sendAck returns true is
                            // the message marked Readed in memory and in the database.
                            if (loaded != null && mConversationType == ConversationType.Friend) {
                                for (int i = 0; i < loaded.size(); i++) {
                                    EMMessage chatMessage = loaded.get(i);
                                    if (chatMessage.getMessageDirection() == MessageDirection.Receive) {
                                        if (!checkNull()) {
                                            String userId = chatMessage.getFromUserId();
                                            if (MsgUtil.sendAck(chatMessage.getMsgId(), userId, "2", chatMessage.getConversationType().getName())) {
                                                chatMessage.setStatus(MessageStatus.Readed);
                                                mChatHelper.setMessageReadedToDB(chatMessage);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (mConversationType == ConversationType.Group) {//群聊逻辑
                        List<DBChatMessage> chatHistoryBeans = DBChatHelper
                                .queryGroupMsg(getContext(),
                                        myUserId,
                                        mTargetId,
                                        pageIndex, LOAD_MSG_COUNT);

                        if (chatHistoryBeans != null && mAdapter != null) {
                            loaded = IMChatManager.handlerMessages(chatHistoryBeans, mAdapter.isMultiMode());
                        }
                    }
                }

                final List<EMMessage> result = loaded;
                // Adapter and refresh view changes are posted to the UI thread; the local result
                // list is handed over only there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkNull()) {
                            return;
                        }

                        // Removes messages the adapter already holds, for example ones that arrived
                        // or were sent while this query was running, so addMessagesAtHead does not
                        // show them twice. It runs here, on the thread that adds to the adapter.
                        mList = result;
                        checkRepet();

                        LogUtils.i(TAG, "=====结束拉取消息  " + System.currentTimeMillis() + "   集合大小： " + mList.size() + "  type=" + type);

                        if (mAdapter != null) {
                            // Stops the pull-to-refresh spinner whether the page came from a pull
                            // or from scrolling.
                            refreshLayout.setRefreshing(false);
                            mAdapter.addMessagesAtHead(mList);
                            // Clearing the guard here lets the next scroll to the top request
                            // another page.
                            isLoadOldMessage = false;

                            if (type == 0) {
                                scrollToLastPosition(true);
                            }
                        }
                    }
                });

                //群消息设为已读
                if (mConversationType == ConversationType.Group) {
                    List<DBChatMessage> unreadMsgs = DBChatHelper.queryGroupUnReadMessages(mActivity, mTargetId);

                    if (unreadMsgs != null) {
                        for (DBChatMessage dbChatMessage : unreadMsgs) {
                            dbChatMessage.setStatus(MessageStatus.Readed.value() + "");
                            DBChatHelper.updateData(mActivity, dbChatMessage);
                        }
                    }
                }
            }
        });
    }

    /**
     * For each message already in the adapter, removes the first entry in mList with the same
     * message id, so a message is never added twice. With 100 shown and 100 loaded this makes up
     * to 10,000 comparisons; an exception, such as from a null id, is caught and only skips that
     * pair.
     */
    private void checkRepet() {
        if (mList != null && mList.size() > 0 &&
                mAdapter != null && mAdapter.getDataCount() > 0) {//去重
            for (int j = 0; j < mAdapter.getDataItems().size(); j++) {
                EMMessage chatMsgBean = (EMMessage) mAdapter.getDataItems().get(j);
                for (int i = 0; i < mList.size(); i++) {
                    try {
                        if (chatMsgBean.getMsgId().equals(mList.get(i).getMsgId())) {
                            mList.remove(i);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Posts the adapter's newest message so the conversation list can refresh its entry. With an
     * empty adapter a placeholder message is posted instead, unless isUpdateConversation is 1;
     * values 2 and 4 suppress the post entirely.
     */
    private void updateConversationList() {
        //isUpdateConversation 为 2 或 4 时不刷新会话列表
        switch (isUpdateConversation) {

            case 2:
            case 4:
                return;
        }

        //拿到Adapter中最新一条消息开始更新会话列表UI
        if (mAdapter != null) {
            EMMessage chatMsg = mAdapter.getLastMessage();

            if (chatMsg == null) {

                if (isUpdateConversation == 1) {
                    return;
                }

                chatMsg = createEmptyMessage();
            }

            EventBus.getDefault().post(new UpdateConversationListEvent(chatMsg));
        }

    }


    /**
     * @param userInfoBean 初始化用户信息
     */
    public void initUserInfo(UserInfoBean userInfoBean) {

        // Reads readAfterTime from the user's extra JSON; optInt gives 0 when the key is missing
        // and bad JSON is caught, so both leave the keyboard unchanged. Only a positive value for
        // a VIP user sets the keyboard's read-after time.
        if (userInfoBean != null) {

            int readAfterTime = 0;

            try {
                if (!TextUtils.isEmpty(userInfoBean.extra)) {
                    JSONObject mJSONObject = new JSONObject(userInfoBean.extra);
                    readAfterTime = mJSONObject.optInt("readAfterTime");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (readAfterTime > 0 && myVIP > 0) {
                emoticonsKeyBoard.setReadLayoutTime(readAfterTime);
            }
        }
    }


    /**
     * When true, scrollToLastPosition(false) shows the new-message hint instead of scrolling to
     * the bottom.
     */
    boolean ismove = false;


    //初始化recyclerview
    private void initRecyclerView() {
        setReclerViewAnimator(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter is created only once, so a recreated view reuses the existing adapter and
        // the messages it holds.
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(getContext(), this);
        }

        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取第一个可见view的位置
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                //获取最后一个可见view的位置
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // Reaching the first item starts loading an older page; setting the flag first
                // stops each further scroll callback from queuing another load while one is
                // running.
                if (firstItemPosition == 0 && !isLoadOldMessage) {//第一个可见的item位置
                    isLoadOldMessage = true;
                    loadMoreOldMessages();
                }

                // Seeing the last item means there is nothing new below, so the hint is hidden.
                if (lastItemPosition == layoutManager.getItemCount() - 1) {
                    tvNewMessage.setVisibility(View.GONE);
                }

            }
        });

        // Touching the list collapses the input panel; returning false leaves the touch to the
        // RecyclerView so scrolling still works.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            if (emoticonsKeyBoard.isShown()) {
                emoticonsKeyBoard.reset();
            }
            return false;
        });
    }

	long dianjitime;

    //初始化刷新支持类
    private void initRefreshView() {
        // Pull-to-refresh loads an older page directly, without checking isLoadOldMessage.
        refreshLayout.setOnRefreshListener(this::loadMoreOldMessages);
    }


    private void loadMoreOldMessages() {
        getMessageListByDB(1);
    }


    private void initBottomInputLayout() {

        emoticonsKeyBoard.setOnSendMsg((text -> {
            sendTextMessage(text);
        }));

        emoticonsKeyBoard.setRecordListener(new SimpleEmoticonsKeyBoard.OnRecordListener() {

            @Override
            public void onRecordSuccess(String filePath, int length) {
                LogUtils.i(TAG, "录音成功回调=====" + filePath + "  " + length);
                // The recorded file path and length go straight into a voice message, which is
                // then uploaded and sent.
                sendVoiceMessage(filePath, length);
            }

            @Override
            public void onRecordFail(String errorMsg) {

            }

            @Override
            public void onRecordStateChanged(SimpleEmoticonsKeyBoard.RecordState state) {

            }
        });

        emoticonsKeyBoard.setOnFunctionalListener(new SimpleEmoticonsKeyBoard.OnFunctionalListener() {


            @Override
            public void onPicture() {
                // When permissions are missing, the permission callback opens the picker itself
                // after they are granted, so this path just returns.
                if (!checkCameraPermission(0)) {
                    return;
                }
                // Allows up to 9 items, including videos, with no camera tile; results come back
                // as REQUEST_PHOTO.
                ImagePicker.picker()
                        .enableMultiMode(9)
                        .showCamera(false)
                        .setCanVideo(true)
                        .pick(IMChatFragment.this, REQUEST_PHOTO);
            }

            @Override
            public void onCamera() {
                if (!checkCameraPermission(1)) {
                    return;
                }
                TakePhotoActivity.startActivity(IMChatFragment.this, REQUEST_CAMERA);
            }

            @Override
            public void onVideoCall() {

            }

            @Override
            public void onVideoMeeting() {

            }

            @Override
            public void onUserCard() {
                // Opens contact selection in card mode for this conversation; the chosen contact
                // returns as REQUEST_CARD.
                SelectContactsActivity.start(IMChatFragment.this, SelectContactsActivity.CONVERSATION_CARD, mTargetId,REQUEST_CARD);
            }

            @Override
            public void onFile() {

            }

            @Override
            public void onHi() {

            }

            @Override
            public void onReadAfterDelete() {
                // The selected option's resId is used as the read-after time, and only for VIP
                // users.
                ReadAfterTimeUtil.showBottomReadListDialog(mActivity, mTargetId, new IMBottomListDialog.OnSelectedCallbackListener() {
                    @Override
                    public void onSelected(CommonParamsBean commonParamsBean) {
                        if (commonParamsBean != null && myVIP > 0) {
                            emoticonsKeyBoard.setReadLayoutTime(commonParamsBean.getResId());
                        }
                    }
                });
            }
        });

        emoticonsKeyBoard.setEmoticonsKey(new SimpleEmoticonsKeyBoard.EmoticonsKey() {
            @Override
            public void onSoftClose() {

            }

            @Override
            public void onSoftPop() {
                // Keeps the newest message visible when the soft keyboard opens.
                scrollToLastPosition(true);
            }

        });

        emoticonsKeyBoard.setOnMultiModeListener(new SimpleEmoticonsKeyBoard.OnMultiModeListener() {

            @Override
            public void onShare() {

            }

            @Override
            public void onCollect() {

            }

            @Override
            public void onDelete() {
                // Deletes the messages currently selected in multi-select mode.
                mAdapter.deleteMessages();
            }
        });


        // Keeps @-mentions consistent in group chats only. A single typed '@' opens the member
        // picker. Deleting one character at the end of a mention removes the whole mention;
        // deleting or inserting inside one drops its span so it is sent as plain text.
        emoticonsKeyBoard.setMyTextChangedListener((charSequence, start, before, count) -> {
            if (mConversationType != ConversationType.Group) {
                return;
            }

            if (before == 0 && count == 1) {
                char atChar = charSequence.charAt(start);
                if (atChar == '@') {
                    mentionGroupMember();
                }
            }


            if (before == 1 && count == 0) {
                Editable editable = emoticonsKeyBoard.getEditText().getText();
                MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);

                if (spans != null) {

                    int length = spans.length;

                    for (int i = 0; i < length; i++) {

                        MentionSpan mentionSpan = spans[i];

                        int endPos = editable.getSpanEnd(mentionSpan);

                        int flags = editable.getSpanFlags(mentionSpan);

                        // Example: "@Tom " carries a span over 0..5; backspacing the trailing
                        // space leaves the span at 0..4 with start 4, so the text 0..4 is deleted
                        // and the span removed. The flag check limits this to spans created by the
                        // mention builders.
                        if (endPos == start && flags == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                            int startPos = editable.getSpanStart(mentionSpan);
                            editable.delete(startPos, endPos);
                            editable.removeSpan(mentionSpan);
                            break;
                        } else {

                            // Deleting a character inside a mention keeps the text but removes the
                            // span, so that user is no longer mentioned.
                            if (start >= editable.getSpanStart(mentionSpan) &&
                                    start < editable.getSpanEnd(mentionSpan)) {//中间符
                                editable.removeSpan(mentionSpan);
                                break;
                            }

                        }
                    }
                }
            }

            // Inserting text inside a mention also drops its span; typing at its end is not
            // inside, since the check uses start < span end.
            if (before == 0 && count > 0) {
                Editable editable = emoticonsKeyBoard.getEditText().getText();
                MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);

                if (spans != null) {

                    for (MentionSpan span : spans) {

                        if (start >= editable.getSpanStart(span) &&
                                start < editable.getSpanEnd(span)) {//中间符
                            editable.removeSpan(span);
                            break;
                        }
                    }
                }
            }
        });
    }


    //--------------------------------打开相机权限---------------------------------------

    private void showCameraDialog() {
        // Only one permission dialog at a time; the positive button opens the app's system
        // settings page.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        mPermissionDialog = new AlertDialog.Builder(getContext())
                .setTitle("提示")
                .setMessage("图片、拍照等权限被禁用，请前往权限管理开启权限")
                .setNegativeButton("取消", (dialog, which) -> {

                })
                .setPositiveButton("开启", (dialog, which) -> {
                    CommonUtil.gotoSettingPage(getContext());
                }).show();
    }


    /**
     * Blank or whitespace-only text is rejected with a toast. The message is added to the list
     * first so it shows at once, then sent and stored.
     */
    public void sendTextMessage(String msgContent) {
        if (msgContent.trim().length() == 0) {
            ToastUtil.toast(mActivity, "不能发送空白消息");
            return;
        }

        EMMessage chatMessage = IMChatManager.createTextMessage(mTargetId, mConversationType, msgContent);

        // In groups with mention spans in the input, the message is rebuilt with the mention type
        // and targets; for "all" the targets entry is absent, so the cast yields null.
        if (mConversationType == ConversationType.Group && getMentionInfo() != null) {
            Map<String, Object> mentionData = getMentionInfo();

            int mentionType = (int) mentionData.get("mentionType");
            List<String> mentionTargets = (List<String>) mentionData.get("mentionTargets");

            chatMessage = IMChatManager.createTextMessage(mTargetId,
                    mConversationType,
                    msgContent, mentionType, mentionTargets);
        }
        addMessage(chatMessage, true);

        sendMessage(chatMessage);//发送消息
        saveDB(chatMessage);
    }

    /**
     * 添加消息到消息集合
     */
    private void addMessage(EMMessage emMessage, boolean isScrollToLastPositon) {


        if (emoticonsKeyBoard != null && emoticonsKeyBoard.getReadAfterTime() > 0) {
            EMMessageBody body = emMessage.getBody();
            body.setReadAfterTime(emoticonsKeyBoard.getReadAfterTime());
        }

        mAdapter.addMessage(emMessage);

        if (isScrollToLastPositon) {
            scrollToLastPosition(true);
        }

    }


    //--------------------------------@群成员---------------------------------------
    private void mentionGroupMember() {
        // The picker receives the group id; its result is handled under REQUEST_MENTION.
        Intent intent = new Intent(mActivity, MentionGroupMemberActivity.class);
        intent.putExtra("groupId", mTargetId);
        startActivityForResult(intent, REQUEST_MENTION);
    }

    //获取@列表的数据
    private Map<String, Object> getMentionInfo() {
        Editable editable = emoticonsKeyBoard.getEditText().getText();
        MentionSpan[] spans = editable.getSpans(0, editable.length(), MentionSpan.class);

        if (spans == null || spans.length <= 0) {
            return null;
        }

        Map<String, Object> data = new HashMap<>();

        int mentionType = 1;//1-部分人 2-所有人
        List<String> mentionTargets = new ArrayList<>();

        for (MentionSpan span : spans) {

            if (!mentionTargets.contains(span.getUid())) {
                mentionTargets.add(span.getUid());
            }

            if (span.isMentionAll()) {
                mentionType = 2;
                break;
            }
        }

        if (mentionType == 1) {
            data.put("mentionTargets", mentionTargets);
        }

        data.put("mentionType", mentionType);

        return data;
    }


    //---------------------------------发送本地消息到远端服务器---------------------------------------

    /**
     * 发送消息到远端服务
     */
    public void sendMessage(EMMessage emMessage) {
        // All outgoing messages, including recall and update commands, go through this single call
        // with the flag false.
        IMChatManager.sendMessage(emMessage, false);
    }


    /**
     * //发送的消息存储到本地
     */
    private void saveDB(EMMessage emMessage) {
        IMChatManager.insertChatMessageToDB(emMessage);
    }

    /**
     * //重新发送本地消息
     *
     * @param emMessage
     */
    public void reSendMessage(EMMessage emMessage, int position) {
        EMMessageBody body = emMessage.getBody();
        emMessage.setStatus(MessageStatus.Sending);
        emMessage.setMsgTime(IMChatManager.createCurrentTime());
        //先删除
        mAdapter.removeDataItem(emMessage);
        //再增加
        mAdapter.addDataItem(emMessage);
        scrollToLastPosition(true);
        mChatHelper.updateMessageTimeToDB(emMessage);
        if (body instanceof EMImageMessageBody) {
            EMImageMessageBody imageMessageBody = (EMImageMessageBody) body;
            String url = imageMessageBody.getFileUrl();
            if (TextUtils.isEmpty(url)) {
                uploadFile(2, emMessage, TXFileMediaType.IMAGE);//图片上传
                return;
            }
        } else if (body instanceof EMVideoMessageBody) {
            EMVideoMessageBody emVideoMessageBody = (EMVideoMessageBody) body;
            String videoUrl = emVideoMessageBody.getFileUrl();
            if (TextUtils.isEmpty(videoUrl)) {
                uploadFile(3, emMessage, TXFileMediaType.VIDEO);//视频上传
                return;
            }
        } else if (body instanceof EMVoiceMessageBody) {
            EMVoiceMessageBody emVoiceMessageBody = (EMVoiceMessageBody) body;
            String voiceUrl = emVoiceMessageBody.getFileUrl();
            if (TextUtils.isEmpty(voiceUrl)) {
                uploadFile(4, emMessage, TXFileMediaType.VOICE);//语音上传
                return;
            }
        }
        sendMessage(emMessage);//发送消息
    }



    //-----------------------发送撤回指令消息-------------------------------------

    /**
     * @param emMessage 发送撤回指令
     */
    public void sendRecallMessage(EMMessage emMessage) {
        // Sends a recall command for an existing message: a copy whose body carries the original
        // id, whose own id gets "_RE" appended ("abc" becomes "abc_RE"), with type REVOCATION. It
        // is only sent, not added to the list or stored here.
        EMMessage revocationMessage = EMMessage.copyMessage(emMessage);

        EMNotificationMessageBody revocationBody = new EMNotificationMessageBody();
        revocationBody.setId(emMessage.getMsgId());

        revocationMessage.setBody(revocationBody);
        String msgId = emMessage.getMsgId() + "_RE";
        revocationMessage.setMsgId(msgId);
        revocationMessage.setMessageType(MessageType.REVOCATION);
        sendMessage(revocationMessage);
    }


    //-----------------------发送撤回指令消息-------------------------------------

    /**
     * @param emMessage 发送特殊撤回指令
     */
    public void sendSuperRecallMessage(EMMessage emMessage) {
        // Same shape as sendRecallMessage, with the same "_RE" id suffix but type SUPERREVOCATION.
        EMMessage superRevocationMessage = EMMessage.copyMessage(emMessage);

        EMNotificationMessageBody superRevocationBody = new EMNotificationMessageBody();
        superRevocationBody.setId(emMessage.getMsgId());

        superRevocationMessage.setBody(superRevocationBody);
        String msgId = emMessage.getMsgId() + "_RE";
        superRevocationMessage.setMsgId(msgId);
        superRevocationMessage.setMessageType(MessageType.SUPERREVOCATION);
        sendMessage(superRevocationMessage);
    }


    //---------------------------更新修改消息-------------------------------------

    public void sendUpdateMessage(EMMessage emMessage){
        // Sends an update command: a copy with id suffix "_UP" and type UPDATE, whose body carries
        // a fixed content text, the original message id and the original message type's name.
        EMMessage updateMessage = EMMessage.copyMessage(emMessage);

        EMUpdateBody emUpdateBody = new EMUpdateBody();
        emUpdateBody.setContent("a修改了一条消息");
        emUpdateBody.setMsgId(emMessage.getMsgId());
        emUpdateBody.setType(emMessage.getMessageType().getName());

        updateMessage.setBody(emUpdateBody);
        String msgId = emMessage.getMsgId() + "_UP";
        updateMessage.setMsgId(msgId);
        updateMessage.setMessageType(MessageType.UPDATE);
        sendMessage(updateMessage);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results: each video gets a first-frame thumbnail and is sent as a video message,
        // and every other item as an image, in the order selected.
        if (requestCode == REQUEST_PHOTO) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                if (images != null && images.size() > 0) {
                    LogUtils.i(TAG, "选择图片回调(会话UI)====" + images.size());
                    for (int i = 0; i < images.size(); i++) {
                        ImageItem item = images.get(i);
                        if (item.mimeType.contains("video")) {
                            Bitmap firstFrame = IMCommonUtil.getVideoThumb(item.path);
                            if (firstFrame != null) {
                                String thumbPath = IMCommonUtil.saveBitmap(firstFrame, IMConfig.PHOTO_SAVE_DIR);
                                item.thumbPath = thumbPath;
                                // The thumbnail's size fills in a missing width or height, so the
                                // video message always has dimensions when a frame could be read.
                                if (item.width == 0 || item.height == 0) {
                                    item.width = firstFrame.getWidth();
                                    item.height = firstFrame.getHeight();
                                }
                            }

                            // The picker duration is divided by 1000 with integer truncation, so
                            // 15300 becomes 15 before the video message casts it to int.
                            item.duration = item.duration / 1000L;

                            sendVideoMessage(item);
                        } else {
                            sendImageMessage(item);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (data != null) {
                // The "take_photo" flag picks between a still image and a recorded video; for
                // video the duration is read from the local file.
                boolean isTakePhoto = data.getBooleanExtra("take_photo", false);
                String path = data.getStringExtra("path");
                String mThumbPath = data.getStringExtra("firstFramePath");
                int width = data.getIntExtra("width", 0);
                int height = data.getIntExtra("height", 0);

                LogUtils.i(TAG, "====拍照返回：" + isTakePhoto + "   " + path + "  ");
                if (!isTakePhoto) {
                    //拍摄视频
                    int videoDuration = IMCommonUtil.getLocalVideoDuration(path);
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = path;
                    imageItem.thumbPath = mThumbPath;
                    imageItem.duration = videoDuration;
                    imageItem.width = width;
                    imageItem.height = height;
                    sendVideoMessage(imageItem);

                } else {
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = path;
                    imageItem.width = width;
                    imageItem.height = height;
                    sendImageMessage(imageItem);
                }
            }
        } else if (requestCode == REQUEST_MENTION) {
            // Replaces the '@' just before the cursor with the mention text. With "hi @" and the
            // cursor at 4, characters 3..4 become "@Tom "; with the cursor at 0, the first
            // character is replaced.
            if (data == null) {
                return;
            }

            boolean mentionAll = data.getBooleanExtra("mentionAll", false);

            SpannableString replaceText = null;
            if (mentionAll) {//所有人
                replaceText = mentionAllSpannable();
            } else {
                UserInfoBean userInfoBean = (UserInfoBean) data.getSerializableExtra("userBean");
                if (userInfoBean != null) {
                    replaceText = mentionSpannable(userInfoBean);
                }
            }

            //替换@
            int startIndex = 0;
            int selectionEnd = emoticonsKeyBoard.getEditText().getSelectionEnd();


            if (selectionEnd > 0) {
                startIndex = selectionEnd - 1;
            }

            emoticonsKeyBoard.getEditText().getEditableText().replace(startIndex, startIndex + 1, replaceText);
        }else if (requestCode == REQUEST_CARD){
            // The chosen contact becomes a card message that is shown, sent and stored at once,
            // with no upload step.
            if (data != null) {
                UserInfoBean cardData = (UserInfoBean) data
                        .getSerializableExtra("cardData");
                if (cardData != null){
                    EMMessage chatMessage = IMChatManager.createCardMessage(mTargetId, mConversationType,
                            cardData.getUserId(),cardData.getShowUserName(),cardData.avatar);
                    addMessage(chatMessage, true);
                    sendMessage(chatMessage);
                    saveDB(chatMessage);
                }
            }
        }
    }

    /**
     * The INCLUSIVE_EXCLUSIVE flag set here and in mentionSpannable is the one the deletion
     * handler checks for.
     */
    private SpannableString mentionAllSpannable() {
        String replaceText = "@所有人 ";
        SpannableString spannableString = new SpannableString(replaceText);
        spannableString.setSpan(new MentionSpan(true), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private SpannableString mentionSpannable(UserInfoBean userBean) {
        String userId = userBean.getUserId();
        String userName = userBean.getShowUserName();


        // The trailing space is part of the span, so backspacing it triggers deletion of the whole
        // mention.
        String replaceText = "@" + userName + " ";
        SpannableString spannableString = new SpannableString(replaceText);
        spannableString.setSpan(new MentionSpan(userId), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    //--------------------------图片---------------------------------
    private void sendImageMessage(ImageItem item) {
        // Order matters: the message is shown and stored first, and it is sent only from the
        // upload success callback.
        EMMessage chatMessage = IMChatManager.createImageMessage(mTargetId, mConversationType, item.path, item.width, item.height);
        addMessage(chatMessage, true);
        saveDB(chatMessage);
        uploadFile(2, chatMessage, TXFileMediaType.IMAGE);//图片上传
    }


    //--------------------------语音---------------------------------
    private void sendVoiceMessage(String filePath, int length) {
        // Upload type 4 is used for voice, as in reSendMessage.
        EMMessage chatMessage = IMChatManager.createVoiceMessage(mTargetId, mConversationType, filePath, length);
        addMessage(chatMessage, true);
        saveDB(chatMessage);
        uploadFile(4, chatMessage, TXFileMediaType.VOICE);//语音上传
    }


    //--------------------------视频---------------------------------
    private void sendVideoMessage(ImageItem item) {
        // The video duration is passed as an int, after any scaling done in onActivityResult.
        EMMessage chatMessage = IMChatManager.createVideoMessage(mTargetId,
                mConversationType,
                item.thumbPath,
                item.width,
                item.height,
                item.path,
                (int) (item.duration));
        addMessage(chatMessage, true);
        saveDB(chatMessage);
        uploadVideo(chatMessage);
    }



    //--------------------------上传文件---------------------------------

    /**
     * 上传视频：先上传缩略图，再上传视频文件
     */
    private void uploadVideo(EMMessage chatMessage) {
        // Uploads the thumbnail first and stores its URL in the body, then uploads the video file
        // through uploadFile. With no thumbnail path it goes straight to the video upload. When
        // the failure string equals "00" the whole sequence is retried; any other failure leaves
        // the message unsent.
        String thumb = "";
        EMMessageBody body = chatMessage.getBody();
        if (body instanceof EMVideoMessageBody) {
            EMVideoMessageBody videoBody = (EMVideoMessageBody) body;
            thumb = videoBody.getVideoThumbPath();
        }

        if (TextUtils.isEmpty(thumb)) {
            uploadFile(3, chatMessage, TXFileMediaType.VIDEO);
            return;
        }

        TXOssManager.getInstance().uploadFile(3, new File(thumb), new TXOssManager.OSSResultListener() {
            @Override
            public void onSuccess(String url) {
                EMMessageBody b = body;
                if (b instanceof EMVideoMessageBody) {
                    EMVideoMessageBody bVideoBody = (EMVideoMessageBody) b;
                    bVideoBody.setVideoThumbUrl(url);

                    uploadFile(3, chatMessage, TXFileMediaType.VIDEO);
                }
            }

            @Override
            public void onFail(String ex) {
                if (ex.equals("00")) {
                    uploadVideo(chatMessage);
                }
            }

            @Override
            public void onProgress(long progress) {

            }
        });
    }


    /**
     * Picks the local path from the voice, video or image body and uploads it. On success the URL
     * is written into the same body, the stored row is updated and the message is sent. A failure
     * string of "00" repeats the same upload; other failures do nothing further.
     */
    private void uploadFile(int type, EMMessage msg, TXFileMediaType mediaType) {

        String filePath = "";

        EMMessageBody body = msg.getBody();
        if (body instanceof EMVoiceMessageBody) {
            filePath = ((EMVoiceMessageBody) body).getLocalPath();
        } else if (body instanceof EMVideoMessageBody) {
            filePath = ((EMVideoMessageBody) body).getLocalPath();
        } else if (body instanceof EMImageMessageBody) {
            filePath = ((EMImageMessageBody) body).getLocalPath();
        }

        TXOssManager.getInstance().uploadFile(type, new File(filePath), new TXOssManager.OSSResultListener() {
            @Override
            public void onSuccess(String url) {
                EMMessageBody b = msg.getBody();
                if (b instanceof EMVoiceMessageBody) {
                    ((EMVoiceMessageBody) b).setFileUrl(url);
                } else if (b instanceof EMVideoMessageBody) {
                    ((EMVideoMessageBody) b).setFileUrl(url);
                } else if (b instanceof EMImageMessageBody) {
                    ((EMImageMessageBody) b).setFileUrl(url);
                }

                IMChatManager.updateMessageToDB(msg);
                sendMessage(msg);
            }

            @Override
            public void onFail(String ex) {
                if (ex.equals("00")) {
                    uploadFile(type, msg, mediaType);
                }
            }

            @Override
            public void onProgress(long progress) {

            }
        });


    }


    /**
     * Builds a multipart form with fixed busiType and actionType fields plus the file and sends it
     * with PUT through the shared OkHttp client. The call is asynchronous and its callbacks only
     * log, so the message is not changed here.
     */
    public void uploadToS32(String url, File file) {
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("busiType", "filesystem")
                .addFormDataPart("actionType", "upload")
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/*,image/*,audio/*"), file));

        RequestBody requestBody = requestBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        Request request = requestBuilder.url(url).put(requestBody).build();

        Call call = HttpUtil.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(TAG, "onError:" + e.getMessage());
                Log.i(TAG, "LocalizedMessage:" + e.getLocalizedMessage());
                Log.i(TAG, "toString:" + e.toString());
                Log.i(TAG, "toString:" + e.toString());
            }


            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Log.i(TAG, "onResponse:" + response.body().string());
            }
        });
    }

    /**
     * Streams the raw file bytes as a PUT body in 4096-byte chunks to the given URL. This blocks
     * until the response arrives, and Android rejects network access on the main thread, so
     * callers must run it on a background thread.
     */
    public void uploadToS3(String presignedUrl, File file, EMMessage msg) {
        try {
            URL url = new URL(presignedUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");

            try (OutputStream out = connection.getOutputStream()) {
                FileInputStream fileInputStream = new FileInputStream(file);

                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }

                fileInputStream.close();
            }

            int responseCode = connection.getResponseCode();

            // Only HTTP 200 counts as success: the body URL becomes "filesystem/ass" plus the file
            // name, then the row is updated and the message is sent. Other codes are only printed.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                EMMessageBody b = msg.getBody();
                if (b instanceof EMVoiceMessageBody) {
                    ((EMVoiceMessageBody) b).setFileUrl("filesystem/ass"+file.getName());
                } else if (b instanceof EMVideoMessageBody) {
                    ((EMVideoMessageBody) b).setFileUrl("filesystem/ass"+file.getName());
                } else if (b instanceof EMImageMessageBody) {
                    ((EMImageMessageBody) b).setFileUrl("filesystem/ass"+file.getName());
                }

                IMChatManager.updateMessageToDB(msg);
                sendMessage(msg);
            } else {
                System.out.println("Failed to upload file, HTTP error code: " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //----------------------------------消息列表滚动---------------------------------

    /**
     * 跳转到指定位置
     */
    private void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * 跳转到最后一位
     */
    public void scrollToLastPosition(boolean needScrollToBottom) {
        // With true, jumps straight to the newest message. With false, it scrolls only when the
        // second-to-last item is laid out and ismove is false, and shows the hint otherwise. With
        // 50 items, position 48 must be on screen to reach 49. A list of one item is left alone
        // when false.
        if (mAdapter != null && mAdapter.getDataCount() > 0) {
            if (needScrollToBottom) {
                scrollToPosition(mAdapter.getDataCount() - 1);

            } else if (mAdapter.getDataCount() > 1) {
                //倒数第2条是否有显示
                View barView = null;
                try {
                    barView = recyclerView.getLayoutManager().findViewByPosition(mAdapter.getDataCount() - 2);
                } catch (Exception e) {
                    barView = null;
                }
                boolean isLastDis = barView != null;
                if (isLastDis && !ismove) {
                    scrollToPosition(mAdapter.getDataCount() - 1);
                    tvNewMessage.setVisibility(View.GONE);
                } else {
                    tvNewMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 滚动到最后一位
     */
    public void smoothScrollToPosition() {
        // Animated variant of the jump to the newest message; does nothing on an empty list.
        if (mAdapter != null && mAdapter.getDataCount() > 0) {
            recyclerView.smoothScrollToPosition(mAdapter.getDataCount() - 1);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //会话更新列表
        updateConversationList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any voice playback once the screen is no longer visible.
        VoicePlayerManager.getInstance(mActivity).stop();
    }

    @Override
    public void onDestroy() {
        // The adapter and helper are cleared before the pool is shut down, so tasks still queued
        // or running exit through checkNull; shutdownNow also interrupts running workers.
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mChatHelper != null) {
            mChatHelper.unRegister();
            mChatHelper = null;
        }
        VoicePlayerManager.getInstance(mActivity).release();

        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdownNow();
            mFixedThreadPool = null;
        }
        super.onDestroy();
    }


    public void onScreenCapture() {
        //截图
    }


    /**
     * Placeholder for an empty conversation: id "000" and empty text, between the current user and
     * the target.
     */
    private EMMessage createEmptyMessage() {
        EMMessage chatMessage = new EMMessage();
        chatMessage.setFromUserId(myUserId);
        chatMessage.setToUserId(mTargetId);
        chatMessage.setMessageType(MessageType.TEXT);
        chatMessage.setConversationType(mConversationType);
        chatMessage.setMsgId("000");
        EMTextMessageBody textMessage = new EMTextMessageBody("");
        chatMessage.setBody(textMessage);
        return chatMessage;
    }


    /**
     * Returns true only when camera and storage access, plus the microphone for type 1, are
     * already granted. Otherwise it requests them and returns false; full approval then opens the
     * picker (type 0) or camera (type 1) from the callback, and partial approval or denial shows
     * the settings dialog.
     */
    private boolean checkCameraPermission(int type) {
        boolean canDo = false;
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Permission.CAMERA);
            list.add(Permission.MANAGE_EXTERNAL_STORAGE);
        } else {
            list.add(Permission.CAMERA);
            list.add(Permission.MANAGE_EXTERNAL_STORAGE);
        }

        if (type == 1) {
            list.add(Permission.RECORD_AUDIO);
        }
        boolean has = XXPermissions.isGranted(getContext(), list);

        if (!has) {
            XXPermissions.with(getContext())
                    .permission(list)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                showCameraDialog();
                            } else {
                                if (type == 0) {
                                    ImagePicker.picker()
                                            .enableMultiMode(9)
                                            .showCamera(false)
                                            .setCanVideo(true)
                                            .pick(IMChatFragment.this, REQUEST_PHOTO);
                                } else if (type == 1) {
                                    TakePhotoActivity.startActivity(IMChatFragment.this, REQUEST_CAMERA);
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            showCameraDialog();
                        }
                    });
        } else {
            canDo = true;
        }

        return canDo;
    }


    //------------------------集合调用----------------------------

    public SimpleEmoticonsKeyBoard getEmoticonsKeyBoard() {
        return emoticonsKeyBoard;
    }

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public MessageAdapter getAdapter() {
        return mAdapter;
    }

    public String getTargetId() {
        return mTargetId;
    }


    /**
     * A non-empty text shows the notice bar with that text, and an empty text hides it; the stored
     * group's announcement is kept in step either way.
     */
    public void updateGroupAnnouncement(String msg) {
        if (noticeLayout != null) {
            if (!TextUtils.isEmpty(msg)) {
                noticeLayout.setVisibility(View.VISIBLE);
                tvNotice.setText(msg);
                tvNotice.setmText();
            } else {
                noticeLayout.setVisibility(View.GONE);
            }

            if (mGroupInfoBean != null) {
                mGroupInfoBean.announcement = msg;
            }
        }
    }

    /**
     * Applies group state to this screen. Tag 0 also refreshes the announcement, tag 1 stores the
     * mute state and tag 2 stores the private-chat flag. The keyboard is reset to "group"
     * functions, or "chatRoom" when media is prohibited for plain members.
     */
    public void setGroupInfo(GroupInfoBeanV2 groupBean, int tag) {

        mGroupInfoBean = groupBean;
        if (mChatHelper != null) {
            mChatHelper.updateGroupInfo(groupBean);
        }

        //是否需要更新群公告
        if (groupBean != null && tag == 0) {
            String announcement = groupBean.announcement;
            updateGroupAnnouncement(announcement);
        }

        if (emoticonsKeyBoard == null || groupBean == null) {
            return;
        }

        emoticonsKeyBoard.initFunction("group");

        if (groupBean.role == GroupRole.MEMBER.getValue() && "1".equals(groupBean.prohibit_media)) {
            emoticonsKeyBoard.initFunction("chatRoom");
        }

        // Mute value "1" mutes plain members only; "2" and "3" force mute on or off for tag 1 and
        // otherwise depend on whether the current user is on the muted list; any other value
        // unmutes.
        if ("1".equals(groupBean.getProhibitChat())) {//禁言的状态
            if (groupBean.role == GroupRole.MEMBER.getValue()) {//群成员禁止

                emoticonsKeyBoard.setProhibitModel(true);

                if (tag == 1) {
                    setProhibitToDB(1);
                }
            }
        } else if ("2".equals(groupBean.getProhibitChat())) {
            if (tag == 1) {
                emoticonsKeyBoard.setProhibitModel(true);
            } else {
                emoticonsKeyBoard.setProhibitModel(isProhibitChat());
            }
        } else if ("3".equals(groupBean.getProhibitChat())) {
            if (tag == 1) {
                emoticonsKeyBoard.setProhibitModel(false);
            } else {
                emoticonsKeyBoard.setProhibitModel(isProhibitChat());
            }
        } else {
            emoticonsKeyBoard.setProhibitModel(false);

            if (tag == 1) {//更新无禁言
                setProhibitToDB(0);
            }

        }


        //私聊
        if ("1".equals(groupBean.private_chat)) {

            if (groupBean.role == GroupRole.MEMBER.getValue()) {//群成员禁止

                if (tag == 2) {
                    setPrivateChatToDB(1);
                }
            }
        } else {
            if (tag == 2) {
                setPrivateChatToDB(0);
            }
        }
    }

    /**
     * 判断有无禁言
     */
    private boolean isProhibitChat() {
        // True only when the current user's id is on the group's muted-user list; false with no
        // group or no list.
        if (mGroupInfoBean != null && mGroupInfoBean.prohibit_chat_list != null) {
            List<UserInfoBean> prohibitList = mGroupInfoBean.prohibit_chat_list;

            for (UserInfoBean userInfoBean : prohibitList) {
                if (IMChatManager.isMe(userInfoBean.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public GroupInfoBeanV2 getGroupInfoBean() {
        return mGroupInfoBean;
    }

    /**
     * Updates the cached group row for this target; if no row exists, nothing is written.
     */
    private void setPrivateChatToDB(int isHavePermission) {
        DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, mTargetId);
        if (dbGroupInfo != null) {
            dbGroupInfo.setIsPrivateChat(isHavePermission);
            DBGroupHelper.updateData(mActivity, dbGroupInfo);
        }
    }
    /**
     * 设置禁言状态
     *
     * @param prohibit
     */
    private void setProhibitToDB(int prohibit) {
        // Same read-then-update of the cached group row, for the mute flag.
        DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, mTargetId);
        if (dbGroupInfo != null) {
            dbGroupInfo.setIsProhibit(prohibit);
            DBGroupHelper.updateData(mActivity, dbGroupInfo);
        }
    }


    /**
     * @return 是否禁言
     */
    public boolean isProhibitModel() {
        // Reads the mode from the keyboard; false before the keyboard exists.
        if (emoticonsKeyBoard != null) {
            return emoticonsKeyBoard.isProhibitModel();
        }
        return false;
    }

    //---------------------------收藏消息-------------------------------------

    public void collectMessage(EMMessage msg) {
        // Posts the message to the collect service with a fixed type 3, its id, a short title and
        // a JSON content string; the progress indicator is dismissed on success and on failure.
        Map<String, Object> map = new HashMap<>();
        map.put("collect_id", msg.getMsgId());
        map.put("type", 3);
        map.put("title", getCollectTitle(msg.getBody()));
        map.put("content", getCollectContent(msg));
        HttpUtil.post("collect", "add", map, BaseBean.class,
                new HttpUtil.Responses<BaseBean>() {
                    @Override
                    public void onResponse(String msg, BaseBean result) {
                        ToastUtil.toast(mActivity, "已收藏");
                        dismissProgress();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissProgress();
                    }
                });
    }

    /**
     * Text messages use their own text as the title and other known types a fixed label; voice
     * adds its time, so 12 gives "语音12s". Any other body yields an empty title.
     */
    private String getCollectTitle(EMMessageBody body) {
        String title = "";
        if (body instanceof EMTextMessageBody) {
            title = ((EMTextMessageBody) body).getContent();
        } else if (body instanceof EMVideoMessageBody) {
            title = "视频";
        } else if (body instanceof EMImageMessageBody) {
            title = "图片";
        } else if (body instanceof EMVoiceMessageBody) {
            title = "语音" + ((EMVoiceMessageBody) body).getTime() + "s";
        } else if (body instanceof EMCardMessageBody) {
            title = "个人名片";
        }
        return title;
    }

    /**
     * Builds the JSON content: conversation title when the host is an IMChatActivity, text or
     * remote file URL by body type, target id, conversation type and message type. Card bodies and
     * unknown types get an empty content string.
     */
    private String getCollectContent(EMMessage msg) {
        Map<String, Object> map = new HashMap<>();
        if (mActivity != null && mActivity instanceof IMChatActivity) {
            String title = mActivity.getIMTitle();
            map.put("conversationTitle", title);
        }
        EMMessageBody body = msg.getBody();
        String content = "";
        if (body instanceof EMTextMessageBody) {
            content = ((EMTextMessageBody) body).getContent();
        } else if (body instanceof EMImageMessageBody) {
            content = ((EMImageMessageBody) body).getFileUrl();
        } else if (body instanceof EMVideoMessageBody) {
            content = ((EMVideoMessageBody) body).getFileUrl();
        } else if (body instanceof EMVoiceMessageBody) {
            content = ((EMVoiceMessageBody) body).getFileUrl();
        }
        map.put("content", content);
        map.put("targetId", mTargetId);
        map.put("conversationType", mConversationType.getName());
        map.put("messageType", msg.getMessageType().getName());
        return GsonUtils.beanToJson(map);
    }
}
