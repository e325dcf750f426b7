/*
 * Animates meteor bitmaps falling diagonally across the view, each one fading as it moves. The
 * constructor reads the style attributes and scales the source image into mOrderList bitmaps whose
 * sizes step evenly from the smallest to the largest. A CommonHandler then runs two self-reposting
 * message loops: RANDOM spawns or recycles a meteor above the view, and UPDATE only triggers a
 * redraw every mDelayTime ms. onDraw moves and fades every tracked meteor, so motion happens once
 * per draw, and mDeviation stays zero until onSizeChanged runs. setFlicker pauses or restarts both
 * loops.
 */
package com.tg.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tg.baselib.utils.CommonHandler;
import com.tg.component.R;

import java.util.LinkedList;
import java.util.Random;

public class MeteorShowerView extends View implements CommonHandler.MessageHandler {

    private static final String TAG = MeteorShowerView.class.getSimpleName();

    private static final int UPDATE = 1;
    private static final int RANDOM = 2;

    /**
     * Tick in milliseconds between UPDATE redraws, and the time unit used for fall distance and
     * fade per frame.
     */
    private final int mDelayTime;

    private int mViewWidth;
    private int mViewHeight;

    private Drawable mMeteorStar;

    /**
     * One pre-scaled copy of mMeteorStar per size step, indexed by AlphaPoint.index.
     */
    private Bitmap[] mMeteorStars;

    /**
     * Milliseconds for a meteor to fall one view height and fade out, also used to space out
     * spawns.
     */
    private int mCycleTime;
    /**
     * Largest scaled meteor height; new meteors start this far above the top edge.
     */
    private int mMaxHeight;
    private int mDeviation;
    private int mShowNumbers;
    private boolean mFlicker;
    private int mOrderList;
    /**
     * Row 0 holds widths and row 1 holds heights, one column per size step from smallest to
     * largest.
     */
    private int[][] mMeteorStarSize;
    private final Paint mMeteorStarPaint;
    private final CommonHandler mHandler;
    private final Random mRandom;
    /**
     * Active meteors, oldest first; the oldest is reused once the list holds mShowNumbers entries.
     */
    private LinkedList<AlphaPoint> mMeteorCoordinate;
    public MeteorShowerView(Context context) {
       this(context,null);
    }

    public MeteorShowerView(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MeteorShowerView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MeteorShowerView);
            mMeteorStar = typedArray.getDrawable(R.styleable.MeteorShowerView_meteor_star);
            // With base 1, getFraction returns the attribute as a plain multiplier of the
            // intrinsic size, defaulting to 2 here and 0.5 below.
            float maxMultiple = typedArray.getFraction(R.styleable.MeteorShowerView_maxMultiple, 1, 1, 2);
            float minMultiple = typedArray.getFraction(R.styleable.MeteorShowerView_minMultiple, 1, 1, 0.5f);
            mCycleTime = typedArray.getInt(R.styleable.MeteorShowerView_cycleTime, 2000);
            mOrderList = typedArray.getInt(R.styleable.MeteorShowerView_orderList, 2);
            mShowNumbers = typedArray.getInt(R.styleable.MeteorShowerView_showNumbers, 2);
            if (mShowNumbers > mOrderList){
                mShowNumbers = mOrderList;
            }
            typedArray.recycle();

