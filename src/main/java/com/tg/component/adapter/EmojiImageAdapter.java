/*
 * RecyclerView adapter that shows each EmojiBean's icon as an image and reports the tapped bean to
 * an optional OnItemClick listener. Unlike EmojiAdapter, the whole item view takes the click, and
 * the bean object itself is passed back rather than a string.
 */
package com.tg.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sj.emoji.EmojiBean;
import com.tg.component.R;

import java.util.List;

public class EmojiImageAdapter extends RecyclerView.Adapter<EmojiImageAdapter.ViewHolder> {
    private Context context;
    private List<EmojiBean> list;
    private OnItemClick onItemClick;

    public EmojiImageAdapter(Context context, List<EmojiBean> list) {
        this.context = context;
        this.list = list;
    }

    public OnItemClick getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public EmojiImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_emoji_item_image, null, false);
        return new EmojiImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmojiImageAdapter.ViewHolder holder, final int position) {
        EmojiBean emojiBean = list.get(position);
        // A null entry is skipped, so the holder keeps whatever image and click listener it
        // already had.
        if (emojiBean != null) {
            // The bean's icon field is used as a drawable resource id.
            holder.emoji_iv.setImageResource(emojiBean.icon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read on each click, so a listener set after binding
                    // still takes effect.
                    if (onItemClick != null) {
                        // The bean was captured at bind time, so the click reports that object
                        // even if the list entry is later replaced.
                        onItemClick.onItemClick(emojiBean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, so the list given to the constructor must not be null.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emoji_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            emoji_iv = itemView.findViewById(R.id.emoji_iv);
        }
    }

    public interface OnItemClick {
        void onItemClick(EmojiBean content);
    }
}
