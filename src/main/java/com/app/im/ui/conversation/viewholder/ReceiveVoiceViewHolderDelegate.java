/*
 * Binds received voice messages into chat rows. isForViewType claims VOICE items with Receive
 * direction, and onBindViewHolder shows the duration and widens the bubble in proportion to it. A
 * bubble tap passes the message to VoicePlayerManager through handlerVoiceMessage. The playback
 * callbacks swap the voice icon for a frame animation on start and restore the static icon on
 * completion, keeping the running animation in the voiceAnimation field shared by every row this
 * delegate binds.
 */
package com.app.im.ui.conversation.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMVoiceMessageBody;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageType;
import com.app.im.ui.conversation.MessageAdapter;
import com.app.im.util.VoicePlayerManager;
import com.tg.baselib.event.EventBus;
import com.tg.component.utils.DensityUtils;

/**
 * 收到的message视图的实现
 */
public class ReceiveVoiceViewHolderDelegate extends BaseAdapterDelegate<EMMessage, ReceiveVoiceViewHolderDelegate.ViewHolder> {
    private static final String TAG = "SendVoiceViewHolderDelegate";

    public ReceiveVoiceViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        return item.getMessageType() == MessageType.VOICE && item.getMessageDirection() == MessageDirection.Receive;
    }

    @Override
    public ReceiveVoiceViewHolderDelegate.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_received_voice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, final EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        if (item.getBody() != null && item.getBody() instanceof EMVoiceMessageBody) {
            final EMVoiceMessageBody body = (EMVoiceMessageBody)item.getBody();
            // The duration is shown as the number from getTime followed by two single quotes, so
            // 12 is shown as 12''.
            holder.tvLength.setText(body.getTime() + "''");
            // Each unit of time adds a third of the screen width divided by 60, using integer
            // division, on top of a 65dp base. On a 1080px screen, 1080/3 = 360 and 360/60 = 6, so
            // a 10-unit message gets 65dp plus 60px.
            int screenWidth = DensityUtils.getScreenWidth(mContext);
            int width = screenWidth / 3;
            int length = width / 60;
            int i = length * body.getTime();
            ViewGroup.LayoutParams layoutParams = holder.bubble.getLayoutParams();
            layoutParams.width = DensityUtils.dip2px(mContext,65)+i;
            // The params are set back on the bubble after being changed, so it is laid out again
            // at the new width.
            holder.bubble.setLayoutParams(layoutParams);
        }
        setUserInfo(holder.tvName,holder.ivHead,item);
        // In multi mode no playback listener is attached to the bubble during this bind.
        if (!item.isMultiMode()) {
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's own voice icon is passed, so the animation runs in the row that
                    // was tapped.
                    handlerVoiceMessage(item, holder.ivVoice);
                }
            });
        }
        // Any tap on the row posts a MessageListItemClickEvent, separate from the bubble's
        // playback tap.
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
        ImageView ivVoice;
        TextView tvLength;
        RelativeLayout bubble;
        View item_message_root;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_userid);
            ivHead = view.findViewById(R.id.iv_userhead);
            ivVoice = view.findViewById(R.id.iv_voice);
            tvLength = view.findViewById(R.id.tv_length);
            bubble = view.findViewById(R.id.bubble);
            item_message_root = view.findViewById(R.id.item_message_root);
        }
    }

    /**
     * Starts playback of the message through the VoicePlayerManager instance for this context and
     * drives the icon from its listener callbacks.
     */
    private void handlerVoiceMessage(final EMMessage item, final ImageView ivVoice) {
        VoicePlayerManager.getInstance(mContext).play(item, new VoicePlayerManager.OnVoicePlayerListener(){
            @Override
            public void onStart() {
                // 开始播放动画
                ivVoice.setImageResource(R.anim.voice_from_icon);
                // The drawable set on the line above is read back and cast to AnimationDrawable,
                // so the voice_from_icon resource must inflate to a frame animation.
                voiceAnimation = (AnimationDrawable)ivVoice.getDrawable();
                voiceAnimation.start();
            }
            @Override
            public void onComplete(MediaPlayer player) {
                // 停止播放动画
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                }
                ivVoice.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            }
        });
    }

    /**
     * There is one field for each delegate instance, not one for each row, so onComplete stops
     * whichever animation the latest onStart stored.
     */
    private AnimationDrawable voiceAnimation;
}
