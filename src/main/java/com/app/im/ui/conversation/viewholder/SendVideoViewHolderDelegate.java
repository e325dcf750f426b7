/*
 * Renders outgoing video messages as a thumbnail with a duration label. onBindViewHolder resolves
 * the thumbnail from a saved local file, a remote key or a frame taken from the local video. When
 * it has to extract a frame, it saves that frame and writes the message back to the database, so
 * later binds find the local thumbnail. Outside multi mode, a bubble click goes to the base
 * class's handlerVideoMessage. A row-root click posts a MessageListItemClickEvent.
 */
package com.app.im.ui.conversation.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageType;
import com.app.im.ui.conversation.MessageAdapter;
import com.app.im.util.DateUtils;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMCommonUtil;
import com.app.im.util.IMConfig;
import com.app.im.util.IMImageUtil;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.glide.GlideUtils;

import java.io.File;

/**
 * 发送的视频消息
 */
public class SendVideoViewHolderDelegate extends BaseAdapterDelegate<EMMessage, SendVideoViewHolderDelegate.ViewHolder> {

    private static final String TAG = "SendImageViewHolderDelegate";

    public SendVideoViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(@NonNull EMMessage item, int position) {
        return item.getMessageType() == MessageType.VIDEO && item.getMessageDirection() == MessageDirection.Send;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_sent_video, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        String imgUrl;
        if (item.getBody() != null && item.getBody() instanceof EMImageMessageBody) {
            EMVideoMessageBody body = (EMVideoMessageBody) item.getBody();
            // The local thumbnail file wins when it exists. Otherwise the remote thumbnail key is
            // prefixed with the OSS base URL, and is left as is when it is null or empty.
            File file = new File(body.getVideoThumbPath());
            if (file.exists()) {
                imgUrl = body.getVideoThumbPath();
            } else {
                imgUrl = body.getVideoThumbUrl();
                if (!TextUtils.isEmpty(body.getVideoThumbUrl())) {
                    imgUrl = AppPreferences.getOssurl(mContext) + body.getVideoThumbUrl();
                }
            }
            // An empty imgUrl means neither a local nor a remote thumbnail is known, so a frame is
            // pulled from the local video file and displayed directly.
            if (TextUtils.isEmpty(imgUrl)) {
                Bitmap bitmap = IMCommonUtil.getVideoThumb(body.getLocalPath());
                if (bitmap != null) {
                    GlideUtils.loadImageNoCenterCropByBitmap(mContext, bitmap, holder.imageView);
                    // The extracted frame is saved to PHOTO_SAVE_DIR, and its path is stored in
                    // the body and persisted, so the next bind takes the local-file branch instead
                    // of decoding the video again. If saving returns an empty path, nothing is
                    // persisted.
                    String path = IMCommonUtil.saveBitmap(bitmap, IMConfig.PHOTO_SAVE_DIR);
                    if (!TextUtils.isEmpty(path)) {
                        body.setVideoThumbPath(path);
                        IMChatManager.updateMessageToDB(item);
                    }
                } else {
                    // If no frame can be extracted, the video's own remote key under the OSS base
                    // is handed to the image loader.
                    GlideUtils.loadImageNoCenterCrop(mContext, AppPreferences.getOssurl(mContext) + body.getFileUrl(), holder.imageView);
                }
            } else {
                GlideUtils.loadImageNoCenterCrop(mContext, imgUrl, holder.imageView);
            }
            // The computed display size is applied to the bubble rather than the image view, so
            // the whole tappable area takes the media's shape.
            ViewGroup.LayoutParams params = IMImageUtil.getImageShowSize(holder.itemView.getContext(), item);
            ViewGroup.LayoutParams layoutParams = holder.bubble.getLayoutParams();
            layoutParams.width = params.width;
            layoutParams.height = params.height;

            // The duration from the body is formatted by DateUtils.toTime for the length label.
            int time = body.getVideoTime();
            holder.tvVideoTime.setText(DateUtils.toTime(time));
        }
        // Sender name and avatar are bound for every message, whatever its body type.
        setUserInfo(holder.tvName, holder.ivHead, item);
        if (!item.isMultiMode()) {
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback handling on click is delegated to the base class with the message
                    // and its position.
                    handlerVideoMessage(item, position);
                }
            });
        }

        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
                return;
            }
        });
    }

    /**
     * Holds the row root, sender, thumbnail, duration and bubble views, looked up once per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View item_message_root;
        TextView tvName;
        ImageView ivHead;
        ImageView imageView;
        TextView tvVideoTime;
        View bubble;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_message_root = itemView.findViewById(R.id.item_message_root);
            tvName = itemView.findViewById(R.id.tv_userid);
            ivHead = itemView.findViewById(R.id.iv_userhead);
            imageView = itemView.findViewById(R.id.chatting_content_iv);
            tvVideoTime = itemView.findViewById(R.id.chatting_length_iv);
            bubble = itemView.findViewById(R.id.bubble);
        }
    }
}
