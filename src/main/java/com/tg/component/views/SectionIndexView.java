/*
 * Draws a vertical strip of index labels and maps touches on it to label positions. The touched
 * label is shown in a floating TextView and reported to an optional listener. init must come
 * before any touch, because onTouchEvent reads the labels and the floating view that init sets.
 * init leaves the top offset at zero, so rows start at the top until setIndexers recomputes the
 * offset that centres them. onDraw and onTouchEvent both use that offset, with mTextSize as the
 * row height, so drawn rows and touch rows stay aligned.
 */
package com.tg.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tg.component.R;

public class SectionIndexView extends View {
    private String[] mIndex;
    private Paint mPaint;
    private Rect mTextBound;
    /**
     * Height of one row in pixels; labels are drawn at three quarters of it.
     */
    private float mTextSize;
    private boolean mTouched;
    /**
     * Top of the first row; it is set only by setIndexers and stays zero until then.
     */
    private float mStartHeight;
    /**
     * Width from the last measure pass, used to centre each label horizontally.
     */
    private int mViewWidth;
    private TextView mFloatView;

    private OnIndexSelectListener mSelectListener;
    private int fontColor = Color.BLACK;


    public SectionIndexView(Context context) {
        super(context);
        initDraw();
    }

    public SectionIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraw();
    }

    public boolean isUnderTouch() {
        return mTouched;
    }

    private void initDraw() {
        mPaint = new Paint();
        mTextBound = new Rect();
    }

    public void init(ViewGroup rootView, String[] indexers, float textSize) {
        mTextSize = textSize;
        mFloatView = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.overlay_indexview, rootView, false);
        rootView.addView(mFloatView);
        mFloatView.setVisibility(INVISIBLE);
        mIndex = indexers;
    }

    public void setSelectListener(OnIndexSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setIndexers(String[] indexers) {
        mIndex = indexers;
        // Centres the block of rows: a height of 600 with 20 rows of 24 gives (600 - 480) / 2 =
        // 60. The value depends on getHeight() at call time, which is 0 before layout.
        mStartHeight = (getHeight() - mTextSize * mIndex.length) / 2;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeaSpec) {
        int mode = MeasureSpec.getMode(widthMeaSpec);
        int value = MeasureSpec.getSize(widthMeaSpec);
        // An exact spec is taken as is. Otherwise padding is added to the offered size and, for
        // AT_MOST, capped back to that size.
        if (mode == MeasureSpec.EXACTLY) {
            // Must be this size
        } else {
            value = value + getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                value = Math.min(value, MeasureSpec.getSize(widthMeaSpec));
            }
        }
        // Stored because onDraw centres labels on this width, not on getWidth().
        mViewWidth = value;
        return value;
    }

    private int measureHeight(int heightMeaSpec) {
        int mode = MeasureSpec.getMode(heightMeaSpec);
        int value = MeasureSpec.getSize(heightMeaSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // must be this size
        } else {
            value = value + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                value = Math.min(value, MeasureSpec.getSize(heightMeaSpec));
            }
        }

        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndex == null)
            return;
        if (mTouched) {
            // Translucent backdrop while a finger is down.
            canvas.drawColor(0x30000000);
        }
        for (int i = 0; i < mIndex.length; i++) {
            mPaint.setColor(fontColor);
            mPaint.setTextSize(3f * mTextSize / 4);
            mPaint.setTypeface(Typeface.DEFAULT);
            // The bounds of this label give the width and height used to centre it.
            mPaint.getTextBounds(mIndex[i], 0, mIndex[i].length(), mTextBound);
            float formX = mViewWidth / 2f - mTextBound.width() / 2f;
            // Centre of row i, shifted down by half the text height because drawText takes the
            // baseline. With start 60, size 24, i 2 and text height 16, this gives 60 + 48 + 12 +
            // 8 = 128.
            float formY = mStartHeight + i * mTextSize + mTextSize / 2f
                    + mTextBound.height() / 2f;
            canvas.drawText(mIndex[i], formX, formY, mPaint);
            // Reset so each label starts from a fresh paint; colour, size and typeface are set
            // again on the next pass.
            mPaint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Row under the finger: y 130 with start 60 and size 24 gives 70 / 24 = 2. The
                // cast truncates toward zero, so a y up to one row above the start also yields 0
                // and passes the range check.
                int position = (int) ((y - mStartHeight) / mTextSize);
                if (position >= 0 && position < mIndex.length) {
                    mFloatView.setVisibility(View.VISIBLE);
                    selectItem(position);
                } else {
                    mFloatView.setVisibility(View.INVISIBLE);
                }
                // Set even when the touch is outside the rows, so the backdrop shows for any touch
                // on the strip.
                mTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mFloatView.setVisibility(View.INVISIBLE);
                mFloatView.setText("");
                mTouched = false;
                break;
        }
        invalidate();
        // Always consumes the event so that MOVE and UP events keep arriving.
        return true;
    }

    private void selectItem(int position) {
        mFloatView.setText(mIndex[position]);
        if (mSelectListener != null) {
            mSelectListener.onItemSelect(position, mIndex[position]);
        }
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        // postInvalidate lets the colour be set from a thread other than the UI thread.
        postInvalidate();
    }

    public interface OnIndexSelectListener {
        void onItemSelect(int pos, String indexer);
    }

}
