/*
 * Draws a rounded button with a halo band around it inside a RelativeLayout, and animates that
 * halo on touch or on request. initView reads colors, sizes and flags from XML attributes.
 * onSizeChanged then derives the button rectangle, its corner radius and the halo limits, and
 * initHaloRectF grows the button rectangle by the current halo width so onDraw can paint the halo
 * and then the button. The status value picks one of three color sets through changePaintByStatus.
 * Animation runs on a CommonHandler: each EVERY_REGION message changes the halo width and alpha,
 * redraws and reposts itself every 32 ms, until a WITH_GRAVITY message removes it and restores the
 * resting halo.
 */
package com.tg.component.views;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.baselib.utils.CommonHandler;
import com.tg.component.R;

/**
 * 自定义光晕按钮
 */
public class HaloButton extends RelativeLayout implements CommonHandler.MessageHandler {

    /**
     * 日志tag
     */
    private static final String TAG = "HaloButton";

    /**
     * 状态（可点击，不可点击， 不可用）
     */
    public static final int CLICK_ABLE = 0;
    public static final int UN_CLICK_ABLE = 1;
    public static final int DISABLE = 2;

    /**
     * 默认重绘间隔（毫秒）
     */
    private static final int DEFAULT_REPEAT_TIME = 32;

    /**
     * Used both as the hotArea value meaning touches anywhere in the view count, and as the
     * handler message code for one animation frame.
     */
    private static final int EVERY_REGION = 0;

    /**
     * Used both as the hotArea value that limits touches to the halo rectangle, and as the message
     * code that stops the animation and restores the resting halo.
     */
    private static final int WITH_GRAVITY = 1;

    /**
     * Default CLICK_ABLE halo color; its alpha byte becomes mAlpha, the base that every frame's
     * alpha is scaled from.
     */
    private static final int DEFAULT_HALO_COLOR = 0x4fff9c00;

    private static final int DEFAULT_BUTTON_COLOR = 0xff3e88f7;

    /**
     * UN_CLICK_ABLE defaults; in that status the halo is drawn only 1dp wide.
     */
    private static final int DEFAULT_BUTTON_UN_CLICK_COLOR = 0xffffffff;

    private static final int DEFAULT_HALO_UN_CLICK_COLOR = 0xff00d9d3;

    /**
     * DISABLE defaults, used when the status is DISABLE.
     */
    private static final int DEFAULT_BUTTON_DISABLE_COLOR = 0xffbac6d5;

    private static final int DEFAULT_HALO_DISABLE_COLOR = 0x33bac6d5;

    private int mHaloColor;

    private int mButtonColor;

    private int mDisableButtonColor;

    private int mDisableHaloColor;

    private int mUnClickButtonColor;

    private int mUnClickHaloColor;

    // 光晕宽度
    private float mHaloWidth;

    // 光晕半径
    private float mHaloRadius;

    // 按钮宽度
    private float mButtonWidth;

    // 按钮高度
    private float mButtonHeight;

    // Button width and height from the layout, -1 when not set
    private float mLayoutButtonWidth;

    private float mLayoutButtonHeight;

    // 按钮半径
    private float mButtonRadius;

    // 水平内边距
    private float mHorizontalPadding;

    // 垂直内边距
    private float mVerticalPadding;

    // 热区
    private int mHotArea;

    // 状态
    private int mStatus;

    private int status;

    // 动画时长（毫秒）
    private long mDuration;

    /**
     * Evaluator-mode progress, advanced by faction each frame and reset to 0 once it reaches 1.
     */
    private float fraction;

    /**
     * Per-frame progress step, 32 / mDuration; a 320 ms duration gives 0.1, so an evaluator run
     * lasts ten frames. It stays 0 until setDuration is called, and then fraction does not
     * advance.
     */
    private float faction;

    // 是否开启点击效果
    private boolean mClickEffects;

    /**
     * Last size seen in onSizeChanged; onDraw skips drawing while either is 0, because the
     * rectangles do not exist yet.
     */
    private int mWidth;

