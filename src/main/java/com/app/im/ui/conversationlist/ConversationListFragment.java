package com.app.im.ui.conversationlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.im.R;
import com.app.im.bean.CommonParamsBean;
import com.app.im.bean.ConversationInfo;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupListBean;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.MessageType;
import com.app.im.bean.OfflineMessageBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.ConversationTopEvent;
import com.app.im.bean.event.DeleteConversationEvent;
import com.app.im.bean.event.FirstEvent;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.OfflineMessageEvent;
import com.app.im.bean.event.SilentEvent;
import com.app.im.bean.event.UnReadCountEvent;
import com.app.im.bean.event.UpdateAndInsertMsgActionEvent;
import com.app.im.bean.event.UpdateConversationListEvent;
import com.app.im.bean.event.UpdateFriend;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.ui.contacts.SearchGroupActivity;
import com.app.im.ui.contacts.SearchUserActivity;
import com.app.im.ui.contacts.SearchUserNewActivity;
import com.app.im.ui.contacts.SelectContactsActivity;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMNotificationUtils;
import com.app.im.util.IMReceiveMessageUtil;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.AddFriendPopup;
import com.app.im.widget.SocketStatusView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.GetOnlineEvent;
import com.tg.baselib.event.SocketStatus;
import com.tg.baselib.event.base.AckReceivedEvent;
import com.tg.baselib.event.base.CountDownEvent;
import com.tg.baselib.event.base.ErCodeEvent;
import com.tg.baselib.event.base.IMMessageEvent;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.dbhelper.DBChatHelper;
import com.tg.commonlibrary.database.dbhelper.DBConversationHelper;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBChatMessage;
import com.tg.commonlibrary.database.entity.DBConversationList;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.helper.ToastUtil;
import com.tg.component.qrcode.QrcodeScannerFragment;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.CommonEmptyView;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import com.tg.baselib.log.network.TResponse;

/**
 * 会话列表页面
 */
public class ConversationListFragment extends BaseFragment implements View.OnClickListener {

    private static final int NEW_GROUP = 0x03ea;
    private static final int SCAN_CODE = 0x03e9;
    private ImageView mAddIv;
    private ConversationListAdapter mAdapter;
    private SwipeRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CommonEmptyView mEmptyView;
    private Map<String, String> mOnlineStatusMap = new HashMap<>();
    private String mLastOfflineMessageId = "";
    private static final int OFFLINE_WHAT = 0x17;
    private MainHandler mHandler = new MainHandler(this);
    private LinearLayout mSearchLayout;
    private boolean isReadAfterMessaging = false;
    private AddFriendPopup mAddPopup;
    private Disposable mReceiveMessageEvent, mConversationDisposable;
    private SocketStatusView socketStatusView;
    private IMReceiveMessageUtil.IMReceiveMessageListener receiveMessageListener;
    private RelativeLayout mTitleLayout;
    private View mStatusBar;
    long offlinePullStartTime;
    List<DBChatMessage> offlineMessageBeanList=new  ArrayList();
    int pageNumber=1;
    List<GroupInfoBeanV2> groupList=new ArrayList<>();
    /**
     * Creates the pool once; later calls keep the existing one.
     */
    public void initFixedThreadPool(){
        if(mFixedThreadPool == null){
            mFixedThreadPool = Executors.newFixedThreadPool(4);
        }
    }

    public static ConversationListFragment newInstance() {
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        initFixedThreadPool();
        initData( 0);
        getOnline();
        onEvent();
        checkNotificationPermission();
    }

