package com.valvabex.cn.utils;

import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.utils.HttpUtil;

import java.util.HashMap;
import java.util.Objects;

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
     * A value that the settings screen saved while the request was out is newer than the answer,
     * so only the values still as they were when the request went out are replaced.
     */
    public static void getMessageConfig() {
        String warn = UserPreferences.getNewMessageOn();
        String audio = UserPreferences.getNewMessageAudioOn();
        String vibration = UserPreferences.getNewMessageVibrateOn();
        HttpUtil.post("msg", "getMessageConfig", new HashMap<>(), MessageConfig.class, new HttpUtil.Responses<MessageConfig>() {
            @Override
            public void onResponse(String resultData, MessageConfig config) {
                if (config == null) return;
                if (config.warn != null && Objects.equals(warn, UserPreferences.getNewMessageOn())) {
                    UserPreferences.setNewMessageOn(config.warn);
                }
                if (config.audio != null && Objects.equals(audio, UserPreferences.getNewMessageAudioOn())) {
                    UserPreferences.setNewMessageAudioOn(config.audio);
                }
                if (config.vibration != null && Objects.equals(vibration, UserPreferences.getNewMessageVibrateOn())) {
                    UserPreferences.setNewMessageVibrateOn(config.vibration);
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }
}
