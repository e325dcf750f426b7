/*
 * Draws a bar under the tabs that follows the pager's scroll position, and builds each tab view
 * from a layout with a title, an optional count badge and an optional tips marker. The
 * constructors set up the paints and the layout inflater. onDraw reads the superclass's scroll
 * state (mCurrentScroll, mSelectedTab, mTotal, mViewPager) to place the bar. createTabView returns
 * one tab view per call, and getTitleView and getNumView look up the title and count text views of
 * an existing child by index.
 */
package com.tg.component.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.baselib.utils.LibConfigs;
import com.tg.component.R;

/**
 * Title indicator which draws a bar under the current tab
 */
public class SimpleTitleIndicator extends TitleIndicator {
    private static final String TAG = "SimpleTitleIndicator";

    private final boolean DEBUG = LibConfigs.isDebugLog();

    private LayoutInflater mInflater;

    /**
     * Reused on every frame; onDraw rewinds it rather than allocating a new Path.
     */
    private final Path mPath = new Path();

    /**
     * Width of one tab in pixels, recomputed on each draw from the current view width.
     */
    private int mPerItemWidth = 0;

    private final Context mContext;


    private Paint mPaintFooterLine;
    private Paint mPaintFooterTriangle;

    public SimpleTitleIndicator(Context context) {
        super(context);
        // mContext must be set before initDraw, which uses it to get the LayoutInflater.
        mContext = context;
        final int footerColor = FOOTER_COLOR;
        initDraw(FOOTER_LINE_HEIGHT, footerColor);
    }

    public SimpleTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Uses the footer height and color held by the superclass rather than the class constants
        // used by the one-argument constructor.
        initDraw(mFooterLineHeight, mFooterColor);
    }

    private void initDraw(float footerLineHeight, int footerColor) {
        mPaintFooterLine = new Paint();
        mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterLine.setStrokeWidth(footerLineHeight);
        mPaintFooterLine.setColor(footerColor);

        mPaintFooterTriangle = new Paint();
        mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterTriangle.setColor(footerColor);

        // Cached here for createTabView, which inflates one layout per tab.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offset = 0;

        float left_x, right_x, top_y, bottom_y;
        int tmp_offset_x;
        if (mTotal != 0) {
            // Example: width 1080, 3 tabs, no page margin, selected tab 1, scroll 1620 (halfway to
            // page 2). Each tab is 360 wide and the offset is (1620 - 1080) / 3 = 180, so the bar
            // spans 540 to 900, halfway between tab 1 and tab 2.
            mPerItemWidth = getWidth() / mTotal;
            // scroll offset relative to the selected page, scaled down to one tab's width
            tmp_offset_x = (mCurrentScroll - (getWidth() + (mViewPager != null ? mViewPager.getPageMargin() : 0))
                    * mSelectedTab)
                    / mTotal;

        } else {
            // With no tabs counted, the bar spans the full width and moves by the raw scroll
            // amount.
            mPerItemWidth = getWidth();
            tmp_offset_x = mCurrentScroll;
        }

        mPath.rewind();

        // offset is 0 here, so the bar spans exactly one tab width.
        left_x = offset + mPerItemWidth * mSelectedTab + tmp_offset_x;
        right_x = -offset + mPerItemWidth * (mSelectedTab + 1) + tmp_offset_x;
        // The bar is mFooterTriangleHeight tall and sits just above a strip of mFooterLineHeight
        // at the bottom edge.
        top_y = getHeight() - mFooterLineHeight - mFooterTriangleHeight;
        bottom_y = getHeight() - mFooterLineHeight;

        // Every corner's y is shifted down by one pixel.
        mPath.moveTo(left_x, top_y + 1);
        mPath.lineTo(right_x, top_y + 1);
        mPath.lineTo(right_x, bottom_y + 1);
        mPath.lineTo(left_x, bottom_y + 1);
        mPath.close();
        canvas.drawPath(mPath, mPaintFooterTriangle);
    }

    @Override
    protected View createTabView(int position, ViewGroup parent, String label,String num, int imgRes, boolean showTips) {
        // Inflating against parent without attaching gives the view layout params generated by
        // parent, so getLayoutParams below is not null. The cast assumes parent produces
        // LinearLayout params.
        View tabIndicator = mInflater.inflate(R.layout.tab_title_flow_indicator, parent, false);
        TextView tv = (TextView) tabIndicator.findViewById(R.id.tab_title);
        TextView tv_num = (TextView) tabIndicator.findViewById(R.id.tv_num);
        View tips = tabIndicator.findViewById(R.id.tab_title_tips);

        if (mTextColor != null) {
            tv.setTextColor(mTextColor);
        }
        // Size is applied in pixels; zero or less keeps the layout's own text size.
        if (mTextSizeNormal > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
        }
        tv.setText(label);
        // A positive resource id is drawn above the title text.
        if(imgRes >0){
            tv.setCompoundDrawablesWithIntrinsicBounds(0,imgRes, 0,0);
        }

        if(showTips){
            tips.setVisibility(View.VISIBLE);
        }else {
            tips.setVisibility(View.GONE);
        }
        // A null or empty count hides the badge entirely instead of showing it blank.
        if(!TextUtils.isEmpty(num)){
            tv_num.setVisibility(View.VISIBLE);
            tv_num.setText(num);
        }else {
            tv_num.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
        // Changing the params centers the tab vertically once it is added to the row.
        params.gravity = Gravity.CENTER_VERTICAL;
        return tabIndicator;
    }

    public TextView getTitleView(int position) {
        // position must be a valid child index; otherwise getChildAt returns null and findViewById
        // throws.
        View view = getChildAt(position);
        TextView tv = (TextView) view.findViewById(R.id.tab_title);
        return tv;
    }

    public TextView getNumView(int position) {
        // Same lookup as getTitleView, returning the count badge instead of the title.
        View view = getChildAt(position);
        TextView tv = (TextView) view.findViewById(R.id.tv_num);
        return tv;
    }

}
