/*
 * Callback pair reporting a view's over-scroll clamping state and its scroll position changes.
 */
package com.tg.component.commonlistener;

import android.view.View;

public interface OnScrollChangedListener {
    void onOverScrolled(View v, int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    void onScrollChanged(View v, int l, int t, int oldl, int oldt);
}
