package com.tg.component.recycler.adpter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Moves the item down by 100 pixels from its resting position. Only the vertical translation is
 * animated.
 */
public class RcvAlphaInAnims extends RcvBaseAnimation {

    @Override
    public Animator[] getAnimator(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", 0, 100),
        };
    }

}
