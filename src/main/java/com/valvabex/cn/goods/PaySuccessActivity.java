/*
 * Shows the result of a finished payment: the order number, time and amount taken from the
 * "payInfoBean" serializable extra, a fixed payment-method label, and a two-column grid of
 * recommended goods. initView must run first so that initData and the request callback find their
 * views and adapter. The recommendation section is made visible only when the response holds at
 * least one item.
 */
package com.valvabex.cn.goods;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.base.BaseActivity;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.adapter.CommonGoodsListAdapter;
import com.valvabex.cn.bean.MallGoodsListBean;
import com.valvabex.cn.bean.OrderPayInfoBean;
import com.valvabex.cn.utils.GridSpaceItemDecoration;
import com.valvabex.cn.utils.PriceUtil;

import java.util.HashMap;

/**
 * 描述:支付成功页面
 */
public class PaySuccessActivity extends BaseActivity {
    private TextView mTvOrderNoT;
    private TextView mTvOrderNo;
    private TextView mTvTimeT;
    private TextView mTvTime;
    private TextView mTvPayTypeT;
    private TextView mTvPayType;
    private RecyclerView mGoodsList;
    private TitleLayout mTitleLayout;
    private CommonGoodsListAdapter mAdapter;
    private LinearLayout mLikeLayout;
    private TextView mTvAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initView();
        initData();
    }

    private void initView() {
        mTvOrderNoT = findViewById(R.id.tv_order_no_t);
        mTvOrderNo = findViewById(R.id.tv_order_no);
        mTvTimeT = findViewById(R.id.tv_time_t);
        mTvTime = findViewById(R.id.tv_time);
        mTvPayTypeT = findViewById(R.id.tv_pay_type_t);
        mTvPayType = findViewById(R.id.tv_pay_type);
        mGoodsList = findViewById(R.id.goods_list);
        mTitleLayout = findViewById(R.id.title_layout);
        mLikeLayout = findViewById(R.id.like_layout);
        mTvAmount = findViewById(R.id.tv_amount);

        // Two columns with 10 dp spacing; the decoration's column count matches the
        // GridLayoutManager span of 2.
        mGoodsList.addItemDecoration(new GridSpaceItemDecoration(2, DensityUtils.dip2px(getContext(), 10)));
        mGoodsList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new CommonGoodsListAdapter();
        mGoodsList.setAdapter(mAdapter);
    }

    private void initData() {
        // The order fields are filled only when the extra is present; recommendations are
        // requested either way.
        OrderPayInfoBean payInfoBean = (OrderPayInfoBean) getIntent().getSerializableExtra("payInfoBean");
        if (payInfoBean != null) {
            mTvOrderNo.setText(payInfoBean.getOrder_no());
            mTvTime.setText(payInfoBean.getCreate_time());
            // The payment-method label is fixed text, not read from the bean.
            mTvPayType.setText("零钱支付");
            mTvAmount.setText(PriceUtil.formatPrice(payInfoBean.getAmount(), 15, 20, 20));
        }
        requestYouLike();
    }


    /**
     * 可能喜欢的东西
     */
    private void requestYouLike() {
        // Asks for the first page of up to 100 recommended items, with both values sent as
        // strings.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", "1");// 第几页
        map.put("size", "100");// 条数
        HttpUtil.post("search", "recommended", map, MallGoodsListBean.class, new HttpUtil.Responses<MallGoodsListBean>() {
            @Override
            public void onResponse(String result, MallGoodsListBean bean) {
                // A null bean or null or empty data leaves the grid and its section as they were.
                if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                    mAdapter.setNewInstance(bean.getData());
                    mLikeLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFail(int code, String error) {
            }
        });
    }
}
