/*
 * A RelativeLayout that can force its children to a fixed width-to-height ratio. When both ratio
 * values are set, from XML, setFixSize or reMeasure, onMeasure turns the incoming size of the
 * driving axis into exact specs for both axes. mStandard chooses whether width or height drives. A
 * listener is told the new size whenever the view's size changes.
 */
package com.tg.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tg.component.R;

import java.io.Serializable;

/**
 * Desc: 定制界面指定长宽比例的布局控件继承于RelativeLayout ,
 */
public class FixedLayout extends RelativeLayout implements Serializable {

    public static final int STANDARD_WIDTH = 0;
    public static final int STANDARD_HEIGHT = 1;
    /**
     * -1 means unset; the ratio applies only when both values differ from -1.
     */
    private int mDemoHeight = -1;//比例高
    private int mDemoWidth = -1;//比例宽
    private int mStandard = 0; //计算标准，0: 以宽为准  1:以高为准



    public FixedLayout(Context context) {
        this(context, null);
    }

    public FixedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 获取自定义属性
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FixedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The standard attribute defaults to width-based sizing.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FixedLayout, defStyle, 0);
        if (null != a) {
            mDemoHeight = a.getInteger(R.styleable.FixedLayout_demoHeight, -1);
            mDemoWidth = a.getInteger(R.styleable.FixedLayout_demoWidth, -1);
            mStandard = a.getInteger(R.styleable.FixedLayout_standard, 0);
            a.recycle();
        }
    }


    /**
     * Stores the ratio without requesting a layout, so it takes effect at the next measure pass;
     * reMeasure also sets the axis and requests a layout.
     */
    public void setFixSize(int fixWidth, int fixHeight) {
        mDemoWidth = fixWidth;
        mDemoHeight = fixHeight;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // the driving axis comes straight from the parent's limit.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mDemoWidth != -1 && mDemoHeight != -1) {//如果两个值都不为-1时
            int childWidthSize;
            int childHeightSize;
            if (mStandard == STANDARD_WIDTH) {//以宽度为基准
                childWidthSize = getMeasuredWidth();
                //高度根据宽度计算得出
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
                // Example: width 1080 with ratio 16:9 gives 1080 * 9 / 16 = 607 by integer
                // division; the product is formed first, so rounding happens only once.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize * mDemoHeight / mDemoWidth, MeasureSpec.EXACTLY);

            } else if (mStandard == STANDARD_HEIGHT) {//以高度为基准
                childHeightSize = getMeasuredHeight();
                //宽度根据高度计算得出
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize * mDemoWidth / mDemoHeight, MeasureSpec.EXACTLY);
            }
        }
        // With no ratio, or a standard other than 0 or 1, the original specs pass through
        // unchanged, and RelativeLayout then sets the final measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the new width and height to the listener only when one of them differs from its
        // old value.
        if (w != oldw || h != oldh) {
            if (mLayoutCompleteListener != null) {
                mLayoutCompleteListener.onLayoutComplete(w, h);
            }
        }
    }


    public void reMeasure(int width, int height, int standard){
        mDemoWidth = width;
        mDemoHeight = height;
        mStandard = standard;
        requestLayout();
    }


    public interface OnLayoutCompleteListener {
        void onLayoutComplete(int width, int height);
    }

    private OnLayoutCompleteListener mLayoutCompleteListener;

    public void setOnLayoutCompleteListener(OnLayoutCompleteListener layoutCompleteListener) {
        this.mLayoutCompleteListener = layoutCompleteListener;
    }
}
