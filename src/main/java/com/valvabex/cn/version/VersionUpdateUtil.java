package com.valvabex.cn.version;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tg.component.bean.AppConfigBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.valvabex.cn.BuildConfig;

import java.util.HashMap;

/**
 * The app-update check: config/getConfig names the newest version, its download address and how
 * to offer it (update_strategy "0" only when asked, "1" offered, "2" required).
 */
public class VersionUpdateUtil {
    public static final String STRATEGY_ASKED = "0";
    public static final String STRATEGY_FORCED = "2";

    public static void getConfig(AppCompatActivity activity, HttpUtil.Responses<AppConfigBean> responses) {
        HttpUtil.post(activity, "config", "getConfig", new HashMap<>(), AppConfigBean.class, responses);
    }

    /**
     * Offers the update when the server's version is newer than this build.
     *
     * @param manual the user asked (About screen): the update is offered whatever the strategy,
     *               and "已是最新版本" is shown when there is none
     */
    public static void checkAppUpdate(AppCompatActivity activity, AppConfigBean configBean, boolean manual) {
        if (activity == null || activity.isFinishing() || configBean == null) return;
        // new_version_no wins. version_no is used only when it is empty.
        String newVersion = TextUtils.isEmpty(configBean.getNew_version_no()) ? configBean.getVersion_no() : configBean.getNew_version_no();
        String url = configBean.getAndroid_apk_url();
        // Without a download address there is nothing to offer, so a manual check reports the app
        // as up to date.
        boolean newer = compareVersion(newVersion, BuildConfig.VERSION_NAME) > 0 && !TextUtils.isEmpty(url);
        if (!newer) {
            if (manual) ToastUtil.toast(activity, "已是最新版本");
            return;
        }
        String strategy = configBean.getUpdate_strategy();
        // Strategy "0" stays silent on automatic checks. Any other value, including "1", an
        // unknown value or null, is offered.
        if (!manual && STRATEGY_ASKED.equals(strategy)) return;
        boolean forced = STRATEGY_FORCED.equals(strategy);
        // A required update cannot be closed by back or an outside touch, and it gets no later
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 V" + newVersion)
                .setMessage(configBean.getUpdate_content())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", null);
        if (!forced) builder.setNegativeButton("以后再说", null);
        // getButton works only after show. A listener given to the builder would close the dialog
        // on every click.
        AlertDialog dialog = builder.show();
        // A required update keeps the dialog up after the download page is opened.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                ToastUtil.toast(activity, "无法打开下载地址");
            }
            if (!forced) dialog.dismiss();
        });
    }

    /**
     * Compares dotted versions number by number ("1.4.10" > "1.4.9"); a missing part counts as 0.
     */
    static int compareVersion(String a, String b) {
        // A null version counts as all zeros, so compareVersion(null, "1.0") is -1.
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        // Parts run to the longer version, so "1.4" and "1.4.0" compare equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) return x > y ? 1 : -1;
        }
        return 0;
    }

    private static int number(String part) {
        // Non-digits are dropped: "10-beta" reads 10 and "rc" reads 0.
        String digits = part.replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // Digits too many for an int also count as 0.
            return 0;
        }
    }
}
