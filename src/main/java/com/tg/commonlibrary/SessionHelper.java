/*
 * Answers login-session questions by reading UserPreferences and, for the full user record, the
 * user table through DBUserHelper; cleanSession removes both.
 */
package com.tg.commonlibrary;

import android.content.Context;

import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.UserPreferences;

public class SessionHelper {

    /**
     * 是否登录成功
     *
     * @param cxt context
     */
    public static boolean isLoggedIn(Context cxt) {
        return UserPreferences.isLoggedIn();
    }

    public static String getLoginUserId() {
        return UserPreferences.getUserId();
    }

    public static String getLoginToken() {
        return UserPreferences.getLoginToken();
    }

    public static DBUser getLoginUser(Context cxt) {
        // Null when not logged in; otherwise the stored login id is looked up in the user table.
        return SessionHelper.isLoggedIn(cxt) ? DBUserHelper.queryUserIdOrExternalId(cxt, SessionHelper.getLoginUserId()) : null;
    }

    /**
     * 清除数据
     *
     * @param cxt context
     */
    public static void cleanSession(Context cxt) {
        //清楚自己的数据
        DBUser currentLoginUser = SessionHelper.getLoginUser(cxt);
        DBUserHelper.deleteData(cxt,currentLoginUser);
        // Preferences are cleared only after the record lookup above, because getLoginUser reads
        // the login state and id from UserPreferences.
        UserPreferences.clearUserData();
    }

}
