/*
 * Runs once per process at startup and sets up the app's libraries in a fixed order, then fills in
 * the IM's cache folders. A lifecycle callback hands each created activity to
 * ActivityExitManager.addActivity and each destroyed one to finishActivity. The other lifecycle
 * hooks are left empty.
 */
package com.valvabex.cn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.app.im.util.ForegroundCallbacks;
import com.app.im.util.IMConfig;
import com.app.im.util.UserGroupInfoManager;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.umeng.UMConfigUitl;
import com.tg.baselib.umeng.UMReportHelper;
import com.tg.commonlibrary.CommonConfig;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.utils.ActivityExitManager;
import com.tg.component.utils.HttpUtil;

import java.io.File;

/**
 * 应用入口：初始化各模块，并把每个 Activity 登记到 ActivityExitManager
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseLibConfig.init(this);
        UserPreferences.init(this);
        HttpUtil.setContext(this);
        UserGroupInfoManager.init(this);
        // Registered in onCreate, before any activity exists, so every activity of the process
        // passes through these callbacks.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityExitManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityExitManager.getInstance().finishActivity(activity);
            }
        });
        ForegroundCallbacks.init(this);
        UMConfigUitl.preInit(this);
        UMConfigUitl.init(this);
        UMReportHelper.initUmeng(this, BuildConfig.DEBUG);
        CommonConfig.init(this);
        // the IM's cache folders, which IMConfig leaves to the application
        IMConfig.AUDIO_SAVE_DIR = new File(getCacheDir(), "im/audio").getPath();
        IMConfig.FILE_SAVE_DIR = new File(getCacheDir(), "im/file").getPath();
        IMConfig.VIDEO_SAVE_DIR = new File(getCacheDir(), "im/video").getPath();
        IMConfig.PHOTO_SAVE_DIR = new File(getCacheDir(), "im/photo").getPath();
    }
}
