/*
 * Hosts the main fragment and ties the logged-in session to background work. It binds the
 * websocket client service and reconnects the socket on network changes and on returning to the
 * foreground. It also loads the user profile, the OSS base address and the app config. Events from
 * the shared bus drive cross-screen actions: opening the QR code page, logging out on an expired
 * token, reporting the push token and storing group members. FirstEvent repeats the later startup
 * steps, and onDestroy removes the receiver, binding and foreground listener but leaves the
 * service running.
 */
package com.valvabex.cn.activitys;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.app.im.bean.ConversationType;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.FirstEvent;
import com.app.im.bean.event.ForegroundEvent;
import com.app.im.bean.event.UpdateGroupMemberEvent;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.ForegroundCallbacks;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMReceiveMessageUtil;
import com.app.im.util.UserGroupInfoManager;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.base.ErCodeEvent;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.baselib.event.base.PushTokenEvent;
import com.tg.baselib.event.base.TokenBeOverdueEvent;
import com.tg.baselib.log.network.websocket.JWebSocketClient;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.baselib.network.NetStatusReceiver;
import com.tg.baselib.umeng.UMConfigUitl;
import com.tg.baselib.utils.GlobalStateMgr;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.database.entity.DBGroupMember;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.AppConfigBean;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.helper.ToastUtil;
import com.tg.component.oss.TXOssManager;
import com.tg.component.utils.ActivityExitManager;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.user.MyCodeActivity;
import com.valvabex.cn.bean.Ossbean;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.event.SwitchAccountEvent;
import com.valvabex.cn.home.DynamicFragment;
import com.valvabex.cn.home.MainFragment;
import com.valvabex.cn.login.LoginActivity;
import com.valvabex.cn.utils.NewMessageConfigUtil;
import com.valvabex.cn.version.VersionUpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * Intent extra holding a tab index; when present, handleIntent selects that tab and ignores
     * any data URI.
     */
    public static final String EXTRA_TAB = "tab";


    /**
     * Times of recent back presses in milliseconds; onBackPressed keeps at most two of them so it
     * can measure the gap between the last pair.
     */
    private final LinkedList<Long> doubleClick = new LinkedList<>();
    private Toast mExitToast = null;

    /**
     * Current user profile, taken first from the cached JSON in loadUser and then from the server;
     * ErCodeEvent hands it to MyCodeActivity.
     */
    private UserBean mUserBean;

    private MainFragment mMainFragment;

    /**
     * Filled in by ServiceConn once the websocket service binds.
     */
    private JWebSocketClient client;
    private JWebSocketClientService jWebSClientService;
    private JWebSocketClientService.JWebSocketClientBinder binder;

    private NetStatusReceiver mNetStatusReceiver; //网络广播监听
    private ForegroundCallbacks.Listener mForegroundCallbackListener;

    private ServiceConnection mServiceConn;

    /**
     * True between onServiceConnected and onServiceDisconnected; unbind checks it so it only
     * unbinds a live connection.
     */
    private boolean isBound = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment is looked up before handleIntent, which reads it to switch tabs.
        mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.frag_main);
        handleIntent(getIntent(), true);
        onEvent();

        // The connection object must exist before bindService passes it to the system.
        mServiceConn = new ServiceConn();
        bindService();
        doRegisterReceiver();

        // Push setup and the message config request run only for a logged-in user.
        if (UserPreferences.isLoggedIn()) {
            UMConfigUitl.initPush(getApplicationContext());
            NewMessageConfigUtil.getMessageConfig();
        }

        TXOssManager.getInstance().initOss(mActivity);
        // Type 0 means the fetched config is also checked for an update.
        getAppConfig(0);

        regNetReceiver();
        addForegroundListener();
        getOssPath();
        loadUser();
    }

    //获取用户数据
    @SuppressLint("CheckResult")
    void loadUser() {
        String userInfo = UserPreferences.getUserInfo();
        // The cached JSON is read first so mUserBean is usable at once; requestUserData then asks
        // the server regardless of what the cache held.
        if (!TextUtils.isEmpty(userInfo)) {
            UserBean one = GsonUtils.jsonToBean(userInfo, UserBean.class);
            if (one != null) {
                mUserBean = one;
            }
        }
        requestUserData();
    }

    /**
     * 请求用户数据
     */
    private void requestUserData() {
        HttpUtil.post("user", "getUserInfo",
                new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
                    @Override
                    public void onResponse(String resultData, UserBean userBean) {
                        // The field takes the response even when it is null. The cache is written
                        // only for a non-null bean, and the login phone only when that bean has a
                        // non-empty phone.
                        mUserBean = userBean;

                        if (userBean != null) {
                            UserPreferences.setUserInfo(GsonUtils.toJson(userBean));

                            if (!TextUtils.isEmpty(userBean.getPhone()) ) {
                                AppPreferences.setLoginphone(mActivity,userBean.getPhone());
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }
                });
    }

    //获取oss图片路径
    @SuppressLint("CheckResult")
    void getOssPath() {
        HttpUtil.post("filesystem",
                "getBaseUrl",
                new ArrayMap(), Ossbean.class, new HttpUtil.Responses<Ossbean>() {
                    @Override
                    public void onResponse(String resultData, Ossbean ossbean) {
                        // A missing or empty address is ignored, so any stored value stays. A
                        // valid one is saved with a trailing slash, so a base of cdn is stored as
                        // cdn/.
                        if (ossbean == null || ossbean.oss_base_url==null ||ossbean.oss_base_url.length()==0){
                            return;
                        }
                        AppPreferences.setOssurl(getApplicationContext(), ossbean.oss_base_url+"/");
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });
    }

    /**
     * Type 0 runs checkAppUpdate with false once the config arrives; any other value only fetches
     * it. Both calls in this class pass 0.
     */
    private void getAppConfig(int type) {
        VersionUpdateUtil.getConfig(mActivity, new HttpUtil.Responses<AppConfigBean>() {
            @Override
            public void onResponse(String resultData, AppConfigBean configBean) {
                if (type == 0) {
                    VersionUpdateUtil.checkAppUpdate(mActivity, configBean, false);
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void regNetReceiver() {
        try {
            // The null check lets FirstEvent call this again without a second registration.
            // Exceptions from registering are caught and dropped.
            if (mNetStatusReceiver == null) {
                mNetStatusReceiver = new NetStatusReceiver();
                IntentFilter mNetStatusFilter = new IntentFilter();
                mNetStatusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mNetStatusReceiver, mNetStatusFilter, Context.RECEIVER_EXPORTED);
                // A positive status from the receiver asks for a socket reconnect, tagged type 1
                // in the log.
                mNetStatusReceiver.setNetStateListener(status -> {
                    if (status > 0) {
                        reconnectSocket(1);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void unRegNetReceiver() {
        try {
            // Unregisters only when a receiver was created; an exception from unregistering is
            // swallowed.
            if (mNetStatusReceiver != null) {
                unregisterReceiver(mNetStatusReceiver);
            }
        } catch (Exception e) {
        }
    }


    @SuppressLint("CheckResult")
    private void onEvent() {
        // ErCodeEvent opens the QR code screen with whatever profile mUserBean holds at that
        // moment.
        subscribeEvent(ErCodeEvent.class, e -> {
            Intent intent = new Intent(mActivity, MyCodeActivity.class);
            intent.putExtra("userInfo", mUserBean);
            startActivity(intent);
        });
        // An expired token first shows the message carried by the event, then runs the full
        // logout.
        subscribeEvent(TokenBeOverdueEvent.class, e -> {
            ToastUtil.toast(mActivity, e.msg);
            logout();
        });
        subscribeEvent(LoginOutEvent.class, (event) -> {
            logout();
        });
        subscribeEvent(SwitchAccountEvent.class, event -> {
            // 切换账号 清除im数据
            IMReceiveMessageUtil.getInstance().logout();
        });

        // The token posted on the bus is reported to the server by requestPushToken.
        subscribeEvent(PushTokenEvent.class, e -> requestPushToken(e.getToken()));

        subscribeEvent(ForegroundEvent.class, (event) -> {
            reconnectSocket(2);
        });

        subscribeEvent(UpdateGroupMemberEvent.class, event -> {
            updateGroupMember(event);
        });

        // Repeats the network-dependent startup steps from onCreate. regNetReceiver and
        // addForegroundListener skip work that is already registered, but the three requests are
        // sent again.
        subscribeEvent(FirstEvent.class, event -> {
            getAppConfig(0);
            regNetReceiver();
            addForegroundListener();
            getOssPath();
            loadUser();
        });
    }

    private void updateGroupMember(UpdateGroupMemberEvent event) {
        // A group with no last_update_timestamp is skipped before any work is queued.
        if (TextUtils.isEmpty(event.getGroupInfo().last_update_timestamp)) {
            return;
        }
        // Member conversion runs on the IM fixed thread pool, off the main thread.
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (event.getGroupInfo() == null) {
                    return;
                }
                List<UserInfoBean> mAllMemberList = UserGroupInfoManager.getMemberList(event.getGroupInfo());
                List<DBGroupMember> dbGroupMemberList = new ArrayList<>();
                // Null members are skipped. Each remaining member becomes a DBGroupMember tied to
                // the group id and to the current user's id, with vip turned into a string.
                for (int i = 0; i < mAllMemberList.size(); i++) {
                    UserInfoBean userBean = mAllMemberList.get(i);
                    if (userBean != null) {
                        DBGroupMember dbGroupMember = new DBGroupMember();
                        dbGroupMember.setGroupId(event.getGroupInfo().group_id);
                        dbGroupMember.setUserId(userBean.getUserId());
                        dbGroupMember.setMyUserId(IMChatManager.getMyUserId());
                        dbGroupMember.setAvatar(userBean.avatar);
                        dbGroupMember.setUsername(userBean.getUserName());
                        dbGroupMember.setNickname(userBean.getShowUserName());
                        dbGroupMember.setOnline(userBean.online);
                        dbGroupMember.setVip(userBean.vip + "");
                        dbGroupMember.setRole(userBean.getGroupRole());
                        dbGroupMemberList.add(dbGroupMember);
                    }
                }
                if (event.getGroupInfo().last_update_timestamp != null) {
                    // The whole converted list is handed to IMChatManager in one call.
                    IMChatManager.handlerGroupMember(getContext(), dbGroupMemberList);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用父类实现，不保存实例状态
    }

    /**
     * Tears the session down in order: websocket logout, empty login token, session and IM data
     * cleared, every tracked activity finished, then LoginActivity started.
     */
    public void logout() {
        JWebSocketClientService.logout();
        UserPreferences.setLoginToken("");
        SessionHelper.cleanSession(mActivity);
        IMReceiveMessageUtil.getInstance().logout();
        ActivityExitManager.getInstance().finishAllActivity();
        finish();
        startActivity(new Intent(mActivity, LoginActivity.class));
    }

    /**
     * Does nothing when the main fragment was not found in the layout.
     */
    public void setCurrentTab(int tab) {
        if (mMainFragment != null) {
            mMainFragment.setCurrentTab(tab);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, false);
    }

    private void handleIntent(Intent intent, boolean created) {
        // A tab extra takes priority over any data URI on the same intent.
        if (intent.hasExtra(EXTRA_TAB)) {
            if (mMainFragment != null) {
                mMainFragment.setCurrentTab(intent.getIntExtra(EXTRA_TAB, mMainFragment.getCurrentTab()));
            }
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                // A deep link opens a chat only for the yyslchat scheme with a path containing
                // /conversation. For example, such a link with targetId=42 opens the chat for
                // target 42, with conversationType read from its own query parameter.
                if (scheme != null && scheme.equals("yyslchat")) {
                    String path = uri.getPath();
                    if (path != null && path.contains("/conversation")) {
                        String conversationType = uri.getQueryParameter("conversationType");
                        String targetId = uri.getQueryParameter("targetId");
                        IMChatActivity.startActivity(getContext(), targetId, ConversationType.format(conversationType));
                    }
                }
            }
        }
    }


    public class ServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.e(TAG, "服务与活动成功绑定");
            // Keeps the binder, the service and the service's static client, then marks the
            // binding live.
            binder = (JWebSocketClientService.JWebSocketClientBinder) iBinder;
            jWebSClientService = binder.getService();
            client = JWebSocketClientService.client;
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the service reference so reconnectSocket stops using it; binder and client
            // keep their last values.
            LogUtils.e(TAG, "服务与活动成功断开");
            jWebSClientService = null;
            isBound = false;
        }
    }

    /**
     * 绑定服务
     */
    private void bindService() {
        Intent bindIntent = new Intent(getContext(), JWebSocketClientService.class);
        // The login token goes to the service as the anchor_id extra; BIND_AUTO_CREATE creates the
        // service if it is not running.
        bindIntent.putExtra("anchor_id", SessionHelper.getLoginToken());
        bindService(bindIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order: network receiver, service binding, foreground listener, then the IM
        // thread pool is stopped.
        unRegNetReceiver();

        unbind();
        removeForegroundListener();
        IMChatManager.stopFixedThreadPool();
        //activity销毁时不停止服务，只解绑就行
    }

    /**
     * 开启服务
     */
    private void startJWebSClientService() {
        // Sends the same anchor_id extra as bindService; a started service keeps running after its
        // clients unbind.
        Intent intent = new Intent(getContext(), JWebSocketClientService.class);
        intent.putExtra("anchor_id", SessionHelper.getLoginToken());
        startService(intent);
    }

    /**
     * 解绑服务
     */
    private void unbind() {
        // 解绑服务
        if (mServiceConn != null && isBound) {
            unbindService(mServiceConn);
        }
        LogUtils.e("--------", "解绑服务");
    }

    private void doRegisterReceiver() {
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume the back press.
        if (mMainFragment != null) {
            if (mMainFragment.onBackPressed()) {
                return;
            }
        }
        // Exit needs two presses less than 2500 ms apart, and each press shows the prompt toast.
        // Presses at 0 and 1000 give a gap of 1000 and exit. Presses at 0 and 3000 give 3000, so
        // the older time is dropped, and a further press before 5500 would exit.
        long current = System.currentTimeMillis();
        doubleClick.addLast(current);
        mExitToast = ActivityUIHelper.toast(getString(R.string.exit_app_prompt), getContext());
        if (doubleClick.size() == 2) {
            long time = doubleClick.get(1) - doubleClick.get(0);
            if (time < 2500) {
                mExitToast.cancel();
                // Marks the app as exited and finishes every tracked activity before the default
                // back handling closes this one.
                GlobalStateMgr.setIsExited(true);
                ActivityExitManager.getInstance().finishAllActivity();
                super.onBackPressed();
            }
            doubleClick.removeFirst();
        }
    }


    //获取设备推送token,上报到服务器
    @SuppressLint("CheckResult")
    private void requestPushToken(String token) {
        // Sends the token as device_tokens with os_type android; only success is logged.
        Map<String, Object> param = new HashMap<>();
        param.put("device_tokens", token);
        param.put("os_type", "android");
        HttpUtil.post("user",
                "deviceTokens",
                param, Object.class, new HttpUtil.Responses<Object>() {
                    @Override
                    public void onResponse(String resultData, Object userBean) {

                        LogUtils.i(TAG, "上报当前用户推送token成功");
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setImagePathCallback(List<ImageItem> images) {
        super.setImagePathCallback(images);
        // Picked images go to the current child fragment only when it is a DynamicFragment.
        if (mMainFragment != null && mMainFragment.getFragment() != null) {
            if (mMainFragment.getFragment() instanceof DynamicFragment) {
                ((DynamicFragment) mMainFragment.getFragment()).setImagePathCallback(images);
            }
        }
    }

    /**
     * 添加后台切换前台 监听
     */
    private void addForegroundListener() {
        // Returns early, so repeated calls from FirstEvent add at most one listener.
        if (mForegroundCallbackListener != null) {
            return;
        }
        mForegroundCallbackListener = new ForegroundCallbacks.Listener() {

            public void onBecameForeground() {
                // Returning to the foreground asks for a reconnect tagged type 0.
                reconnectSocket(0);
            }

            public void onBecameBackground() {
                LogUtils.i(TAG, "===Background");
            }
        };
        ForegroundCallbacks.get().addListener(mForegroundCallbackListener);
    }

    /**
     * 重连socket
     */
    private void reconnectSocket(int type) {
        // type appears only in the log: 0 is foreground, 1 is network and 2 is ForegroundEvent. A
        // reset happens only when WS_STATUS is 0 and the service is bound.
        LogUtils.i(TAG, "===reconnectSocket  " + JWebSocketClientService.WS_STATUS + "  type:" + type);
        if (JWebSocketClientService.WS_STATUS == 0 && jWebSClientService != null) {
            jWebSClientService.resetSocket();
        }
    }

    /**
     * 移除后台前台切换监听
     */
    private void removeForegroundListener() {
        // Removes the listener added in addForegroundListener; the field itself is not cleared.
        if (mForegroundCallbackListener != null) {
            ForegroundCallbacks.get().removeListener(mForegroundCallbackListener);
        }
    }

}
