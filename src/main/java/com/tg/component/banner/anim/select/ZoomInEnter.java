/*
 * A 200 ms animator that runs a value from 0 to 1; on each frame its listener scales the held view
 * from half to full size and raises its alpha from 0 to 1, so at 0.4 the scale is 0.7.
 */
package com.tg.component.banner.anim.select;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Zooms and fades its target in; setTarget(view) before start().
 */
public class ZoomInEnter extends ValueAnimator {

    private View mTarget;

    public ZoomInEnter() {
        setFloatValues(0f, 1f);
        setDuration(200);
        addUpdateListener(animation -> {
            if (mTarget != null) {
                float fraction = (float) animation.getAnimatedValue();
                mTarget.setScaleX(0.5f + 0.5f * fraction);
                mTarget.setScaleY(0.5f + 0.5f * fraction);
                mTarget.setAlpha(fraction);
            }
        });
    }

    @Override
    public void setTarget(Object target) {
        // The target is cast without a check, so anything other than a View throws
        // ClassCastException; a null target makes every frame do nothing.
        mTarget = (View) target;
    }
}
