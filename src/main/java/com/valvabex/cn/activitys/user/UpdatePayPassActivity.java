/*
 * Runs a two-request flow on the phone stored for the login. sendCode asks the server to send a
 * code and starts a countdown on the send button. submit checks the form and posts the code
 * together with the new password. Once the password is accepted, the profile is fetched and stored
 * again, a CommonEvent is posted and the screen finishes. The event and the finish also happen
 * when that fetch fails, so the screen closes either way.
 */
package com.valvabex.cn.activitys.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.SoftKeyBoardUtils;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.login.VerificationCodeTimer;

import java.util.Map;

/**
 * 设置支付密码: an SMS code on the bound phone and the new payment password, typed twice. The
 * password has as many digits as the paying screens collect (DeleteCardActivity's keypad: 4).
 * Afterwards the stored profile is refreshed, since the paying screens read is_payment_password
 * from it.
 */
public class UpdatePayPassActivity extends BaseActivity {

    /**
     * Used both by the regex check and in the toast text, so the message and the rule stay in step
     * when it changes.
     */
    private static final int PWD_LENGTH = 4;

    private EditText mEtCode;
    private TextView mTvSendCode;
    private EditText mEtPwd;
    private EditText mEtPwdConfirm;
    /**
     * The running countdown; it is replaced on each successful send and cancelled in onDestroy.
     */
    private VerificationCodeTimer codeTimer;
    /**
     * Read once in onCreate; both requests send this stored value, and nothing on this screen lets
     * the user edit it.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pay_pass);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("设置支付密码");
        mPhone = AppPreferences.getLoginphone(mActivity);
        TextView tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setText(mPhone);
        mEtCode = findViewById(R.id.et_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mEtPwd = findViewById(R.id.et_pwd);
        mEtPwdConfirm = findViewById(R.id.et_pwd_confirm);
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
        // Without a stored phone there is nowhere to send a code, so no request is made.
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
                // The old timer is cancelled before a new one starts, so two countdowns never
                // write to the same button after a second send.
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
        // All three fields are trimmed, so spaces typed around the digits do not count toward the
        // length.
        String code = mEtCode.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        String pwdConfirm = mEtPwdConfirm.getText().toString().trim();
        // The checks run in this order and stop at the first failure; an empty field shows its own
        // hint as the message.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast(mActivity, mEtCode.getHint());
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.toast(mActivity, mEtPwd.getHint());
            return;
        }
        // The pattern must match the whole string: with PWD_LENGTH 4, "1234" passes while "123",
        // "12345" and "12a4" fail.
        if (!pwd.matches("\\d{" + PWD_LENGTH + "}")) {
            ToastUtil.toast(mActivity, "支付密码须为" + PWD_LENGTH + "位数字");
            return;
        }
        // The confirm field is never checked on its own; it only has to equal a first entry that
        // already passed the format check.
        if (!pwd.equals(pwdConfirm)) {
            ToastUtil.toast(mActivity, "2次输入的密码不一致");
            return;
        }
        SoftKeyBoardUtils.hideSoftInput(mActivity);
        Map<String, Object> body = new ArrayMap<>();
        body.put("code", code);
        body.put("phone", mPhone);
        body.put("countryCode", "86");
        body.put("payment_password", pwd);
        HttpUtil.post("user", "updatePaymentPassword", body, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object data) {
                ToastUtil.toast(mActivity, "设置成功");
                refreshUserInfo();
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
            }
        });
    }

    /**
     * finish is called inside both callbacks, so the screen stays open until this fetch answers.
     */
    private void refreshUserInfo() {
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                // A null body leaves the stored profile unchanged, but the event and finish still
                // run.
                if (userBean != null) {
                    UserPreferences.setUserInfo(GsonUtils.toJson(userBean));
                }
                // Event code 0: the payment password changed.
                EventBus.getDefault().post(new CommonEvent(0));
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                EventBus.getDefault().post(new CommonEvent(0));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the activity is gone.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }
}
