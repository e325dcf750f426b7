/*
 * Drives a two-step phone sign-up that doubles as password recovery when started with the
 * "isEditPwd" extra. In the first step the user enters a phone and an SMS code; sendCode posts
 * "getCode" and starts a VerificationCodeTimer on the send button. The first press of the main
 * button checks the phone and a non-empty code, then swaps code_ll for pw_ll and check_ll. The
 * second press, with pw_ll visible, runs register, which validates every field and posts to "sign"
 * or "updatePassword" under "user"; on success the phone goes back to the caller with RESULT_OK.
 * The country code is fixed at "86" in every request.
 */
package com.valvabex.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.ActivityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.MatcherUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.LoginBean;

import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvSendCode;
    private EditText mEtPass;
    private ImageView mIvShowPass;
    private EditText mEtPassConfirm;
    private ImageView mIvShowPassConfirm;
    private CheckBox mCbRegister;
    private TextView mTvAgreement;
    private TextView mBtRegister;
    private TextView mTvLogin;

    /**
     * Both flags start false, but initView toggles each once, so both password fields begin
     * masked.
     */
    private boolean mPassHidden = false;//标记是否隐藏密码
    private boolean mPassConfirmHidden = false;//标记是否隐藏重复密码
    /**
     * Activity reference used as the Context for toasts, preferences, keyboard hiding and the
     * agreement links.
     */
    private AppCompatActivity mActivity = this;
    /**
     * Holds the timer most recently made by sendCode, so onDestroy can cancel it; it stays null
     * until a code is requested.
     */
    private VerificationCodeTimer codeTimer;
    /**
     * True switches the screen to recovery: the stored phone is prefilled, labels change, and the
     * request goes to "updatePassword" instead of "sign".
     */
    boolean isEditPwd;
    private TextView mAccountLogin;
    private TextView tvHi;
    /**
     * code_ll is shown in the first step, while pw_ll and check_ll appear in the second; onClick
     * tells the steps apart by pw_ll's visibility.
     */
    private View code_ll;
    private View pw_ll;
    private View check_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        isEditPwd = getIntent().getBooleanExtra("isEditPwd", false);
        initView();
    }

    private void initView() {
        tvHi = findViewById(R.id.tv_hi);
        code_ll = findViewById(R.id.code_ll);
        pw_ll = findViewById(R.id.pw_ll);
        check_ll = findViewById(R.id.check_ll);
        mAccountLogin = findViewById(R.id.tv_account_login);
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mEtPass = findViewById(R.id.et_pass);
        mIvShowPass = findViewById(R.id.iv_show_pass);
        mEtPassConfirm = findViewById(R.id.et_pass_confirm);
        mIvShowPassConfirm = findViewById(R.id.iv_show_pass_confirm);
        mCbRegister = findViewById(R.id.cb_register);
        mTvAgreement = findViewById(R.id.tv_agreement);
        mBtRegister = findViewById(R.id.bt_register);
        mTvLogin = findViewById(R.id.tv_login);

        mTvSendCode.setOnClickListener(this);
        mIvShowPass.setOnClickListener(this);
        mIvShowPassConfirm.setOnClickListener(this);
        mBtRegister.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);

        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled whenever the phone field holds any text, and emptying it
                // disables it again; the other fields are only checked on click.
                updateButton(s.length() > 0);
            }
        });

        //设置密码相关按钮
        showOrHidePass();
        // Calling each toggle once here flips its false flag to true, so both fields start masked
        // with the hide icon.
        showOrHidePassConfirm();

        //隐私政策协议
        UserAgreementUtil.setAgreement(mActivity, mTvAgreement);
        // Starts disabled because the phone field is empty until the user types or initFindPassword
        // fills it in.
        updateButton(false);
        mEtPhone.requestFocus();
        // Runs after the phone watcher is attached, so a prefilled phone fires afterTextChanged
        // and enables the button.
        if (isEditPwd) initFindPassword();
    }

    void initFindPassword() {
        // The phone is filled only when a stored login phone exists; otherwise the field stays
        // empty and the button stays disabled.
        if (!TextUtils.isEmpty(AppPreferences.getLoginphone(mActivity)))
            mEtPhone.setText(AppPreferences.getLoginphone(mActivity));
        tvHi.setText("找回密码\n欢迎使用闪闪商聊");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                finish();
                break;
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.iv_show_pass:
                showOrHidePass();
                break;
            case R.id.iv_show_pass_confirm:
                showOrHidePassConfirm();
                break;
            case R.id.bt_register:

                // A visible pw_ll means the second step, which runs the full register; otherwise
                // the first step checks the phone and code and reveals the password section.
                if (pw_ll.getVisibility() == View.VISIBLE) {
                    register();
                } else {
                    if (!checkPhone()) {
                        return;
                    }
                    String code = mEtCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.toast(mActivity, "请输入验证码");
                        return;
                    }
                    // The code is only checked for being non-empty here; it is sent along later
                    // with the final request in registerRequest.
                    code_ll.setVisibility(View.GONE);
                    pw_ll.setVisibility(View.VISIBLE);
                    check_ll.setVisibility(View.VISIBLE);
                    // In recovery mode both the header label and the button say "找回密码"; otherwise
                    // the button switches to "立即注册".
                    if (isEditPwd) {
                        mAccountLogin.setText("找回密码");
                        mBtRegister.setText("找回密码");
                    } else
                        mBtRegister.setText("立即注册");
                }
                break;
        }
    }


    //注册
    private void register() {
        // Checks run in a fixed order and stop at the first failure with one toast: phone, code,
        // password, confirmation, length, match, then the agreement box.
        if (!checkPhone()) {
            return;
        }

        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast(mActivity, "请输入验证码");
            return;
        }

        String pass = mEtPass.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.toast(mActivity, "请输入密码");
            return;
        }

        String passConfirm = mEtPassConfirm.getText().toString().trim();
        if (TextUtils.isEmpty(passConfirm)) {
            ToastUtil.toast(mActivity, "请输入确认密码");
            return;
        }

        // Length is measured after trimming, so "  ab123  " becomes "ab123" (5 characters) and is
        // rejected.
        if (pass.length() < 6) {
            ToastUtil.toast(mActivity, "密码长度不能少于6位");
            return;
        }

        if (!passConfirm.equals(pass)) {
            ToastUtil.toast(mActivity, "2次输入的密码不一致");
            return;
        }

        boolean checked = mCbRegister.isChecked();
        if (!checked) {
            ToastUtil.toast(mActivity, "请勾选用户协议");
            return;
        }
        registerRequest();
    }

    private void registerRequest() {
        ActivityUtils.hideKeyBoard(mActivity);
        // Final because the success callback puts it into the result intent for the caller.
        final String phone = mEtPhone.getText().toString().trim();
        String password = mEtPass.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        // Always "86"; the selection from CountryCodeActivity is not read by this screen.
        String countryCode = "86";

        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        params.put("countryCode", countryCode);

        // isEditPwd picks the action under the "user" module: "updatePassword" for recovery and
        // "sign" for registration, both with the same four parameters.
        HttpUtil.post("user", isEditPwd ? "updatePassword" : "sign", params, LoginBean.class, new HttpUtil.Responses<LoginBean>() {
            @Override
            public void onResponse(String msg, LoginBean loginBean) {
                // On success the entered phone is returned under "phone", and the recovery toast
                // is shown only in isEditPwd mode.
                if (isEditPwd)
                    ToastUtil.toast(mActivity, "修改成功，请重新登录");
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    //验证手机号
    private boolean checkPhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast(mActivity, mEtPhone.getHint());
            return false;
        }

        // Since the code is the constant "86", the empty check cannot trigger and every phone goes
        // through MatcherUtil.isPhoneNumber.
        String countryCode = "86";
        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.toast(mActivity, getString(R.string.str_phone_country_code));
            return false;
        }

        if (countryCode.equals("86") && !MatcherUtil.isPhoneNumber(phone)) {
            ToastUtil.toast(mActivity, "手机号格式错误");
            return false;
        }
        return true;
    }


    //请求验证码
    private void sendCode() {
        if (!checkPhone()) return;

        String phone = mEtPhone.getText().toString().trim();
        String countryCode = "86";

        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("countryCode", countryCode);

        // The timer starts before the request is posted, so the countdown runs even if "getCode"
        // fails; its onTick disables the send button until onFinish re-enables it.
        codeTimer = new VerificationCodeTimer(mTvSendCode);
        //启动计时器
        codeTimer.start();

        HttpUtil.post("user", "getCode", params, LoginBean.class, new HttpUtil.Responses<LoginBean>() {
            @Override
            public void onResponse(String msg, LoginBean loginBean) {
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }



    //更新注册按钮是否可以点击
    private void updateButton(boolean isEnable) {
        // Enabled state and background change together, so the two drawables also show whether the
        // button can be clicked.
        mBtRegister.setEnabled(isEnable);
        if (isEnable) {
            mBtRegister.setBackgroundResource(R.drawable.shape_00dcde_999);
        } else {
            mBtRegister.setBackgroundResource(R.drawable.shape_e4eff3_10);
        }
    }

    //显示隐藏密码
    private void showOrHidePass() {
        // The flag is flipped first and then applied: true masks with
        // PasswordTransformationMethod, false shows plain text via
        // HideReturnsTransformationMethod.
        mPassHidden = !mPassHidden;
        if (mPassHidden) {
            mEtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIvShowPass.setImageResource(R.mipmap.ic_login_pass_hide);
        } else {
            mEtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIvShowPass.setImageResource(R.mipmap.ic_login_pass_show);
        }
        //光标移到后边
        mEtPass.setSelection(mEtPass.getText().length());
    }

    //显示隐藏密码
    private void showOrHidePassConfirm() {
        // Same toggle as showOrHidePass, applied to the confirmation field with its own flag and
        // icon.
        mPassConfirmHidden = !mPassConfirmHidden;
        if (mPassConfirmHidden) {
            mEtPassConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIvShowPassConfirm.setImageResource(R.mipmap.ic_login_pass_hide);
        } else {
            mEtPassConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIvShowPassConfirm.setImageResource(R.mipmap.ic_login_pass_show);
        }
        // Puts the cursor after the last character once the transformation has changed, as is done
        // for the first password field.
        mEtPassConfirm.setSelection(mEtPassConfirm.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // codeTimer is null if no code was ever requested; cancelling stops further ticks from
        // touching this screen's send button after it is destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }
}
