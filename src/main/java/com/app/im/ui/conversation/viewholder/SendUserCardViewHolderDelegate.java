/*
 * Renders outgoing contact-card messages: isForViewType accepts USER_CARD messages whose direction
 * is Send, and onBindViewHolder fills the card's name and avatar from an EMCardMessageBody. The
 * base class bind runs first and provides mContext, itemClickListener and setUserInfo. Outside
 * multi mode, a bubble click forwards the message and its position to the adapter's listener. No
 * click handler is attached to the row root.
 */
package com.app.im.ui.conversation.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.EMCardMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageType;
import com.app.im.ui.conversation.MessageAdapter;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;

/**
 * 发送的名片消息
 */
public class SendUserCardViewHolderDelegate extends BaseAdapterDelegate<EMMessage, SendUserCardViewHolderDelegate.ViewHolder> {

    private static final String TAG = "SendUserCardViewHolderDelegate";

    public SendUserCardViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(@NonNull EMMessage item, int position) {
        return item.getMessageType() == MessageType.USER_CARD && item.getMessageDirection() == MessageDirection.Send;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_sent_user_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        // The card fields are filled only when the body is an EMCardMessageBody.
        if (item.getBody() != null && item.getBody() instanceof EMCardMessageBody) {
            EMCardMessageBody body = (EMCardMessageBody) item.getBody();
            holder.tvCardName.setText(body.getUserName());
            // A null or empty avatar shows the bundled default avatar. Otherwise the avatar value
            // is appended to the OSS base URL from preferences and loaded with an 8dp corner
            // radius, converted to pixels for the current density.
            if (TextUtils.isEmpty(body.getAvatar())) {
                holder.ivCardImg.setImageResource(R.mipmap.ic_avatar);
            } else {
                GlideUtils.loadRoundImage(mContext, AppPreferences.getOssurl(mContext) + body.getAvatar(), holder.ivCardImg, DensityUtils.dip2px(mContext, 8.0F));
            }
        }
        // The sender's own name and avatar are set for every message, separately from the card's
        // contents.
        setUserInfo(holder.tvName, holder.ivHead, item);
        // The bubble listener is attached only when the message is not in multi mode.
        if (!item.isMultiMode()) {
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClickMessage(item, position);
                    }
                }
            });
        }
    }

    /**
     * Holds the sender views plus the card's avatar and name views, all looked up once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        View bubble;
        ImageView ivCardImg;
        TextView tvCardName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_userid);
            ivHead = itemView.findViewById(R.id.iv_userhead);
            bubble = itemView.findViewById(R.id.bubble);
            ivCardImg = itemView.findViewById(R.id.iv_card_img);
            tvCardName = itemView.findViewById(R.id.tv_card_name);
        }
    }
}
