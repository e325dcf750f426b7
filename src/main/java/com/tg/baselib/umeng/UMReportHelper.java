/*
 * Thin gate over MobclickAgent analytics. Most methods first check LibConfigs.isStatsEnabled and
 * return at once when statistics are off, except that the reportCountEvent overloads write the
 * event to LogHelper instead. onProfileSignIn, setFirstLaunchEvent and getChannelName skip the
 * check and always reach the SDK.
 */
package com.tg.baselib.umeng;

import android.content.Context;

import com.tg.baselib.utils.LibConfigs;
import com.tg.baselib.log.LogHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;
import java.util.Map;

public class UMReportHelper {

    public static final String TAG = "UMReportHelper";

    public static void initUmeng(Context context, boolean isDebug) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            return;
        }
        //会话间隔 5 分钟
        MobclickAgent.setSessionContinueMillis(1000L * 60 * 5);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    /**
     * 上报统计异常
     */
    public static void reportError(Context context, Throwable e){
        // Errors reach the SDK only while statistics are enabled; otherwise the throwable is
        // dropped without being logged.
        if (!LibConfigs.isStatsEnabled()) {//不收集
            return;
        }
        MobclickAgent.reportError(context, e);
    }

    /**
     * 进入屏幕
     */
    public static void onResume(Context context) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            return;
        }
        MobclickAgent.onResume(context);
    }

    /**
     * 离开屏幕
     */
    public static void onPause(Context context) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            return;
        }
        MobclickAgent.onPause(context);
    }

    /**
     * 进入Fragment
     */
    public static void onPageStart(String name) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            return;
        }
        MobclickAgent.onPageStart(name);
    }

    /**
     * 离开Fragment
     */
    public static void onPageEnd(String name) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            return;
        }
        MobclickAgent.onPageEnd(name);
    }

    /**
     * 用户登录，绑定用户id
     *
     * @param provider login的供应商。e.g 微信、google、手机号、邮箱等
     * @param id       采集用户的唯一标识符
     */
    public static void onProfileSignIn(String provider, String id) {
        MobclickAgent.onProfileSignIn(provider, id);
    }

    /**
     * 统计计数事件
     */
    public static void reportCountEvent(Context context, String eventId) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            // With statistics off, events are only logged to LogHelper.
            LogHelper.d(TAG, eventId);
            return;

        }
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 统计计数事件
     *
     * @param label   事件标签
     */
    public static void reportCountEvent(Context context, String eventId, String label) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            // Logs in the form eventId---label, so event open with label home logs open---home.
            LogHelper.d(TAG, eventId + "---" + label);
            return;
        }
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * 跟踪事件的属性，以及数量
     *
     * @param map 格式，key-value
     */
    public static void reportCountEvent(Context context, String eventId, Map<String, String> map) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            // The map is logged through its toString, so a one-entry HashMap gives something like
            // open---{from=home}.
            LogHelper.d(TAG, eventId + "---" + map);
            return;
        }
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * 通过参数进行事件记录，label 未上报。
     *
     * @param label  事件分类标签（未使用）
     * @param map    事件属性，key-value 值
     */
    public static void reportCountEvent(Context context, String eventId, String label, Map<String, String> map) {
        if (!LibConfigs.isStatsEnabled()) {//不收集
            // The disabled path logs only the map, which matches what the enabled path reports.
            LogHelper.d(TAG, eventId + "---" + map);
            return;
        }
        // Calls the same three-argument onEvent as the map overload, so this call reports exactly
        // what reportCountEvent(context, eventId, map) would.
        MobclickAgent.onEvent(context, eventId, map);

    }

    // 记录app的首次启动事件,允许一次调用多个
    public static void setFirstLaunchEvent(Context ctx, List<String> ids) {
        MobclickAgent.setFirstLaunchEvent(ctx, ids);
    }

    /**
     * 获取当前的渠道信息配置
     */
    public static String getChannelName(Context ctx) {
        // Reads the channel from AnalyticsConfig rather than from the value that LibPreference
        // stores.
        String channelName = AnalyticsConfig.getChannel(ctx);
        return channelName;
    }
}
