/*
 * Form screen for adding or editing a delivery address. initData picks the mode from the optional
 * addressInfo extra and pre-fills the fields when editing. The area field opens a province, city
 * and district picker, and the choice is kept in mProvince, mCity and mArea. submit checks the
 * inputs, copies them into mAddressInfoBean and then calls either addAddress or updateAddress, and
 * the screen closes only after a successful response.
 */
package com.valvabex.cn.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.ActivityUtils;
import com.tg.component.utils.HttpUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.AddressInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加，编辑收货地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtAddress;
    private Button mBtnOk;
    private TextView mEtArea;
    private CheckBox checkBox;


    private CityPickerView mPicker;

    private String mProvince;
    private String mCity;
    private String mArea;
    /**
     * The address being edited, or null in add mode until submit creates one; both request methods
     * read their parameters from it.
     */
    private AddressInfoBean mAddressInfoBean;
    /**
     * True when no address came with the intent; it is fixed in initData.
     */
    private boolean mIsAdd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initView();
        initData();
    }

    private void initView() {
        mEtName = findViewById(R.id.et_name);
        mEtPhone = findViewById(R.id.et_phone);
        mEtArea = findViewById(R.id.et_area);
        mEtAddress = findViewById(R.id.et_address);
        mBtnOk = findViewById(R.id.btn_ok);
        checkBox = findViewById(R.id.address_cb);

        mBtnOk.setOnClickListener(this);
        mEtArea.setOnClickListener(this);
    }

    private void initData() {
        // Edit mode starts when an AddressInfoBean is passed under the key addressInfo, as
        // AddressListActivity does; with no extra, the screen adds a new address.
        mAddressInfoBean = (AddressInfoBean) getIntent().getSerializableExtra("addressInfo");
        mIsAdd = mAddressInfoBean == null;
        if (mAddressInfoBean != null) {
            mEtName.setText(mAddressInfoBean.getConsignee_name());
            mEtPhone.setText(mAddressInfoBean.getConsignee_phone());
            mProvince = mAddressInfoBean.getProvince();
            mCity = mAddressInfoBean.getCity();
            mArea = mAddressInfoBean.getArea();
            // The area field shows province, city and area joined with no separators, the same
            // format the picker writes.
            mEtArea.setText(mProvince + mCity + mArea);
            mEtAddress.setText(mAddressInfoBean.getAddress());
            // The default flag is stored as the string 1 for yes; any other value leaves the box
            // unchecked.
            checkBox.setChecked("1".equals(mAddressInfoBean.getAcquiesce()));

            // Moves each cursor to the end of the pre-filled text.
            mEtName.setSelection(mEtName.getText().length());
            mEtPhone.setSelection(mEtPhone.getText().length());
            mEtAddress.setSelection(mEtAddress.getText().length());
        }
        mPicker = new CityPickerView();
        mPicker.init(mActivity);
        // The picker wheel shows 8 rows at a time.
        CityConfig cityConfig = new CityConfig.Builder()
                .visibleItemsCount(8)
                .build();
        mPicker.setConfig(cityConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:

                submit();
                break;
            case R.id.et_area:

                showCityDialog();

                break;
        }
    }

    /**
     * Hides the keyboard, shows the picker and registers the selection listener; the listener is
     * registered anew each time the picker opens.
     */
    private void showCityDialog() {
        ActivityUtils.hideKeyBoard(mActivity);
        mPicker.showCityPicker();
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                //省
                mProvince = province.getName();
                //市
                mCity = city.getName();
                //区
                mArea = district.getName();

                // Choosing province A, city B and district C shows ABC, and those three names are
                // what submit later sends.
                mEtArea.setText(mProvince + mCity + mArea);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

        });
    }

    /**
     * Checks name, phone, area and detail address in that order, after trimming each one. The
     * first empty field shows its hint text as a toast and stops the submit, so nothing is sent
     * until all four are filled.
     */
    private void submit() {
        // validate
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ActivityUIHelper.toast(mEtName.getHint(), mActivity);
            return;
        }

        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ActivityUIHelper.toast(mEtPhone.getHint(), mActivity);
            return;
        }

        // This check reads the text on screen, while the values actually sent are mProvince, mCity
        // and mArea, set either by the picker or from the address being edited.
        String area = mEtArea.getText().toString().trim();
        if (TextUtils.isEmpty(area)) {
            ActivityUIHelper.toast(mEtArea.getHint(), mActivity);
            return;
        }
        String address = mEtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ActivityUIHelper.toast(mEtAddress.getHint(), mActivity);
            return;
        }

        boolean checked = checkBox.isChecked();

        // Whether to create or update is decided by whether an address came in with the intent;
        // mAddressInfoBean is reused, and a later submit on the same screen keeps the same choice.
        boolean isAdd = mIsAdd;
        if (mAddressInfoBean == null) {
            mAddressInfoBean = new AddressInfoBean();
        }

        mAddressInfoBean.setConsignee_name(name);
        mAddressInfoBean.setConsignee_phone(phone);
        mAddressInfoBean.setProvince(mProvince);
        mAddressInfoBean.setCity(mCity);
        mAddressInfoBean.setArea(mArea);
        mAddressInfoBean.setAddress(address);
        // The checkbox is stored back as 1 or 0, which matches how initData reads it.
        mAddressInfoBean.setAcquiesce(checked ? "1" : "0");

        if (isAdd) {
            addAddress();
        } else {
            updateAddress();
        }

    }

    /**
     * 添加地址
     */
    private void addAddress() {
        // The add request carries the same fields as updateAddress, except id.
        Map<String, Object> params = new HashMap<>();
        params.put("consignee_name", mAddressInfoBean.getConsignee_name());
        params.put("consignee_phone", mAddressInfoBean.getConsignee_phone());
        params.put("province", mAddressInfoBean.getProvince());
        params.put("city", mAddressInfoBean.getCity());
        params.put("area", mAddressInfoBean.getArea());
        params.put("address", mAddressInfoBean.getAddress());
        params.put("acquiesce", mAddressInfoBean.getAcquiesce());

        // Posts to the order module's addAddress action. On success it shows a toast that the
        // address was added and closes the screen, and AddressListActivity then reloads in its
        // onResume.
        HttpUtil.post("order", "addAddress", params, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String infoDesc, Object orderNumberBean) {
                ToastUtil.toast(mActivity, "添加成功");
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 修改地址
     */
    private void updateAddress() {
        Map<String, Object> params = new HashMap<>();
        // The id of the address passed in identifies which record to change.
        params.put("id", mAddressInfoBean.getId());
        params.put("consignee_name", mAddressInfoBean.getConsignee_name());
        params.put("consignee_phone", mAddressInfoBean.getConsignee_phone());
        params.put("province", mAddressInfoBean.getProvince());
        params.put("city", mAddressInfoBean.getCity());
        params.put("area", mAddressInfoBean.getArea());
        params.put("address", mAddressInfoBean.getAddress());
        params.put("acquiesce", mAddressInfoBean.getAcquiesce());

        // On success it shows a toast that the change was saved and closes the screen.
        HttpUtil.post("order", "updateAddress", params, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String infoDesc, Object orderNumberBean) {
                ToastUtil.toast(mActivity, "修改成功");
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }
}
