/*
 * Collects the details needed to bind a bank card, requests an SMS code for the entered phone, and
 * submits both to the wallet service. On creation the views are bound, click handlers are set, and
 * the card type names are fetched into mCardList, which feeds the card type picker. Until that
 * fetch returns names, tapping the card type does nothing. Sending a code starts a
 * VerificationCodeTimer on the send button, which onDestroy cancels. A successful add shows a
 * toast and closes the screen, and the card list screens reload their data when they resume.
 */
package com.valvabex.cn.activitys.wallet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.component.base.BaseActivity;
import com.tg.component.bean.MyAbstractPickerBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.pickerview.wheel.CommonPickerDialog;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.MatcherUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.BankCardListBean;
import com.valvabex.cn.bean.CardBean;
import com.valvabex.cn.login.VerificationCodeTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBankCardActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private EditText etName;
    private EditText etIDCard;
    private EditText etCardNumber;
    private TextView tvCardType;
    private EditText etPhone;
    private EditText etCode;
    private Button btnSubmit;
    private TextView tvSendCode;
    private EditText tvCountryCode;
    /**
     * Created anew on each successful code request; only the latest one is kept here, and that is
     * the one onDestroy cancels.
     */
    private VerificationCodeTimer codeTimer;

    /**
     * Card type names for the picker, refilled by requestCartList; stays empty until the first
     * successful response arrives.
     */
    private List<MyAbstractPickerBean> mCardList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        // Views must be found before setOnClick attaches listeners to them.
        initView();
        setOnClick();
        initData();
    }

    private void setOnClick() {
        tvCardType.setOnClickListener(view -> selectCardType());
        btnSubmit.setOnClickListener(view -> addCard());
        tvSendCode.setOnClickListener(view -> sendCode());
        tvCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the leading "+" in the country code field. When the field is cleared it is
                // put back with the cursor after it, so the field starts with it again.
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

    /**
     * Shows a wheel picker over mCardList and writes the chosen name into tvCardType, which
     * addCard later sends as card_name. Only the first entry of the result list is read.
     */
    private void selectCardType() {
        if (mCardList == null || mCardList.size() == 0) {
            return;
        }
        CommonPickerDialog mPickerDialog = CommonPickerDialog.build(getContext());
        mPickerDialog.setDataSource(mCardList);
        mPickerDialog.setOnPickerResultListener(new CommonPickerDialog.OnPickerResultListener() {
            @Override
            public void onPickerResult(List result) {
                MyAbstractPickerBean bean = (MyAbstractPickerBean) result.get(0);
                tvCardType.setText(bean.text);
            }
        });
        mPickerDialog.show();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        etName = findViewById(R.id.name);
        etIDCard = findViewById(R.id.identificationNumber);
        etCardNumber = findViewById(R.id.cardNumber);
        tvCardType = findViewById(R.id.cardType);
        etPhone = findViewById(R.id.phoneNumber);
        etCode = findViewById(R.id.code);
        btnSubmit = findViewById(R.id.tv_buy);
        tvSendCode = findViewById(R.id.tv_send_code);
        tvCountryCode = findViewById(R.id.tv_country_code);
    }

    private void initData() {
        requestCartList();
    }

    /**
     * Posts an empty body to the wallet cardList endpoint and rebuilds mCardList from each
     * CardBean's card name. A null response or null data leaves the list empty, while a failure
     * changes nothing and keeps the previous contents.
     */
    private void requestCartList() {
        Map<String, Object> map = new HashMap<>();
        HttpUtil.post("wallet", "cardList", map, BankCardListBean.class, new HttpUtil.Responses<BankCardListBean>() {
            @Override
            public void onResponse(String resultData, BankCardListBean bean) {
                mCardList.clear();
                if (bean != null && bean.getData() != null) {
                    for (int i = 0; i < bean.getData().size(); i++) {
                        CardBean bankCardBean = bean.getData().get(i);
                        mCardList.add(new MyAbstractPickerBean(bankCardBean.getCard_name()));
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });

    }


    /**
     * Validates the form top to bottom and stops at the first problem with a toast. Empty fields
     * use the field's own hint as the message. Every field is trimmed except the card type, which
     * only the picker fills.
     */
    private void addCard() {
        String name = etName.getText().toString().trim();
        String idCard = etIDCard.getText().toString().trim();
        String cardNumber = etCardNumber.getText().toString().trim();
        String cardType = tvCardType.getText().toString();
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtil.toast(mActivity, etName.getHint());
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.toast(mActivity, etIDCard.getHint());
            return;
        }

        if (!MatcherUtil.isIDCardValid(idCard)) {
            ToastUtil.toast(mActivity, "身份证号格式错误");
            return;
        }

        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.toast(mActivity, etCardNumber.getHint());
            return;
        }
        if (TextUtils.isEmpty(cardType)) {
            ToastUtil.toast(mActivity, tvCardType.getHint());
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast(mActivity, etPhone.getHint());
            return;
        }
        // The phone format is checked only when the country code, minus a leading "+", is 86. For
        // any other code, e.g. "+1", any non-empty number passes. The country code itself is not
        // sent with the card.
        if (!MatcherUtil.isPhoneNumber(phone)
                && tvCountryCode.getText().toString().trim().replaceFirst("^\\+", "").equals("86")) {
            ToastUtil.toast(mActivity, "手机号格式错误");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.toast(mActivity, etCode.getHint());
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("identification_number", idCard);
        map.put("card_number", cardNumber);
        map.put("card_name", cardType);
        map.put("phone_number", phone);
        map.put("code", code);
        // card_code carries the same value as card_number.
        map.put("card_code", cardNumber);

        // On success the screen closes; on failure nothing happens here, so the form stays filled
        // for another try.
        HttpUtil.post("wallet", "addCard", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object bean) {
                ToastUtil.toast(mActivity, "添加成功");
                finish();
            }

            @Override
            public void onFail(int code, String message) {

            }
        });


    }


    /**
     * Requests a verification code from the user getCode endpoint. The checks run in order: empty
     * phone, then empty country code, then the same 86-only format check that addCard uses.
     */
    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        // A leading "+" is dropped if present. For "+86" this gives "86"; for "+" alone it gives
        // "", which the check below rejects.
        String countryCode = tvCountryCode.getText().toString().trim().replaceFirst("^\\+", "");

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toast(mActivity, etPhone.getHint());
            return;
        }

        if (TextUtils.isEmpty(countryCode)) {
            ToastUtil.toast(mActivity, getString(R.string.str_phone_country_code));
            return;
        }

        if (!MatcherUtil.isPhoneNumber(phone) && countryCode.equals("86")) {
            ToastUtil.toast(mActivity, "手机号格式错误");
            return;
        }

        Map<String, Object> body = new ArrayMap<>();
        body.put("phone", phone);
        body.put("countryCode", countryCode);
        HttpUtil.post("user", "getCode", body, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object bean) {
                // The countdown starts only after the server accepts the request; a failed request
                // leaves the send button as it was.
                codeTimer = new VerificationCodeTimer(tvSendCode);
                codeTimer.start();
            }

            @Override
            public void onFail(int code, String message) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever requested successfully; otherwise the last started countdown
        // is cancelled.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

}
