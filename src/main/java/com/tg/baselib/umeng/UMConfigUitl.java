/*
 * Sets up the Umeng SDK in two steps and registers for push. preInit passes only the app key and
 * channel from UMConstants, and init adds the phone device type and the message secret. initPush
 * registers with PushAgent; only when that registration succeeds does it register the vendor push
 * channels and post the device token as a PushTokenEvent on the EventBus. On failure it only logs.
 * Message and notification-click handlers are installed on the same agent, and vendor tokens are
 * only logged.
 */
package com.tg.baselib.umeng;

import android.content.Context;
import android.util.Log;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.PushTokenEvent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UMConfigUitl {

    /**
     * 预初始化
     */
    public static void preInit(Context context) {
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(context, UMConstants.APP_KEY, UMConstants.CHANNEL);
    }

    /**
     * 全量初始化
     */
    public static void init(Context context) {
        UMConfigure.init(context, UMConstants.APP_KEY,
                UMConstants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, UMConstants.UMENG_MESSAGE_SECRET );
    }

    public static void initPush(Context context) {
        PushAgent api = PushAgent.getInstance(context);
        //注册推送服务
        api.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("===友盟推送===", "注册成功：deviceToken: " + deviceToken);
                // Vendor channels are registered again on every successful callback, and always
                // before the token event is posted.
                registerDevicePush(context);

                //通过事件分发 token
                EventBus.getDefault().post(new PushTokenEvent(deviceToken));
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e("===友盟推送===", "注册失败： code:" + errCode  + ",desc:" + errDesc);
            }
        });

        // 消息和事件接收
        api.setMessageHandler(new UMMessageHandler());
        api.setNotificationClickHandler(new UMNotificationClickHandler());

        // 厂商通道 token 回调
        api.setThirdTokenCallback(new UPushThirdTokenCallback() {
            @Override
            public void onToken(String type, String third_token) {
                Log.i("===友盟推送===", "厂商Token回调: " + type + "  s1: " + third_token);
            }
        });
    }

    /**
     * Registers the six vendor channels in a fixed order. Three of them take an app ID and key
     * from UMConstants, while the other three take only the Context.
     */
    private static void registerDevicePush(Context context){
        //注册各厂商推送通道
        //小米
        registerXiaoMi(context);
        //华为
        registerHuawei(context);
        //魅族
        registerMeizu(context);
        //OPPO
        registerOppo(context);
        //VIVO
        registerVivo(context);
        //荣耀
        registerHonor(context);
    }

    private static void registerXiaoMi(Context context){
        MiPushRegistar.register(context, UMConstants.XIAOMI_APP_ID, UMConstants.XIAOMI_APP_KEY,false);
    }

    private static void registerHuawei(Context context){
        HuaWeiRegister.register(context);
    }

    private static void registerMeizu(Context context){
        MeizuRegister.register(context, UMConstants.MEIZU_APP_ID, UMConstants.MEIZU_APP_KEY);
    }

    private static void registerOppo(Context context){
        OppoRegister.register(context, UMConstants.OPPO_APP_ID, UMConstants.OPPO_APP_KEY);
    }

    private static void registerVivo(Context context){
        VivoRegister.register(context);
    }

    private static void registerHonor(Context context){
        HonorRegister.register(context);
    }
}
