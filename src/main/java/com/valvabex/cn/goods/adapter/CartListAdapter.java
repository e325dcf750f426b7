/*
 * Shows cart items with name, chosen spec, formatted price, quantity and first image, and lets the
 * user tick items and change quantities. Ticks and quantity changes are written back into the
 * adapter's own data list, after which the host's CartCallbackListener hears about it through
 * onCheck. Taps on the image or the name go to goGoodsDetail with the row's bean. The listener
 * given to the constructor may be null, and every call site checks for that.
 */
package com.valvabex.cn.goods.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.CartListBean;
import com.valvabex.cn.utils.PriceUtil;

public class CartListAdapter extends BaseQuickAdapter<CartListBean.DataDTO, BaseViewHolder> {
    private CartCallbackListener cartCallbackListener;

    public CartListAdapter(CartCallbackListener cartCallbackListener) {
        super(R.layout.item_goods_cart_list);
        this.cartCallbackListener = cartCallbackListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, CartListBean.DataDTO bean) {
        TextView tvName = holder.getView(R.id.tv_goods_name);
        tvName.setText(bean.getGoods_name());
        holder.setText(R.id.tv_sku_name, "已选：" + bean.getSelect_spec());
        holder.setText(R.id.price, PriceUtil.formatPrice(bean.getPrice(), 14, 18, 14));
        holder.setText(R.id.tv_number, bean.getNum() + "");

        ImageView iv_goods_img = holder.getView(R.id.iv_goods_img);
        // get(0) throws when the image list is empty or missing; the catch logs it and the rest of
        // the row stays bound.
        try {
            GlideUtils.loadImage(getContext(), bean.getGoods_image().get(0), iv_goods_img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View tv_minus = holder.getView(R.id.tv_minus);
        View tv_add = holder.getView(R.id.tv_add);
        CheckBox cart_cb = holder.getView(R.id.cart_cb);
        cart_cb.setChecked(bean.isCheck());
        cart_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The item is looked up by the holder's current position, so the tick lands on
                // whichever item the row shows at click time, and the host is then asked to
                // recompute.
                getData().get(holder.getPosition()).setCheck(b);
                if (null != cartCallbackListener) {
                    cartCallbackListener.onCheck();
                }

            }
        });
        tv_minus.setOnClickListener((View view) -> {
            Integer num = getData().get(holder.getLayoutPosition()).getNum();
            // A quantity of 1 or less is not lowered; the user gets a toast instead and no
            // callback fires.
            if (num <= 1) {
                ToastUtil.toast(getContext(), "最小数量为1");
            } else {
                num--;
                getData().get(holder.getLayoutPosition()).setNum(num);
                // Rebinding every row refreshes the quantity text. The host hears of the change
                // only when this item is ticked.
                notifyDataSetChanged();
                if (null != cartCallbackListener) {
                    boolean check = getData().get(holder.getLayoutPosition()).isCheck();
                    if (check) cartCallbackListener.onCheck();
                }
            }
        });
        tv_add.setOnClickListener((View view) -> {
            Integer num = getData().get(holder.getLayoutPosition()).getNum();
            // The new count is stored back into the list item, e.g. 5 becomes 6, before the rows
            // are rebound.
            num++;
            getData().get(holder.getLayoutPosition()).setNum(num);
            notifyDataSetChanged();
            if (null != cartCallbackListener) {
                boolean check = getData().get(holder.getLayoutPosition()).isCheck();
                if (check) cartCallbackListener.onCheck();
            }
        });
        iv_goods_img.setOnClickListener((View view) -> {
            if (cartCallbackListener != null) {
                cartCallbackListener.goGoodsDetail(bean);
            }
        });
        tvName.setOnClickListener(view -> {
            // Tapping the name reuses the image's click handler, so both lead to goGoodsDetail.
            iv_goods_img.performClick();
        });
    }

    /**
     * Implemented by the host screen. onCheck follows a tick change or a quantity change on a
     * ticked item, and goGoodsDetail follows an image or name tap.
     */
    public interface CartCallbackListener {
        void onCheck();

        void goGoodsDetail(CartListBean.DataDTO bean);
    }
}
