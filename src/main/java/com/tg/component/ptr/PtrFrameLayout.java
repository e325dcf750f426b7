package com.tg.component.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh frame of ultra-ptr, with the calls the list fragments make on a frame built
 * in code.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    /**
     * Result codes passed to refreshComplete(int).
     */
    public static final int REFRESH_SUCCESS = 1;
    public static final int REFRESH_FAILED = 2;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * For a frame built in code: once its children are added, picks the header and the content
     * among them as inflation does.
     */
    public void onViewHierarchyDone() {
        // The inflater calls onFinishInflate, so a frame built in code calls it here after both
        // the header and the content are added.
        onFinishInflate();
    }

    /**
     * Closes the header after a refresh that ended with {@link #REFRESH_SUCCESS} or
     * {@link #REFRESH_FAILED}.
     */
    public void refreshComplete(int result) {
        // Both results close the header the same way.
        refreshComplete();
    }
}
