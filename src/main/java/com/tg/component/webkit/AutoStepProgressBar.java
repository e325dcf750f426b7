/*
 * Drives a progress bar through two timed animation stages while a page loads, then hides it.
 * start animates progress from 0 to 800 over four seconds; when that stage ends, a second animator
 * creeps from 800 to 980 over six seconds and then holds, so the bar never completes on its own.
 * stop jumps to a final value and hides after a short delay, while stopImmediately resets and
 * hides at once. mProgressAnimator holds whichever stage is running and is null when idle.
 */
package com.tg.component.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AutoStepProgressBar extends ProgressBar implements ILoading, Animator.AnimatorListener {

	private static final int HIDE_DELAY = 100;

	private static final int FIRST_STEP_MAX_VAL = 800;
	private static final int FIRST_STEP_DURATION = 4000;

	private static final int SECOND_STEP_MAX_VAL = 980;
	private static final int SECOND_STEP_DURATION = 6000;

	private ValueAnimator mProgressAnimator;
	private boolean mIsStop = false;

	public AutoStepProgressBar(Context context) {
		this(context, null);
	}

	public AutoStepProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoStepProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void start() {
		// Acts only when no animator exists; since the second stage is also kept in
		// mProgressAnimator, calling start again during either stage does nothing.
		if (mProgressAnimator == null) {
			// Cancels a hide still queued by an earlier stop, which would otherwise hide the bar
			// in the middle of this new load.
			removeCallbacks(mHideRunnable);
			setVisibility(View.VISIBLE);
			this.setProgress(0);
			mProgressAnimator = ObjectAnimator.ofInt(this, "progress", 0, FIRST_STEP_MAX_VAL);
			mProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			mProgressAnimator.setDuration(FIRST_STEP_DURATION);
			mProgressAnimator.addListener(this);
			mProgressAnimator.start();
			mIsStop = false;
		}
	}

	@Override
	public void stop() {
		stop(getMax());
	}

	public void stop(int max) {
		stopProgressAnimation();
		setProgress(max);
		// The final value stays visible for 100 ms before mHideRunnable resets progress to 0 and
		// hides the bar.
		postDelayed(mHideRunnable, HIDE_DELAY);
	}

	@Override
	public void stopImmediately() {
		stopProgressAnimation();
		setProgress(0);
		setVisibility(GONE);
	}

	private void stopProgressAnimation() {
		removeCallbacks(mHideRunnable);
		if (mProgressAnimator != null) {
			final ValueAnimator progressAnimator = mProgressAnimator;
			// The field is cleared before cancelling so a following start builds a fresh first
			// stage.
			mProgressAnimator = null;
			// Listeners are removed before cancel because cancelling a ValueAnimator fires
			// onAnimationEnd, which here would start the second stage.
			progressAnimator.removeAllListeners();
			progressAnimator.cancel();
			if (!mIsStop) {
				mIsStop = true;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopProgressAnimation();
		super.onDetachedFromWindow();
	}

	private final Runnable mHideRunnable = new Runnable() {

		@Override
		public void run() {
			setProgress(0);
			setVisibility(GONE);
		}
	};

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		mProgressAnimator.removeAllListeners();
		// Only the first stage carries this listener, so this runs once per start and chains into
		// the 980 stage, which has no listener and simply stops there.
		mProgressAnimator = ObjectAnimator.ofInt(this, "progress", FIRST_STEP_MAX_VAL, SECOND_STEP_MAX_VAL);
		mProgressAnimator.setDuration(SECOND_STEP_DURATION);
		mProgressAnimator.start();
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

}
