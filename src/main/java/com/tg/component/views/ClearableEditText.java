/*
 * Keeps a clear button as the end compound drawable in step with focus and text. Each text or
 * focus change decides again whether it shows, and touches inside its strip at the end edge go to
 * the button instead of the field. The start, top and bottom drawables set elsewhere are passed
 * back unchanged each time.
 */
package com.tg.component.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button at its end, shown while it has focus and text; tapping the button
 * empties it.
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable mClearDrawable;
    private boolean mShowPressedDrawable = true;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mutate() gives this view its own drawable state, so the alpha changes made on press do
        // not dim the same icon used elsewhere.
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel).mutate();
        // A square icon 1.2 times the text size. Example: a 40px text size gives a 48×48 icon, and
        // the touch strip is 48px wide.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearDrawable();
    }

    /** Whether the clear button dims while it is being pressed. */
    public void setShowPressedDrawable(boolean show) {
        mShowPressedDrawable = show;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearDrawable();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearDrawable();
    }

    private void updateClearDrawable() {
        // onTextChanged can be called while the super constructor runs, before mClearDrawable is
        // assigned. This check makes that early call do nothing.
        if (mClearDrawable == null) {
            return;
        }
        boolean show = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button counts as hit only while it is the shown end drawable, and only within its
        // width inside the end padding: on the left for RTL, on the right otherwise. Every event
        // in that strip is consumed, so the field itself never sees it.
        if (getCompoundDrawablesRelative()[2] == mClearDrawable && mClearDrawable != null
                && (getLayoutDirection() == LAYOUT_DIRECTION_RTL
                        ? event.getX() <= getPaddingLeft() + mClearDrawable.getBounds().width()
                        : event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mShowPressedDrawable) {
                        // Half alpha while pressed. Both UP and CANCEL restore full alpha, so the
                        // icon is never left dimmed.
                        mClearDrawable.setAlpha(128);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    mClearDrawable.setAlpha(255);
                    // Emptying the text triggers onTextChanged, which hides the button again.
                    setText("");
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mClearDrawable.setAlpha(255);
                    return true;
                default:
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
