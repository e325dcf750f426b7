/*
 * Sets up Bugly crash reporting and upgrade checks at startup. init reads the package name and
 * version name into static fields, builds a UserStrategy carrying that version, then starts Bugly
 * and its crash report module. needUpdate asks Beta to check for an upgrade.
 */
package com.tg.commonlibrary;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

public class CommonConfig {

    public static final int SERVER_ENV_DEBUG    = 0;//调试 dev
    public static final int SERVER_ENV_RELEASE  = 1;//正式 release
    public static final int SERVER_ENV_INSIDE   = 2;//内网

    public static String mPkName;
    public static String mVersionName;

    /****************** bugly  ****************/
    public static CrashReport.UserStrategy strategy;

    public static void init(Context context){
        try {
            mPkName = context.getPackageName();
            mVersionName = context.getPackageManager().getPackageInfo(mPkName, 0).versionName;
        }catch (Exception  e){
            e.printStackTrace();
        }

        strategy = new CrashReport.UserStrategy(context);
        // If the package lookup above failed, mVersionName is still null, and "" + null makes the
        // strategy's app version the text "null".
        strategy.setAppVersion("" + mVersionName);

        AppConfig.isDebug();

        /* true为调试模式，false为正式模式 */
        Bugly.init(context, "YOUR_BUGLY_APP_ID", AppConfig.isDebug());//appid等于-app_id
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);//appid等于-app_id
    }


    public static void needUpdate(){
        Beta.checkUpgrade();
    }
}
