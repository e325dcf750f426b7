/*
 * Makes a text view act as a button. It is clickable, and on every drawable-state change its alpha
 * is set from its state: 0.5 when disabled, 0.7 when pressed, 1 otherwise.
 */
package com.tg.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text used as a button: clickable, centred, dimmed while pressed or disabled.
 */
public class CommonButton extends AppCompatTextView {

    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Centring is applied only when the view is built in code. Inflated from XML, the gravity
        // given there is kept.
        if (attrs == null) {
            setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(!isEnabled() ? 0.5f : isPressed() ? 0.7f : 1f);
    }
}
