/*
 * Shows one spec group's values as image tiles, marking a tile selected when its value's isCheck
 * is 1. It only displays that state and adds no click handling, so selection changes are made
 * elsewhere and the list is refreshed to show them.
 */
package com.valvabex.cn.goods.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsSkuListBean;

public class SkuListAdapter extends BaseQuickAdapter<GoodsSkuListBean.SpecBean, BaseViewHolder> {

    public SkuListAdapter() {
        super(R.layout.item_goods_sku_list);
    }


    @Override
    protected void convert(BaseViewHolder viewHolder, GoodsSkuListBean.SpecBean specBean) {
        FrameLayout skuLayout = viewHolder.findView(R.id.fl_sku);
        ImageView ivSkuImg = viewHolder.findView(R.id.iv_sku_img);
        skuLayout.setSelected(specBean.getIsCheck()==1);
        GlideUtils.loadImage(ivSkuImg.getContext(), specBean.getImage(),ivSkuImg);
    }

}
