/*
 * Callback interface invoked with the view that received a double click.
 */
package com.tg.component.hotheart.minterface;

import android.view.View;

public interface DoubleClickListener {
    void onDoubleClick(View v);
}
