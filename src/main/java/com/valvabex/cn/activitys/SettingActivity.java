/*
 * Runs the settings screen, which links to other settings pages, clears the cache and signs the
 * user out. onCreate binds the views, shows the current cache size, attaches click handlers and
 * fills in the version label. Plain rows open their own activities. Logout and cache clearing each
 * ask for confirmation in a Common2Dialog before acting. Logout closes this screen and posts a
 * LoginOutEvent; subscribers to that event handle the actual sign-out.
 */
package com.valvabex.cn.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.component.base.BaseActivity;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.user.AccountSettingActivity;
import com.valvabex.cn.utils.CleanCacheUtil;

public class SettingActivity extends BaseActivity {

    private TextView accountSetting;
    private RelativeLayout clearCache;
    private TextView cache;
    private TextView msgSetting;
    private TextView privacySetting;
    private TextView loginOut;
    private TextView tvVersion;
    private TextView switchAccounts;
    private View mStatusBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView has to run first because showCacheSize, setOnClick and setVersionInfo all use
        // the view fields it assigns.
        initView();
        showCacheSize();
        setOnClick();
        setVersionInfo();
    }

    /**
     * 设置版本信息
     */
    private void setVersionInfo() {
        int versionCode;
        String mVersionName;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            mVersionName = packageInfo.versionName;
            // The label is "V" followed by versionName, so a versionName of 1.2.0 shows as V1.2.0.
            // If the package lookup throws, the label keeps its layout text.
            tvVersion.setText("V" + mVersionName);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setOnClick() {

        msgSetting.setOnClickListener(view -> {
            startActivity(new Intent(mActivity,MsgSettingActivity.class));
        });
        privacySetting.setOnClickListener(view -> {
            startActivity(new Intent(mActivity,PrivacySettingActivity.class));
        });

        loginOut.setOnClickListener(view -> {

            Common2Dialog common2Dialog = new Common2Dialog(getContext());
            common2Dialog.setTitle(R.string.alert);
            common2Dialog.setMessage("确定要退出登录吗?");
            common2Dialog.setOkClickListener(R.string.ok, v -> {
               // The screen finishes before the event is posted. Whatever subscribes to
               // LoginOutEvent carries out the sign-out.
               finish();
               EventBus.getDefault().post(new LoginOutEvent());
            });
            // The cancel button only needs a label, so its listener has no work of its own.
            common2Dialog.setCancelClickListener(R.string.cancel,v->{

            });
            common2Dialog.show();


        });

        clearCache.setOnClickListener(view -> {

            Common2Dialog common2Dialog = new Common2Dialog(getContext());
            common2Dialog.setTitle(R.string.alert);
            common2Dialog.setMessage("确定要清除所有缓存吗?");
            common2Dialog.setOkClickListener(R.string.ok, v -> {
                // The clearing runs synchronously inside the click, so the progress indicator is
                // shown and hidden in the same call. showCacheSize then re-reads the size, so the
                // label shows the state after clearing.
                showWaitingProgress();
                CleanCacheUtil.clearAllCache(SettingActivity.this);
                showCacheSize();
                dismissProgress();
                ToastUtil.toast(mActivity, "清除完成");
            });
            common2Dialog.setCancelClickListener(R.string.cancel, v -> {

            });
            common2Dialog.show();
        });
        accountSetting.setOnClickListener(view -> {
            startActivity(new Intent(mActivity,AccountSettingActivity.class));
        });
        switchAccounts.setOnClickListener(view -> {
            startActivity(new Intent(mActivity,SwitchAccountActivity.class));
        });

        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void showCacheSize() {
        try {
            // getTotalCacheSize returns a display string. If it throws, the trace is printed and
            // the label keeps its previous text.
            cache.setText(CleanCacheUtil.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        accountSetting=findViewById(R.id.account_setting);
        clearCache=findViewById(R.id.clear_cache);
        cache=findViewById(R.id.cache);
        loginOut=findViewById(R.id.login_out);
        msgSetting=findViewById(R.id.msg_setting);
        privacySetting=findViewById(R.id.privacy_setting);
        tvVersion=findViewById(R.id.tv_version);
        switchAccounts=findViewById(R.id.switchAccounts);
        mStatusBar=findViewById(R.id.status_bar);
        // Sizes the placeholder view to the system status bar height, so the content below it
        // starts under the bar.
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
    }
}
