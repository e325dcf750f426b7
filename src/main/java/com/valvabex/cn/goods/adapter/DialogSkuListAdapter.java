/*
 * Builds the spec selector of a product dialog. Each row is one spec group with a title and a
 * FlexboxLayout of choices: image tiles when the group's specId is 1, text chips otherwise. The
 * choice views are rebuilt from the group's spec values on every bind, and the selection lives in
 * each value's isCheck field, with 1 meaning selected. A tap marks the tapped value and clears the
 * others in the same group, then calls the optional OnSelectedSpecListener so the host can read
 * the new selection from the beans.
 */
package com.valvabex.cn.goods.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.tg.component.glide.GlideUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsSkuListBean;

public class DialogSkuListAdapter extends BaseQuickAdapter<GoodsSkuListBean, BaseViewHolder> {
    private OnSelectedSpecListener onSelectedSpecListener;

    public DialogSkuListAdapter() {
        super(R.layout.item_goods_dialog_sku_list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GoodsSkuListBean bean) {
        TextView tvName = baseViewHolder.findView(R.id.tv_name);
        FlexboxLayout flexboxLayout = baseViewHolder.findView(R.id.flexbox);
        tvName.setText(bean.getSpecName());
        /**
         * 判断规格类型，显示样式
         * 1 - 图片
         * 其他 - 文字
         */
        Integer specId = bean.getSpecId();
        // Only the value 1 picks image tiles; any other id, e.g. 2, falls through to text chips.
        if (specId ==1)
        {
            addImageLayout(bean,flexboxLayout);
        }else {
            addTextLayout(bean,flexboxLayout);
        }


    }

    /**
     * 添加图片规格布局
     */
    private void addImageLayout(GoodsSkuListBean bean, FlexboxLayout flexboxLayout)
    {
        //清空数据
        flexboxLayout.removeAllViews();
        // Child views are added in the same order as getSpecValue, so child index i later matches
        // value index i in checkImage.
        for (int i=0;i<bean.getSpecValue().size();i++)
        {
            GoodsSkuListBean.SpecBean specBean = bean.getSpecValue().get(i);
            // Inflated with no parent, so the flexbox supplies the layout params when the view is
            // added.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_sku_list_img,null,false);
            FrameLayout skuLayout = view.findViewById(R.id.fl_sku);
            ImageView ivSkuImg = view.findViewById(R.id.iv_sku_img);
            TextView tvSkuName = view.findViewById(R.id.tv_sku_name);
            //设置选中
            skuLayout.setSelected(specBean.getIsCheck()==1);
            //设置文字
            tvSkuName.setText(specBean.getSpecValueName());
            GlideUtils.loadImage(ivSkuImg.getContext(),specBean.getImage(),ivSkuImg);
            // The loop index is copied into an effectively final local so the click listener can
            // capture it.
            int finalI = i;
            skuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果选中了，就返回
                    if (specBean.getIsCheck()==1)
                        return;
                    // The tapped tile is marked in both the bean and the view before the others
                    // are cleared, so exactly one value in the group ends with isCheck 1.
                    specBean.setIsCheck(1);
                    v.setSelected(true);
                    checkImage(bean, finalI,flexboxLayout);
                }
            });
            flexboxLayout.addView(view);
        }

    }

    /**
     * 图片选中事件处理
     */
    private void checkImage(GoodsSkuListBean bean, int position,FlexboxLayout flexboxLayout)
    {
        for (int i=0;i<bean.getSpecValue().size();i++)
        {
            // Skipping position keeps the tapped tile selected and clears every other tile and
            // bean, e.g. tapping index 1 of 3 clears indexes 0 and 2.
            if (position!=i)
            {
                // getChildAt(i) relies on the flexbox holding only the views added by
                // addImageLayout, in list order.
                FrameLayout skuLayout = flexboxLayout.getChildAt(i).findViewById(R.id.fl_sku);
                skuLayout.setSelected(false);
                bean.getSpecValue().get(i).setIsCheck(0);
            }
        }
        if (onSelectedSpecListener!=null)
        {
            onSelectedSpecListener.onSelected();
        }

    }

    /**
     * 添加文字规格布局
     */
    private void addTextLayout(GoodsSkuListBean bean, FlexboxLayout flexboxLayout)
    {
        //清空数据
        flexboxLayout.removeAllViews();
        // A group with no values leaves the flexbox empty after removeAllViews.
        for (int i=0;i<bean.getSpecValue().size();i++)
        {
            GoodsSkuListBean.SpecBean specBean = bean.getSpecValue().get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_sku_list_text,null,false);
            TextView tvSkuName = view.findViewById(R.id.tv_sku_name);
            tvSkuName.setText(specBean.getSpecValueName());
            tvSkuName.setSelected(specBean.getIsCheck()==1);
            int finalI = i;
            tvSkuName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果选中了，就返回
                    if (specBean.getIsCheck()==1)
                        return;
                    specBean.setIsCheck(1);
                    v.setSelected(true);
                    checkText(bean, finalI,flexboxLayout);
                }
            });
            flexboxLayout.addView(view);
        }
    }

    /**
     * 文字选中事件处理
     */
    private void checkText(GoodsSkuListBean bean, int position,FlexboxLayout flexboxLayout)
    {
        // Same clearing as checkImage, but text chips carry their selected state on tv_sku_name
        // itself rather than on a frame.
        for (int i=0;i<bean.getSpecValue().size();i++)
        {
            if (position!=i)
            {
                //取消其他子view的选中
                TextView child = flexboxLayout.getChildAt(i).findViewById(R.id.tv_sku_name);
                child.setSelected(false);
                bean.getSpecValue().get(i).setIsCheck(0);
            }
        }
        if (onSelectedSpecListener!=null)
        {
            onSelectedSpecListener.onSelected();
        }
    }

    /**
     * Called with no arguments after a selection changes. The host reads which values have isCheck
     * 1 from its own beans.
     */
    public interface OnSelectedSpecListener {
        void onSelected();
    }

    public void setOnSelectedSpecListener(OnSelectedSpecListener onSelectedSpecListener) {
        this.onSelectedSpecListener = onSelectedSpecListener;
    }
}
