/*
 * Renders outgoing image messages in the conversation list. isForViewType claims image messages
 * whose direction is Send, onCreateViewHolder inflates the sent-picture row, and onBindViewHolder
 * chooses an image source, sizes the image view and attaches click handlers. The base class bind
 * runs first and supplies mContext, itemClickListener and setUserInfo. A bubble click reports the
 * message and its position to the adapter's listener, while a click on the row root posts a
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
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageType;
import com.app.im.ui.conversation.MessageAdapter;
import com.app.im.util.IMDataUtils;
import com.app.im.util.IMImageUtil;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.glide.GlideUtils;

import java.io.File;

/**
 * 发送的图片消息
 */
public class SendImageViewHolderDelegate extends BaseAdapterDelegate<EMMessage, SendImageViewHolderDelegate.ViewHolder> {

    private static final String TAG = "SendImageViewHolderDelegate";

    public SendImageViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(@NonNull EMMessage item, int position) {
        return item.getMessageType() == MessageType.IMAGE && item.getMessageDirection() == MessageDirection.Send;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_sent_picture, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        String imgUrl;
        // Nothing image-related is bound unless the body is an EMImageMessageBody; imgUrl is only
        // assigned and used inside this block.
        if (item.getBody() != null && item.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) item.getBody();
            File file = new File(body.getLocalPath());
            // Sources are tried in order: the local file, when it exists and the IMDataUtils
            // permission check returns true; then a remote URL that is already absolute; then the
            // local path when there is no remote URL; last, the remote value as a key under the
            // OSS base URL from preferences, so a fileUrl of "img/a.jpg" becomes that base
            // followed by "img/a.jpg".
            if (file.exists() && IMDataUtils.requestReadImagesPermission()) {
                imgUrl = body.getLocalPath();
            } else if (body.getFileUrl() != null && body.getFileUrl().startsWith("http")) {
                imgUrl = body.getFileUrl();
            } else if (body.getFileUrl() == null && body.getLocalPath() != null) {
                imgUrl = body.getLocalPath();
            } else {
                imgUrl = AppPreferences.getOssurl(BaseLibConfig.getContext()) + body.getFileUrl();
            }

            GlideUtils.loadImageNoCenterCrop(mContext, imgUrl, holder.imageView);
            // The display size is computed per message by IMImageUtil, and its width and height
            // are written into the image view's existing layout params object.
            ViewGroup.LayoutParams params = IMImageUtil.getImageShowSize(mContext, item);
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.width = params.width;
            layoutParams.height = params.height;
        }
        setUserInfo(holder.tvName, holder.ivHead, item);
        // The bubble listener is set only outside multi mode.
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

        // The root listener is set in every mode and only posts a MessageListItemClickEvent; it
        // does not pass the message.
        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
                return;
            }
        });
    }

    /**
     * Holds the views of the sent-picture row, looked up once when the holder is created so each
     * bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        ImageView imageView;
        View bubble;
        View item_message_root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_userid);
            ivHead = itemView.findViewById(R.id.iv_userhead);
            imageView = itemView.findViewById(R.id.image);
            bubble = itemView.findViewById(R.id.bubble);
            item_message_root = itemView.findViewById(R.id.item_message_root);
        }
    }
}
