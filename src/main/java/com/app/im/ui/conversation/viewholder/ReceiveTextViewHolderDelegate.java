/*
 * Binds received text messages into chat rows. isForViewType claims TEXT items with Receive
 * direction, and onCreateViewHolder inflates the received-message row and computes a width value
 * once. onBindViewHolder sets the text, caps its width from that stored value and wires the row
 * tap to the event bus. The static MAX_WIDTH is shared by every instance of this delegate and is
 * written during the first holder creation.
 */
package com.app.im.ui.conversation.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageType;
import com.app.im.ui.conversation.MessageAdapter;
import com.tg.baselib.event.EventBus;
import com.tg.component.utils.DensityUtils;

/**
 * 收到的message视图的实现
 */
public class ReceiveTextViewHolderDelegate extends BaseAdapterDelegate<EMMessage, ReceiveTextViewHolderDelegate.ViewHolder> {
    private static final String TAG = ReceiveTextViewHolderDelegate.class.getSimpleName();

    public ReceiveTextViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return item.getMessageType() == MessageType.TEXT && item.getMessageDirection() == MessageDirection.Receive;
    }

    @Override
    public ReceiveTextViewHolderDelegate.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_received_message, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Computed only while MAX_WIDTH is still 0, as 300dp in pixels minus the screen width. For
        // example, a 1080px-wide screen at density 3 gives 900 - 1080 = -180, and that value is
        // stored and not recomputed.
        if (MAX_WIDTH == 0) {
            int screenWidth = DensityUtils.getScreenWidth(mContext);
            int dip2px = DensityUtils.dip2px(mContext, 300);
            MAX_WIDTH = dip2px - screenWidth;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final EMMessage item) {
        super.onBindViewHolder(holder, position, item);

        if (item.getBody() != null && item.getBody() instanceof EMTextMessageBody) {
            EMTextMessageBody body = (EMTextMessageBody)item.getBody();
            holder.tvContent.setText(body.getContent());
            // When the stored value is positive, the cap is the absolute difference between 230dp
            // in pixels and MAX_WIDTH. At density 3 with MAX_WIDTH 100 that is |690 - 100| =
            // 590px. Otherwise the text view keeps the max width from its layout.
            if (MAX_WIDTH > 0) {
                int dip2px = DensityUtils.dip2px(mContext, 230);
                int maxWidth = Math.abs(dip2px - MAX_WIDTH);
                holder.tvContent.setMaxWidth(maxWidth);
            }
        }
        // Called after the content branch, so the name and head views are filled even when the
        // body is missing or of another type.
        setUserInfo(holder.tvName,holder.ivHead,item);

        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivHead;
        TextView tvContent;
        TextView tvTime;
        View item_message_root;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_userid);
            ivHead = view.findViewById(R.id.iv_userhead);
            tvContent = view.findViewById(R.id.tv_chatcontent);
            tvTime = view.findViewById(R.id.timestamp);
            item_message_root = view.findViewById(R.id.item_message_root);
        }
    }

    private static int MAX_WIDTH = 0;
}