    private int mHeight;

    // 得到系统密度
    private float mDensity;

    private int mGravity;

    /**
     * Delivers EVERY_REGION and WITH_GRAVITY messages back to handleMessage; all animation timing
     * goes through its queue.
     */
    private CommonHandler mHandler;

    /**
     * Halo alpha captured once from mHaloColor in initView; each frame scales from it and
     * WITH_GRAVITY restores it.
     */
    private int mAlpha;

    // 每次增加的光晕宽度(用于控制扩散的速度)
    private float mIncreaseHaloWidth;

    private Paint haloPaint;

    /**
     * 按钮的颜色
     */
    private int buttonColor;

    /**
     * 光晕的颜色
     */
    private int haloColor;

    private Paint innerPaint;

    /**
     * Button rectangle, created in onSizeChanged and null before the first layout, which is why
     * initHaloRectF and onDraw check for that state.
     */
    private RectF mInnerRectF;

    /**
     * Halo rectangle, updated in place by initHaloRectF.
     */
    private RectF mHaloRectF;

    /**
     * Button corner radius: the layout buttonRadius, or half the shorter button side, which gives
     * round ends.
     */
    private float mInnerRadius;

    // 计算光晕所占的距离
    private float mDrawHaloWidth;

    // 重绘的光晕半径
    private float mDrawHaloRadius;

    /**
     * When set, frames interpolate the halo width by progress; when null, they step it by one
     * pixel.
     */
    private FloatEvaluator mEvaluator;

    // 扩散距离
    private float mMaxDistance;

    private float mDownX;

    private float mDownY;

    private int mScaledTouchSlop;

    /**
     * Result of the last onTouchEvent pass, read later by performLongClick to block long clicks
     * for gestures that were rejected.
     */
    private boolean onTouchEvent;

    // 是否是相反效果
    private boolean mEffectsReverse;

    /**
     * Number of edge bounces after which a reverse animation stops; -1 means no limit.
     */
    private int mCount = -1;

    /**
     * Edge bounces counted since playAnimation(int, int) last reset it.
     */
    private int count;

    public HaloButton(Context context) {
        // Views created in code use the default attribute values.
        super(context);
        initView(context, null);
    }

    public HaloButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public static int getDefaultButtonColor() {
        return DEFAULT_BUTTON_COLOR;
    }

    public static int getDefaultHaloColor() {
        return DEFAULT_HALO_COLOR;
    }

    private void initView(Context context, AttributeSet attrs) {
        // A RelativeLayout skips onDraw by default; this turns drawing back on so the halo and
        // button get painted.
        setWillNotDraw(false);
        mHandler = new CommonHandler(this);
        // With a null attrs, as from the one-argument constructor, every lookup below returns its
        // default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HaloButton);
        mButtonColor = ta.getColor(R.styleable.HaloButton_buttonColor, DEFAULT_BUTTON_COLOR);
        mHaloColor = ta.getColor(R.styleable.HaloButton_haloColor, DEFAULT_HALO_COLOR);

        mUnClickButtonColor = ta.getColor(R.styleable.HaloButton_unClickButtonColor,
                DEFAULT_BUTTON_UN_CLICK_COLOR);
        mUnClickHaloColor =
                ta.getColor(R.styleable.HaloButton_unClickHaloColor, DEFAULT_HALO_UN_CLICK_COLOR);

        mDisableButtonColor = ta.getColor(R.styleable.HaloButton_disableButtonColor,
                DEFAULT_BUTTON_DISABLE_COLOR);
        mDisableHaloColor =
                ta.getColor(R.styleable.HaloButton_disableHaloColor, DEFAULT_HALO_DISABLE_COLOR);

        mHaloWidth = ta.getDimension(R.styleable.HaloButton_haloWidth,
                getResources().getDimension(R.dimen.length_8dp));
        // -1 marks a dimension as unset; onSizeChanged compares against it to decide whether to
        // derive the value from the view size.
        mButtonRadius = ta.getDimension(R.styleable.HaloButton_buttonRadius, -1);
        mLayoutButtonWidth = ta.getDimension(R.styleable.HaloButton_buttonWidth, -1);
        mLayoutButtonHeight = ta.getDimension(R.styleable.HaloButton_buttonHeight, -1);
        mButtonWidth = mLayoutButtonWidth;
        mButtonHeight = mLayoutButtonHeight;
        mVerticalPadding = ta.getDimension(R.styleable.HaloButton_verticalPadding, -1);
        mHorizontalPadding = ta.getDimension(R.styleable.HaloButton_horizontalPadding, -1);
        mGravity = ta.getInt(R.styleable.HaloButton_android_gravity, Gravity.CENTER);
        mHotArea = ta.getInt(R.styleable.HaloButton_hotArea, EVERY_REGION);
        // Without a status attribute, the status follows the view's enabled flag.
        mStatus = ta.getInt(R.styleable.HaloButton_status, isEnabled() ? CLICK_ABLE : DISABLE);
        mClickEffects = ta.getBoolean(R.styleable.HaloButton_clickEffects, false);
        mEffectsReverse = ta.getBoolean(R.styleable.HaloButton_effectsReverse, false);

        ta.recycle();
        // Calls the base setEnabled because the override goes through setStatus and
        // changePaintByStatus, which would use the paints before they are created below.
        super.setEnabled(mStatus != DISABLE);

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        mAlpha = Color.alpha(mHaloColor);
        mIncreaseHaloWidth = 1f;
        haloPaint = new Paint();
        haloPaint.setDither(true);
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint();
        innerPaint.setDither(true);
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);

