/*
 * Binds received user-card messages into chat rows. isForViewType claims USER_CARD items with
 * Receive direction, onCreateViewHolder inflates the received user-card row, and onBindViewHolder
 * shows the card's user name and a rounded avatar. A bubble tap is forwarded to the adapter's item
 * click listener with the message and its position, except in multi mode. This holder has no root
 * view, so it posts no MessageListItemClickEvent.
 */
package com.app.im.ui.conversation.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ReceiveUserCardViewHolderDelegate  extends BaseAdapterDelegate<EMMessage,ReceiveUserCardViewHolderDelegate.ViewHolder> {

    private static final String TAG = ReceiveUserCardViewHolderDelegate.class.getSimpleName();

    public ReceiveUserCardViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return item.getMessageType() == MessageType.USER_CARD && item.getMessageDirection() == MessageDirection.Receive;
    }

    @Override
    public ReceiveUserCardViewHolderDelegate.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_received_user_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        if (item.getBody() != null && item.getBody() instanceof EMCardMessageBody) {
            EMCardMessageBody body = (EMCardMessageBody)item.getBody();
            holder.tvCardName.setText(body.getUserName());
            // An empty or null avatar shows the bundled ic_avatar image. Any other avatar is
            // loaded with corners rounded to 8dp converted to pixels.
            if(TextUtils.isEmpty(body.getAvatar())){
                holder.ivCardImg.setImageResource(R.mipmap.ic_avatar);
            }else {
                // An avatar containing http anywhere is loaded directly, and other values are
                // appended to the OSS base URL from AppPreferences. The test is contains, not the
                // startsWith used for images, so a relative path that merely includes http is not
                // prefixed.
                if(body.getAvatar()!=null && body.getAvatar().contains("http")){
                    GlideUtils.loadRoundImage(mContext, body.getAvatar(), holder.ivCardImg,DensityUtils.dip2px(mContext,8));
                }else {
                    GlideUtils.loadRoundImage(mContext, AppPreferences.getOssurl(mContext)+body.getAvatar(), holder.ivCardImg,DensityUtils.dip2px(mContext,8));
                }
            }
        }
        // Runs whether or not the body is a card, so the sender's name and head views are always
        // handed to the base class.
        setUserInfo(holder.tvName,holder.ivHead,item);
        // In multi mode the bubble listener is not attached during this bind.
        if (!item.isMultiMode()) {
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener may be unset; in that case the tap is ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onClickMessage(item, position);
                    }
                }
            });
        }
    }

    /**
     * Caches the row's views, including the card's own image and name, so each bind only assigns
     * content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivHead;
        View bubble;
        ImageView ivCardImg;
        TextView tvCardName;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_userid);
            ivHead = view.findViewById(R.id.iv_userhead);
            bubble = view.findViewById(R.id.bubble);
            ivCardImg = view.findViewById(R.id.iv_card_img);
            tvCardName = view.findViewById(R.id.tv_card_name);
        }
    }
}
