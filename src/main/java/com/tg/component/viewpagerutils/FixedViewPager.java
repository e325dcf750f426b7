/*
 * Sizes a ViewPager to a fixed aspect ratio taken from FixedLayout attributes or from reMeasure.
 * It keeps either the width or the height given by the parent and derives the other side from the
 * ratio. It also turns raw touch events into onFingerAttach and onFingerDetach hooks, which
 * subclasses override; here both hooks do nothing.
 */
package com.tg.component.viewpagerutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tg.component.R;
import com.tg.component.views.FixedLayout;

/**
 * 自定义viewpager，来控制高度
 */
public class FixedViewPager extends ViewPager {
    /**
     * A value of -1 in either demo value turns the ratio off, and the measure specs then pass
     * through unchanged.
     */
    private int mDemoHeight = -1;
    private int mDemoWidth = -1;
    private int mStandard = 0;

    public FixedViewPager(Context context) {
        this(context, null);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedLayout);
        if (typedArray != null) {
            mDemoHeight = typedArray.getInteger(R.styleable.FixedLayout_demoHeight, -1);
            mDemoWidth = typedArray.getInteger(R.styleable.FixedLayout_demoWidth, -1);
            mStandard = typedArray.getInteger(R.styleable.FixedLayout_standard, 0);
            typedArray.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with getDefaultSize first makes getMeasuredWidth and getMeasuredHeight return
        // the parent's spec size (0 for UNSPECIFIED), and the ratio code below reads those values.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        if (mDemoWidth != -1 && mDemoHeight != -1) {
            if (mStandard == FixedLayout.STANDARD_WIDTH) {
                final int childWidthSize = getMeasuredWidth();
                width = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
                // Integer division truncates the result: demo values of 16 by 9 with a measured
                // width of 1080 give 1080*9/16 = 607.
                final int childHeightSize = childWidthSize * mDemoHeight / mDemoWidth;
                height = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
            } else if (mStandard == FixedLayout.STANDARD_HEIGHT) {
                final int childHeightSize = getMeasuredHeight();
                height = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
                final int childWidthSize = childHeightSize * mDemoWidth / mDemoHeight;
                width = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
            }
        }
        // When the standard matches neither FixedLayout constant, the original specs reach super
        // unchanged.
        super.onMeasure(width, height);
    }

    /**
     * 动态改变宽高
     */
    public void reMeasure(int demoWidth, int demoHeight, int standard) {
        // The new values take effect on the next measure pass, which requestLayout schedules.
        mDemoWidth = demoWidth;
        mDemoHeight = demoHeight;
        mStandard = standard;
        requestLayout();
    }


    private float mDownX, mDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer down and up events match no case here, and
        // every MOVE calls onFingerAttach again.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onFingerAttach();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onFingerDetach();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onFingerAttach();
                break;
            }
        }
        // The hooks run before ViewPager sees the event, and the event is always passed on.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 手指按下
     */
    protected void onFingerAttach() {

    }

    /**
     * 手指松开
     */
    protected void onFingerDetach() {

    }

}
