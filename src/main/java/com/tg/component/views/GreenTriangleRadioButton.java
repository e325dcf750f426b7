/*
 * A radio button that, when checked, draws a filled right triangle in its bottom-right corner on
 * top of its normal drawing.
 */
package com.tg.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tg.component.R;
import com.tg.component.banner.ResUtils;

public class GreenTriangleRadioButton extends AppCompatRadioButton {

    public GreenTriangleRadioButton(Context context) {
        super(context);
    }

    public GreenTriangleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GreenTriangleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This override and setButtonDrawable only delegate to the superclass.
     */
    @Override
    public boolean isChecked() {
        return super.isChecked();
    }

    @Override
    public void setButtonDrawable(int resid) {
        super.setButtonDrawable(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            // The triangle's legs are height / 2.2, so a button 110 pixels tall gets 50-pixel legs
            // along its right and bottom edges.
            float height = getMeasuredHeight();
            float width = getMeasuredWidth();

            // Reuses the button's own text paint, so its colour is changed after the text has
            // already been drawn.
            final Paint p = getPaint();
            p.setColor(ResUtils.getColor(R.color.common_color));
            float pHeight = height / 2.2f;
            Path pathTriangle = new Path();
            pathTriangle.moveTo(width, height - pHeight);
            pathTriangle.lineTo(width, height);
            pathTriangle.lineTo(width - pHeight, height);
            pathTriangle.close();
            canvas.drawPath(pathTriangle, p);
        }
    }
}
