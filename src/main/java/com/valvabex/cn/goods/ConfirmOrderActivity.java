/*
 * Lets the user review goods passed in under "confirmOrderList", pick a delivery address and place
 * an order paid from the wallet balance. initData starts an address request that picks a default
 * entry and a user-info request that writes the balance into mTvYue, then shows the list and
 * computes the total. The adapter's quantity callbacks rerun updateTotalAmount, which keeps
 * mPayAmount current. submit checks the address, the list and the balance against mPayAmount
 * before createOrder posts sku ids and quantities. A changed address returns through
 * onActivityResult, and after a visit to the wallet screen onResume reloads the balance.
 */
package com.valvabex.cn.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.wallet.MyWalletActivity;
import com.valvabex.cn.bean.AddressInfoBean;
import com.valvabex.cn.bean.AddressInfoListBean;
import com.valvabex.cn.bean.ConfirmOrderListBean;
import com.valvabex.cn.bean.OrderPayInfoBean;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.dialog.CommonTipDialog;
import com.valvabex.cn.goods.adapter.ConfirmOrderListAdapter;
import com.valvabex.cn.utils.PriceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout mTitleLayout;
    private RecyclerView recyclerView;

    /**
     * Request code passed when opening AddressListActivity and matched again in onActivityResult.
     */
    private static final int CODE_ADDRESS = 1023;

    private ConstraintLayout mAddressLayout;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvAddress;
    private ImageView mIvArrow;
    private TextView mTvMoneyT;
    private TextView mTvMoney;
    private TextView mTvYunfT;
    private TextView mTvYunf;
    private TextView mTvYueT;
    private TextView mTvYue;
    private TextView mTvBaozT;
    private TextView mTvBaoz;
    private Button mBtnSubmit;
    private ConstraintLayout mBottomLayout;
    private TextView mTvPayMoney;

    private ConfirmOrderListAdapter mAdapter;
    /**
     * Items taken from the Intent; null if the extra is missing, which updateTotalAmount and
     * submit both check before use.
     */
    private List<ConfirmOrderListBean> mList = null;

    /**
     * Set when the wallet screen is opened, so onResume fetches the balance once on return and
     * then clears the flag.
     */
    private boolean isResumeRequest = false;

    /**
     * Chosen delivery address; null until getAddressList or the address screen supplies one, and
     * submit stops while it is null.
     */
    private AddressInfoBean mAddressInfoBean;

    /**
     * Latest total from updateTotalAmount, which submit compares with the balance.
     */
    private double mPayAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        initView();
        initData();
    }

    private void initView() {
        mAddressLayout = findViewById(R.id.address_layout);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mTitleLayout = findViewById(R.id.title_layout);
        mTvName = findViewById(R.id.tv_name);
        mTvPhone = findViewById(R.id.tv_phone);
        mTvAddress = findViewById(R.id.tv_address);
        mIvArrow = findViewById(R.id.iv_arrow);
        mTvMoneyT = findViewById(R.id.tv_money_t);
        mTvMoney = findViewById(R.id.tv_money);
        mTvYunfT = findViewById(R.id.tv_yunf_t);
        mTvYunf = findViewById(R.id.tv_yunf);
        mTvYueT = findViewById(R.id.tv_yue_t);
        mTvYue = findViewById(R.id.tv_yue);
        mTvBaozT = findViewById(R.id.tv_baoz_t);
        mTvBaoz = findViewById(R.id.tv_baoz);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mTvPayMoney = findViewById(R.id.tv_pay_money);
        recyclerView = findViewById(R.id.recyclerView);


        mAddressLayout.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mTvYue.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ConfirmOrderListAdapter();
        recyclerView.setAdapter(mAdapter);
        // Both callbacks recompute the whole total from mList; the bean passed in is not used.
        mAdapter.setOnActionCallbackListener(new ConfirmOrderListAdapter.OnActionCallbackListener() {
            @Override
            public void onMinus(ConfirmOrderListBean bean) {
                updateTotalAmount();
            }

            @Override
            public void onAdd(ConfirmOrderListBean bean) {
                updateTotalAmount();
            }
        });

    }

    /**
     * Sums quantity times unit price over mList. A price that fails to parse counts as 0 after its
     * stack trace is printed, so one bad price lowers the total instead of stopping the sum.
     * Example: "12.50" x 2 plus "3" x 1 gives 28.0. The result goes into mPayAmount and is shown
     * twice: formatted in mTvMoney and as a sized span in the bottom bar.
     */
    private void updateTotalAmount() {
        double total = 0;
        if(mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                ConfirmOrderListBean bean = mList.get(i);
                double price = 0;
                try {
                    price = Double.parseDouble(bean.getPrice());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                total += bean.getNum() * price;
            }
        }

        mPayAmount = total;
        // total + "" produces Java's double text, for example "28.0", which PriceUtil then
        // formats.
        String decimals = PriceUtil.formatPrice(total + "");
        mTvMoney.setText(decimals);
        SpannableString spannableString = PriceUtil.formatPrice(total + "", 16,24,16);
        mTvPayMoney.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_layout:
                // 地址
                Intent intent = new Intent(mActivity, AddressListActivity.class);
                // The chosen address arrives in onActivityResult under CODE_ADDRESS.
                startActivityForResult(intent, CODE_ADDRESS);
                break;
            case R.id.btn_submit:
                // 支付
                submit();
                break;
            case R.id.tv_yue:
                // 充值
                Intent intent1 = new Intent(mActivity, MyWalletActivity.class);
                startActivity(intent1);
                // The flag is set here so the balance is requested again when this screen resumes
                // after the wallet screen.
                isResumeRequest = true;
                break;
        }
    }

    private void submit() {
        if(mAddressInfoBean == null) {
            // With no address chosen, the phone field's hint text is shown as the prompt.
            ToastUtil.toast(mActivity, mTvPhone.getHint());
            return;
        }

        if(mList == null) {
            ToastUtil.toast(mActivity, "数据异常");
            return;
        }

        // The balance is read back from the on-screen text set by getUserAmount, with empty
        // treated as 0. Non-numeric text makes parseDouble throw NumberFormatException. Both sides
        // are compared in cents, so a sum such as 334.70000000000005 equals a balance of 334.70.
        String amountStr = mTvYue.getText().toString();
        if(TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        }
        double amount = Double.parseDouble(amountStr);
        if(Math.round(amount * 100) < Math.round(mPayAmount * 100)) {
            // Balance too low: the dialog's confirm listener is empty and no order is created.
            new CommonTipDialog(mActivity)
                    .setTitle("提醒")
                    .setImageVisibility(View.VISIBLE)
                    .setImageResource(R.mipmap.ic_error)
                    .setContent("抱歉，您的余额不足！")
                    .setConfirmClickListener("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
            return;
        }

        createOrder();
    }

    private void initData() {
        // A missing extra leaves mList null; an extra of any type other than ArrayList throws
        // ClassCastException here.
        mList = (ArrayList<ConfirmOrderListBean>)getIntent().getSerializableExtra("confirmOrderList");

        // Both requests are only started here; the list and total set below do not depend on their
        // results.
        getAddressList();
        getUserAmount();

        mAdapter.setNewInstance(mList);
        updateTotalAmount();
    }


    /**
     * 下单
     */
    private void createOrder() {
        Map<String,Object> map = new HashMap<>();
        map.put("address_id", mAddressInfoBean.getId());

        List<Map<String,Object>> goodsList = new ArrayList<>();

        // Each line item becomes a map of sku_id and num, and the maps are sent together under
        // goods_list.
        for (int i = 0; i < mList.size(); i++) {
            Map<String,Object> goods = new HashMap<>();
            goods.put("sku_id", mList.get(i).getSkuId());
            goods.put("num", mList.get(i).getNum());
            goodsList.add(goods);
        }
        map.put("goods_list", goodsList);

        HttpUtil.post("order", "add", map, OrderPayInfoBean.class, new HttpUtil.Responses<OrderPayInfoBean>() {
            @Override
            public void onResponse(String resultData, OrderPayInfoBean bean) {

                // On success the returned payment info goes to PaySuccessActivity, a CommonEvent
                // with code 4 is posted on the EventBus for other screens, and this screen closes.
                Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                intent.putExtra("payInfoBean", bean);
                startActivity(intent);
                EventBus.getDefault().post(new CommonEvent(4));
                finish();

            }

            @Override
            public void onFail(int code, String message) {

            }
        });

    }


    private void getUserAmount() {
        Map<String,Object> map = new HashMap<>();
        HttpUtil.post("user", "getUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                if(userBean != null) {
                    // The balance text is stored exactly as received, and submit later parses it
                    // back from this view.
                    mTvYue.setText(userBean.getAmount());
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }


    private void getAddressList() {
        Map<String,Object> map = new HashMap<>();
        HttpUtil.post("order", "getAddress", map, AddressInfoListBean.class, new HttpUtil.Responses<AddressInfoListBean>() {
            @Override
            public void onResponse(String resultData, AddressInfoListBean bean) {
                // With no addresses the fields stay blank and mAddressInfoBean is unchanged.
                if(bean == null || bean.getData() == null || bean.getData().size() <= 0) {
                    return;
                }
                for (int i = 0; i < bean.getData().size(); i++) {
                    AddressInfoBean addressInfoBean = bean.getData().get(i);
                    // The first entry whose acquiesce value is "1" is taken as the default.
                    if(addressInfoBean.getAcquiesce().equals("1")) {
                        mAddressInfoBean = addressInfoBean;
                        break;
                    }
                }

                // With no default entry, the first address is used unless one was already picked,
                // for example on the address screen before this response arrived; a default entry
                // replaces such an earlier pick.
                if(mAddressInfoBean == null) {
                    mAddressInfoBean = bean.getData().get(0);
                }

                setAddressData();
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void setAddressData() {
        if(mAddressInfoBean != null) {
            mTvName.setText(mAddressInfoBean.getConsignee_name());
            mTvPhone.setText(mAddressInfoBean.getConsignee_phone());
            // The four address parts are joined with no separator.
            mTvAddress.setText(mAddressInfoBean.getProvince() + mAddressInfoBean.getCity() + mAddressInfoBean.getArea() + mAddressInfoBean.getAddress());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CODE_ADDRESS) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    // A result without "addressInfo" sets the field to null, and setAddressData
                    // then leaves the old text on screen.
                    mAddressInfoBean = (AddressInfoBean)data.getSerializableExtra("addressInfo");
                    setAddressData();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the wallet screen triggers the reload, so ordinary resumes send no
        // request.
        if(isResumeRequest) {
            getUserAmount();
            isResumeRequest = false;
        }
    }
}
