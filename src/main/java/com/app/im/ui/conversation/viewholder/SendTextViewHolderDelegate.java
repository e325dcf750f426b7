/*
 * Renders outgoing text messages: isForViewType accepts text messages whose direction is Send,
 * onCreateViewHolder inflates the row, and onBindViewHolder sets the text, may cap its width and
 * sets sender info. A static MAX_WIDTH is computed when the first holder is created and then read
 * at bind time, so all instances in the process share one value. A click on the row root posts a
 * MessageListItemClickEvent on the event bus.
 */
package com.app.im.ui.conversation.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
 * 发送的文本消息
 */
public class SendTextViewHolderDelegate extends BaseAdapterDelegate<EMMessage, SendTextViewHolderDelegate.ViewHolder> {

    private static final String TAG = "SendTextViewHolderDelegate";

    /**
     * Zero means not yet computed; once set to any nonzero value, including a negative one, it is
     * never recomputed.
     */
    private static int MAX_WIDTH = 0;

    public SendTextViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(@NonNull EMMessage item, int position) {
        return item.getMessageType() == MessageType.TEXT && item.getMessageDirection() == MessageDirection.Send;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        getViewType();
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_sent_message, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        // Computed once as 300dp in pixels minus the screen width in pixels. On a 1080px screen at
        // density 3, 300dp is 900px, so MAX_WIDTH becomes -180. On an 800px screen at the same
        // density it becomes 100.
        if (MAX_WIDTH == 0) {
            int w1 = DensityUtils.getScreenWidth(mContext);
            int w2 = DensityUtils.dip2px(mContext, 300.0F);
            MAX_WIDTH = w2 - w1;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        if (item.getBody() != null && item.getBody() instanceof EMTextMessageBody) {
            EMTextMessageBody body = (EMTextMessageBody) item.getBody();
            holder.tvContent.setText(body.getContent());
            // The cap is applied only when MAX_WIDTH is positive, and its value is the absolute
            // difference from 230dp. With MAX_WIDTH 100 at density 3, 230dp is 690px, so the text
            // is limited to 590px. With a negative MAX_WIDTH, no maximum is set here.
            if (MAX_WIDTH > 0) {
                int w = DensityUtils.dip2px(mContext, 230.0F);
                int w1 = Math.abs(w - MAX_WIDTH);
                holder.tvContent.setMaxWidth(w1);
            }
        }
        // Sender name and avatar are bound by the base class for every message, even when the body
        // is not a text body.
        setUserInfo(holder.tvName, holder.ivHead, item);

        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
                return;
            }
        });
    }

    /**
     * Holds the sent-message row views, looked up once so each bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvContent;
        View item_message_root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_userid);
            ivHead = itemView.findViewById(R.id.iv_userhead);
            tvContent = itemView.findViewById(R.id.tv_chatcontent);
            item_message_root = itemView.findViewById(R.id.item_message_root);
        }
    }
}
