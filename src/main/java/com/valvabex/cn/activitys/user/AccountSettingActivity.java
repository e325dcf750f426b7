/*
 * Shows the phone number stored for the login and sends each tap on a row to its own screen. The
 * login-password row and the payment-password row both open UpdatePhoneActivity, told apart only
 * by the type constant passed to start. The cancel row opens CancelAccountActivity directly,
 * without a type.
 */
package com.valvabex.cn.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.CancelAccountActivity;

/**
 * 账号与安全: the bound phone, and the ways to a new login password or payment password (both
 * through the SMS step of UpdatePhoneActivity) and to cancelling the account.
 */
public class AccountSettingActivity extends BaseActivity {

    /**
     * Filled in onResume rather than onCreate, so it follows a phone change made on a screen
     * opened from here.
     */
    private TextView mTvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("账号与安全");
        mTvPhone = findViewById(R.id.tv_phone);
        // The activity is the listener for all three rows, and onClick below tells them apart by
        // view id.
        findViewById(R.id.tv_login_pwd).setOnClickListener(this);
        findViewById(R.id.tv_pay_pwd).setOnClickListener(this);
        findViewById(R.id.tv_cancel_account).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the number is current when the user comes back; a null or
        // empty value shows as blank text.
        String phone = AppPreferences.getLoginphone(mActivity);
        mTvPhone.setText(TextUtils.isEmpty(phone) ? "" : phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_login_pwd:
                UpdatePhoneActivity.start(mActivity, UpdatePhoneActivity.TYPE_LOGIN_PWD);
                break;
            case R.id.tv_pay_pwd:
                UpdatePhoneActivity.start(mActivity, UpdatePhoneActivity.TYPE_PAY_PWD);
                break;
            case R.id.tv_cancel_account:
                startActivity(new Intent(mActivity, CancelAccountActivity.class));
                break;
        }
    }
}
