/*
 * Renders each order as a card whose status code picks the status label, its color and which of
 * three bottom action buttons show, with a vertical list of the order's goods nested inside. While
 * binding, each visible button gets a string tag. A click goes through onTagClick, which maps the
 * tag to one method of the registered OnOrderCallbackListener and passes it the bound order. The
 * listener is set from outside and may be absent, in which case clicks do nothing. Goods rows are
 * bound by the private GoodsListAdapter, which shows the first image, the name and the formatted
 * price.
 */
package com.valvabex.cn.order;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.OrderGoodsBean;
import com.valvabex.cn.bean.OrderListBean;
import com.valvabex.cn.utils.PriceUtil;

public class OrderListAdapter extends BaseQuickAdapter<OrderListBean.OrderInfoBean, BaseViewHolder> {
    /**
     * Receiver for button actions; it is null until setOnOrderCallbackListener is called, and
     * every dispatch in onTagClick checks for null before calling it.
     */
    private OnOrderCallbackListener onOrderCallbackListener;

    public OrderListAdapter() {
        super(R.layout.item_order_list);
    }

    /**
     * Runs on every row bind, including rebinds of recycled holders, so each status branch sets
     * the visibility of all three buttons and nothing carries over from the order the row showed
     * before. The status must be non-null because equals is called on it directly.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder holder, OrderListBean.OrderInfoBean item) {
        TextView mTvStoreName = holder.findView(R.id.tv_store_name);
        TextView mTvOrderStatus = holder.findView(R.id.tv_order_status);
        View mLine = holder.findView(R.id.line);
        Button mBtnBottomLeft = holder.findView(R.id.btn_bottom_left);
        Button mBtnBottomCenter = holder.findView(R.id.btn_bottom_center);
        Button mBtnBottomRight = holder.findView(R.id.btn_bottom_right);
        RecyclerView recyclerView = holder.findView(R.id.recyclerView);
        String status = item.getStatus();
        String statusStr = "";
        String statusStrColor = "#F90B0B";
        if (status.equals("1")) {//待付款
            statusStr = "待付款";
            statusStrColor = "#F90B0B";
            mBtnBottomLeft.setVisibility(View.GONE);
            mBtnBottomCenter.setVisibility(View.VISIBLE);
            mBtnBottomRight.setVisibility(View.VISIBLE);
            mBtnBottomCenter.setText("去付款");
            mBtnBottomRight.setText("取消订单");
            mBtnBottomCenter.setTextColor(Color.parseColor("#F90B0B"));
            mBtnBottomRight.setTextColor(Color.parseColor("#111111"));
            // Each button carries a string tag naming its action; onTagClick dispatches on that tag,
            // so the tag, not the label, decides which callback fires.
            mBtnBottomCenter.setTag("goBuy");
            mBtnBottomRight.setTag("cancelOrder");
        } else if (status.equals("2")) {//待收货
            statusStr = "待收货";
            statusStrColor = "#FF6F00";
            mBtnBottomLeft.setVisibility(View.VISIBLE);
            mBtnBottomCenter.setVisibility(View.VISIBLE);
            mBtnBottomRight.setVisibility(View.VISIBLE);
            mBtnBottomLeft.setText("查看物流");
            mBtnBottomCenter.setText("确认收货");
            mBtnBottomRight.setText("申请售后");
            mBtnBottomLeft.setTextColor(Color.parseColor("#FF6F00"));
            mBtnBottomCenter.setTextColor(Color.parseColor("#111111"));
            mBtnBottomRight.setTextColor(Color.parseColor("#111111"));
            mBtnBottomLeft.setTag("goFlow");
            // This tag string must stay identical to the one matched in onTagClick, or the
            // confirm-receipt click does nothing.
            mBtnBottomCenter.setTag("reveice");
            mBtnBottomRight.setTag("saleAfter");
        } else if (status.equals("3")) {//交易完成
            statusStr = "交易完成";
            statusStrColor = "#FF6F00";
            mBtnBottomLeft.setVisibility(View.GONE);
            mBtnBottomCenter.setVisibility(View.GONE);
            mBtnBottomRight.setVisibility(View.GONE);
            mBtnBottomRight.setText("去评价");
            mBtnBottomRight.setTextColor(Color.parseColor("#111111"));
            mBtnBottomRight.setTag("goComment");
        } else if (status.equals("4")) {//已取消
            statusStr = "已取消";
            statusStrColor = "#F90B0B";
            mBtnBottomLeft.setVisibility(View.GONE);
            mBtnBottomCenter.setVisibility(View.GONE);
            mBtnBottomRight.setVisibility(View.GONE);
        } else {
            statusStr = "";
            statusStrColor = "#F90B0B";
            mBtnBottomLeft.setVisibility(View.GONE);
            mBtnBottomCenter.setVisibility(View.GONE);
            mBtnBottomRight.setVisibility(View.GONE);
        }


        mTvOrderStatus.setText(statusStr);
        mTvOrderStatus.setTextColor(Color.parseColor(statusStrColor));


        // The divider above the buttons shows only when at least one button is visible. For status
        // "4" all three are GONE, so the line is hidden; for status "1" the center and right
        // buttons show, so it is visible.
        if (mBtnBottomLeft.getVisibility() == View.GONE && mBtnBottomCenter.getVisibility() == View.GONE && mBtnBottomRight.getVisibility() == View.GONE) {
            mLine.setVisibility(View.GONE);
        } else {
            mLine.setVisibility(View.VISIBLE);
        }

        // A new layout manager and goods adapter are made on each bind, so a row never shares
        // goods state with another order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        GoodsListAdapter adapter = new GoodsListAdapter();
        recyclerView.setAdapter(adapter);

        // When goods_list is null the fresh adapter stays empty, so a recycled card does not keep
        // the previous order's goods.
        if (item.getGoods_list() != null) {
            adapter.setNewInstance(item.getGoods_list());
        }


        // Each lambda captures this bind's item, and re-registering it on every bind keeps a
        // recycled button pointing at the order it now shows.
        mBtnBottomLeft.setOnClickListener(v -> {
            onTagClick(v, item);
        });

        mBtnBottomCenter.setOnClickListener(v -> {
            onTagClick(v, item);
        });

        mBtnBottomRight.setOnClickListener(v -> {
            onTagClick(v, item);
        });
    }

    /**
     * Reads the tag set in convert and calls the matching listener method with the order. A null
     * tag, a tag outside the six handled strings, or a missing listener makes the click a no-op.
     * Tags must be Strings, or the cast throws ClassCastException.
     */
    private void onTagClick(View v, OrderListBean.OrderInfoBean item) {
        String tag = (String) v.getTag();
        if (tag != null) {
            if (tag.equals("goBuy")) {
                if (onOrderCallbackListener != null) {
                    onOrderCallbackListener.goBuy(item);
                }
            } else if (tag.equals("cancelOrder")) {
                if (onOrderCallbackListener != null) {
                    onOrderCallbackListener.cancelOrder(item);
                }
            } else if (tag.equals("goFlow")) {
                if (onOrderCallbackListener != null) {
                    onOrderCallbackListener.goFlow(item);
                }
            } else if (tag.equals("reveice")) {
                if (onOrderCallbackListener != null) {
                    onOrderCallbackListener.receive(item);
                }
            } else if (tag.equals("saleAfter")) {
                if (onOrderCallbackListener != null) {
                    onOrderCallbackListener.saleAfter(item);
                }
            } else if (tag.equals("goComment")) {
                if (onOrderCallbackListener != null) {
                    onOrderCallbackListener.goComment(item);
                }
            }
        }
    }

