package com.app.im.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line text that scrolls sideways (marquee) when it is longer than the view, as the group
 * announcement banner does. Scroll mode 1 runs the text once, 2 repeats it without end.
 */
public class MyTextView extends AppCompatTextView {

    private int mScrollMode = 1;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The marquee only runs on a single line with MARQUEE ellipsizing.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setHorizontallyScrolling(true);
        // mScrollMode still holds its initial 1 here, so a new view runs the text once; -1 repeats
        // without end.
        setMarqueeRepeatLimit(mScrollMode == 2 ? -1 : 1);
    }

    public void setScrollMode(int scrollMode) {
        mScrollMode = scrollMode;
        setMarqueeRepeatLimit(scrollMode == 2 ? -1 : 1);
    }

    /**
     * Starts scrolling the current text from the beginning.
     */
    public void setmText() {
        // Selecting an already selected view does nothing; clearing it first makes the marquee
        // start again.
        setSelected(false);
        setSelected(true);
    }

    /**
     * The marquee only runs on a focused or selected view; reporting focus keeps it running while
     * other views hold the real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
