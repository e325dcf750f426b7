/*
 * Lets the user set a new login or payment password, chosen by the "type" extra; the phone number
 * and verification code arrive as extras from an earlier step. Both fields start masked, and each
 * eye icon toggles its own field. Taps on the submit button and the two icons go through onClick.
 * submit checks the inputs, builds a request with code, phone and country code, and sends it to
 * updatePassword or updatePaymentPassword by type. A login password change ends in a logout event,
 * while a payment password change posts a CommonEvent and closes.
 */
package com.valvabex.cn.activitys.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.SoftKeyBoardUtils;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;

import java.util.Map;

/**
 * 登录/支付密码修改
 */
public class UpdateLoginPwdActivity extends BaseActivity {
    private TextView title;


    private EditText mEtPass;
    private EditText mEtPassConfirm;
    private Button mBtnSubmit;
    private ImageView mIvShowPass, mIvShowPassConfirm;
    private View mStatusBar;
    /**
     * Both hidden flags start false and are flipped once during initView, so both fields begin
     * masked.
     */
    private boolean mPassHidden = false;
    private boolean mPassConfirmHidden = false;
    /**
     * Defaults to TYPE_LOGIN_PWD when the extra is absent; a value that matches neither constant
     * leaves the title unchanged and makes submit send nothing.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        type = getIntent().getIntExtra("type", UpdatePhoneActivity.TYPE_LOGIN_PWD);//1：登录密码，2：支付密码
        initView();
    }

    private void initView() {


        mEtPass = (EditText) findViewById(R.id.pwd1);
        mEtPassConfirm = (EditText) findViewById(R.id.pwd2);
        title = (TextView) findViewById(R.id.title);

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mIvShowPass = (ImageView) findViewById(R.id.iv_show_pass);
        mIvShowPassConfirm = (ImageView) findViewById(R.id.iv_show_pass2);
        mStatusBar = findViewById(R.id.status_bar);
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);

        switch (type) {
            case UpdatePhoneActivity.TYPE_LOGIN_PWD:
                title.setText("修改密码");
                break;
            case UpdatePhoneActivity.TYPE_PAY_PWD:
                title.setText("修改支付密码");
                break;
        }

        // The activity itself is the listener, so clicks on these three views are dispatched
        // through onClick below.
        mBtnSubmit.setOnClickListener(this);
        mIvShowPass.setOnClickListener(this);
        mIvShowPassConfirm.setOnClickListener(this);

        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateLoginPwdActivity.this.finish();
            }
        });


        showOrHidePass();
        showOrHidePassConfirm();
    }

    private void showOrHidePass() {
        // Toggles the flag first and then applies the new state: true masks the text and shows the
        // hide icon.
        mPassHidden = !mPassHidden;
        if (mPassHidden) {
            mEtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
            mIvShowPass.setImageResource(R.mipmap.ic_login_pass_hide);
        } else {
            mEtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
            mIvShowPass.setImageResource(R.mipmap.ic_login_pass_show);
        }
        // Moves the cursor back to the end after the transformation change.
        mEtPass.setSelection(mEtPass.getText().length());
    }

    private void showOrHidePassConfirm() {
        mPassConfirmHidden = !mPassConfirmHidden;
        if (mPassConfirmHidden) {
            mEtPassConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
            mIvShowPassConfirm.setImageResource(R.mipmap.ic_login_pass_hide);
        } else {
            mEtPassConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
            mIvShowPassConfirm.setImageResource(R.mipmap.ic_login_pass_show);
        }
        mEtPassConfirm.setSelection(mEtPassConfirm.getText().length());
    }


    private void submit() {
        // Both extras are required here, since trim is called on them directly.
        String phone = getIntent().getStringExtra("phone").trim();
        String code = getIntent().getStringExtra("code").trim();

        String pwd = mEtPass.getText().toString().trim();
        String pwdConfirm = mEtPassConfirm.getText().toString().trim();
        String countryCode = "86";

        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.toast(mActivity, getString(R.string.str_phone_country_code));
            return;
        }

        // Checks run in order and stop at the first failure: empty password, empty confirmation,
        // then mismatch; each empty case toasts that field's own hint text.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.toast(mActivity, mEtPass.getHint());
            return;
        }

        if (TextUtils.isEmpty(pwdConfirm)) {
            ToastUtil.toast(mActivity, mEtPassConfirm.getHint());
            return;
        }

        // The comparison is made after trimming, so leading or trailing spaces are not part of
        // either password.
        if (!pwd.equals(pwdConfirm)) {
            ToastUtil.toast(mActivity, "2次输入的密码不一致");
            return;
        }

        SoftKeyBoardUtils.hideSoftInput(mActivity);

        // Both request types share code, phone and countryCode; only the password key differs.
        Map<String, Object> body = new ArrayMap<>();
        body.put("code", code);
        body.put("phone", phone);
        body.put("countryCode", countryCode);
        switch (type) {
            case UpdatePhoneActivity.TYPE_LOGIN_PWD:
                body.put("password", pwd);
                updatePassword(body);
                break;
            case UpdatePhoneActivity.TYPE_PAY_PWD:
                body.put("payment_password", pwd);
                updatePaymentPassword(body);
                break;
        }
    }

    void updatePaymentPassword(Map<String, Object> body) {
        // Failures are ignored, and the screen stays open with no message.
        HttpUtil.post("user", "updatePaymentPassword", body, Object.class, new HttpUtil.Responses<Object>() {

            @Override
            public void onResponse(String resultData, Object data) {
                ToastUtil.toast(mActivity, "修改成功");
                // Posted only on success, just before the screen closes.
                EventBus.getDefault().post(new CommonEvent(0));
                finish();

            }

            @Override
            public void onFail(int code, String errorMsg) {

            }
        });
    }

    void updatePassword(Map<String, Object> body) {
        HttpUtil.post("user", "updatePassword", body, Object.class,
                new HttpUtil.Responses<Object>() {

                    @Override
                    public void onResponse(String resultData, Object data) {
                        ToastUtil.toast(mActivity, "修改成功，请重新登录");
                        // The logout event and finish wait 2000 ms, so the toast stays on screen
                        // before the logout event is posted.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new LoginOutEvent());
                                finish();
                            }
                        }, 2000);

                    }

                    @Override
                    public void onFail(int code, String errorMsg) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs first for every click, then the three ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_show_pass:
                showOrHidePass();
                break;
            case R.id.iv_show_pass2:
                showOrHidePassConfirm();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
