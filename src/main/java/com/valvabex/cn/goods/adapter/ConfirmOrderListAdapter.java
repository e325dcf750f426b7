/*
 * Lists the items of an order being confirmed, showing image, name, optional SKU label, quantity
 * and formatted price. Minus and plus buttons keep the quantity between 1 and 200. Each button
 * edits the bound bean in place, rebinds all rows, then reports the changed bean through the
 * optional OnActionCallbackListener. That listener is set with setOnActionCallbackListener and may
 * be null.
 */
package com.valvabex.cn.goods.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.ConfirmOrderListBean;
import com.valvabex.cn.utils.PriceUtil;

public class ConfirmOrderListAdapter extends BaseQuickAdapter<ConfirmOrderListBean, BaseViewHolder> {
    private OnActionCallbackListener onActionCallbackListener;

    public ConfirmOrderListAdapter() {
        super(R.layout.item_confirm_order_list);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, ConfirmOrderListBean bean) {
        ImageView mIvGoodsImg = viewHolder.findView(R.id.iv_goods_img);
        TextView mTvGoodsName = viewHolder.findView(R.id.tv_goods_name);
        TextView mTvPrice = viewHolder.findView(R.id.tv_price);
        View mTvMinus = viewHolder.findView(R.id.tv_minus);
        TextView mTvNumber = viewHolder.findView(R.id.tv_number);
        View mTvAdd = viewHolder.findView(R.id.tv_add);
        TextView tvSkuName = viewHolder.findView(R.id.tv_sku_name);

        GlideUtils.loadImage(getContext(), bean.getGoodsImage(),mIvGoodsImg);
        mTvGoodsName.setText(bean.getGoodsName());
        // An empty SKU name clears the label, so a recycled row does not keep its earlier
        // text.
        if (!TextUtils.isEmpty(bean.getSkuName())) {
            tvSkuName.setText("已选：" + bean.getSkuName());
        } else {
            tvSkuName.setText("");
        }
        mTvNumber.setText(""+bean.getNum());
        // formatPrice gets the same size arguments 14, 18 and 14 as in the cart list, so prices
        // render alike in both lists.
        SpannableString spannableString = PriceUtil.formatPrice(bean.getPrice(),14,18,14);
        mTvPrice.setText(spannableString);
        mTvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured bean is the item held in the adapter's list, so the change shows
                // after the rebind below. At exactly 1 the tap stops with a toast and no callback.
                int number = bean.getNum();
                if (number == 1) {
                    ToastUtil.toast(getContext(),"最小数量为1");
                    return;
                }
                number--;
                bean.setNum(number);
                notifyDataSetChanged();

                if (onActionCallbackListener!=null)
                {
                    onActionCallbackListener.onMinus(bean);
                }
            }
        });
        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = bean.getNum();
                // At exactly 200 the tap stops with a toast, e.g. 199 becomes 200 and any further
                // tap is refused.
                if (number == 200) {
                    ToastUtil.toast(getContext(),"最大数量为200");
                    return;
                }
                number++;
                bean.setNum(number);
                notifyDataSetChanged();

                if (onActionCallbackListener!=null)
                {
                    onActionCallbackListener.onAdd(bean);
                }
            }
        });
    }

    public void setOnActionCallbackListener(OnActionCallbackListener onActionCallbackListener) {
        this.onActionCallbackListener = onActionCallbackListener;
    }

    /**
     * Both callbacks receive the bean after its quantity has already changed, e.g. onAdd sees 3
     * after a tap at 2.
     */
    public interface OnActionCallbackListener {
        void onMinus(ConfirmOrderListBean bean);
        void onAdd(ConfirmOrderListBean bean);
    }
}
