/*
 * Shows the app's version name and three actions: checking for an update, opening the user
 * agreement page and opening the privacy policy page, each page in an in-app web view. onCreate
 * calls initView first because the version text and all three click listeners use the view fields
 * it fills.
 */
package com.valvabex.cn.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.component.base.BaseActivity;
import com.tg.component.bean.AppConfigBean;
import com.tg.component.utils.HttpUtil;
import com.tg.component.webkit.agentweb.WebActivity;
import com.valvabex.cn.R;
import com.valvabex.cn.version.VersionUpdateUtil;

public class AboutActivity extends BaseActivity {

    private TextView tvVersion;  //  当前版本号
    private TextView mTvUpdateVersion;  //  检查更新
    private TextView mTvUserXy; //  用户协议
    private TextView mTvUserZc; //  隐私政策
    private ImageView logo;  //  logo
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        setVersionInfo();
        //更新
        mTvUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConfig();
            }
        });
        //用户协议
        mTvUserXy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(mActivity, HttpUtil.H5_USER_AGREEMENT, "用户协议");
            }
        });
        //隐私政策
        mTvUserZc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(mActivity, HttpUtil.H5_PRIVACY_POLICY, "隐私政策");
            }
        });
    }

    /**
     * Reads this package's own PackageInfo and shows versionName with a "V" prefix, so a
     * versionName of 1.2.0 shows as V1.2.0. If the lookup throws, the stack trace is printed and
     * the text keeps its layout value.
     */
    private void setVersionInfo(){
        PackageInfo packageInfo;
        try {
            PackageManager manager = getPackageManager();
            packageInfo = manager.getPackageInfo(getPackageName(), 0);
            int mVerCode = packageInfo.versionCode;
            String mVerName = packageInfo.versionName;
            tvVersion.setText("V"+mVerName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取APP版本信息
     */
    private void getConfig() {
        // Each tap fetches the config again and passes it to checkAppUpdate with true, while
        // MainActivity's startup check passes false. A failed request leaves the screen unchanged.
        VersionUpdateUtil.getConfig(mActivity, new HttpUtil.Responses<AppConfigBean>() {
            @Override
            public void onResponse(String resultData, AppConfigBean configBean) {
                VersionUpdateUtil.checkAppUpdate(mActivity, configBean, true);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void initView() {
        tvVersion = findViewById(R.id.tv_version);
        mTvUpdateVersion = findViewById(R.id.tv_update_version);
        mTvUserXy = findViewById(R.id.tv_user_xy);
        mTvUserZc = findViewById(R.id.tv_user_zc);
        logo = findViewById(R.id.logo);
    }
}
