/*
 * Keeps a list of index letters, draws each centred in its own row, and maps a touch's y to a row
 * through the same rowHeight, so drawing and hit-testing agree. mChoose holds the highlighted row
 * and gates the listener. It is cleared when the list is replaced or the finger lifts or the
 * gesture is cancelled, and each change triggers a redraw.
 */
package com.app.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index of the letters present in a contact list. Touching or sliding over a letter
 * reports it to the listener, once per change of letter.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Letters in display order; row i both draws and hit-tests mLetters.get(i).
     */
    private final List<String> mLetters = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Row under the finger, or -1 for none; comparing against it keeps the listener from firing
     * again while the finger stays in one row.
     */
    private int mChoose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setList(ArrayList<String> letters) {
        mLetters.clear();
        if (letters != null) {
            mLetters.addAll(letters);
        }
        mChoose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * Height of one letter row; rows are at most 20 dp, so a short list stays compact at the top.
     */
    private float rowHeight() {
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Example at density 3 (20 dp = 60 px) in a 600 px view: 26 letters give min(60, 23.1) =
        // 23.1 px rows; 5 letters give 600 / 5 = 120, capped to 60, leaving empty space below.
        return mLetters.isEmpty() ? max : Math.min(max, (float) getHeight() / mLetters.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#2B71FF") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline is the row middle minus half of descent + ascent; ascent is negative,
            // so this moves the text down until its glyphs sit centred in the row.
            canvas.drawText(mLetters.get(i), x, row * i + row / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters the touch is not consumed, so views below receive it.
        if (mLetters.isEmpty()) {
            return false;
        }
        // A y below the last drawn row gives an index past the end, which the range check below
        // ignores.
        int index = (int) (event.getY() / rowHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < mLetters.size() && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mLetters.get(index));
                    }
                    invalidate();
                }
                // Consumed even when the row is unchanged or out of range, so the rest of the
                // gesture keeps arriving here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
