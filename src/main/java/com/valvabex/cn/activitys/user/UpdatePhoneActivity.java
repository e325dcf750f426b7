/*
 * Collects an SMS code sent to the phone stored for the login, then acts according to the "type"
 * extra set through start. For the two password types it makes no request with the code. It
 * forwards type, phone and code to UpdateLoginPwdActivity and closes. For account cancellation it
 * posts the code itself and, on success, finishes and posts a LoginOutEvent. Sending the code and
 * its countdown work the same way as in UpdatePayPassActivity.
 */
package com.valvabex.cn.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.login.VerificationCodeTimer;

import java.util.Map;

/**
 * The SMS-code step on the bound phone. Its "type" decides what the code is for: 1 a new login
 * password and 2 a new payment password (both go on to UpdateLoginPwdActivity with the phone and
 * the code), 3 cancelling the account ("cancelAccount", then the logout).
 */
public class UpdatePhoneActivity extends BaseActivity {

    /**
     * Besides choosing the title, only TYPE_CANCEL_ACCOUNT changes what this screen does; the
     * other two values are passed on unchanged.
     */
    public static final int TYPE_LOGIN_PWD = 1;
    public static final int TYPE_PAY_PWD = 2;
    public static final int TYPE_CANCEL_ACCOUNT = 3;

    private EditText mEtCode;
    private TextView mTvSendCode;
    private VerificationCodeTimer codeTimer;
    private String mPhone;
    private int type;

    /**
     * AccountSettingActivity opens this screen through start; the type travels as the "type" int
     * extra read in onCreate.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UpdatePhoneActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone);
        // A missing extra reads as TYPE_LOGIN_PWD. Any value other than 2 or 3 gets the
        // login-password title through the default branch but is still forwarded unchanged by
        // submit.
        type = getIntent().getIntExtra("type", TYPE_LOGIN_PWD);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        switch (type) {
            case TYPE_PAY_PWD:
                titleLayout.setTitle("修改支付密码");
                break;
            case TYPE_CANCEL_ACCOUNT:
                titleLayout.setTitle("注销账号");
                break;
            default:
                titleLayout.setTitle("修改登录密码");
                break;
        }
        mPhone = AppPreferences.getLoginphone(mActivity);
        TextView tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setText(mPhone);
        mEtCode = findViewById(R.id.et_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mTvSendCode.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void sendCode() {
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtil.toast(mActivity, "未绑定手机号");
            return;
        }
        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", mPhone);
        params.put("countryCode", "86");
        HttpUtil.post("user", "getCode", params, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object o) {
                // The previous countdown is cancelled first, so a repeated send never leaves two
                // timers driving the same button.
                if (codeTimer != null) {
                    codeTimer.cancel();
                }
                codeTimer = new VerificationCodeTimer(mTvSendCode);
                codeTimer.start();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void submit() {
        String code = mEtCode.getText().toString().trim();
        // Nothing is sent or opened until a code is typed; the field's hint serves as the message.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast(mActivity, mEtCode.getHint());
            return;
        }
        // Cancellation returns here, so no password screen is started for it.
        if (type == TYPE_CANCEL_ACCOUNT) {
            cancelAccount(code);
            return;
        }
        Intent intent = new Intent(mActivity, UpdateLoginPwdActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", mPhone);
        intent.putExtra("code", code);
        startActivity(intent);
        // This screen closes as the next one opens, so going back from the password screen skips
        // the code step.
        finish();
    }

    private void cancelAccount(String code) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("code", code);
        // Unlike getCode, the body carries only the code, not the phone.
        HttpUtil.post("user", "cancelAccount", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object data) {
                // Runs only on success: the toast shows, the screen finishes, and then the event
                // is posted.
                ToastUtil.toast(mActivity, "账号已注销");
                finish();
                // MainActivity's logout clears the session and returns to the login screen.
                EventBus.getDefault().post(new LoginOutEvent());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer touches the button after the activity is destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }
}
