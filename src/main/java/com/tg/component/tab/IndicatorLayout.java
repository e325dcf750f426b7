/*
 * Lays out its children in a row as tabs and draws a colored bar along its bottom edge under the
 * selected one. The constructor reads the bar color and height from XML attributes. It then
 * registers itself as hierarchy listener, so each child added afterward gets this view as its
 * click listener. A click maps the child to its index in setCurrentTab, which reports a
 * reselection or a change through the CallBack and then animates mIndicatorLeft toward the new
 * tab. Each animation frame invalidates the view, and onDraw paints the bar at that x, one equal
 * share of the layout wide.
 */
package com.tg.component.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.florent37.viewanimator.ViewAnimator;
import com.tg.component.R;
import com.tg.component.banner.ResUtils;
import com.tg.component.utils.DensityUtils;

/**
 * 带指示器的横行控件
 * 用法：
 *     layout{
 *    .
 *     .
 *      .
 *      <com.tg.component.tab.IndicatorLayout
 *      android:id="@+id/indicator_layout"
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      app:indicatorColor="@color/done_button_text_color"
 *     app:indicatorHeight="2dp">
 * <TextView
 *     android:layout_width="0dp"
 *     android:layout_height="wrap_content"
 *     android:layout_weight="1"
 *     android:gravity="center"
 *     android:layout_gravity="center"
 *     android:padding="15dp"
 *     android:id="@+id/tab1"
 *     android:text="一级分类"
 *     android:textSize="15sp" />
 *
 * <TextView
 *     android:layout_width="0dp"
 *     android:layout_height="wrap_content"
 *     android:layout_weight="1"
 *     android:gravity="center"
 *     android:layout_gravity="center"
 *     android:padding="15dp"
 *     android:id="@+id/tab2"
 *     android:text="一级分类"
 *     android:textSize="15sp" />
 *     .
 *      .
 *       .
 *       </com.tg.component.tab.IndicatorLayout>
 *     }
 */
public class IndicatorLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener, View.OnClickListener {
    /**
     * Paint for the bar, set up once in initDraw and reused by every onDraw.
     */
    private Paint mPaintFooterLine;
    private final float mfooterLineHeight;

    public interface CallBack {

        void onTabReSelected(int position);

        void onTabChanged(int lastPosition, int position);
    }

    /**
     * Index of the selected child. It starts at 0, so the first child counts as selected before
     * any click and the bar starts at x 0.
     */
    private int mCurrentIndex;
    /**
     * Left edge of the bar in pixels; written by the animation in setCurrentTab and read by
     * onDraw.
     */
    private float mIndicatorLeft = 0;
    private CallBack mCallBack;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LinearLayout skips onDraw by default when it has no background; clearing this flag lets
        // the bar be drawn.
        setWillNotDraw(false);

        // Defaults used when the XML omits the attributes: a light green color and 2dp converted
        // to pixels.
        int indicatorColor = ResUtils.getColor(R.color.light_green);
        float indicatorHeight = DensityUtils.dip2px(context, 2);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorLayout, defStyleAttr, 0);
        indicatorColor = a.getColor(R.styleable.IndicatorLayout_indicatorColor, indicatorColor);
        // Read as a dimension, so a value given in dp is converted to pixels; the 2dp
        // default applies only when the attribute is absent.
        mfooterLineHeight = a.getDimension(R.styleable.IndicatorLayout_indicatorHeight, indicatorHeight);
        a.recycle();

        initDraw(mfooterLineHeight, indicatorColor);

        setOnHierarchyChangeListener(this);
    }

    private void initDraw(float footerLineHeight, int footerColor) {
        mPaintFooterLine = new Paint();
        mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterLine.setStrokeWidth(footerLineHeight);
        mPaintFooterLine.setColor(footerColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int childCount = this.getChildCount();
        if (childCount == 0) return;

        float startX = mIndicatorLeft;
        // The bar fills the bottom mfooterLineHeight pixels of the view.
        float startY = this.getHeight() - mfooterLineHeight;
        // Bar width is one equal share of the layout width, integer-divided: width 1000 with 3
        // children gives 333.
        float stopX = mIndicatorLeft + this.getWidth() / childCount;
        float stopY = this.getHeight();

        canvas.drawRect(startX, startY, stopX, stopY, mPaintFooterLine);
    }

    private void setCurrentTab(int index) {
        // Tapping the selected tab only reports a reselection and leaves the bar in place.
        if (index == mCurrentIndex) {
            if (mCallBack != null) mCallBack.onTabReSelected(index);
            return;
        }
        int childCount = this.getChildCount();
        // An out-of-range index, such as -1 from indexOfChild for a view that is not a child, is
        // ignored without a callback.
        if (index < 0 || index >= childCount) return;

        // The callback sees the old and new index before mCurrentIndex is updated.
        if (mCallBack != null) mCallBack.onTabChanged(mCurrentIndex, index);

        // Start and end x of the animation as whole-share offsets: width 900 with 3 children,
        // moving from tab 0 to tab 2, animates from 0 to 600.
        final float left_x = mCurrentIndex * getWidth() / childCount;
        final float right_x = index * getWidth() / childCount;
        // Updated before the 200 ms animation starts, so a click during the animation is compared
        // against the new tab.
        mCurrentIndex = index;

        ViewAnimator.animate(this)
                .duration(200)
                .custom((view, value) -> {
                    // Each frame stores the animated x and invalidates, so onDraw repaints the bar
                    // there.
                    mIndicatorLeft = value;
                    invalidate();
                }, left_x, right_x)
                .accelerate()
                .start();
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Makes every added child a tab that routes clicks to onClick, replacing any click
        // listener it had.
        child.setOnClickListener(this);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Detaches the listener so a removed child no longer changes tabs.
        child.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        setCurrentTab(indexOfChild(v));
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }
}
