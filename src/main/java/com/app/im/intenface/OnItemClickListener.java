/*
 * Callback that receives the clicked view and its position in a list.
 */
package com.app.im.intenface;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
