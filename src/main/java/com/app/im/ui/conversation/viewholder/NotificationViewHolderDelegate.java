package com.app.im.ui.conversation.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMNotificationMessageBody;
import com.app.im.ui.conversation.MessageAdapter;

/**
 * 通知消息: a centred grey line (recall, group changes, friend added, ...) under the time.
 */
public class NotificationViewHolderDelegate extends BaseAdapterDelegate<EMMessage, NotificationViewHolderDelegate.ViewHolder> {

    public NotificationViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    /**
     * Every message whose body is a notification body, whatever its type, is drawn here.
     */
    @Override
    public boolean isForViewType(@NonNull EMMessage item, int position) {
        // The body class decides, not the message type, so any type carrying a notification body
        // is drawn here.
        return item.getBody() instanceof EMNotificationMessageBody;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        // The sender's name is resolved in the group of the message, or among the users for a
        // friend chat.
        String content = EMNotificationMessageBody.formatNotification(item.getFromUserId(), item.getToUserId(),
                (EMNotificationMessageBody) item.getBody());
        holder.tvContent.setText(content);
        // An empty formatted line hides the text view rather than leaving a blank line.
        holder.tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_chatcontent);
        }
    }
}
