/*
 * An account-cancellation dialog confirmed by SMS code. The phone field is filled from the stored
 * login phone and locked. The user adjusts the country code and taps send, which requests a code
 * from the "user"/"getCode" endpoint. The user then enters the code and taps the button, which
 * posts it to "user"/"cancelAccount". A successful send starts a VerificationCodeTimer on the send
 * label, dismiss cancels that timer, and a successful cancellation calls OnLogoutListener.
 */
package com.valvabex.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.MatcherUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.LoginBean;
import com.valvabex.cn.login.VerificationCodeTimer;

import java.util.Map;

public class LogoutDialog extends Dialog {

    private LinearLayout mCodeLayout;
    private TextView mDialogTitle, mTvSendCode;
    private Button mDialogButton;
    private EditText tvCountryCode, mEtPhone, mEtCode;
    private ImageView mDialogClose;
    /**
     * Null until the first code request succeeds; dismiss checks for that.
     */
    private VerificationCodeTimer codeTimer;
    private OnLogoutListener onLogoutListener;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.MyWidget_CustomDialog);
        setContentView(R.layout.dialog_logout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (DensityUtils.getScreenWidth(getContext()) * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mDialogClose = findViewById(R.id.dialog_close);
        mDialogTitle = findViewById(R.id.dialog_title);
        mEtPhone = findViewById(R.id.et_phone);
        mCodeLayout = findViewById(R.id.code_layout);
        mEtCode = findViewById(R.id.et_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mDialogButton = findViewById(R.id.dialog_button);
        tvCountryCode = findViewById(R.id.tv_country_code);
        mDialogClose.setOnClickListener(view -> dismiss());
        mTvSendCode.setOnClickListener(view -> {
            sendCode();
        });
        mDialogButton.setOnClickListener(view -> submit());
        mEtPhone.setText(AppPreferences.getLoginphone(getContext()));
        // Disabled, so the code is requested for the phone number saved at login.
        mEtPhone.setEnabled(false);
        tvCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the field from ever being empty: deleting the last character restores "+"
                // and puts the cursor after it, so typed digits follow the sign. setText re-enters
                // this watcher once with length 1, which does nothing.
                if (s.length() == 0) {
                    tvCountryCode.setText("+");
                    tvCountryCode.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        this.onLogoutListener = onLogoutListener;
    }

    private void sendCode() {
        String phone = mEtPhone.getText().toString().trim();
        // A leading "+" is dropped if present; "+86" gives "86".
        String countryCode = tvCountryCode.getText().toString().trim().replaceFirst("^\\+", "");
        // The checks run in order: phone, then country code, then phone format. Each failure shows
        // a toast and stops before any request is sent.
        if (TextUtils.isEmpty(phone)) {
            // The field's hint text doubles as the prompt.
            ToastUtil.toast(getContext(), mEtPhone.getHint());
            return;
        }
        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.toast(getContext(), getContext().getString(R.string.str_phone_country_code));
            return;
        }
        // The format check applies only when the country code is "86". For example, "+1" becomes
        // "1", skips the check and sends the number as entered.
        if (!MatcherUtil.isPhoneNumber(phone) && countryCode.equals("86")) {
            ToastUtil.toast(getContext(), "手机号格式错误");
            return;
        }
        Map<String, Object> map = new ArrayMap<>();
        map.put("phone", phone);
        map.put("countryCode", countryCode);
        HttpUtil.post("user", "getCode", map, LoginBean.class, new HttpUtil.Responses<LoginBean>() {
            @Override
            public void onResponse(String resultData, LoginBean bean) {
                // The countdown starts only after the server answers successfully, so a failed
                // request leaves the send label usable.
                codeTimer = new VerificationCodeTimer(mTvSendCode);
                codeTimer.start();
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    private void submit() {
        String code = mEtCode.getText().toString().trim();
        // Only emptiness is checked here; the trimmed code is sent as typed.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast(getContext(), mEtCode.getHint());
            return;
        }
        Map<String, Object> map = new ArrayMap<>();
        map.put("code", code);
        HttpUtil.post("user", "cancelAccount", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object data) {
                // The dialog does not dismiss itself on success, so the listener decides what
                // follows.
                if (onLogoutListener != null) {
                    onLogoutListener.onLogout();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public void dismiss() {
        // The timer is cancelled when the dialog closes, so the countdown stops updating
        // mTvSendCode once the dialog is gone.
        super.dismiss();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    public interface OnLogoutListener {
        void onLogout();
    }
}
