package com.valvabex.cn.utils;

import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.utils.HttpUtil;

import java.util.HashMap;

/**
 * Fetches the account's new-message settings (notify, sound, vibrate: "1"/"0") and keeps them in
 * UserPreferences, where the message settings screen and the notifications read them.
 */
public class NewMessageConfigUtil {

    static class MessageConfig {
        String warn;
        String audio;
        String vibration;
    }

    /**
     * Nothing is returned. The result is only stored, in the callback.
     */
    public static void getMessageConfig() {
        HttpUtil.post("msg", "getMessageConfig", new HashMap<>(), MessageConfig.class, new HttpUtil.Responses<MessageConfig>() {
            @Override
            public void onResponse(String resultData, MessageConfig config) {
                if (config == null) return;
                // A field the server leaves out keeps the stored setting.
                if (config.warn != null) UserPreferences.setNewMessageOn(config.warn);
                if (config.audio != null) UserPreferences.setNewMessageAudioOn(config.audio);
                if (config.vibration != null) UserPreferences.setNewMessageVibrateOn(config.vibration);
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }
}
