package com.tg.component.recycler.adpter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades the item in from transparent to opaque. Only the alpha is animated.
 */
public class RcvAlphaInAnims extends RcvBaseAnimation {

    @Override
    public Animator[] getAnimator(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "alpha", 0, 1),
        };
    }

}
