package com.tg.component.ptr;

import android.view.View;

/**
 * ultra-ptr's handler, taking this package's frame; the frame's own calls are passed on.
 */
public interface PtrHandler extends in.srain.cube.views.ptr.PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);

    @Override
    default boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
        // The library hands its own frame type here. The cast throws ClassCastException unless the
        // frame is this package's PtrFrameLayout.
        return checkCanDoRefresh((PtrFrameLayout) frame, content, header);
    }

    @Override
    default void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        // Same cast as checkCanDoRefresh, passed on to the typed overload.
        onRefreshBegin((PtrFrameLayout) frame);
    }
}