        // Runs before layout, so mInnerRadius is still 0 and initHaloRectF returns early;
        // onSizeChanged fills in the geometry later.
        changePaintByStatus();
    }

    /**
     * Sets the halo and button paint colors and the resting halo width for the current status,
     * then recomputes the halo corner radius and rectangle and requests a redraw.
     */
    private void changePaintByStatus() {
        switch (mStatus) {
            case CLICK_ABLE:
                haloPaint.setColor(mHaloColor);
                innerPaint.setColor(mButtonColor);
                mDrawHaloWidth = mHaloWidth;
                break;

            case UN_CLICK_ABLE:
                haloPaint.setColor(mUnClickHaloColor);
                innerPaint.setColor(mUnClickButtonColor);
                mDrawHaloWidth = mDensity;
                // 这里设置成1dp
                break;

            case DISABLE:
                haloPaint.setColor(mDisableHaloColor);
                innerPaint.setColor(mDisableButtonColor);
                mDrawHaloWidth = mHaloWidth;
                break;

            default:
                break;
        }

        // 重绘半径等于按钮半径加上绘制的光晕宽度
        mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;

        initHaloRectF();

        invalidate();
    }

    /**
     * Maps enabled to CLICK_ABLE and disabled to DISABLE, so calling this always leaves
     * UN_CLICK_ABLE.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            mStatus = CLICK_ABLE;
        } else {
            mStatus = DISABLE;
        }

        setStatus(mStatus);
    }

    /**
     * Sets only the paint, not mButtonColor, so the next status change paints the button in its
     * status color again.
     */
    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        innerPaint.setColor(this.buttonColor);
        invalidate();
    }

    /**
     * Also updates mHaloColor, so CLICK_ABLE keeps this color across status changes; it is applied
     * to the paint whatever the current status.
     */
    public void setHaloColor(int haloColor) {
        mHaloColor = haloColor;
        haloPaint.setColor(mHaloColor);
        invalidate();
    }

    /**
     * Each EVERY_REGION message computes one frame and reposts itself 32 ms later; WITH_GRAVITY
     * ends the loop.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVERY_REGION:
                if (mEvaluator != null) {
                    fraction += faction;
                    // FloatEvaluator returns start + fraction * (end - start), so the width moves
                    // from mHaloRadius at fraction 0 to mHaloWidth at fraction 1.
                    mDrawHaloWidth = mEvaluator.evaluate(fraction, mHaloRadius, mHaloWidth);
                    mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;
                    if (fraction >= 1) {
                        fraction = 0;
                        // This frame still reposts EVERY_REGION below, but that message is queued
                        // before WITH_GRAVITY runs, so its removeMessages call cancels it and the
                        // loop stops.
                        mHandler.sendEmptyMessageDelayed(WITH_GRAVITY, 0);
                    }

                } else {
                    // Default mode steps the width by one pixel per frame.
                    mDrawHaloWidth += mIncreaseHaloWidth;
                    mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;
                    if (mEffectsReverse) {
                        // Flips direction at either limit. With mHaloWidth 8 and mMaxDistance 20,
                        // the width climbs from 9 to 20 and flips (count 1), then falls back to 8
                        // and flips (count 2); playAnimation(2, 0) stops there.
                        if (mDrawHaloWidth >= mMaxDistance || mDrawHaloWidth <= mHaloWidth) {
                            mIncreaseHaloWidth *= -1f;

                            // count grows on every flip; the stop fires only when
                            // playAnimation(int, int) has set a target.
                            if (mCount == ++count && mCount != -1) {
                                count = 0;
                                mCount = -1;
                                mHandler.sendEmptyMessageDelayed(WITH_GRAVITY, 0);
                            }

                            Log.i(TAG, "count = " + mCount);
                        }
                    } else {
                        // Without reverse, the halo restarts from its resting size after reaching
                        // the limit and keeps cycling until WITH_GRAVITY arrives.
                        if (mDrawHaloWidth >= mMaxDistance) {
                            mDrawHaloWidth = mHaloWidth;
                            mDrawHaloRadius = mHaloRadius;
                        }
                    }
                }

                Log.i(TAG, "mDrawHaloRadius = " + mDrawHaloRadius);

                // 光晕由按钮边界向外扩散时，透明度越来越高
                // 透明度为原透明度乘以(原光晕半径平方 - 按钮半径平方)与(重绘光晕半径平方 - 按钮半径平方)之比

                int alpha = (int) (mAlpha * (mHaloRadius * mHaloRadius - mInnerRadius * mInnerRadius)
                        / (mDrawHaloRadius * mDrawHaloRadius - mInnerRadius * mInnerRadius));
                // Example: inner radius 20, halo radius 28, frame radius 36 gives 79 * (784 - 400)
                // / (1296 - 400) = 79 * 384 / 896, truncated to 33.
                haloPaint.setAlpha(alpha);

                initHaloRectF();

                invalidate();
                mHandler.sendEmptyMessageDelayed(EVERY_REGION, DEFAULT_REPEAT_TIME);
                break;

            case WITH_GRAVITY:
                // Cancels any pending frame, then puts the width, corner radius and alpha back to
                // their resting values.
                mHandler.removeMessages(EVERY_REGION);
                mDrawHaloWidth = mHaloWidth;
                mDrawHaloRadius = mHaloRadius;
                haloPaint.setAlpha(mAlpha);
                initHaloRectF();
                invalidate();
                break;

            default:
                break;
        }
    }

    /**
     * Derives all geometry from the new size. Example: a 200 x 80 view with both paddings 20 and
     * halo width 8 gets a 160 x 40 button, inner radius 20, halo radius 28 and mMaxDistance
     * min(40, 40) / 2 = 20. When both button sizes come from the halo width, mMaxDistance equals
     * mHaloWidth.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (width != oldWidth || height != oldHeight) {

            mWidth = width;
            mHeight = height;

            // 如果没有设置按钮宽度
            if (mLayoutButtonWidth == -1) {
                // 如果没有设置水平方向的padding
                if (mHorizontalPadding == -1) {
                    // 按钮宽度为控件宽度减去光晕宽度的两倍
                    mButtonWidth = width - mHaloWidth * 2f;
                } else {
                    // 按钮宽度为控件宽度减去水平方向padding的两倍
                    mButtonWidth = width - mHorizontalPadding * 2f;
                }
            }

            // 如果没有设置按钮高度
            if (mLayoutButtonHeight == -1) {
                if (mVerticalPadding == -1) {
                    mButtonHeight = height - mHaloWidth * 2f;
                } else {
                    mButtonHeight = height - mVerticalPadding * 2f;
                }
            }

            if (mButtonRadius == -1) {
                mInnerRadius = Math.min(mButtonWidth, mButtonHeight) / 2f;

            } else {
                mInnerRadius = mButtonRadius;
            }

            mHaloRadius = mInnerRadius + mHaloWidth;

            // 光晕的宽度（开始时可能和原宽度不一样）
            mDrawHaloWidth = mStatus == UN_CLICK_ABLE ? mDensity : mHaloWidth;

            mDrawHaloRadius = mInnerRadius + mDrawHaloWidth;

            mMaxDistance = (Math.min(mWidth - mButtonWidth, mHeight - mButtonHeight)) / 2f;

            float left;

            float top;

            float right;

            float bottom;

            // Only the listed gravity values place the button against an edge, inset by mHaloWidth
            // so the halo fits; any other value, including the default CENTER, centers it.
            switch (mGravity) {
                case Gravity.LEFT:
                case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                    left = mHaloWidth;
                    top = (height - mButtonHeight) / 2f;
                    right = mButtonWidth + mHaloWidth;
                    bottom = (height + mButtonHeight) / 2f;
                    break;

                case Gravity.RIGHT:
                case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                    left = width - mButtonWidth - mHaloWidth;
                    top = (height - mButtonHeight) / 2f;
                    right = width - mHaloWidth;
                    bottom = (height + mButtonHeight) / 2f;
                    break;

                case Gravity.TOP:
                case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                    left = (width - mButtonWidth) / 2f;
                    top = mHaloWidth;
                    right = (width + mButtonWidth) / 2f;
                    bottom = mHaloWidth + mButtonHeight;
                    break;

                case Gravity.BOTTOM:
                case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                    left = (width - mButtonWidth) / 2f;
                    top = height - mButtonHeight - mHaloWidth;
                    right = (width + mButtonWidth) / 2f;
                    bottom = height - mHaloWidth;
                    break;

                default:
                    left = (width - mButtonWidth) / 2f;
                    top = (height - mButtonHeight) / 2f;
                    right = (width + mButtonWidth) / 2f;
                    bottom = (height + mButtonHeight) / 2f;
                    break;
            }

            // 按钮的矩形
            mInnerRectF = new RectF(left, top, right, bottom);

            // 外层阴影矩形
            mHaloRectF = new RectF();

            initHaloRectF();
        }
    }

    /**
     * Returns early until onSizeChanged has created both rectangles, as happens when the status
     * changes before layout.
     */
    private void initHaloRectF() {
        if (mInnerRectF == null || mHaloRectF == null) {
            return;
        }

        // 光晕矩形为按钮矩形向四周扩展绘制的光晕宽度
        mHaloRectF.left = mInnerRectF.left - mDrawHaloWidth;

        mHaloRectF.top = mInnerRectF.top - mDrawHaloWidth;

        mHaloRectF.right = mInnerRectF.right + mDrawHaloWidth;

        mHaloRectF.bottom = mInnerRectF.bottom + mDrawHaloWidth;
    }

    /**
     * Claims every touch for this view while CLICK_ABLE, so children such as the label do not
     * receive it; in other statuses, children may handle touches first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && mStatus == CLICK_ABLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base View decides whether the event is consumed, for example by whether the view is
        // clickable; when it is not, no halo effect starts.
        onTouchEvent = super.onTouchEvent(event);

        if (!onTouchEvent) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mDownX = event.getX();
                mDownY = event.getY();

                // 如果是控件的全部区域都可以触发点击事件
                // 或者触摸的区域在按钮内
                if (mHotArea == WITH_GRAVITY && !mHaloRectF.contains(mDownX, mDownY)) {
                    // Rejecting the down event ends the gesture for this view, and the stored
                    // false also blocks performLongClick.
                    onTouchEvent = false;
                }

                // 如果可以触发点击事件
                // 并且开启了效果
                if (onTouchEvent && mClickEffects) {
                    // Clears a pending reset from an earlier release so it cannot cut this press
                    // short.
                    mHandler.removeMessages(EVERY_REGION);
                    mHandler.removeMessages(WITH_GRAVITY);

                    // 每32毫秒绘制一次
                    mHandler.sendEmptyMessageDelayed(EVERY_REGION, DEFAULT_REPEAT_TIME);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (onTouchEvent && mClickEffects) {
                    // The halo keeps animating for 320 ms, about ten frames, after release, before
                    // WITH_GRAVITY restores it.
                    mHandler.sendEmptyMessageDelayed(WITH_GRAVITY, 320);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                float moveX = event.getX();
                float moveY = event.getY();
                double dis = Math.sqrt((moveX - mDownX) * (moveX - mDownX)
                        + (moveY - mDownY) * (moveY - mDownY));
                // Moving beyond the touch slop freezes the halo at its current size; the reset
                // still comes on release.
                if (dis > mScaledTouchSlop) {
                    mHandler.removeMessages(EVERY_REGION);
                }

                break;

            default:
                break;
        }

        return onTouchEvent;
    }

    /**
     * Lets a long click through only when the current gesture was accepted by onTouchEvent.
     */
    @Override
    public boolean performLongClick() {
        if (onTouchEvent) {
            return super.performLongClick();
        }

        return onTouchEvent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first size change the rectangles are null, so nothing is drawn.
        if (mWidth * mHeight == 0) {
            return;
        }

        // 绘制阴影，圆角为按钮的圆角加上阴影宽度
        canvas.drawRoundRect(mHaloRectF, mDrawHaloRadius, mDrawHaloRadius, haloPaint);

        // 绘制按钮
        canvas.drawRoundRect(mInnerRectF, mInnerRadius, mInnerRadius, innerPaint);
    }

    /**
     * Reports the view as a Button to accessibility services.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    /**
     * Returns the first TextView child, which includes a Button, or null when there is none.
     */
    public TextView getButton() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }

        return null;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * set button status
     *
     * @param status enum{CLICK_ABLE, UN_CLICK_ABLE, DISABLE}
     */
    public void setStatus(int status) {
        // Only 0 to 2 are accepted; any other value throws IllegalArgumentException.
        if (status < CLICK_ABLE || status > DISABLE) {
            throw new IllegalArgumentException("status must be one of the status");
        }
        mStatus = status;
        // Calls the base setEnabled because the override would call back into setStatus.
        super.setEnabled(status != DISABLE);
        changePaintByStatus();
    }

    /**
     * 播放次数
     * 如果开启了相反效果，扩散几次停止绘制
     *
     * @param count 播放次数
     */
    public void playAnimation(int count, int delayMillis) {
        // This stores the target and restarts the bounce count. handleMessage uses it only in
        // reverse mode without an evaluator.
        mCount = count;
        this.count = 0;
        mHandler.sendEmptyMessageDelayed(EVERY_REGION, delayMillis);
    }

    /**
     * 播放动画时长，单位毫秒，仅在设置了估值器时生效
     *
     * @param duration 播放时长
     */
    public void playAnimation(long duration, int delayMillis) {
        // An int literal selects the count overload, so a duration must be passed as a long, as in
        // 500L.
        setDuration(duration);
        mHandler.sendEmptyMessageDelayed(EVERY_REGION, delayMillis);
    }

    /**
     * 设置类型估值器，默认扩散
     *
     * @param evaluator 估值器 null 扩散，设置后，编码赋值的效果无效
     */
    public void setEvaluator(FloatEvaluator evaluator) {
        // Takes effect on the next frame; null switches frames back to one-pixel steps.
        mEvaluator = evaluator;
    }

    /**
     * 设置动画时长
     *
     * @param duration duration
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // 32 is divided as a float; a duration of 0 makes the step infinite, so the first frame
        // ends the run.
        faction = DEFAULT_REPEAT_TIME / (float) mDuration; // 32毫秒更新一次
    }
}