            if (null != mMeteorStar){
                int intrinsicWidth = mMeteorStar.getIntrinsicWidth();
                int intrinsicHeight = mMeteorStar.getIntrinsicHeight();
                // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 0.5 × 25 = 12.5
                // becomes 13.
                int minWidth = (int) (minMultiple * intrinsicWidth+0.5f);
                int maxWidth = (int) (maxMultiple * intrinsicWidth+0.5f);
                int minHeight = (int) (minMultiple * intrinsicHeight+0.5f);
                int maxHeight = (int) (maxMultiple * intrinsicHeight+0.5f);

                // Integer step between sizes, e.g. min 10, max 41, mOrderList 4 gives step 10 and
                // widths 10, 20, 30, then the last column is forced to exactly 41.
                int stepWidth = (maxWidth- minWidth)/(mOrderList - 1);
                int stepHeight = (maxHeight - minHeight)/(mOrderList - 1);
                mMeteorStarSize = new int[2][mOrderList];

                mMeteorStarSize[0][0] = minWidth;
                mMeteorStarSize[1][0] = minHeight;

                for (int i = 1; i < mOrderList-1;i++){
                    mMeteorStarSize[0][i] = mMeteorStarSize[0][i-1]+stepWidth;
                    mMeteorStarSize[1][i] = mMeteorStarSize[1][i-1]+stepHeight;
                }
                mMeteorStarSize[0][mOrderList-1] = maxWidth;
                mMeteorStarSize[1][mOrderList-1] = maxHeight;

                mMaxHeight = maxHeight;
            }
            // Only a BitmapDrawable can be scaled here; any other drawable, or none at all,
            // throws.
            if (mMeteorStar instanceof BitmapDrawable){
                BitmapDrawable meteor = (BitmapDrawable) mMeteorStar;
                Bitmap oldMeteor = meteor.getBitmap();

                mMeteorStars = new Bitmap[mOrderList];
                for (int i = 0; i < mOrderList;i++){
                    mMeteorStars[i] = Bitmap.createScaledBitmap(oldMeteor, mMeteorStarSize[0][i],mMeteorStarSize[1][i], false);
                }
            }else
                throw new IllegalArgumentException("resource meteor_star must be image");
            mMeteorCoordinate = new LinkedList<>();
        }
        if (mShowNumbers==0)
            mShowNumbers = 2;

        mDelayTime = 25;
        mRandom = new Random();
        mFlicker = true;
        mMeteorStarPaint = new Paint();

        mHandler = new CommonHandler(this);
        // Both loops start at once; each message re-posts itself from handleMessage, so they stop
        // if a message arrives while mFlicker is false, until setFlicker(true) starts them again.
        mHandler.sendEmptyMessageDelayed(RANDOM,0);
        mHandler.sendEmptyMessageDelayed(UPDATE,mDelayTime);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        // Example: a 25 ms tick, a 2000 ms cycle and an 800 px height give mDeviation =
        // 25*800/2000 = 10 px per frame, so a meteor crosses the height in 80 frames.
        mViewHeight = h;

        //计算每次单位时间下落的距离
        mDeviation = mCycleTime > 0 ? mDelayTime*h/mCycleTime : 0;
    }

    /**
     * 设置是否播放流星动画
     */
    public void setFlicker(boolean flicker) {
        // Restarts only on a false-to-true change; queued messages are removed first so a message
        // left over from before the pause cannot run a second loop next to the new one.
        boolean restart = flicker && !mFlicker;
        mFlicker = flicker;
        if (restart){
            mHandler.removeMessages(RANDOM);
            mHandler.removeMessages(UPDATE);
            mHandler.sendEmptyMessageDelayed(RANDOM,0);
            mHandler.sendEmptyMessageDelayed(UPDATE,mDelayTime);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // While paused, messages are consumed without reposting and without redrawing, which ends
        // both loops.
        if (mFlicker){
            switch (msg.what){
                case UPDATE:
                    mHandler.sendEmptyMessageDelayed(UPDATE,mDelayTime);
                    break;
                case RANDOM:
                    //在视图上方随机生成一颗流星的起点
                    if (null == mMeteorStars || null == mMeteorCoordinate)
                        break;
                    // x lands in [-2*mMaxHeight, width/2); e.g. width 400 and mMaxHeight 20 give
                    // -40..199, so meteors can also enter from the left edge.
                    int x = mRandom.nextInt(mViewWidth / 2 + mMaxHeight * 2);
                    int y = -mMaxHeight;
                    x = x - mMaxHeight*2;
                    int index = mRandom.nextInt(mOrderList);
                    // Below the cap a new point is appended; at the cap the oldest point is moved
                    // to the tail, so no objects are allocated once the list is full.
                    if (mMeteorCoordinate.size()<mShowNumbers){
                        AlphaPoint alphaPoint = new AlphaPoint(x,y,255);
                        alphaPoint.index = index;
                        mMeteorCoordinate.addLast(alphaPoint);
                    }else{
                        AlphaPoint removeFirst = mMeteorCoordinate.removeFirst();
                        removeFirst.set(x,y,255);
                        removeFirst.index = index;
                        mMeteorCoordinate.addLast(removeFirst);
                    }
                    // Next spawn after mCycleTime / mShowNumbers plus a jitter of -4..4 ticks,
                    // e.g. 2000 ms, 2 meteors and a 25 ms tick give 900..1100 ms.
                    mHandler.sendEmptyMessageDelayed(RANDOM, mCycleTime /mShowNumbers + mDelayTime *((mRandom.nextInt(9)-4)));
                    break;
            }
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewWidth*mViewHeight>0 && null != mMeteorStar && null != mMeteorStars) {
            for (AlphaPoint alphaPoint : mMeteorCoordinate) {
                // Any extra invalidate, whether from RANDOM or from the system, also advances
                // every meteor by one step.
                alphaPoint.x += mDeviation;
                alphaPoint.y += mDeviation;
                // Alpha drops by mDelayTime*255/mCycleTime per frame, e.g. 25*255/2000 = 3 with
                // integer division, so fading takes about 85 frames; it is clamped at 0 because
                // paint alpha ranges 0..255.
                alphaPoint.alpha -= (mDelayTime * 255 / mCycleTime);
                if (alphaPoint.alpha < 0)
                    alphaPoint.alpha = 0;
                mMeteorStarPaint.setAlpha(alphaPoint.alpha);
                canvas.drawBitmap(mMeteorStars[alphaPoint.index], alphaPoint.x, alphaPoint.y, mMeteorStarPaint);
            }
        }
    }

    /**
     * A Point that also carries its paint alpha and the size-step index of its bitmap.
     */
    private static class AlphaPoint extends Point{
        public int alpha;

        public int index;

        public AlphaPoint(int x, int y, int alpha) {
            super(x, y);
            this.alpha = alpha;
        }

        /**
         * Resets position and alpha together when a point is recycled; the caller sets index
         * separately.
         */
        public void set(int x, int y, int alpha) {
            super.set(x, y);
            this.alpha = alpha;
        }

    }
}
