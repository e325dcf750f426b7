/*
 * Advances the pager one page per tick of a Handler message that posts itself again, on top of the
 * touch hooks and aspect-ratio sizing that FixedViewPager provides. startAutoPlay stores the
 * interval and posts the first message. Each tick moves forward only while both the auto flag and
 * the can-carousel flag are true; otherwise the tick just reschedules. Finger down and up from
 * FixedViewPager, and onPause and onResume, clear and set the auto flag, so a touch pauses the
 * advancing without stopping the timer.
 */
package com.tg.component.viewpagerutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 自动轮播的ViewPager
 */
public class AutoCarouselViewPager extends FixedViewPager {
    /**
     * When true, child views receive every touch and the pager reports that it cannot scroll
     * horizontally in either direction.
     */
    private boolean mViewTouchMode = false;
    private AutoCarouseHandler mAutoCarouseHandler;

    private boolean mCanCarouse = true;
    /**
     * Cleared while a finger is down or after onPause, and set again on release or onResume; the
     * timer keeps running either way.
     */
    private boolean mAutoCarouse = true;

    private boolean isShowAnimation = true;

    /**
     * 轮播图的时间间隔
     */
    private long mDelayTime = Long.MAX_VALUE;

    public AutoCarouselViewPager(Context context) {
        this(context, null);
    }

    public AutoCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mAutoCarouseHandler = new AutoCarouseHandler(this);
    }

    /**
     * Holds the pager only through a WeakReference, so queued messages do not keep a detached
     * pager reachable; once the pager is collected, a tick does nothing and the chain ends.
     */
    private final static class AutoCarouseHandler extends Handler {
        private final WeakReference<AutoCarouselViewPager> autoCarouselReference;

        public AutoCarouseHandler(AutoCarouselViewPager viewPager) {
            autoCarouselReference = new WeakReference<>(viewPager);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoCarouselViewPager viewPager = autoCarouselReference.get();
            if (null != viewPager) {
                if (viewPager.mAutoCarouse && viewPager.mCanCarouse) {
                    // A new ViewPagerScroller is built and applied on every animated tick, before
                    // setCurrentItem, so the page change goes through it.
                    if (viewPager.isShowAnimation) {
                        new ViewPagerScroller(viewPager.getContext()).initViewPagerScroll(viewPager);
                    }
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                // Reschedules itself every tick; only stopAutoPlay breaks the chain.
                if (viewPager.mDelayTime != Long.MAX_VALUE) {
                    sendEmptyMessageDelayed(0, viewPager.mDelayTime);
                }
            }
        }
    }


    public void setViewTouchMode(boolean canSlide) {
        // ViewPager's endFakeDrag throws when no fake drag is active, so both calls are made only
        // on a real change of isFakeDragging.
        if (canSlide && !isFakeDragging()) {
            beginFakeDrag();
        } else if (!canSlide && isFakeDragging()) {
            endFakeDrag();
        }
        mViewTouchMode = canSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mViewTouchMode) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 开始轮播
     */
    public boolean startAutoPlay(final long delayTime) {
        mDelayTime = delayTime;
        // Removing any queued tick first stops repeated calls from running two chains at once; the
        // returned value is the current auto flag, not whether playback started.
        mAutoCarouseHandler.removeMessages(0);
        mAutoCarouseHandler.sendEmptyMessageDelayed(0, mDelayTime);
        return mAutoCarouse;
    }

    /**
     * 停止轮播
     */
    public boolean stopAutoPlay() {
        // Resets the interval as well as removing the message, so a tick already in handleMessage
        // does not reschedule.
        mDelayTime = Long.MAX_VALUE;
        mAutoCarouseHandler.removeMessages(0);
        return mAutoCarouse;
    }

    public void setShowAnimation(boolean showAnimation) {
        isShowAnimation = showAnimation;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !mViewTouchMode;
    }

    /**
     * onResume and onPause each return the flag value they have just written.
     */
    public boolean onResume() {
        mAutoCarouse = true;
        return mAutoCarouse;
    }

    public boolean onPause() {
        mAutoCarouse = false;
        return mAutoCarouse;
    }

    @Override
    protected void onFingerAttach() {
        super.onFingerAttach();
        mAutoCarouse = false;
    }

    @Override
    protected void onFingerDetach() {
        // Releasing the finger sets the flag back to true even if onPause had cleared it earlier.
        super.onFingerDetach();
        mAutoCarouse = true;
    }

    public void setCanCarouse(boolean canCarouse) {
        mCanCarouse = canCarouse;
    }
}
