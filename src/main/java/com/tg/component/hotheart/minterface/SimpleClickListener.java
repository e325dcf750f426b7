/*
 * Callback interface receiving the view for a simple click event.
 */
package com.tg.component.hotheart.minterface;

import android.view.View;

public interface SimpleClickListener {
    void onSimpleClick(View v);
}
