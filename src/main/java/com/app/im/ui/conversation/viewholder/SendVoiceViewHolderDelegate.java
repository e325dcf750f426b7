/*
 * Renders outgoing voice messages: onBindViewHolder shows the recording length, widens the bubble
 * in proportion to it, and on a bubble click plays the message through the VoicePlayerManager
 * singleton. The player's listener swaps the icon to an animation on start and back to a static
 * icon on completion. The started animation is kept in one field of the delegate, so every row
 * bound by this delegate shares it. A click on the row root posts a MessageListItemClickEvent.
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

import androidx.annotation.NonNull;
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
 * 发送的语音消息
 */
public class SendVoiceViewHolderDelegate extends BaseAdapterDelegate<EMMessage, SendVoiceViewHolderDelegate.ViewHolder> {

    private static final String TAG = "SendVoiceViewHolderDelegate";

    /**
     * Holds the most recently started animation for all rows of this delegate, so onComplete stops
     * whichever one was started last.
     */
    private AnimationDrawable voiceAnimation;

    public SendVoiceViewHolderDelegate(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isForViewType(@NonNull EMMessage item, int position) {
        return item.getMessageType() == MessageType.VOICE && item.getMessageDirection() == MessageDirection.Send;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_sent_voice, parent, false);
        ViewHolder holder;
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull EMMessage item) {
        super.onBindViewHolder(holder, position, item);
        if (item.getBody() != null && item.getBody() instanceof EMVoiceMessageBody) {
            EMVoiceMessageBody body = (EMVoiceMessageBody) item.getBody();
            // The label is the body's time value followed by two apostrophes, so 12 shows as 12''.
            holder.tvLength.setText(body.getTime() + "''");
            // Evaluated left to right in integer arithmetic, so truncation happens before the
            // multiply. On a 1080px screen, 1080/3 is 360, /60 is 6, and a time of 12 gives 72px.
            // The bubble width is then 65dp in pixels plus 72. A screen narrower than 180px gives
            // a zero step.
            int width = DensityUtils.getScreenWidth(mContext) / 3 / 60 * body.getTime();
            ViewGroup.LayoutParams params = holder.bubble.getLayoutParams();
            params.width = DensityUtils.dip2px(mContext, 65) + width;
            // Setting the params back requests a new layout with the changed width.
            holder.bubble.setLayoutParams(params);
        }
        setUserInfo(holder.tvName, holder.ivHead, item);
        if (!item.isMultiMode()) {
            holder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback runs through the context-keyed singleton, and the callbacks below
                    // update this holder's icon.
                    VoicePlayerManager.getInstance(mContext).play(item, new VoicePlayerManager.OnVoicePlayerListener() {
                        @Override
                        public void onStart() {
                            // The animation resource is set first so that getDrawable returns its
                            // AnimationDrawable. The cast requires that resource to be an
                            // animation list.
                            holder.ivVoice.setImageResource(R.anim.voice_to_icon);
                            // play录音的动画
                            voiceAnimation = (AnimationDrawable) holder.ivVoice.getDrawable();
                            voiceAnimation.start();
                        }

                        @Override
                        public void onComplete(MediaPlayer mp) {
                            // voiceAnimation stays null until some onStart on this delegate has
                            // run, hence the check before stopping it.
                            if (voiceAnimation != null) {
                                voiceAnimation.stop();
                            }
                            holder.ivVoice.setImageResource(R.drawable.ease_chatto_voice_playing);
                        }
                    });
                }
            });
        }

        // The root listener is set in every mode and only posts the event, without the message.
        holder.item_message_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageListItemClickEvent());
                return;
            }
        });
    }

    /**
     * Holds the sender, voice icon, length and bubble views. The bubble is typed as a
     * RelativeLayout, matching the row layout it is inflated from.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivHead;
        ImageView ivVoice;
        TextView tvLength;
        RelativeLayout bubble;

        View item_message_root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_userid);
            ivHead = itemView.findViewById(R.id.iv_userhead);
            ivVoice = itemView.findViewById(R.id.iv_voice);
            tvLength = itemView.findViewById(R.id.tv_length);
            bubble = itemView.findViewById(R.id.bubble);
            item_message_root = itemView.findViewById(R.id.item_message_root);
        }
    }
}
