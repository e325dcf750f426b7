/*
 * Static helpers that read colors, color state lists and strings from the resources of the context
 * that BaseLibConfig.getContext() returns, so callers need no Context of their own.
 */
package com.tg.component.banner;

import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.tg.baselib.BaseLibConfig;

/**
 * Resources read through the application context.
 */
public class ResUtils {

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(BaseLibConfig.getContext(), colorResId);
    }

    public static ColorStateList getColors(int colorResId) {
        return ContextCompat.getColorStateList(BaseLibConfig.getContext(), colorResId);
    }

    public static String getString(int stringResId) {
        return BaseLibConfig.getContext().getString(stringResId);
    }
}
