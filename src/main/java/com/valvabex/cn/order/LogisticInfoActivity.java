/*
 * Shows the logistics timeline of an order passed in through the "orderInfo" intent extra.
 * initData shows the first image of the first goods item, then posts the order id as "order_id" to
 * the order/logisticsInfo call through HttpUtil. A non-null response replaces the adapter's rows
 * with its data. Pull-to-refresh and load-more are both switched off, so the list is filled only
 * by that request, and initView builds the adapter before initData runs, which the response
 * callback relies on.
 */
package com.valvabex.cn.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.RoundImageView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.OrderGoodsBean;
import com.valvabex.cn.bean.OrderListBean;
import com.valvabex.cn.bean.OrderLogisticListBean;

import java.util.HashMap;
import java.util.Map;

public class LogisticInfoActivity extends BaseActivity {

    private TitleLayout mTitleLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RoundImageView mIvImg;
    private TextView mTvName;
    private TextView mTvCity;
    private TextView mTvGoodsName;
    private RoundImageView mIvLogisticIcon;
    private TextView mTvLogisticName;
    private TextView mTvLogisticNo;
    private TextView mTvLogisticCopy;
    /**
     * Timeline rows; while it holds no rows, the adapter shows the CommonEmptyView set in
     * initRecycler.
     */
    private BaseQuickAdapter<OrderLogisticListBean.OrderLogisticInfoBean, BaseViewHolder> mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic_info);
        initView();
        initData();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.smart_refresh_recycler);
        mIvImg = findViewById(R.id.iv_img);
        mTvName = findViewById(R.id.tv_name);
        mTvCity = findViewById(R.id.tv_city);
        mTvGoodsName = findViewById(R.id.tv_goods_name);
        mIvLogisticIcon = findViewById(R.id.iv_logistic_icon);
        mTvLogisticName = findViewById(R.id.tv_logistic_name);
        mTvLogisticNo = findViewById(R.id.tv_logistic_no);
        mTvLogisticCopy = findViewById(R.id.tv_logistic_copy);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        initRecycler();
    }

    private void initRecycler() {
        mAdapter = new BaseQuickAdapter<OrderLogisticListBean.OrderLogisticInfoBean, BaseViewHolder>(R.layout.item_order_logistic) {
            @Override
            protected void convert(BaseViewHolder viewHolder, OrderLogisticListBean.OrderLogisticInfoBean bean) {
                ImageView ivIcon = viewHolder.findView(R.id.iv_img);
                TextView tvName = viewHolder.findView(R.id.tv_name);
                TextView tvTime = viewHolder.findView(R.id.tv_time);
                TextView tvDesc = viewHolder.findView(R.id.tv_desc);
                View line = viewHolder.findView(R.id.line);

                // The connector line is hidden on the last row only, and INVISIBLE keeps its space
                // so the row layout does not shift; with 4 rows, only position 3 hides it.
                line.setVisibility(viewHolder.getLayoutPosition() == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);

                // The first row is highlighted with a selected icon and a blue name. The else
                // branch resets both, because a recycled holder may still carry the highlight from
                // row 0.
                if (viewHolder.getLayoutPosition() == 0) {
                    ivIcon.setSelected(true);
                    tvName.setTextColor(Color.parseColor("#1F5FFE"));
                } else {
                    ivIcon.setSelected(false);
                    tvName.setTextColor(Color.parseColor("#333333"));
                }

                // The message goes to the name view and the date-time string to the description
                // view.
                tvName.setText(bean.getMsg());
                tvDesc.setText(bean.getDate_time());
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        mAdapter.setEmptyView(emptyView);
    }

    private void initData() {
        OrderListBean.OrderInfoBean infoBean = (OrderListBean.OrderInfoBean) getIntent().getSerializableExtra("orderInfo");
        if (infoBean != null) {
            OrderGoodsBean goodsBean = null;
            // get(0) throws if the goods list is null or empty. goodsBean then stays null and the
            // image is skipped, but the request below is still sent.
            try {
                goodsBean = infoBean.getGoods_list().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (goodsBean != null) {
                try {
                    GlideUtils.loadImage(mActivity, goodsBean.getGoods_image().get(0), mIvImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without the extra, nothing is requested and the list stays empty.
            requestLogisticsInfo(infoBean.getId());
        }

    }


    /**
     * 查看物流信息
     */
    private void requestLogisticsInfo(String orderId) {
        // order_id is the only parameter, and a null orderId is put in as is.
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);

        HttpUtil.post("order", "logisticsInfo", map, OrderLogisticListBean.class, new HttpUtil.Responses<OrderLogisticListBean>() {
            @Override
            public void onResponse(String resultData, OrderLogisticListBean bean) {
                // A null bean leaves the current rows; otherwise setNewInstance swaps in the
                // response list as the adapter's data.
                if (bean != null) {
                    mAdapter.setNewInstance(bean.getData());
                }
            }

            // Failures are ignored, so the list keeps what it showed before, which is the empty
            // view on the first load.
            @Override
            public void onFail(int code, String message) {

            }
        });
    }
}
