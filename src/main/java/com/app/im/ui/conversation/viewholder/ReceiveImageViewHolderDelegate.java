/*
 * Binds received image messages into chat rows for the message adapter. isForViewType claims items
 * whose type is IMAGE and whose direction is Receive, and onCreateViewHolder inflates the
 * received-picture row. onBindViewHolder resolves the image URL, sizes the image view and loads
 * the picture through Glide. A tap on the bubble goes to the adapter's item click listener unless
 * the message is in multi mode, and a tap anywhere on the row posts a MessageListItemClickEvent on
 * the event bus.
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
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageType;
import com.app.im.ui.conversation.MessageAdapter;
import com.app.im.util.IMImageUtil;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.glide.GlideUtils;

/**
 * 收到的message视图的实现
 */
public class ReceiveImageViewHolderDelegate extends BaseAdapterDelegate<EMMessage, ReceiveImageViewHolderDelegate.ViewHolder> {
    private static final String TAG = ReceiveImageViewHolderDelegate.class.getSimpleName();

    public ReceiveImageViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return item.getMessageType() == MessageType.IMAGE && item.getMessageDirection() == MessageDirection.Receive;
    }

    @Override
    public ReceiveImageViewHolderDelegate.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_received_picture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final EMMessage item) {
        super.onBindViewHolder(holder, position, item);

        if (item.getBody() != null && item.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody)item.getBody();
            // Starts as an empty string, so a body with no file URL still reaches Glide with an
            // empty value.
            String imgUrl = "";
            if(!TextUtils.isEmpty(body.getFileUrl())){
                // A stored value beginning with http is used as it is. Anything else is treated as
                // a path under the OSS base URL held in AppPreferences, so a stored img/a.jpg
                // becomes that base followed by img/a.jpg.
                if(body.getFileUrl().startsWith("http")){
                    imgUrl = body.getFileUrl();
                }else {
                    imgUrl = AppPreferences.getOssurl(BaseLibConfig.getContext()) + body.getFileUrl();
                }
            }
            // IMImageUtil computes the display size for this message. That width and height are
            // written into the image view's own layout params and also passed to Glide, so the
            // loaded picture matches its slot.
            ViewGroup.LayoutParams params = IMImageUtil.getImageShowSize(mContext,item);
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.width = params.width;
            layoutParams.height = params.height;
            GlideUtils.loadImageNoCenterCrop(mContext, imgUrl, holder.imageView,  params.width,params.height);
        }
        // Runs for every item, even one without an image body, so the sender's name and head views
        // are always passed to the base-class setUserInfo.
        setUserInfo(holder.tvName,holder.ivHead,item);
        // In multi mode no bubble listener is attached here, so a bubble tap does not reach
        // itemClickListener.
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
        // The whole row posts a MessageListItemClickEvent whatever the mode, so any subscriber on
        // the event bus can react to a tap anywhere on the row.
        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
            }
        });
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding a recycled holder does
     * not repeat the findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivHead;
        ImageView imageView;
        View bubble;
        View item_message_root;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_userid);
            ivHead = view.findViewById(R.id.iv_userhead);
            imageView = view.findViewById(R.id.image);
            bubble = view.findViewById(R.id.bubble);
            item_message_root = view.findViewById(R.id.item_message_root);
        }
    }
}
