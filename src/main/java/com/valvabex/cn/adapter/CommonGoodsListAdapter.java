/*
 * Binds each product record to one row of the mall list layout, showing the goods image with
 * rounded corners, the name, the sales text and a formatted price. Tapping a row calls the
 * adapter's own item click hook. That hook keeps the base adapter's click handling and then opens
 * the goods detail screen for that row's product.
 */
package com.valvabex.cn.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsInfoBean;
import com.valvabex.cn.goods.GoodsDetailActivity;
import com.valvabex.cn.utils.PriceUtil;

public class CommonGoodsListAdapter extends BaseQuickAdapter<GoodsInfoBean, BaseViewHolder> {

    public CommonGoodsListAdapter() {
        // The layout id passed here is the one row view that convert fills for every item.
        super(R.layout.item_mall_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsInfoBean bean) {
        ImageView mIvImg = holder.getView(R.id.iv_img);
        TextView mTvName = holder.getView(R.id.tv_name);
        TextView mTvPrice = holder.getView(R.id.tv_price);
        TextView mTvSale = holder.getView(R.id.tv_sale);

        // The corner radius is given in dp (10) and converted to pixels for the current screen
        // density before the image loads.
        GlideUtils.loadRoundImage(
                mIvImg.getContext(),
                bean.getGoodsImage(),
                mIvImg,
                DensityUtils.dip2px(getContext(), 10.0F)
        );
        mTvName.setText(bean.getGoodsName());
        mTvSale.setText(bean.getSaleNumStr());
        SpannableString spannableString = PriceUtil.formatPrice(
                bean.getPrice(),
                12, 18, 12
        );
        mTvPrice.setText(spannableString);

        // A new listener is attached on every bind, replacing the one from the recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // still matches the row after items above it are inserted or removed.
                setOnItemClick(v, holder.getLayoutPosition());
            }
        });
    }

    @Override
    protected void setOnItemClick(View v, int position) {
        // The base call comes first, so any click listener registered on the adapter still fires
        // before the detail screen starts.
        super.setOnItemClick(v, position);
        GoodsInfoBean item = getItem(position);
        if(null != item){
            Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
            // The detail screen receives only the product's spuId under the key "spuId".
            intent.putExtra("spuId", item.getSpuId());
            getContext().startActivity(intent);
        }
    }
}
