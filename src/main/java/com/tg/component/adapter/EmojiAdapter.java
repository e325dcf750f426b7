/*
 * RecyclerView adapter that shows each string of a list in a text view and hands the tapped string
 * to an optional OnItemClick listener. The list is held by reference, so it must stay non-null.
 * The caller must also notify the adapter after changing it.
 */
package com.tg.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.R;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
    private Context context;
    private List<String> list;
    private OnItemClick onItemClick;

    public EmojiAdapter(Context context, List<String> list) {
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
    public EmojiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_emoji_item, null, false);
        return new EmojiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmojiAdapter.ViewHolder holder, final int position) {
        // A new click listener is set on every bind, replacing the one left from the view's
        // previous use when it is recycled.
        holder.emoji_tv.setText(list.get(position));
        holder.emoji_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read on each click, so a listener set after binding still
                // takes effect.
                if (onItemClick != null) {
                    // Looks the string up again at click time, using the position captured when
                    // this holder was bound.
                    onItemClick.onItemClick(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, so the list given to the constructor must not be null.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView emoji_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            emoji_tv = itemView.findViewById(R.id.emoji_tv);
        }
    }

    public interface OnItemClick {
        void onItemClick(String content);
    }
}
