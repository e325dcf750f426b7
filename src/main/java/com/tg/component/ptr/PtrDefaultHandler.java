package com.tg.component.ptr;

import android.view.View;

/**
 * Refreshes when the content is scrolled to its top (ultra-ptr's default check).
 */
public abstract class PtrDefaultHandler extends in.srain.cube.views.ptr.PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Runs the library's pulled-down check against this package's frame, which is a subclass
        // of the library's frame.
        return checkContentCanBePulledDown(frame, content, header);
    }
}
