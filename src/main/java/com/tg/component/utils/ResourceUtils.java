package com.tg.component.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ResourceUtils {

    /**
     * The colour with its alpha scaled by factor (0..1).
     */
    public static int adjustAlpha(int color, float factor) {
        // Rounded: alpha 255 at factor 0.5 is 127.5, which becomes 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A rounded rectangle filled with solidColor, with a stroke of strokeWidth px.
     */
    public static Drawable createShape(int solidColor, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setStroke(strokeWidth, strokeColor);
        // The radius is in pixels and applies to all four corners.
        shape.setCornerRadius(radius);
        return shape;
    }
}
