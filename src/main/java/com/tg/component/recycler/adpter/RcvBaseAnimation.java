package com.tg.component.recycler.adpter;

import android.animation.Animator;
import android.view.View;

/**
 * The animators an item view runs when it appears.
 */
public abstract class RcvBaseAnimation {

    /**
     * The animators to run on this item view as it appears.
     */
    public abstract Animator[] getAnimator(View view);
}
