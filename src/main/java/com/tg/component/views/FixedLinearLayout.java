/*
 * A LinearLayout that applies the same fixed-ratio sizing as FixedLayout and reads the same
 * attributes. The driving axis's incoming size becomes an exact spec, and the other axis is
 * derived from it by the ratio. Here the ratio can only come from XML.
 */
package com.tg.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tg.component.R;

/**
 * Desc: 定制界面指定长宽比例的布局控件继承于LinearLayout
 */
public class FixedLinearLayout extends LinearLayout {

    public static final int STANDARD_WIDTH = 0;
    public static final int STANDARD_HEIGHT = 1;
    /**
     * -1 means unset; both values must be set for the ratio to apply.
     */
    private int mDemoHeight = -1;//比例高
    private int mDemoWidth = -1;//比例宽
    private int mStandard = 0;//计算标准 0为以宽为准 1为以高为准

    public FixedLinearLayout(Context context) {
        this(context, null);
    }

    public FixedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 获取自定义属性
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FixedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Uses the FixedLayout styleable, so demoWidth, demoHeight and standard are the same
        // attribute names as in that class.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FixedLayout, defStyle, 0);
        if (null != a) {
            mDemoHeight = a.getInteger(R.styleable.FixedLayout_demoHeight, -1);
            mDemoWidth = a.getInteger(R.styleable.FixedLayout_demoWidth, -1);
            mStandard = a.getInteger(R.styleable.FixedLayout_standard, 0);
            a.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Provisional size taken from the specs; the driving axis is read back from it below.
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
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize * mDemoHeight / mDemoWidth, MeasureSpec.EXACTLY);

            } else if (mStandard == STANDARD_HEIGHT) {//以高度为基准
                // Example: height 400 with demoWidth 3 and demoHeight 4 gives an exact width of
                // 400 * 3 / 4 = 300.
                childHeightSize = getMeasuredHeight();
                //宽度根据高度计算得出
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize * mDemoWidth / mDemoHeight, MeasureSpec.EXACTLY);
            }
        }
        // LinearLayout measures its children against the rewritten specs and sets the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
