/*
 * Abstract animation listener with empty start and repeat callbacks, so subclasses need only
 * implement onAnimationEnd.
 */
package com.tg.component.commonlistener;

import android.view.animation.Animation;

/**
 * 类描述:简单实现接口：AnimationListener接口
 * <p>
 *
 */
public abstract class DefaultAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
