/*
 * Keeps per-user state in a private preferences file named UserPreferences: a login token, ids, a
 * device number, a consent flag, notification switches and a list of previously logged-in
 * accounts. init(Context) must run before any other method, because every accessor dereferences
 * the static sUserPreferences that init creates. Most writes use apply(), so the disk write is
 * queued and the call returns first. The account list is one JSON array under a single key.
 * Adding, removing and deleting an account each read it through getLoginUserInfo, edit that list
 * and write the whole list back.
 */
package com.tg.commonlibrary.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tg.commonlibrary.bean.SPLoginUserBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserPreferences {
    private static final String NAME = "UserPreferences";

    private static final String ACCESS_TOKEN = "access_token";
    private static final String USER_ID = "user_id";
    private static final String EXTERNAL_ID = "externalId";
    private static final String NEW_MESSAGE_ON = "new_message_on";
    private static final String NEW_MESSAGE_AUDIO_ON = "new_message_audio_on";
    private static final String NEW_MESSAGE_VIBRATE_ON = "new_message_vibrate_on";

    private static final String USER_INFO = "user_info";
    private static final String PERFECT = "perfect";


    private static final String DEVICENO1 = "deviceNo1";

    private static final String EXTRA_AGREE = "agree";

    /**
     * Shared handle, set once by init and null before that.
     */
    private static SharedPreferences sUserPreferences;

    public static void init(Context context) {
        // Double-checked locking, so concurrent first calls create the handle only once. Later
        // calls do nothing and their context is ignored.
        if (sUserPreferences == null) {
            synchronized (UserPreferences.class) {
                if (sUserPreferences == null) {
                    sUserPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
                }
            }
        }
    }

    public static void setDeviceNo(String s){
        // commit() writes synchronously and returns whether it succeeded; that result is only
        // logged.
        boolean isDevice = sUserPreferences.edit().putString(DEVICENO1, s).commit();
        Log.e("Oqkhttp",""+isDevice);
    }

    public static String getDeviceNo(){
        return sUserPreferences.getString(DEVICENO1, "");
    }

    public static boolean isLoggedIn() {
        // getLoginToken defaults to null, so a user counts as logged in only once a non-empty
        // token has been set.
        return !TextUtils.isEmpty(getLoginToken());
    }
    public static String getUserId() {
        return sUserPreferences.getString(USER_ID, "");
    }

    public static void setUserId(String userId) {
        sUserPreferences.edit().putString(USER_ID, userId).apply();
    }


    public static void setExternalId(String externalId) {
        sUserPreferences.edit().putString(EXTERNAL_ID, externalId).apply();
    }

    public static String getExternalId() {
        return sUserPreferences.getString(EXTERNAL_ID, "");
    }

    public static void clearUserData() {
        // Removes the token, both ids and the three message switches. It keeps the user info,
        // device number, consent flag and saved account list; release() wipes everything instead.
        sUserPreferences.edit()
                .remove(ACCESS_TOKEN)
                .remove(USER_ID)
                .remove(EXTERNAL_ID)
                .remove(NEW_MESSAGE_ON)
                .remove(NEW_MESSAGE_AUDIO_ON)
                .remove(NEW_MESSAGE_VIBRATE_ON)
                .apply();
    }

    public static String getLoginToken() {
        return sUserPreferences.getString(ACCESS_TOKEN, null);
    }

    public static void setLoginToken(String loginToken) {
        sUserPreferences.edit().putString(ACCESS_TOKEN, loginToken).apply();
    }

    public static boolean isAgree() {
        return sUserPreferences.getBoolean(EXTRA_AGREE,false);
    }

    public static void setAgree(boolean isAgree) {
        sUserPreferences.edit().putBoolean(EXTRA_AGREE, isAgree).apply();
    }

    public static void setUserInfo(String stringUserInfo) {
        sUserPreferences.edit().putString(USER_INFO, stringUserInfo).apply();
    }

    public static String getUserInfo() {
        return sUserPreferences.getString(USER_INFO, "");
    }

    /**
     * 本地存储多个用户的登录信息
     */
    public static void addLoginUserInfoList(Context context, SPLoginUserBean spLoginUserBean) {
        // Works on the de-duplicated list. The break removes only the first entry that matches by
        // mobile or by userId.
        List<SPLoginUserBean> loginUserBeanList = getLoginUserInfo(context);
        for (int i = 0; i < loginUserBeanList.size(); i++) {
            SPLoginUserBean UserBean = loginUserBeanList.get(i);
            if (UserBean.mobile.equals(spLoginUserBean.mobile) || UserBean.userId.equals(spLoginUserBean.userId)) {
                loginUserBeanList.remove(i);
                break;
            }
        }
        // Inserting at index 0 keeps the most recently logged-in account first. For example,
        // stored [A, B, C] with B added again becomes [B, A, C].
        loginUserBeanList.add(0, spLoginUserBean);
        setLoginUserInfoList(context, loginUserBeanList);
    }

    public static void removeLoginUserInfo(Context context, SPLoginUserBean spLoginUserBean) {
        List<SPLoginUserBean> loginUserBeanList = getLoginUserInfo(context);
        for (int i = 0; i < loginUserBeanList.size(); i++) {
            SPLoginUserBean UserBean = loginUserBeanList.get(i);
            // Matches on mobile or userId, whereas deleteLoginUserInfoList matches on mobile only.
            if (UserBean.mobile.equals(spLoginUserBean.mobile) || UserBean.userId.equals(spLoginUserBean.userId)) {
                loginUserBeanList.remove(i);
                break;
            }
        }
        setLoginUserInfoList(context, loginUserBeanList);
    }

    public static void setLoginUserInfoList(Context context, List<SPLoginUserBean> list) {
        Gson gson = new Gson();
        sUserPreferences.edit().putString("loginUserInfoList", gson.toJson(list)).apply();
    }

    public static List<SPLoginUserBean> getLoginUserInfo(Context context) {
        // An empty or missing entry yields a new empty list rather than null.
        String localSite = sUserPreferences.getString("loginUserInfoList", "");
        if (TextUtils.isEmpty(localSite))
            return new ArrayList<>();
        List<SPLoginUserBean> loginUserBeanList = null;
        try {
            Gson gson = new Gson();
            // The list is created before parsing. If parsing throws partway, the beans read so far
            // are kept and the exception is dropped.
            loginUserBeanList = new ArrayList<>();
            JsonArray jsonArray = new JsonParser().parse(localSite).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                SPLoginUserBean bean = gson.fromJson(element, SPLoginUserBean.class);
                loginUserBeanList.add(bean);
            }
        } catch (Exception e) {
        }
        List<SPLoginUserBean> loginUserBeanList1 = new ArrayList<>();
        if (null != loginUserBeanList) {
            //所有用户，去重
            Set<String> set = new HashSet<>();
            // Keeps the first bean for each userId and drops later ones. Since new accounts are
            // inserted at the front, the newest entry wins: [A(id 1), B(id 2), A'(id 1)] becomes
            // [A, B].
            for (SPLoginUserBean bean : loginUserBeanList) {
                if (!set.contains(bean.userId)) {
                    set.add(bean.userId);
                    loginUserBeanList1.add(bean);
                }
            }
            return loginUserBeanList1;
        } else {
            return loginUserBeanList1;
        }
    }

    public static void deleteLoginUserInfoList(Context context, SPLoginUserBean spLoginUserBean) {
        List<SPLoginUserBean> loginUserBeanList = getLoginUserInfo(context);
        for (int i = 0; i < loginUserBeanList.size(); i++) {
            SPLoginUserBean UserBean = loginUserBeanList.get(i);
            // Only the mobile number is compared here, and only the first match is removed.
            if (UserBean.mobile.equals(spLoginUserBean.mobile)) {
                loginUserBeanList.remove(i);
                break;
            }
        }
        setLoginUserInfoList(context, loginUserBeanList);
    }

    public static void setNewMessageOn(String state) {
        sUserPreferences.edit().putString(NEW_MESSAGE_ON, state).apply();
    }

    public static void setNewMessageAudioOn(String state) {
        sUserPreferences.edit().putString(NEW_MESSAGE_AUDIO_ON, state).apply();
    }

    public static void setNewMessageVibrateOn(String state) {
        sUserPreferences.edit().putString(NEW_MESSAGE_VIBRATE_ON, state).apply();
    }

    public static String getNewMessageOn() {
        // The three notification switches are strings that read as "1" when unset, including after
        // clearUserData has removed them.
        return sUserPreferences.getString(NEW_MESSAGE_ON, "1");
    }

    public static String getNewMessageAudioOn() {
        return sUserPreferences.getString(NEW_MESSAGE_AUDIO_ON, "1");
    }

    public static String getNewMessageVibrateOn() {
        return sUserPreferences.getString(NEW_MESSAGE_VIBRATE_ON, "1");
    }

    public static void release() {
        // Clears every key in this file, including the account list and the consent flag.
        sUserPreferences.edit().clear().apply();
    }
}