    private void checkNotificationPermission() {
        IMNotificationUtils.createNotificationChannel(mActivity);
        boolean enabled = IMNotificationUtils.areNotificationsEnabled(mActivity);
        if (!enabled) {
            Common2Dialog common2Dialog = new Common2Dialog(mActivity);
            common2Dialog.setTitle("温馨提示");
            common2Dialog.setMessage("检测到您的通知权限暂未开启，建议开启获取最新的消息通知。");
            common2Dialog.setCancelClickListener("暂不", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            common2Dialog.setOkClickListener("开启", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通知权限暂未开启

                    XXPermissions.with(mActivity)
                            .permission("android.permission.NOTIFICATION_SERVICE")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {

                                }
                            });
                }
            });
            common2Dialog.show();


        }
    }

    /**
     * 全局的消息监听
     */
    private void onEvent() {
        receiveMessageListener();
        subscribeEvent(FirstEvent.class, firstEvent -> {
            getOnline();
            initData(1);
            getUnReadMsgCount();
        });
    }

    private void initViews() {
        mStatusBar = findViewById(R.id.status_bar);
        mTitleLayout = findViewById(R.id.title_layout);
        mAddIv = findViewById(R.id.add_iv);
        mSearchLayout = findViewById(R.id.search_layout);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.conversation_list);
        mEmptyView = findViewById(R.id.empty_view);
        socketStatusView=findViewById(R.id.socket_view);
        laqu_v=findViewById(R.id.laqu_v);
        pc_tv=findViewById(R.id.pc_tv);
        mAddIv.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        initRefreshView();
        initRecyclerView();
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        laqu_v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        pc_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitPcActivity.startActivity(mActivity);
            }
        });
    }

    /**
     * 加载数据
     * <p>
     * 查询数据库中的会话列表
     */
    private void initData(int type) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<DBConversationList> conversationList = IMChatManager.getConversationList(mActivity);
                List<ConversationInfo> list = IMChatManager.handlerConversationList(conversationList);
                if (null != mAdapter) {
                    HashSet<String> set = new HashSet<>();
                    List<ConversationInfo> result = new ArrayList<>();
                    for (ConversationInfo bean : list) {
                        String targetId = bean.getTargetId();
                        // Conversations with an empty or literal "null" target id are dropped, and
                        // only the first one for each target id is kept.
                        if (!TextUtils.isEmpty(targetId) && !"null".equals(targetId)) {
                            if (set.add(targetId)) {
                                // Online state comes from the cached map; a target not in it shows
                                // as offline.
                                String s       = mOnlineStatusMap.get(targetId);
                                bean.setOnLine("1".equals(s));

                                // A conversation without a cached preview loads its last message
                                // from the chat table.
                                if (bean.getLastMessage() == null) {
                                    DBChatMessage dbChatMessage = DBChatHelper.queryLastMessage(mActivity, targetId, bean.getConversationType().getName());
                                    EMMessage emMessage = IMChatManager.dbMessageToChat(dbChatMessage);
                                    LogUtils.e(emMessage.getBody().getExtra());
                                    bean.setLastMessage(emMessage);
                                }
                                result.add(bean);
                            }
                        }
                    }
                    // List work runs on the pool; adapter changes are posted to the UI thread
                    // because the adapter must only change there.
                    if (null != getActivity()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null && result != null) {
                                    if (type == 1) {
                                        mAdapter.notifyItemRangeChanged(0, result.size());
                                    } else {
                                        mAdapter.setNewInstance(result);
                                    }
                                }
                                checkEmptyView();
                                getUnReadMsgCount();
                            }
                        });
                    }
                    if (type == 0) {
                        //启动查询群列表信息
                        GroupUtil.getGroupList(true, null);
                        updateMeInfo();
                        //同步我的个人信息信息
                        UserGroupInfoManager.getCustomerInfo(true, null);
                    }
                }
            }
        });
    }


    private void updateMeInfo() {
        UserInfoBean userInfo = GsonUtils.jsonToBean(UserPreferences.getUserInfo(), UserInfoBean.class);
        if (userInfo != null) {
            DBUserHelper.insertAndUpdateData(mActivity, UserGroupInfoManager.formatDBUser(userInfo));
        }
    }


    /**
     * 监听EventBus的消息获取
     */
    private void receiveMessageListener() {
        // Earlier subscriptions and the listener are dropped first so calling this again does not
        // deliver each message twice.
        unsubscribeMessageEvent();
        receiveMessageListener = new IMReceiveMessageUtil.IMReceiveMessageListener() {
            @Override
            public void onReceiveMessage(EMMessage message, boolean isRecall, int state) {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                if (state == 1) {
                    handlerRecevieMessage(message, 1, false);
                } else {
                    if (isRecall) {
                        recallMessage(message);
                    } else {
                        handlerRecevieMessage(message, 0, true);
                    }
                    getUnReadMsgCount();
                }
            }
        };
        //消息接收的接口
        IMReceiveMessageUtil.getInstance().setReceiveMessageListener(receiveMessageListener);
        //接收到会话消息
        mReceiveMessageEvent = subscribeEvent(IMMessageEvent.class, e -> {

            // Incoming socket messages are decoded on the shared pool, not on the event thread.
            IMChatManager.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    IMReceiveMessageUtil.getInstance().subscribeMessage(e);
                }
            });
        });
        mConversationDisposable = subscribeEvent(UpdateConversationListEvent.class, e -> {
            if (e.getMessage() != null) {
                handlerRecevieMessage(e.getMessage(), 2, true);
            } else {
                initData(2);
            }
        });
        subscribeEvent(AckReceivedEvent.class, event -> {
            String msgId = event.getOriginal_id();
            if (TextUtils.isEmpty(msgId)) {
                msgId = event.getId();
            }

            // Acknowledgements may carry the message id with a four-character "_rep" or "_REP"
            // suffix; it is stripped so the id matches the stored message. For example "abc_rep"
            // becomes "abc".
            if (!TextUtils.isEmpty(msgId) && (msgId.endsWith("_rep") || msgId.endsWith("_REP"))) {
                msgId = msgId.substring(0, msgId.length() - 4);
            }
            //根据返回的消息ID 与自己消息ID匹配和状态
            String finalMsgId = msgId;
            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DBChatMessage dbChatMessage = IMChatManager.findMessageByMsgId(finalMsgId);
                    //消息已发出修改状态
                    if (dbChatMessage != null) {
                        String status = dbChatMessage.getStatus();
                        LogUtils.i("======", "======数据库的状态 " + status + " ack状态： " + event.getStatus());
                        // A message already marked read is never downgraded by a later or
                        // out-of-order acknowledgement.
                        if (status.equals(MessageStatus.Readed.value() + "")) {
                            return;
                        }
                        if (event.getStatus().equals(MessageStatus.Sent.value() + "")) {
                            dbChatMessage.setStatus(MessageStatus.Sent.value() + "");
                            // Only the sent acknowledgement rewrites the message time, taking the
                            // server time.
                            dbChatMessage.setTime(event.getTime() + "");
                            DBChatHelper.updateData(mActivity, dbChatMessage);
                        } else if (event.getStatus().equals(MessageStatus.Unread.value() + "")) {
                            dbChatMessage.setStatus(MessageStatus.Unread.value() + "");
                            DBChatHelper.updateData(mActivity, dbChatMessage);
                        } else if (event.getStatus().equals(MessageStatus.Readed.value() + "")) {
                            dbChatMessage.setStatus(MessageStatus.Readed.value() + "");
                            DBChatHelper.updateData(mActivity, dbChatMessage);
                        } else if (event.getStatus().equals(MessageStatus.REJECTION.value() + "")) {
                            dbChatMessage.setStatus(MessageStatus.REJECTION.value() + "");
                            DBChatHelper.updateData(mActivity, dbChatMessage);
                            //添加一条被对方拒绝加好友消息
                            EMMessage rejectionMessage = IMChatManager.createRejectionMessage(dbChatMessage.toId, ConversationType.format(dbChatMessage.ope), dbChatMessage.getTimeByLong());
                            IMChatManager.insertChatMessageToDB(rejectionMessage);
                        }
                    }
                }
            });
        });

        subscribeEvent(ConversationTopEvent.class, event -> handlerConversationTop(event.getTargetId(), event.getTop()));

        subscribeEvent(GetOnlineEvent.class, event -> getOnline());
        subscribeEvent(DeleteConversationEvent.class, event -> {
            if (!TextUtils.isEmpty(event.getTargetId())) {
                deleteConversation(event.getTargetId());
            }
        });
        subscribeEvent(UpdateAndInsertMsgActionEvent.class, event -> {
            if (event == null) {
                return;
            }

            DBChatMessage dbChatMessage = event.getMessage();
            if (mAdapter == null || dbChatMessage == null) {
                return;
            }
            // Finds the conversation whose target is the message's receiver. Action 1 edits the
            // preview text only when the edited message is the current preview; action 2 replaces
            // the preview only when the message is newer than it.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                ConversationInfo item = mAdapter.getItem(i);
                if (item.getTargetId().equals(dbChatMessage.getToId())) {
                    try {
                        JSONObject jsonObject = new JSONObject(dbChatMessage.getBody());
                        String msgId = jsonObject.optString("msgId");
                        String content = jsonObject.optString("content");
                        if (event.getActionType() == UpdateAndInsertMsgActionEvent.TYPE_UPDATE) {
                            EMMessage lastMessage = item.getLastMessage();
                            if (lastMessage != null && lastMessage.getMsgId().equals(msgId)) {
                                //赋值即将编辑消息内容
                                EMMessageBody lastBody = lastMessage.getBody();
                                if (lastBody instanceof EMTextMessageBody) {
                                    ((EMTextMessageBody) lastBody).setContent(content);
                                }
                                IMChatManager.updateConversationToDB(mActivity, item);
                                mAdapter.notifyItemChanged(i);
                            }
                            break;
                        } else if (event.getActionType() == UpdateAndInsertMsgActionEvent.TYPE_INSERT) {
                            EMMessage lastMessage = item.getLastMessage();
                            //如果消息时间大于最后一条
                            if (lastMessage != null && dbChatMessage.getTimeByLong() > lastMessage.getMsgTime()) {
                                EMMessage newLastMessage = IMChatManager.dbMessageToChat(dbChatMessage);
                                item.setLastMessage(newLastMessage);
                                item.setTimestamp(newLastMessage.getMsgTime());
                                IMChatManager.updateConversationToDB(mActivity, item);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        });
        subscribeEvent(FriendActionEvent.class, event -> {
            if (event.getType().equals("update_friend_remark")) {
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        ConversationInfo item = mAdapter.getData().get(i);
                        if (item.getTargetId().equals(event.getFromId())) {
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } else if (event.getType().equals("update_me_info")) {
                updateMeInfo();
            }
        });
        subscribeEvent(GroupActionEvent.class, event -> {
            if (event.getType() == 3) {
                //更新群组名称
                DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, event.getGroupId());
                if (dbGroupInfo != null && event.getObj() != null) {
                    dbGroupInfo.setName(event.getObj().toString());
                    DBGroupHelper.updateData(mActivity, dbGroupInfo);
                }
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        ConversationInfo item = mAdapter.getData().get(i);
                        if (item.getTargetId().equals(event.getGroupId())) {
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } else if (event.getType() == 2) {
                DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, event.getGroupId());
                if (dbGroupInfo != null && event.getObj() != null) {
                    dbGroupInfo.setAvatar(event.getObj().toString());
                    DBGroupHelper.updateData(mActivity, dbGroupInfo);
                }
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getData().size(); i++) {
                        ConversationInfo item = mAdapter.getData().get(i);
                        if (item.getTargetId().equals(event.getGroupId())) {
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });

        subscribeEvent(CountDownEvent.class, countDownEvent -> {
            long currentTs = countDownEvent.getTime();
            // Zero or negative counts are ignored; zero would otherwise satisfy the modulo test.
            if (currentTs <= 0) {
                return;
            }
            // The event carries a running second count; the burn-after-reading check fires when it
            // is a multiple of 60, e.g. at 60, 120 and 180.
            long a = currentTs % 60;
            //每60秒检查一次阅后即焚消息
            if (a == 0) {
                getReadAfterMessage();
            }
        });

        subscribeEvent(SocketStatus.class, socketStatus -> {
            if (socketStatusView!=null){
                socketStatusView.setStatus(socketStatus.status);
                //判断socket状态如果是连接成功，就先去拉取群组列表。再去拉取离线消息
                if (socketStatus.status == 2){
                    // Half a second after the socket reports status 2, the offline pull starts
                    // with the group list step.
                    socketStatusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            offlinePullStartTime=System.currentTimeMillis();
                            requestOfflineMessage(1);//先去拉群组聊天
                        }
                    },500);
                }
            }
        });
        subscribeEvent(SilentEvent.class, silentEvent -> {
            if (mAdapter!=null){
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    ConversationInfo item = mAdapter.getItem(i);
                    if (item.getTargetId().equals(silentEvent.getTargetId())) {

                        item.setSilent(silentEvent.getIsSilent()==1);
                        mAdapter.notifyItemChanged(i);
                        IMChatManager.getFixedThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity!=null){
                                    DBConversationList conversationByTargetId = IMChatManager.getConversationByTargetId(mActivity, silentEvent.getTargetId());
                                    if (conversationByTargetId!=null){
                                        conversationByTargetId.setIsSilent(silentEvent.getIsSilent()==1);
                                        DBConversationHelper.updateData(mActivity,conversationByTargetId);
                                    }
                                }
                            }
                        });
                        break;
                    }
                }
            }
        });
        // Handled through the handler with a one-second delay so a burst of offline-message events
        // is applied by a later re-sort and refresh.
        subscribeEvent(OfflineMessageEvent.class, offlineMessageEvent -> mHandler.sendEmptyMessageDelayed(1,1000));
    }

    /**
     * Removes only the first matching row, then deletes the conversation in storage.
     */
    private void deleteConversation(String targetId) {
   if (mAdapter!=null){
       Iterator<ConversationInfo> iterator = mAdapter.getData().iterator();
       while (iterator.hasNext()){
           ConversationInfo next = iterator.next();
           if (next!=null&&next.getTargetId().equals(targetId)){
               next.getConversationType();
               iterator.remove();
               break;
           }
       }
       mAdapter.notifyDataSetChanged();
       IMChatManager.deleteConversation(targetId);
   }
    }


    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; what 1
     * re-sorts and refreshes the list.
     */
    private static class MainHandler extends Handler {
        final WeakReference<ConversationListFragment> weakReference;

        public MainHandler(ConversationListFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ConversationListFragment fragment = weakReference.get();
                if (fragment != null) {
                    fragment.updateAdapter();
                }
            }
        }
    }

    /**
     * A recall turns the preview into a notification only when the recalled message is the
     * preview, but the unread count is lowered by one either way, never below zero.
     */
    private void recallMessage(EMMessage message) {
        if (mAdapter == null || mAdapter.getData().size() <= 0) {
            return;
        }
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            ConversationInfo conversationInfo = mAdapter.getItem(i);
            String targetId = IMChatManager.getChatTargetId(message);
            if (conversationInfo.getTargetId().equals(targetId)) {
                if (conversationInfo.getLastMessage().getMsgId().equals(message.getMsgId())) {
                    message.setMessageType(MessageType.NOTIFICATION);
                    conversationInfo.setLastMessage(message);
                }
                conversationInfo.setUnreadCount(Math.max(0, conversationInfo.getUnreadCount() - 1));
                mAdapter.notifyItemChanged(i);
                IMChatManager.updateConversationToDB(mActivity, conversationInfo);
                break;
            }
        }
    }

    private void notifyItemChanged() {
    }

    /**
     * 获取自己的在线状态
     */
    void getOnline(){
        Map<String, Object> params = new ArrayMap<>();
        params.put("user_id", IMChatManager.getMyUserId());
        HttpUtil.post("user", "online", params, UserInfoBean.class, new HttpUtil.Responses<UserInfoBean>() {
            @Override
            public void onResponse(String json, UserInfoBean data) {
                if(pc_tv==null){
                    return;
                }
                if (data != null) {
                    if("1".equals(data.pc_online)){
                        //在线
                        pc_tv.setVisibility(View.VISIBLE);
                    }else{
                        pc_tv.setVisibility(View.GONE);
                        //不在线
                    }
                }
            }

            /**
             * 错误回调
             *
             * @param code 代码
             * @param msg  消息
             */
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
    /**
     * Counts unread messages of non-silent conversations and posts the total. The scan stops once
     * the sum exceeds 100, so any value above 100 is only a lower bound.
     */
    private void getUnReadMsgCount() {
        int unreadMsgCount = 0;
        if (mAdapter != null) {
            Iterator<ConversationInfo> iterator = mAdapter.getData().iterator();
            while (iterator.hasNext()) {
                ConversationInfo conversation = iterator.next();
                if (!conversation.isSilent()){
                    unreadMsgCount += (conversation.getUnreadCount());
                }
                if (unreadMsgCount > 100) {
                    break;
                }
            }
        }
        EventBus.getDefault().post(new UnReadCountEvent(0, unreadMsgCount));
    }

    /**
     * Sets the top flag of the matching conversation, then re-sorts the whole list so pinned
     * conversations move. Negative top values and empty ids are ignored.
     */
    private void handlerConversationTop(String targetId, int top) {
        if (TextUtils.isEmpty(targetId) || top < 0) {
            return;
        }
        List<ConversationInfo> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ConversationInfo conversationInfo = data.get(i);
            if (conversationInfo.getTargetId().equals(targetId)) {
                conversationInfo.setTop(top);
                IMChatManager.updateConversationToDB(mActivity, conversationInfo);
                break;
            }
        }
        //更新置顶会话
        IMChatManager.listSortByTime(mAdapter.getData());
        mAdapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        setReclerViewAnimator(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setSwipeItemMenuEnabled(true);
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                ConversationInfo item = mAdapter.getItemOrNull(position);
                if (item != null) {
                    String top = "置顶";
                    int topNum = item.getTop();
                    if (topNum == 1) {
                        top = "取消置顶";
                    }
                    int width70 = CommonUtil.dip2px(mActivity, 70);
                    SwipeMenuItem topSwipeMenuItem = new SwipeMenuItem(mActivity).setText(top).setBackgroundColor(Color.parseColor("#1e90ff")).setWidth(width70).setTextColor(Color.parseColor("#FFFFFF")).setTextSize(14).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    swipeRightMenu.addMenuItem(topSwipeMenuItem);
                    SwipeMenuItem delSwipeMenuItem = new SwipeMenuItem(mActivity).setText("删除").setBackgroundColor(Color.parseColor("#E51717")).setWidth(width70).setTextColor(Color.parseColor("#FFFFFF")).setTextSize(14).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    swipeRightMenu.addMenuItem(delSwipeMenuItem);
                }
            }
        });
        recyclerView.smoothCloseMenu();
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
                int position = swipeMenuBridge.getPosition();
                // Menu slot 0 is pin and slot 1 is delete, matching the order items are added in
                // the menu creator.
                if (position == 0) {
                    //置顶
                    ConversationInfo item = mAdapter.getItemOrNull(adapterPosition);
                    if (item != null) {
                        int top = 1;
                        if (item.getTop() == 1) {
                            top = 0;
                        }
                        // Pinning goes through the event bus and is applied by the
                        // ConversationTopEvent handler.
                        EventBus.getDefault().post(new ConversationTopEvent(item.getTargetId(), top));
                    }
                } else if (position == 1) {
                    //删除
                    ConversationInfo conversationInfo = mAdapter.getItem(adapterPosition);
                    IMChatManager.deleteConversation(conversationInfo.getTargetId());
                    DBChatHelper.deleteByTargetId(mActivity, IMChatManager.getMyUserId(), mAdapter.getItem(adapterPosition).getTargetId(), mAdapter.getItem(adapterPosition).getConversationType().getValue());
                    mAdapter.remove(adapterPosition);
                    checkEmptyView();
                    getUnReadMsgCount();
                }
                closeMenu();
            }
        });
        if (mAdapter == null) {
            mAdapter = new ConversationListAdapter(mActivity);
        }
        recyclerView.setAdapter(mAdapter);

        // An empty 80 dp footer keeps the last row from sitting under whatever covers the bottom
        // of the list.
        TextView textView = new TextView(mActivity);
        textView.setHeight(DensityUtils.dip2px(mActivity, 80));
        recyclerView.addFooterView(textView);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                LogUtils.i(TAG, "====点击了会话消息Item");
                ConversationInfo conversationInfo = mAdapter.getItemOrNull(position);
                if (conversationInfo != null) {
                    IMChatActivity.startActivity(mActivity, conversationInfo.getTargetId(), conversationInfo.getConversationType());
                }
            }
        });
    }

    private void initRefreshView() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                initData(1);
                getUnReadMsgCount();
            }
        });
    }

    private void unsubscribeMessageEvent() {
        if (mReceiveMessageEvent != null) {
            unsubscribeEvent(mReceiveMessageEvent);
        }
        if (receiveMessageListener != null) {
            IMReceiveMessageUtil.getInstance().unRegister(receiveMessageListener);
        }
        if (mConversationDisposable != null) {
            unsubscribeEvent(mConversationDisposable);
        }
    }


    public ExecutorService mFixedThreadPool;

    /**
     * The pool is shut down and cleared here, so pool tasks queued later must not run after this
     * point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mFixedThreadPool != null) {
            mFixedThreadPool.shutdownNow();
            mFixedThreadPool = null;
        }
        unsubscribeMessageEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkEmptyView();
        getUnReadMsgCount();
        getReadAfterMessage();
        updateTopStatus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            checkEmptyView();
            updateTopStatus();
        }
        closeMenu();
    }

    private void closeMenu() {
        if (recyclerView != null) {
            recyclerView.smoothCloseMenu();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //右上角+号弹窗
        if (id == R.id.add_iv) {
            showAddPopup(v);
        } else if (id == R.id.search_layout) {
            startActivity(new Intent(mActivity, SearchUserNewActivity.class));
        }
    }

    private void showAddPopup(View v) {
        if (mAddPopup == null) {
            mAddPopup = new AddFriendPopup(mActivity);
            List<CommonParamsBean> list = new ArrayList<>();
            list.add(new CommonParamsBean(R.mipmap.im_ic_add_friend, "添加好友"));
            list.add(new CommonParamsBean(R.mipmap.im_ic_add_group, "添加群组"));
            list.add(new CommonParamsBean(R.mipmap.im_ic_group_chat, "发起群聊"));
            list.add(new CommonParamsBean(R.mipmap.im_ic_scan, "扫一扫"));
            list.add(new CommonParamsBean(R.mipmap.icon_er_code_s, "二维码"));
            mAddPopup.setList(list);
            mAddPopup.setOnItemClickCallbackListener(new AddFriendPopup.OnItemClickCallbackListener() {
                @Override
                public void onItem(int postion, CommonParamsBean cp) {
                    mAddPopup.dismiss();
                    switch (postion) {
                        case 0://添加好友
                            startActivity(new Intent(mActivity, SearchUserActivity.class));
                            break;
                        case 1://添加群组
                            SearchGroupActivity.start(mActivity);
                            break;
                        case 2://发起群聊
                            SelectContactsActivity.start(mActivity, SelectContactsActivity.NEW_GROUP);
                            break;
                        case 3://扫一扫
                            QrcodeScannerFragment.launch(ConversationListFragment.this, SCAN_CODE);
                            break;
                        case 4:
                            EventBus.getDefault().post(new ErCodeEvent(""));
                            break;
                    }
                }
            });

        }
        mAddPopup.showAtLocation(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_CODE:
                if (data != null) {
                    String code = data.getStringExtra("qrcode_result");
                    LogUtils.i("-------", "联系人页面二维码内容：" + code);
                    try {
                        // The scanned text is split on ":"; the part before names the kind of code
                        // and the part after is the id. A result without ":" throws and shows the
                        // invalid code toast.
                        String[] codes = code.split(":");
                        String userId = codes[1];
                        if (!TextUtils.isEmpty(userId) && codes[0].equals("userId22222")) {
                            FriendUserInfoActivity.start(mActivity, userId);
                        } else if (!TextUtils.isEmpty(userId) && codes[0].equals("groupId22222")) {
                            GroupInfoActivity.start(mActivity, userId);
                        }
                    } catch (Exception e) {
                        ToastUtil.toast(mActivity, "无效的二维码");
                    }
                }
                break;
        }
    }

    private void updateTopStatus() {
        // Once the socket view shows status 2 it is left as is; otherwise it takes the service's
        // current status.
        if (socketStatusView != null && socketStatusView.getStatus() != 2) {
            int status = JWebSocketClientService.WS_STATUS;
            socketStatusView.setStatus(status);
        }
    }

    /**
     * 判断空视图显示
     */
    private void checkEmptyView() {
        if (recyclerView == null || mEmptyView == null) {
            return;
        }
        // Returns early only when rows exist and the list is already shown; every other case sets
        // both views.
        if (mAdapter != null && mAdapter.getData().size() > 0 && recyclerView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mAdapter == null || mAdapter.getData().size() == 0) {
            recyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

        }
    }

    private View pc_tv;
    View laqu_v;
    /**
     * Runs in three steps chained through callbacks: type 1 fetches the group list, whose success
     * calls type 2; type 2 pulls one batch of offline messages, and a confirmed batch calls type 2
     * again until the server returns an empty batch, no batch number, or a failure, each of which
     * ends in stopLaqu. Synchronized so overlapping callers do not interleave the batch state.
     */
    private synchronized void requestOfflineMessage(int type) {
        if (mActivity == null || !SessionHelper.isLoggedIn(mActivity)) {
            return;
        }
        if (!SessionHelper.isLoggedIn(mActivity)) {
            return;
        }
        if (type == 1) {
            //先去拉群组
            if (socketStatusView != null) {
                socketStatusView.setStatus(3);
            }
            //启动查询群列表信息
            getGroupList();
            return;
        }
        Map<String, Object> params = new ArrayMap<>();
        HttpUtil.post("msg", "offlineMsg", params, OfflineMessageBean.class, new HttpUtil.Responses<OfflineMessageBean>() {
            @Override
            public void onResponse(String resultData, OfflineMessageBean offlineMessageBeans) {
                if(offlineMessageBeans!=null&&offlineMessageBeans.getData()!=null){
                    if (offlineMessageBeans.getData().size()>0) {
                        LogUtils.i(TAG, "====Main 离线消息 当前数：" + offlineMessageBeans.getData().size()+ "   总数:" + offlineMessageBeans.getTotal());
                        String offlineMessageId = offlineMessageBeans.getData().get(0).getId();
                        // The first message id of each batch is remembered; a batch starting with
                        // the same id as the last one is dropped without confirming, which also
                        // ends the paging chain for that run.
                        if (mLastOfflineMessageId.equals(offlineMessageId)) {
                            LogUtils.i(TAG, "====Main 离线消息 拦截重复");
                            return;
                        }
                        mLastOfflineMessageId = offlineMessageId;
                        //处理离线消息 过滤不存在的群通知消息
                        int size = offlineMessageBeans.getData().size();
                        for (int i = 0; i < size; i++) {
                            OfflineMessageBean.OfflineBean messageBean = offlineMessageBeans.getData().get(i);
                            // Group messages are checked against the group list fetched just
                            // before this request; the result of that check decides whether the
                            // message is kept or skipped.
                            if (messageBean.getOpe().equals("group")) {
                                //查找不存在的群组丢弃消息
                                boolean haveGroup = true;
                                for (int i1 = 0; i1 < groupList.size(); i1++) {
                                    GroupInfoBeanV2 groupInfoBeanV2 = groupList.get(i1);
                                    //判断群组不存在丢弃消息
                                    if (messageBean.getToId().equals(groupInfoBeanV2.group_id)) {
                                        haveGroup = false;
                                        break;
                                    }
                                }
                                if (haveGroup) {
                                    //丢弃消息体
                                    continue;
                                }
                            }
                            DBChatMessage dbChatMessage = new DBChatMessage();
                            String msgId = messageBean.getId();
                            // The original id, when present, replaces the server id so the stored
                            // row shares the id used by acknowledgements and edits.
                            if (!TextUtils.isEmpty(messageBean.getOriginal_id())) {
                                msgId = messageBean.getOriginal_id();
                            }
                            dbChatMessage.id = msgId;
                            dbChatMessage.time = messageBean.getTime();
                            dbChatMessage.type = messageBean.getType();
                            dbChatMessage.fromId = messageBean.getFromId();
                            dbChatMessage.toId = messageBean.getToId();
                            dbChatMessage.ope = messageBean.getOpe();
                            dbChatMessage.isPrivate = messageBean.getIsPrivate();
                            dbChatMessage.status = messageBean.getStatus();
                            // The body may arrive as a string or as a JSON object; objects are
                            // serialised back to JSON so the column always holds text, and an
                            // absent body becomes the empty string.
                            String body = "";
                            if (messageBean.getBody() == null) {
                                body = "";
                            } else if (messageBean.getBody() instanceof String) {
                                body = messageBean.getBody().toString();
                            } else {
                                body = GsonUtils.toJson(messageBean.getBody());
                            }
                            dbChatMessage.body = body;
                            dbChatMessage.isPrivate = messageBean.getIsPrivate();
                            offlineMessageBeanList.add(dbChatMessage);
                        }
                        // Confirmation is sent only after the whole batch has been copied into the
                        // buffer, so the next request only asks for messages beyond this batch.
                        confirmOfflineMessage(offlineMessageBeans.getBatchNo(), size, offlineMessageBeans.getTotal());
                    } else {
                        stopLaqu();
                    }
            }else{
                    stopLaqu();
                    LogUtils.e(TAG, "====Main 离线消息 JSON解析异常");
                }
            }

            /**
             * 错误回调
             *
             * @param code 代码
             * @param msg  消息
             */
            @Override
            public void onFail(int code, String msg) {
                stopLaqu();
                LogUtils.e(TAG, "====Main 离线消息 拉取失败");
            }
        });

        //获取在线状态
        if (type < 2) {
            updateUserOnlineStatus(null);
        }
    }


    /**
     * Ends an offline pull. Buffered messages are handed over in one call, and the status view
     * only moves to 5 after a one-second delay; with nothing buffered it shows 4 at once and the
     * pull indicator is hidden.
     */
    private void stopLaqu() {
        if(offlineMessageBeanList.size()>0){
            //切换方向解决顺序问题
            Collections.reverse(offlineMessageBeanList);
            IMReceiveMessageUtil.getInstance().handlerOfflineMessage(offlineMessageBeanList);
            socketStatusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    laqu_v.setVisibility(View.GONE);
                    if (socketStatusView != null) {
                        socketStatusView.setStatus(5);
                    }
                }
            },1000);
        }else{
            laqu_v.setVisibility(View.GONE);
            if (socketStatusView != null) {
                socketStatusView.setStatus(4);
            }
        }
    }


    /**
     * Sorts by time, refreshes every row, then updates the empty view and unread count.
     */
    private void updateAdapter() {
        if (mAdapter != null) {
            IMChatManager.listSortByTime(mAdapter.getData());
            mAdapter.notifyItemRangeChanged(0, mAdapter.getData().size());
            checkEmptyView();
            getUnReadMsgCount();
        }
    }

    /**
     * 上报离线消息接口
     */
    private void confirmOfflineMessage(String batchNo, int size, int total) {
        // With no batch number there is nothing to confirm, so the chain stops here and the buffer
        // is flushed.
        if (batchNo == null || batchNo.length() == 0) {
            stopLaqu();
            return;
        }
        LogUtils.i(TAG, "====Main 离线消息 上报开始 " + System.currentTimeMillis());

        Map<String, Object> params = new ArrayMap<>();
        params.put("batchNo", batchNo);
        HttpUtil.post("msg", "confirmOfflineMsg", params, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object o) {

                LogUtils.i(TAG, "====Main 离线消息 上报任务请求成功 " + System.currentTimeMillis());
                // Success re-enters the pull with type 2, which asks for the next batch; this is
                // the loop step of the paging chain.
                requestOfflineMessage(2);
            }


            /**
             * 错误回调
             *
             * @param code 代码
             * @param msg  消息
             */
            @Override
            public void onFail(int code, String msg) {
                LogUtils.e(TAG, "====Main 离线消息 上报任务请求失败 ");
                stopLaqu();
            }
        });
    }

    /**
     * The position i is captured at request time and used when the response arrives, after the
     * list may have changed order.
     */
    private void requestUserOnline(String userId, ConversationInfo conversationInfo, int i) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("user_id", userId);
        HttpUtil.post("user", "online", params, UserInfoBean.class, new HttpUtil.Responses<UserInfoBean>() {
            @Override
            public void onResponse(String json, UserInfoBean data) {
                if (data != null) {
                    if (conversationInfo == null || mAdapter == null) {
                        return;
                    }

                    //重新请求在线状态 重新刷新列表
                    mOnlineStatusMap.put(userId, data.online);
                    data.setUserId(userId);
                    if ("1".equals(data.online)) {
                        conversationInfo.setOnLine(true);
                    } else {
                        conversationInfo.setOnLine(false);
                    }
                    EventBus.getDefault().post(new UpdateFriend(1, data.getUserId(), data.online));
                    mAdapter.notifyItemChanged(i);
                }
            }

            /**
             * 错误回调
             *
             * @param code 代码
             * @param msg  消息
             */
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Requests online status for every friend conversation; with a user id the loop stops after
     * that user's request.
     */
    private void updateUserOnlineStatus(String userId) {
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                ConversationInfo data = mAdapter.getData().get(i);
                if (data.getConversationType() == ConversationType.Friend) {
                    requestUserOnline(data.getTargetId(), data, i);
                    if (userId != null && userId.equals(data.getTargetId())) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Deletes burn-after-reading messages whose timer has elapsed. The flag keeps a second scan
     * from starting while one is still running on the pool.
     */
    private void getReadAfterMessage() {
        if (isReadAfterMessaging) {
            return;
        }
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                isReadAfterMessaging = true;
                List<DBChatMessage> dbChatMessages = DBChatHelper.queryReadAfterList(mActivity);
                if (dbChatMessages != null && dbChatMessages.size() > 0) {
                    Iterator<DBChatMessage> iterator = dbChatMessages.iterator();
                    while (iterator.hasNext()) {
                        DBChatMessage next = iterator.next();
                        try {
                            if(!TextUtils.isEmpty(next.getBody())){
                                JSONObject obj = new JSONObject(next.getBody());
                                int readAfterTime = obj.optInt("readAfterTime");
                                //超过阅后即焚时间则删除消息
                                if (readAfterTime > 0 && TResponse.currentTimeMillis() - next.getTimeByLong() >= readAfterTime * 1000) {
                                    DBChatHelper.deleteData(mActivity, next);
                                    iterator.remove();
                                    // After a deletion, any conversation whose preview was that
                                    // message gets the newest remaining message instead.
                                    updateConversationReadAfter(next.id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, "=====阅后即焚异常 " + e.getMessage());
                        }
                    }
                }
                isReadAfterMessaging = false;
            }
        });
    }

    /**
     * Called from the worker thread; only the list refresh is posted to the UI thread. Stops at
     * the first conversation whose last message matches.
     */
    private void updateConversationReadAfter(String msgId) {
        if (mAdapter == null) {
            return;
        }
        Iterator<ConversationInfo> iterator = mAdapter.getData().iterator();
        while (iterator.hasNext()) {
            ConversationInfo conversation = iterator.next();
            EMMessage lastMessage = conversation.getLastMessage();
            if (lastMessage == null) {
                continue;
            }
            if (lastMessage.getMsgId().equals(msgId)) {
                DBChatMessage dbChatMessage = DBChatHelper.queryLastMessage(mActivity, conversation.getTargetId(), conversation.getConversationType().getName());
                if (dbChatMessage != null) {
                    lastMessage = IMChatManager.dbMessageToChat(dbChatMessage);
                } else {
                    // With no message left in the conversation the preview keeps its message
                    // object but shows an empty text body.
                    lastMessage.setBody(new EMTextMessageBody(""));
                }
                conversation.setLastMessage(lastMessage);
                IMChatManager.updateConversationToDB(mActivity, conversation);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * 处理收到的消息并更新会话列表
     *
     * @param message  消息
     * @param position 消息来源类型
     * @param isUpdate 是否刷新列表
     */
    private void handlerRecevieMessage(EMMessage message, int position, boolean isUpdate) {
        if (!isAdded() || mAdapter == null || message == null) {
            return;
        }
        boolean has = false;
        boolean isSyncGetEmpty = false;
        // A position 2 message with no id never creates a new conversation, it can only update an
        // existing one.
        if (position == 2 && TextUtils.isEmpty(message.getMsgId())) {
            isSyncGetEmpty = true;
        }
        if (mAdapter.getData().size() > 0) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                ConversationInfo conversation = mAdapter.getData().get(i);
                String targetId = IMChatManager.getChatTargetId(message);
                // A message without a usable target id counts as already handled, so no
                // conversation is created for it.
                if (TextUtils.isEmpty(targetId) || "null".equals(targetId)) {
                    has = true;
                    break;
                }
                if (conversation.getTargetId().equals(targetId)) {
                    has = true;
                    if ((position == 0 || position == 1) && message.getMessageDirection() == MessageDirection.Receive) {
                        if (IMChatManager.isMentionMessage(message)) {
                            conversation.setUnreadMention(1);
                        }
                        conversation.setUnreadCount((conversation.getUnreadCount() + 1));
                    } else {
                        conversation.setUnreadCount(0);
                        conversation.setUnreadMention(0);
                    }
                    // An id-less message with empty text keeps the conversation's current
                    // timestamp, so the update does not move it in the time order.
                    if (TextUtils.isEmpty(message.getMsgId()) && message.getBody() instanceof EMTextMessageBody) {
                        if (((EMTextMessageBody) message.getBody()).getContent().length() == 0) {
                            message.setMsgTime(conversation.getTimestamp());
                        }
                    }
                    // A zero time is replaced by the stored conversation time, when a stored row
                    // exists.
                    if (message.getMsgTime() == 0) {
                        DBConversationList storedConversation = DBConversationHelper.queryByTargetId(mActivity, targetId);
                        if (storedConversation != null) {
                            long time = storedConversation.getMessageTime();
                            message.setMsgTime(time);
                        }
                    }
                    conversation.setTimestamp(message.getMsgTime());
                    conversation.setLastMessage(message);
                    if (conversation.getConversationType() == ConversationType.Friend && position != 0) {
                    }
                    break;
                }
            }
        }
        if (!has && !isSyncGetEmpty) {
            if (TextUtils.isEmpty(message.getToUserId()) || TextUtils.isEmpty(message.getFromUserId())) {
                //不是正常的会话
            } else {
                //构建一个会话
                ConversationInfo conversationInfo = IMChatManager.msgToConversationInfo(message);
                // A new conversation is added only when it has a positive timestamp.
                if (conversationInfo != null && conversationInfo.getTimestamp() > 0) {
                    mAdapter.addData(conversationInfo);
                }
            }
        }
        // The database write is always queued, even when the message did not change the visible
        // list.
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                IMChatManager.insertConversationToDB(message, position);
            }
        });
        // Sorting and refreshing follow only when isUpdate is set; position 1 messages leave the
        // list order as it is.
        if (isUpdate) {
            updateAdapter();
        }
    }

    public void getGroupList() {
        //发送网络请求 获取群聊列表
        HttpUtil.post("group", "groupList", new HashMap<>(), GroupListBean.class, new HttpUtil.Responses<GroupListBean>() {
            @Override
            public void onResponse(String s, GroupListBean groupListBean) {
                groupList.clear();
                groupList.addAll(groupListBean.data);
                // The offline pull begins only after the group list has been replaced, since group
                // messages are filtered against it.
                requestOfflineMessage(2);
            }

            @Override
            public void onFail(int i, String s) {

            }
        });
    }

}
