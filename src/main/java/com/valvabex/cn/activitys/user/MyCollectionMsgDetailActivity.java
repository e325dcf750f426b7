/*
 * Shows one collected chat message as text, an image, a video preview or a voice bubble; the
 * message arrives as a JSON string extra. start packs the message JSON, a title and the collection
 * id into the intent. onCreate binds the views, then initData parses the JSON, hides both layouts
 * and reveals the one that matches messageType. For image and video, the resolved media URL is
 * stored as the tag of mImgLayout, and the click listener set in initView reads that tag and the
 * messageType field to open a viewer. Voice playback goes through VoicePlayerManager, and
 * voiceAnimation is shared between its start and completion callbacks.
 */
package com.valvabex.cn.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.im.bean.EMMessage;
import com.app.im.bean.EMVoiceMessageBody;
import com.app.im.bean.MessageType;
import com.app.im.ui.media.ImageShowActivity;
import com.app.im.ui.media.VideoViewActivity;
import com.app.im.util.VoicePlayerManager;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.valvabex.cn.R;

import java.util.ArrayList;

import org.json.JSONObject;
import com.tg.component.utils.DensityUtils;

public class MyCollectionMsgDetailActivity extends BaseActivity {
    private TextView mTxtLayout;
    private FrameLayout mImgLayout;
    private ImageView mIvImg;
    private ImageView mIvVideo;
    /**
     * Parsed in initData and read later by the mImgLayout click listener; it stays null until
     * parsing succeeds, which the listener checks before acting.
     */
    MessageType messageType;
    ImageView ivVoice;
    /**
     * Set when playback starts and stopped on completion; the null check there covers a completion
     * that arrives without a prior start.
     */
    private AnimationDrawable voiceAnimation;
    RelativeLayout bubble;
    TextView tvLength;

    /**
     * The title is read only for voice messages, where its number of seconds sizes the bubble;
     * collectionId becomes the message id handed to the voice player.
     */
    public static void start(Context context, String msg, String title, String id) {
        Intent intent = new Intent(context, MyCollectionMsgDetailActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        intent.putExtra("collectionId", id);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_msg_detail);
        // initView must run first, because initData writes to the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        mTxtLayout = (TextView) findViewById(R.id.txt_layout);
        mImgLayout = (FrameLayout) findViewById(R.id.img_layout);
        mIvImg = (ImageView) findViewById(R.id.iv_img);
        mIvVideo = (ImageView) findViewById(R.id.iv_video);
        ivVoice = findViewById(R.id.iv_voice);
        tvLength = findViewById(R.id.tv_length);
        bubble = (RelativeLayout) findViewById(R.id.bubble);

        // The listener relies on initData having stored a String URL as the tag; a TEXT message
        // also stores a tag, but neither branch acts on it.
        mImgLayout.setOnClickListener(v -> {
            Object tag = v.getTag();
            String path = (String) tag;
            if (messageType == null || path == null) return;
            if (messageType == MessageType.IMAGE) {
                ArrayList<String> list = new ArrayList<>();
                list.add(path);
                ImageShowActivity.startActivityString(mActivity, list, 0);
            } else if (messageType == MessageType.VIDEO) {
                VideoViewActivity.startActivity(mActivity, path);
            }
        });
    }

