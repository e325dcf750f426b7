/*
 * Binds received video messages into chat rows. isForViewType claims VIDEO items with Receive
 * direction, and onBindViewHolder picks a thumbnail source, sizes the bubble, shows the duration
 * and forwards bubble taps to handlerVideoMessage. When no thumbnail path or URL can be used, it
 * extracts a frame from the local video file, saves it and writes the new path back to the message
 * in the database. Later binds of the same message then find the saved file on disk and skip
 * extraction.
 */
package com.app.im.ui.conversation.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ReceiveVideoViewHolderDelegate extends BaseAdapterDelegate<EMMessage, ReceiveVideoViewHolderDelegate.ViewHolder> {
    private static final String TAG = ReceiveVideoViewHolderDelegate.class.getSimpleName();

    public ReceiveVideoViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return item.getMessageType() == MessageType.VIDEO && item.getMessageDirection() == MessageDirection.Receive;
    }

    @Override
    public ReceiveVideoViewHolderDelegate.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_received_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        if (item.getBody() != null && item.getBody() instanceof EMImageMessageBody) {
            EMVideoMessageBody body = (EMVideoMessageBody)item.getBody();
            // The thumbnail source is chosen in order. First comes a local thumbnail file that
            // exists on disk, then the remote thumbnail URL prefixed with the OSS base URL. If the
            // remote URL is empty or null, the result stays empty or null and the fallback below
            // handles it.
            File file = new File(body.getVideoThumbPath());
            String imageThumbUrl;
            if(file.exists()) {
                imageThumbUrl = body.getVideoThumbPath();
            }else {
                imageThumbUrl = body.getVideoThumbUrl();
                if(!TextUtils.isEmpty(body.getVideoThumbUrl())){
                    imageThumbUrl = AppPreferences.getOssurl(mContext)+body.getVideoThumbUrl();
                }
            }

            // The computed size goes into the bubble's layout params, not the image view's. The
            // same width and height are given to Glide for the thumbnail.
            ViewGroup.LayoutParams params = IMImageUtil.getImageShowSize(holder.itemView.getContext(),item);
            ViewGroup.LayoutParams layoutParams = holder.bubble.getLayoutParams();
            layoutParams.width = params.width;
            layoutParams.height = params.height;

            //如果getVideoThumbPath加载不出来显示、获取视频的图片
            if(TextUtils.isEmpty(imageThumbUrl)) {

                // Grabs a frame from the locally stored video. A null result means no frame was
                // read, and the file URL under the OSS base is loaded instead.
                Bitmap videoThumb = IMCommonUtil.getVideoThumb(body.getLocalPath());
                if (videoThumb != null) {
                    GlideUtils.loadImageNoCenterCropByBitmap(mContext,videoThumb, holder.imageView);
                    //保存
                    String imgPath = IMCommonUtil.saveBitmap(videoThumb, IMConfig.PHOTO_SAVE_DIR);
                    // Only a non-empty saved path is written back. The body gets the new thumbnail
                    // path and IMChatManager persists the message, so the file check above
                    // succeeds on the next bind.
                    if (!TextUtils.isEmpty(imgPath)) {
                        body.setVideoThumbPath(imgPath);
                        IMChatManager.updateMessageToDB(item);
                    }
                }else {
                    GlideUtils.loadImageNoCenterCrop(mContext, AppPreferences.getOssurl(mContext)+body.getFileUrl(), holder.imageView,  params.width,params.height);
                }
            }else {
                GlideUtils.loadImageNoCenterCrop(mContext, imageThumbUrl, holder.imageView,  params.width,params.height);
            }
            // The duration stored in the body is formatted by DateUtils.toTime for the length
            // label.
            int time = body.getVideoTime();
            holder.tvVideoTime.setText(DateUtils.toTime(time));
            // The bubble listener is attached only inside the video-body branch and only when the
            // message is not in multi mode.
            if (!item.isMultiMode()) {
                holder.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is handed to the base-class handlerVideoMessage with the message
                        // and its adapter position.
                        handlerVideoMessage(item, position);
                    }
                });
            }
        }
        // Runs for every item, so the sender's name and head views are filled even without a
        // matching body.
        setUserInfo(holder.tvName,holder.ivHead,item);
        // Any tap on the row posts a MessageListItemClickEvent, whatever the mode.
        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View item_message_root;
        TextView tvName;
        ImageView ivHead;
        ImageView imageView;
        TextView tvVideoTime;
        View bubble;
        public ViewHolder(View view) {
            super(view);
            item_message_root = view.findViewById(R.id.item_message_root);
            tvName = view.findViewById(R.id.tv_userid);
            ivHead = view.findViewById(R.id.iv_userhead);
            imageView = view.findViewById(R.id.chatting_content_iv);
            tvVideoTime = view.findViewById(R.id.chatting_length_iv);
            bubble = view.findViewById(R.id.bubble);
        }
    }
}
