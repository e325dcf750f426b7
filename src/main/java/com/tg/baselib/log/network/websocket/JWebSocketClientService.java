/*
 * Runs an Android service that keeps one process-wide WebSocket client connected to a local
 * endpoint, authenticated by a token taken from the start or bind intent. Starting or binding
 * calls init, which opens the socket, starts a three-second RxJava ticker and takes a partial wake
 * lock. Each tick rebuilds a null or closed client; on an open client it resends one queued
 * message and sends a ping every other tick. Incoming frames are parsed as JSON: pings and pongs
 * are dropped, receipts clear entries from the queue of unsent messages, and other messages are
 * posted on the EventBus and acknowledged on a two-thread pool. The static client, the
 * failed-message queue, the ticker subscription and WS_STATUS (0 idle, 1 connecting, 2 open,
 * broadcast as SocketStatus) are shared by the instance code and the static send, close and logout
 * methods.
 */
package com.tg.baselib.log.network.websocket;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.GetOnlineEvent;
import com.tg.baselib.event.SocketStatus;
import com.tg.baselib.event.base.AckReceivedEvent;
import com.tg.baselib.event.base.CountDownEvent;
import com.tg.baselib.event.base.IMMessageEvent;
import com.tg.baselib.event.base.TokenBeOverdueEvent;
import com.tg.baselib.log.LogHelper;
import com.tg.baselib.log.network.MsgUtil;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.baselib.rx.SchedulersHelper;
import com.tg.baselib.utils.NetWorkUtils;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.preferences.UserPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.java_websocket.enums.ReadyState;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class JWebSocketClientService extends Service {
    private static final String TAG = "JWebSocketClientService";
    /**
     * Single shared client, replaced on every initSocketClient and set to null by closeConnect, so
     * static callers must check it for null before use.
     */
    public static JWebSocketClient client;
    private final JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    private static final int GRAY_SERVICE_ID = 1001;
    public static final String EXTRA_ANCHOR_ID = "anchor_id";
    /**
     * The one pending delayed task from postDelayed, kept so that a newer schedule can cancel the
     * older one.
     */
    private Runnable mRunnable;
    /**
     * Main-looper handler used only to post delayed runnables; handleMessage adds no behaviour of
     * its own.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Subscription of the heartbeat ticker; static so that the static closeConnect can stop it.
     */
    private static Disposable mDisposable;
    private static final int TIME_DOWN = 3;
    /**
     * Set by closeConnect; once true, each later onOpen restarts the ticker that closeConnect
     * stopped.
     */
    private static boolean isStop = false;
    /**
     * Token read from the EXTRA_ANCHOR_ID extra; it survives a restart with a null intent, and
     * resetSocket compares it with the stored login token.
     */
    private String mUserToken;
    /**
     * Messages whose send failed, oldest first; addMsg skips duplicates by JSON id, and receipts
     * or later successful sends remove entries.
     */
    private static List<String> errorMsgList = new ArrayList<>();

    /**
     * Two worker threads for blocking connects, acknowledgements and resends, so these never run
     * on the main thread.
     */
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);
    public static int WS_STATUS = 0;

    /**
     * Partial wake lock taken once by acquireWakeLock and released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * 灰色保活
     */
    public static class GrayInnerService extends Service {

        /**
         * Enters the foreground with an empty notification, leaves it at once and stops itself; it
         * keeps no state.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {// 这是一个空的service
            return null;
        }

    }

    /**
     * Creates and acquires the lock only when none exists, so repeated init calls do not stack
     * locks; it is acquired without a timeout and is held until onDestroy.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Binding also runs init, so both a bind and a start lead to a connection attempt.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.i(TAG, "onBind：");
        init(intent);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(TAG, "onCreate：");
    }

    /**
     * START_STICKY lets the system restart the service with a null intent; init then keeps the
     * previous token.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.i(TAG, "onStartCommand：");
        init(intent);
        return START_STICKY;
    }

    private void init(Intent intent) {
        if (intent != null) {
            mUserToken = intent.getStringExtra(EXTRA_ANCHOR_ID);// 存的是access_Token
        }
        // Resetting to 0 stops the guard in initSocketClient from skipping, so every init builds a
        // new client and closes any existing one.
        WS_STATUS = 0;
        // With no token ever supplied, string concatenation gives the query token=null.
        initSocketClient("token=" + mUserToken);
        startCountDown();
        acquireWakeLock();
        // Wakes the screen briefly if the device is locked with the screen off.
        checkLockAndShowNotification("");
    }

    @Override
    public void onDestroy() {
        // Pending reconnects and the ticker are cancelled before the lock is released, so no tick
        // or delayed connect runs after destruction; the static client itself is not closed here.
        LogHelper.i(TAG, "onDestroy：");
        removeHandler();
        stopCountDown();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogHelper.i(TAG, "onStart：");
    }

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    /**
     * 连接 socket
     *
     * @param url
     */
    private void initSocketClient(String url) {
        // A value of -1 is taken as no network, and the method returns without building a client
        // or changing WS_STATUS.
        int netWorkType = NetWorkUtils.getNetWorkType(getApplicationContext());
        if (netWorkType == -1) {
            return;
        }

        /**
         * 连接中 或 已连接的 ，不要再次连接
         */
        if ((WS_STATUS == 1 || WS_STATUS == 2)) {
            return;
        }

        URI uri = URI.create("ws://127.0.0.1:8878?" + url);
        LogHelper.i(TAG, "初始化 websocket连接：" + uri.getHost() + ":" + uri.getPort() + "   WS_STATUS:" + WS_STATUS);
        // Status 1 is published at once so listeners see the connecting state before the connect
        // work starts.
        WS_STATUS = 1;
        EventBus.getDefault().post(new SocketStatus(WS_STATUS));
        // Failures while closing the previous client are logged and ignored, so a new client is
        // always created.
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                LogHelper.e(TAG, "===websocket 断开连接异常:" + e.getMessage());
            }
        }
        client = null;
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                LogHelper.e(TAG, message);

                try {
                    // optString returns an empty string for a missing key, so the equals checks
                    // below fail quietly instead of throwing.
                    final JSONObject jsonObject = new JSONObject(message);
                    final String ope = jsonObject.optString("ope");
                    final String type = jsonObject.optString("type");
                    final String msgId = jsonObject.optString("id");
                    final String statusStr = jsonObject.optString("status");

                    // A body holding JSON text is parsed and written back in normalised form; a
                    // body that is not JSON leaves the message unchanged.
                    try {
                        JSONObject bodyObject = new JSONObject(jsonObject.optString("body"));
                        jsonObject.put("body", bodyObject.toString());
                        message = jsonObject.toString();
                    } catch (Exception e) {
                    }

                    //pong都是后台返回的，忽略前台处理
                    if (ope.equals("ping")) {
                        return;
                    } else if (ope.equals("pong")) {
                        return;
                    }

                    //ack_received_et都是后台返回的，忽略前台处理
                    if (type.equals("ack_received_et") || type.equals("ack_received")) {
                        // A receipt for one of our messages removes its original_id from the
                        // failed queue so the ticker will not resend it, posts an
                        // AckReceivedEvent, and acknowledges statuses 1 or 2 back to the sender.
                        final String original_id = jsonObject.optString("original_id");
                        LogHelper.e(TAG, "websocket ===接收到消息Socket回执：msgId= " + msgId + "  oId= " + original_id);
                        JWebSocketClientService.errorMsgList.remove(original_id);
                        EventBus.getDefault().post(GsonUtil.stringToBean(message, AckReceivedEvent.class));

                        if ("1".equals(statusStr) || "2".equals(statusStr)) {
                            MsgUtil.sendClientAck(msgId, jsonObject.optString("fromId"), statusStr, ope);
                        }
                        return;
                    }
                    LogHelper.i(TAG, "websocket ===接收到消息Socket：" + message);
                    //点对点（群聊）发送的回执数据处理
                    EventBus.getDefault().post(new IMMessageEvent(message));

                    // Every other message is posted to listeners first; acknowledgements then run
                    // on the pool so they do not hold up onMessage.
                    fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            String fromId = jsonObject.optString("fromId");
                            final String toId = jsonObject.optString("toId");
                            // For group messages the acknowledgement target is the group (toId),
                            // not the sender.
                            if (ope.equals("group")) {
                                fromId = toId;
                            }
                            final String status = "1";
                            // No acknowledgement is sent when the target is the logged-in user.
                            if (!fromId.equals(SessionHelper.getLoginUserId())) {
                                MsgUtil.sendClientAck(msgId, fromId, status, ope);
                            }

                            // Content types also get a second acknowledgement through sendAck; any
                            // other type gets only the client ack above.
                            switch (type) {
                                case "text":
                                case "image":
                                case "video":
                                case "geo":
                                case "voice":
                                case "file":
                                case "user_card":
                                case "notification":
                                case "custom":
                                    if (!fromId.equals(SessionHelper.getLoginUserId())) {
                                        MsgUtil.sendAck(msgId, fromId, status, ope);
                                    }
                                    break;

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                // On open, status 2 is broadcast after one second without reconnecting, and the
                // ticker is restarted if closeConnect had stopped it.
                WS_STATUS = 2;
                postDelayed(1000, false);
                LogHelper.i(TAG, "websocket 连接成功   WS_STATUS:" + WS_STATUS);
                if (isStop) {
                    startCountDown();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                LogHelper.e(TAG, "websocket 关闭 code:" + code + "  reason:" + reason);
                // NORMAL (1000) while the shared client is open, for example when client already
                // points to a newer connection, keeps status 2 and skips reconnecting. 1002 is
                // treated as a login elsewhere: it posts TokenBeOverdueEvent and does not
                // reconnect. Every other code resets the status and schedules a reconnect in two
                // seconds.
                switch (code) {
                    case CloseFrame.NORMAL:
                        if (client != null && client.isOpen()) {
                            WS_STATUS = 2;
                            return;
                        }
                        break;
                    case 1002:
                        EventBus.getDefault().post(new TokenBeOverdueEvent("账号在其它地方登录了"));
                        return;
                }
                WS_STATUS = 0;
                postDelayed(2000, true);
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
                LogHelper.e(TAG, "websocket 连接失败 " + ex.getMessage());
                // postDelayed cancels any earlier pending task, so an error followed by a close
                // schedules only one reconnect.
                WS_STATUS = 0;
                postDelayed(2000, true);
            }
        };

        SocketAddress socketAddress = new InetSocketAddress("127.0.0.1", 10082);
        new Proxy(Proxy.Type.SOCKS, socketAddress);
        // connect hands the blocking connect to the pool and returns at once.
        connect();
    }

    /**
     * 延时执行连接
     *
     * @param delayed
     */
    private void postDelayed(long delayed, final boolean isReConnect) {
        // Keeps at most one pending task. When it runs, it optionally calls connect and then
        // broadcasts WS_STATUS as it is at that moment, not as it was when the task was scheduled.
        if (mMainHandler != null) {
            if (mRunnable != null) {
                mMainHandler.removeCallbacks(mRunnable);
            }
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isReConnect) {
                        connect();
                    }
                    EventBus.getDefault().post(new SocketStatus(WS_STATUS));
                }
            };
            mMainHandler.postDelayed(mRunnable, delayed);
        }
    }

    private void removeHandler() {
        // Removes the pending task and every other callback on the handler; nothing is removed if
        // no task was ever scheduled.
        if (mRunnable != null && mMainHandler != null) {
            mMainHandler.removeCallbacks(mRunnable);
            mMainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 连接 socket
     */
    private void connect() {
        // An open client only forces status 2. Otherwise the pool calls connectBlocking on a
        // client that has never connected or reconnectBlocking on a closing or closed one; other
        // states are left alone. Exceptions are swallowed, and retries come from onError, onClose
        // or the ticker.
        if (client != null && client.isOpen()) {
            WS_STATUS = 2;
            return;
        }
        if (client != null && !client.isOpen()) {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // client is read again on the worker thread because closeConnect may have
                        // set it to null after the task was queued.
                        if (client == null || client.getReadyState() == null) {
                            return;
                        }
                        if (client.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) {
                            try {
                                client.connectBlocking();
                            } catch (Exception e) {
                            }

                        } else if (client.getReadyState().equals(ReadyState.CLOSING)
                                || client.getReadyState().equals(ReadyState.CLOSED)) {
                            try {
                                client.reconnectBlocking();
                            } catch (Exception e) {

                            }
                        }
                    } catch (Exception e) {
                        LogHelper.e(TAG, "===connect Socket异常: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * 发送消息
     *
     * @param msg 发送内容
     */
    public static boolean sendMsg(final String msg, int type) {
        // Returns true only when send does not throw, and then drops the message's id from the
        // failed queue. When send throws, or there is no client, the message is queued by id for
        // the ticker to resend, and status 0 is set and broadcast. The type argument is only
        // logged.
        if (client != null) {
            LogHelper.i(TAG, "===发送的消息Socket：" + msg + "   type:" + type);
            try {
                client.send(msg);
                JSONObject jsonObject = new JSONObject(msg);
                String msgId = jsonObject.optString("id");
                JWebSocketClientService.errorMsgList.remove(msgId);
                return true;
            } catch (Exception e) {
                JWebSocketClientService.addMsg(msg);
                LogHelper.e(TAG, "===发送的消息Socket异常: " + e.getMessage());
                WS_STATUS = 0;
                EventBus.getDefault().post(new SocketStatus(WS_STATUS));
            }
        } else {
            LogHelper.e(TAG, "===发送的消息Socket异常 client=null");
            WS_STATUS = 0;
            EventBus.getDefault().post(new SocketStatus(WS_STATUS));
            JWebSocketClientService.addMsg(msg);
        }
        return false;
    }

    /**
     * 发送消息
     *
     * @param
     */
    private static void sendMsg() {
        // Resends at most one queued message per call, oldest first, and removes it only after
        // send succeeds, so a failed resend stays at the head. For example, three queued messages
        // take three ticks, or nine seconds.
        if (JWebSocketClientService.client != null && JWebSocketClientService.client.isOpen()) {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (errorMsgList != null && errorMsgList.size() > 0) {
                            String msg = errorMsgList.get(0);
                            JWebSocketClientService.client.send(msg);
                            errorMsgList.remove(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // This branch sets status 0 without broadcasting it.
            WS_STATUS = 0;
            LogHelper.e(TAG, "===发送的消息Socket client=null");
        }
    }

    /**
     * Queues a message unless an entry with the same JSON id is already queued, reparsing every
     * entry for the check; text that is not valid JSON is not queued.
     */
    private static void addMsg(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String msgId = jsonObject.optString("id");
            boolean whetherItExists = false;
            for (String msg : errorMsgList) {
                JSONObject oldMsgJson = new JSONObject(msg);
                String mId = oldMsgJson.optString("id");
                if (msgId.equals(mId)) {
                    whetherItExists = true;
                }
            }
            if (!whetherItExists)
                errorMsgList.add(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public static void closeConnect() {

        // The ticker is stopped and client is set to null in finally even if close throws; init or
        // the next onOpen (through isStop) starts the ticker again.
        isStop = true;
        WS_STATUS = 0;
        EventBus.getDefault().post(new SocketStatus(WS_STATUS));
        try {
            stopCountDown();
            if (null != client) {
                LogHelper.e(TAG, "===websocket 关闭连接");
                client.close();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "===websocket 断开连接异常:" + e.getMessage());
        } finally {
            client = null;
        }
    }

    /**
     * socket关闭情况
     *
     * @return
     */
    public static boolean isClosed() {
        // A missing client counts as closed; a client that is connecting or open does not.
        if (client != null) {
            if (client.isClosing() || client.isClosed())
                return true;
            return false;
        }
        return true;
    }



    /**
     * 登出
     */
    public static void logout() {
        // Queued unsent messages are dropped before closing, so none of them is resent after a
        // later login.
        if (errorMsgList != null)
            errorMsgList.clear();
        closeConnect();
    }


    private void checkLockAndShowNotification(String content) {
        //管理锁屏的一个服务
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Only when the keyguard is up and the screen is off, a bright wake lock with
        // ACQUIRE_CAUSES_WAKEUP is acquired and released at once, which turns the screen on.
        if (km.inKeyguardRestrictedInputMode()) {//锁屏
            //获取电源管理器对象
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (!pm.isScreenOn()) {
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                wl.acquire();  //点亮屏幕
                wl.release();  //任务结束后释放
            }
        }
    }

    /**
     * 开启倒计时
     */
    private void startCountDown() {
        // Any running ticker is stopped first, so only one runs at a time. interval emits 0 at
        // once and then 1, 2, 3 and so on every three seconds into updateCountDown on the main
        // thread.
        stopCountDown();
        mDisposable = Observable.interval(0, TIME_DOWN, TimeUnit.SECONDS, SchedulersHelper.ui())//每3秒发一次，参数分别为：第一次发送延迟，间隔时间，单位
                .observeOn(AndroidSchedulers.mainThread())//在主线程中操作
                .subscribe(this::updateCountDown, e -> e.printStackTrace());
    }

    /**
     * 停止倒计时
     */
    private static void stopCountDown() {
        // Static so that closeConnect can call it; calling it twice is harmless because the field
        // is cleared.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;

    }

    /**
     * Send errors are printed and otherwise ignored; the ticker rebuilds a dead client.
     */
    private void sendPing() {
        String message = "{\"ope\":\"ping\"}";
        try {
            if (client != null) {
                client.send(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 倒计时执行方法
     */
    private void updateCountDown(long time) {
        // At three seconds per tick, every fifth tick (0, 5, 10, so every 15 s) posts
        // GetOnlineEvent. For example, tick 10 on an open connection posts GetOnlineEvent, resends
        // one queued message and sends a ping, because 10 is even and above 0.
        if (time % 5 == 0) {
            LogHelper.e(TAG, "心跳包检测websocket连接状态：" + time + "  status:" + WS_STATUS);
            EventBus.getDefault().post(new GetOnlineEvent());
        }
        if (client != null) {
            // A client that is still connecting or closing is not closed, so a slow handshake is
            // not torn down.
            if (JWebSocketClientService.client.isClosed()) {
                LogHelper.e(TAG, "心跳包检测  client已为空，重新初始化连接  " + JWebSocketClientService.client.isClosed() + "  " + WS_STATUS);
                resetSocket();
            } else {
                // Queued messages and pings go out only while status is 2; even ticks after 0 mean
                // one ping every six seconds.
                if (WS_STATUS == 2)
                    sendMsg();
                if (time > 0) {
                    if (time % 2 == 0) {
                        if (WS_STATUS == 2) {
                            sendPing();
                        }
                    }
                }
            }
        } else {
            LogHelper.e(TAG, "心跳包检测  client已为空，重新初始化连接  client=null");
            resetSocket();
        }
        EventBus.getDefault().post(new CountDownEvent(time));
    }

    /**
     * Reconnects only when the service token matches the stored login token; a null token or a
     * changed login leaves the socket down. closeConnect stops the ticker and sets isStop, so the
     * ticker resumes only in onOpen; until then, retries come from the delayed reconnects in
     * onError and onClose.
     */
    public void resetSocket() {
        if (mUserToken == null || !mUserToken.equals(UserPreferences.getLoginToken())) {
            return;
        }
        WS_STATUS = 0;
        closeConnect();
        initSocketClient("token=" + mUserToken);
    }

}