    public void setOnOrderCallbackListener(OnOrderCallbackListener onOrderCallbackListener) {
        this.onOrderCallbackListener = onOrderCallbackListener;
    }

    /**
     * Has one method per button tag; the fragment implements it to open screens or start requests
     * for the given order.
     */
    public interface OnOrderCallbackListener {
        void goBuy(OrderListBean.OrderInfoBean item);

        void goFlow(OrderListBean.OrderInfoBean item);

        void cancelOrder(OrderListBean.OrderInfoBean item);

        void receive(OrderListBean.OrderInfoBean item);

        void saleAfter(OrderListBean.OrderInfoBean item);

        void goComment(OrderListBean.OrderInfoBean item);
    }

    /**
     * Non-static inner adapter for the goods of one order, created anew by each outer convert
     * call.
     */
    private class GoodsListAdapter extends BaseQuickAdapter<OrderGoodsBean, BaseViewHolder> {

        public GoodsListAdapter() {
            super(R.layout.item_order_list_goods);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void convert(BaseViewHolder holder, OrderGoodsBean item) {
            ImageView mIvGoodsImg = holder.findView(R.id.iv_goods_img);
            TextView mTvGoodsName = holder.findView(R.id.tv_goods_name);
            TextView mTvSkuName = holder.findView(R.id.tv_sku_name);
            TextView mTvPriceT = holder.findView(R.id.tv_price_t);
            TextView mTvPrice = holder.findView(R.id.tv_price);
            // Only the first entry of goods_image is loaded. If that list is null or empty, the
            // exception is caught and loading is skipped instead of failing the bind.
            try {
                GlideUtils.loadImage(getContext(), item.getGoods_image().get(0), mIvGoodsImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTvGoodsName.setText(item.getGoods_name());
            mTvPrice.setText(PriceUtil.formatPrice(item.getPrice(), 14, 18, 14));
            // The SKU text is set to empty on every bind.
            mTvSkuName.setText("");
        }
    }

}
