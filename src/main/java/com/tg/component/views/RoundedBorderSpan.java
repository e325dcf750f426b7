/*
 * A text span that paints its characters on a filled rounded rectangle in bgColor, then draws the
 * text in textColor at 85% of the paint's text size. getSize caches the padded width in mSize for
 * draw to use, so draw depends on getSize having run first. draw restores the paint's original
 * color, stroke width and text size afterward.
 */
package com.tg.component.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBorderSpan extends ReplacementSpan {

    private int mSize;
    private final int mRadius;
    private final int textColor;

    private final int bgColor;


    public RoundedBorderSpan(int bgColor,int textColor,int radius) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        mRadius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width is the text width plus one radius on each side, e.g. 40 px text with radius 6
        // gives mSize 52 and a reported width of 57.
        float size = paint.measureText(text, start, end);
        int textSize = (int) (size + mRadius *2);
        mSize = textSize;
        return mSize + 5;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float bx, int top, int by, int bottom, Paint paint) {

        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        float textSize = paint.getTextSize();
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        // The rectangle runs from just right of bx to bx + mSize, and vertically from the ascent
        // to the descent around the baseline, shifted up 2 px.
        RectF rectF = new RectF(bx + 2.5f, by + textSize * 0.075f + paint.ascent() - 2, bx + mSize, by + paint.descent() - 2);
        canvas.drawRoundRect(rectF, mRadius, mRadius, paint);

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize * 0.85f);
        // The x start is offset by the radius plus 7.5% of the original text size for each
        // character drawn.
        canvas.drawText(text, start, end, 0.075f * textSize * (end - start) + (bx + mRadius), by - 2, paint);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }
}
