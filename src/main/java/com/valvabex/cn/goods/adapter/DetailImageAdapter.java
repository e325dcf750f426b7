/*
 * Shows a list of image addresses, one per row, loading each into the row's image view through
 * GlideUtils.loadImageNoCenterCrop instead of the loadImage call used by the other adapters.
 */
package com.valvabex.cn.goods.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.valvabex.cn.R;

public class DetailImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public DetailImageAdapter() {
        super(R.layout.item_goods_img_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, String data) {


        ImageView imageView = (ImageView) holder.findView(R.id.iv_img);
        GlideUtils.loadImageNoCenterCrop(imageView.getContext(),data,imageView);
    }
}