    private void initData() {
        String stringExtra = getIntent().getStringExtra("msg");
        try {
            JSONObject jsonObject = new JSONObject(stringExtra);
            String type = jsonObject.optString("messageType");
            messageType = MessageType.format(type);
            // Both layouts start hidden, so a type that matches none of the branches below shows
            // nothing.
            mTxtLayout.setVisibility(View.GONE);
            mImgLayout.setVisibility(View.GONE);

            String content = jsonObject.optString("content");
            if (messageType == MessageType.TEXT) {
                mTxtLayout.setText(content);
                mImgLayout.setTag(content);
                mTxtLayout.setVisibility(View.VISIBLE);
            } else if (messageType == MessageType.IMAGE) {
                // A value containing "http" is used as a full URL; anything else is treated as a
                // path and prefixed with the OSS base URL from preferences, so "img/a.jpg" becomes
                // that base followed by "img/a.jpg".
                if (content != null && content.contains("http")) {
                    GlideUtils.loadImageNoCenterCrop(mActivity, content, mIvImg);
                } else {
                    GlideUtils.loadImageNoCenterCrop(mActivity, AppPreferences.getOssurl(mActivity) + content, mIvImg);
                }
                // The tag gets the same resolved URL that Glide loaded, so a tap opens the image
                // on screen.
                if (content != null && content.contains("http")) {
                    mImgLayout.setTag(content);
                } else {
                    mImgLayout.setTag(AppPreferences.getOssurl(mActivity) + content);
                }
                mImgLayout.setVisibility(View.VISIBLE);
            } else if (messageType == MessageType.VIDEO) {

                // The same resolved URL is loaded into mIvImg and kept as the tag that starts
                // VideoViewActivity on a tap; mIvVideo is made visible only for this type.
                if (content != null && content.contains("http")) {
                    mImgLayout.setTag(content);
                    GlideUtils.loadImageNoCenterCrop(mActivity, content, mIvImg);
                } else {
                    mImgLayout.setTag(AppPreferences.getOssurl(mActivity) + content);
                    GlideUtils.loadImageNoCenterCrop(mActivity, AppPreferences.getOssurl(mActivity) + content, mIvImg);
                }
                mImgLayout.setVisibility(View.VISIBLE);
                mIvVideo.setVisibility(View.VISIBLE);
            } else if (messageType == MessageType.VOICE) {
                // The tag is set here, but mImgLayout stays hidden for voice, so no tap reaches
                // it.
                mImgLayout.setTag(AppPreferences.getOssurl(mActivity) + content);

                // The bubble is shown before the title is parsed, so a title that fails to parse
                // leaves it visible at its layout width, and the exception is caught below.
                bubble.setVisibility(View.VISIBLE);
                String title = getIntent().getStringExtra("title");
                // The seconds come from stripping "语音" and "s" out of the title, so "语音12s" gives
                // 12; any other leftover text makes parseInt throw.
                int length = Integer.parseInt(title.replace("语音", "").replace("s", ""));
                tvLength.setText(length + "''");

                // Each second adds one sixtieth of a third of the screen width, so 60 seconds span
                // about a third of the screen; on a 1080 px screen 1080/3/60 = 6 px per second,
                // and a 10 s clip gets 60 px plus the fixed 65 dp.
                int maxWidth = length * (DensityUtils.getScreenWidth(mActivity) / 3 / 60);
                ViewGroup.LayoutParams layoutParams = bubble.getLayoutParams();
                layoutParams.width = maxWidth + DensityUtils.dip2px(mActivity, 65);
                bubble.setLayoutParams(layoutParams);

                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A bare EMMessage is built for the player with only the type, the
                        // collection id as message id and the raw content as file URL, without the
                        // OSS prefix used for the tag.
                        EMMessage emMessage = new EMMessage();
                        emMessage.setMessageType(MessageType.VOICE);
                        emMessage.setMsgId(getIntent().getStringExtra("collectionId"));
                        EMVoiceMessageBody body = new EMVoiceMessageBody();
                        body.setFileUrl(content);
                        emMessage.setBody(body);
                        VoicePlayerManager voicePlayerManager = VoicePlayerManager.getInstance(mActivity);
                        voicePlayerManager.play(emMessage, new VoicePlayerManager.OnVoicePlayerListener() {
                            @Override
                            public void onStart() {
                                // Setting the animation resource makes getDrawable return an
                                // AnimationDrawable, which the cast on the next line needs.
                                ivVoice.setImageResource(R.anim.voice_to_icon);
                                voiceAnimation = (AnimationDrawable) ivVoice.getDrawable();
                                voiceAnimation.start();
                            }

                            @Override
                            public void onComplete(MediaPlayer mediaPlayer) {
                                if (voiceAnimation != null) {
                                    voiceAnimation.stop();
                                }
                                // Puts the static voice icon back after the animation is stopped.
                                ivVoice.setImageResource(R.drawable.ease_chatto_voice_playing);
                            }
                        });
                    }
                });

            }
        } catch (Exception e) {
            // Any failure in parsing or setup is only logged, and the views stay in whatever state
            // they had reached.
            e.printStackTrace();
        }
    }

}
