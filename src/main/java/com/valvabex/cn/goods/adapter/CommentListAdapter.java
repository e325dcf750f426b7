/*
 * Renders product reviews: each row has avatar, user name, time and text, plus a nested
 * four-column grid of review photos when the review has any. The grid is driven by the inner
 * CommentImageAdapter. A tap on a photo is passed through the optional OnCommentCallbackListener
 * with the photo's index and the whole review, so the host can work with that image within the
 * review's set. The listener is set after construction and may stay null, in which case photo taps
 * do nothing.
 */
package com.valvabex.cn.goods.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.component.glide.GlideUtils;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.GoodsCommentBean;

public class CommentListAdapter extends BaseQuickAdapter<GoodsCommentBean, BaseViewHolder> {
    private OnCommentCallbackListener onCommentCallbackListener;
    public CommentListAdapter() {
        super(R.layout.item_goods_comment_list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GoodsCommentBean bean) {
        ImageView ivHead = baseViewHolder.findView(R.id.iv_user_head);
        TextView tvName = baseViewHolder.findView(R.id.tv_user_name);
        TextView tvTime = baseViewHolder.findView(R.id.tv_time);
        TextView tvContent = baseViewHolder.findView(R.id.tv_content);
        RecyclerView recyclerView = baseViewHolder.findView(R.id.comment_img_list);
        GlideUtils.loadImage(ivHead.getContext(), bean.getUserIcon(), ivHead);
        tvName.setText(bean.getUserName());
        tvTime.setText(bean.getCommentTime());
        tvContent.setText(bean.getCommentContent());
        // Both a null and an empty image list hide the grid. GONE frees its space, and a recycled
        // row that showed photos before is hidden again.
        if (bean.getCommentImages()!=null&&bean.getCommentImages().size()>0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            // A fresh image adapter and grid manager are made on every bind, and the click
            // listener closes over this row's bean, so the reported position indexes that review's
            // images.
            CommentImageAdapter imageAdapter = new CommentImageAdapter();
            recyclerView.setAdapter(imageAdapter);
            imageAdapter.setNewInstance(bean.getCommentImages());
            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    if (onCommentCallbackListener!=null)
                        onCommentCallbackListener.onImageClick(position,bean);
                }
            });

        }else {
            recyclerView.setVisibility(View.GONE);
        }

    }
    /**
     * Each string is an image address handed straight to GlideUtils for one grid cell.
     */
    class CommentImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public CommentImageAdapter() {
            super(R.layout.item_goods_comment_img_list);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String bean) {
            ImageView ivImg = baseViewHolder.findView(R.id.iv_img);
            GlideUtils.loadImage(ivImg.getContext(), bean, ivImg);
        }
    }
    /**
     * position is the index within the bean's image list, e.g. 2 for the third photo.
     */
    public interface OnCommentCallbackListener {
        void onImageClick(int position, GoodsCommentBean bean);
    }

    public void setOnCommentCallbackListener(OnCommentCallbackListener onCommentCallbackListener) {
        this.onCommentCallbackListener = onCommentCallbackListener;
    }
}
