/*
 * Customizes the library's standard video player: it hides the fullscreen button and turns off the
 * volume and brightness gesture dialogs.
 */
package com.app.im.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class EaseVideoView extends StandardGSYVideoPlayer {

    public EaseVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EaseVideoView(Context context) {
        super(context);
    }

    public EaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // This must follow super.init, which sets up the player's controls, including this button.
        mFullscreenButton.setVisibility(GONE);
    }

    /**
     * The body is left empty, so no volume dialog is shown.
     */
    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {

    }

    @Override
    protected void showBrightnessDialog(float percent) {

    }
}
