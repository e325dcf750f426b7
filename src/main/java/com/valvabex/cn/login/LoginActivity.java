/*
 * Signs in through two chained requests. The login request yields a token, which is stored before
 * getUserInfo runs, and only a profile answer finishes the screen. The progress dialog opened in
 * login() is closed by whichever step ends the chain, on success or failure. Results from
 * CountryCodeActivity and RegisterActivity come back through onActivityResult to update the dial
 * code or prefill the phone.
 */
package com.valvabex.cn.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginSuccessEvent;
import com.tg.commonlibrary.bean.SPLoginUserBean;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.commonlibrary.util.CountryCodeBean;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.ActivityUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.MainActivity;
import com.valvabex.cn.bean.LoginBean;
import com.valvabex.cn.bean.UserBean;

import java.util.Map;

/**
 * 登录: phone (with its dial code) and password. A login stores the token, then the own profile
 * from "getUserInfo" the way the rest of the app reads it, adds the account to the saved list of
 * SwitchAccountActivity and opens MainActivity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Shared by register and forgot-password; both open RegisterActivity and both may hand back a
     * phone.
     */
    private static final int REQUEST_REGISTER = 1001;

    private TextView mTvCountryCode;
    private EditText mEtPhone;
    private EditText mEtPass;
    private ImageView mIvShowPass;
    /**
     * True while the password is masked. It starts false because onCreate toggles it once.
     */
    private boolean mPassHidden = false;
    /**
     * The dial code without "+", as the server takes it.
     */
    private String mCountryCode = "86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mTvCountryCode = findViewById(R.id.tv_country_code);
        mEtPhone = findViewById(R.id.et_phone);
        mEtPass = findViewById(R.id.et_pass);
        mIvShowPass = findViewById(R.id.iv_show_pass);
        // Passing this works because BaseActivity acts as the click listener; the onClick override
        // below dispatches by view id.
        mTvCountryCode.setOnClickListener(this);
        mIvShowPass.setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        // Prefills the phone saved by setLoginphone at the last successful token.
        String phone = AppPreferences.getLoginphone(mActivity);
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
        }
        // The flag starts false, so this first toggle masks the field.
        showOrHidePass();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_country_code:
                // The chosen code comes back in onActivityResult under
                // CountryCodeActivity.REQUEST_CODE.
                CountryCodeActivity.start(mActivity);
                break;
            case R.id.iv_show_pass:
                showOrHidePass();
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(mActivity, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(mActivity, RegisterActivity.class);
                // Opens the same screen as registration, switched to password reset by this flag.
                intent.putExtra("isEditPwd", true);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
        }
    }

    private void showOrHidePass() {
        mPassHidden = !mPassHidden;
        if (mPassHidden) {
            mEtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIvShowPass.setImageResource(R.mipmap.ic_login_pass_hide);
        } else {
            mEtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIvShowPass.setImageResource(R.mipmap.ic_login_pass_show);
        }
        // Setting a new transformation method can move the cursor, so it is put back after the
        // last character.
        mEtPass.setSelection(mEtPass.getText().length());
    }

    private void login() {
        final String phone = mEtPhone.getText().toString().trim();
        // Both values are trimmed, so spaces at either end of a password are never sent.
        String password = mEtPass.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // The field's hint doubles as the prompt for what is missing.
            ToastUtil.toast(mActivity, mEtPhone.getHint());
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.toast(mActivity, mEtPass.getHint());
            return;
        }
        ActivityUtils.hideKeyBoard(mActivity);
        Map<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("countryCode", mCountryCode);
        // Stays up across both requests; each way the chain ends calls dismissProgress.
        showWaitingProgress();
        HttpUtil.post("user", "login", params, LoginBean.class, new HttpUtil.Responses<LoginBean>() {
            @Override
            public void onResponse(String resultData, LoginBean loginBean) {
                // A reply without a token ends the attempt, and no message is shown here.
                if (loginBean == null || TextUtils.isEmpty(loginBean.getToken())) {
                    dismissProgress();
                    return;
                }
                // The token goes first: the profile request below is made with it.
                UserPreferences.setLoginToken(loginBean.getToken());
                // The phone is remembered before the profile arrives, so even a failed profile
                // fetch still prefills it next time.
                AppPreferences.setLoginphone(mActivity, phone);
                // The token is passed along so the saved account entry can keep it.
                requestUserInfo(loginBean.getToken(), phone);
            }

            @Override
            public void onFail(int code, String message) {
                dismissProgress();
            }
        });
    }

    private void requestUserInfo(String token, String phone) {
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                dismissProgress();
                if (userBean == null) {
                    // An empty profile is handled like a failure: stored session data is wiped and
                    // the screen stays open.
                    UserPreferences.clearUserData();
                    return;
                }
                // getId falls back to user_id, so the stored id is "" only when both are empty.
                UserPreferences.setUserId(userBean.getId());
                UserPreferences.setExternalId(userBean.external_id);
                UserPreferences.setUserInfo(GsonUtils.toJson(userBean));

                SPLoginUserBean account = new SPLoginUserBean();
                account.userId = userBean.getId();
                account.username = userBean.getName();
                account.avatar = userBean.getAvatar();
                // Falls back to the typed phone when the profile has none; an empty profile phone
                // stores the number entered above.
                account.mobile = !TextUtils.isEmpty(userBean.getPhone()) ? userBean.getPhone() : phone;
                account.token = token;
                account.premium_no = userBean.premium_no;
                UserPreferences.addLoginUserInfoList(mActivity, account);

                // Announces the login to subscribers, then replaces this screen with MainActivity.
                // finish() removes the login screen from the back stack.
                EventBus.getDefault().post(new LoginSuccessEvent());
                startActivity(new Intent(mActivity, MainActivity.class));
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                dismissProgress();
                // Without the profile the session is unusable, so the token is dropped again.
                UserPreferences.clearUserData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == CountryCodeActivity.REQUEST_CODE) {
            CountryCodeBean bean = (CountryCodeBean) data.getSerializableExtra("data");
            if (bean != null && !TextUtils.isEmpty(bean.getCode())) {
                String code = bean.getCode();
                // Normalises either form: "+852" and "852" both store "852" and show "+852".
                mCountryCode = code.startsWith("+") ? code.substring(1) : code;
                mTvCountryCode.setText("+" + mCountryCode);
            }
        } else if (requestCode == REQUEST_REGISTER) {
            String phone = data.getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
                // The returned phone replaces the typed one, and the password field is emptied for
                // a fresh entry.
                mEtPhone.setText(phone);
                mEtPass.setText("");
            }
        }
    }
}
