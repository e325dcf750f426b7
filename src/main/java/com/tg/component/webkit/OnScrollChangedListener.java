/*
 * Receives scroll changes and clamped over-scrolls, with their deltas, forwarded from
 * CommonWebView.
 */
package com.tg.component.webkit;

import android.view.View;

public interface OnScrollChangedListener {

	public void onScrollChanged(View view, int l, int t, int oldl, int oldt);

	public void onOverScrolled(View view, int deltaX, int deltaY, boolean clampedX, boolean clampedY);

}
