// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a FrameLayout around Android's VideoView
// with a bottom bar (play/pause and full-screen buttons). Vertical swipes on the right half change
// the music volume, on the left half the window's brightness, each shown by showVolumeDialog /
// showBrightnessDialog. Full screen turns the screen to landscape and hides the status bar.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class StandardGSYVideoPlayer extends FrameLayout {

    protected VideoView mVideoView;
    protected LinearLayout mBottomContainer;
    protected ImageView mStartButton;
    protected ImageView mFullscreenButton;
    protected TextView mDialogText;
    protected boolean mIfCurrentIsFullscreen;
    protected String mUrl;
    protected String mTitle;

    private AudioManager mAudioManager;
    private float mDownX;
    private float mDownY;
    private int mDownVolume;
    private float mDownBrightness;
    private boolean mChangeVolume;
    private boolean mChangeBrightness;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        setBackgroundColor(Color.BLACK);

        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mVideoView.setOnCompletionListener(mp -> updateStartButton());

        int pad = CommonUtil.dip2px(context, 8);
        // The bottom bar holds only the play and full-screen buttons; GSYVideoPlayer's standard
        // player also has a seek bar and the current and total times.
        mBottomContainer = new LinearLayout(context);
        mBottomContainer.setBackgroundColor(0x80000000);
        mBottomContainer.setPadding(pad, pad, pad, pad);
        addView(mBottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mStartButton = new ImageView(context);
        mStartButton.setOnClickListener(v -> {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                updateStartButton();
            } else {
                startPlayLogic();
            }
        });
        mBottomContainer.addView(mStartButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mFullscreenButton.setOnClickListener(v -> setFullscreen(!mIfCurrentIsFullscreen));
        mBottomContainer.addView(mFullscreenButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateStartButton();

        mDialogText = new TextView(context);
        mDialogText.setTextColor(Color.WHITE);
        mDialogText.setBackgroundColor(0xB0000000);
        mDialogText.setPadding(pad * 2, pad, pad * 2, pad);
        mDialogText.setVisibility(GONE);
        addView(mDialogText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Sets the video to play; cacheWithPlay is not needed here, VideoView streams the url itself. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        // cacheWithPlay is ignored in this stub, while GSYVideoPlayer caches the video through a
        // local proxy when it is true.
        mUrl = url;
        // The title is stored but never shown here, unlike GSYVideoPlayer's standard player, which
        // displays it in its title bar.
        mTitle = title;
        mVideoView.setVideoPath(url);
        return true;
    }

    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        GSYVideoManager.setCurrentPlayer(this);
        mVideoView.start();
        updateStartButton();
    }

    public void onVideoPause() {
        mVideoView.pause();
        updateStartButton();
    }

    public void onVideoResume() {
        if (mUrl != null) {
            mVideoView.start();
            updateStartButton();
        }
    }

    public void release() {
        mVideoView.stopPlayback();
        if (mUrl != null) {
            mVideoView.setVideoPath(mUrl);
        }
        updateStartButton();
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /**
     * Only the orientation and the window's full-screen flag change; this same view is neither
     * resized nor moved over the screen, whereas GSYVideoPlayer opens a separate full-screen
     * player over the window.
     */
    public void setFullscreen(boolean fullscreen) {
        mIfCurrentIsFullscreen = fullscreen;
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void updateStartButton() {
        mStartButton.setImageResource(mVideoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mChangeVolume = false;
                mChangeBrightness = false;
                mDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mDownBrightness = currentBrightness();
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = mDownY - event.getY();
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Only vertical swipes are handled in this stub; GSYVideoPlayer also seeks through
                // the video on horizontal swipes.
                if (!mChangeVolume && !mChangeBrightness && Math.abs(deltaY) > slop
                        && Math.abs(deltaY) > Math.abs(event.getX() - mDownX)) {
                    if (mDownX > getWidth() / 2f) {
                        mChangeVolume = true;
                    } else {
                        mChangeBrightness = true;
                    }
                }
                if (mChangeVolume) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = Math.max(0, Math.min(max, mDownVolume + (int) (deltaY * 3 / getHeight() * max)));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showVolumeDialog(-deltaY, max == 0 ? 0 : volume * 100 / max);
                } else if (mChangeBrightness) {
                    float brightness = Math.max(0.01f, Math.min(1f, mDownBrightness + deltaY * 3 / getHeight()));
                    Activity activity = CommonUtil.scanForActivity(getContext());
                    if (activity != null) {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.screenBrightness = brightness;
                        activity.getWindow().setAttributes(lp);
                    }
                    showBrightnessDialog(brightness);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mChangeVolume && !mChangeBrightness && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mBottomContainer.setVisibility(mBottomContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
                mDialogText.setVisibility(GONE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float currentBrightness() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        float b = activity != null ? activity.getWindow().getAttributes().screenBrightness : -1f;
        return b < 0 ? 0.5f : b;
    }

    protected void showVolumeDialog(float deltaY, int volumePercent) {
        mDialogText.setText("Volume " + volumePercent + "%");
        mDialogText.setVisibility(VISIBLE);
    }

    protected void showBrightnessDialog(float percent) {
        mDialogText.setText("Brightness " + (int) (percent * 100) + "%");
        mDialogText.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVideoView.stopPlayback();
    }
}
