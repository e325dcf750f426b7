/*
 * Another name for ActivityUtils.hideKeyBoard; a null activity does nothing.
 */
package com.tg.component.utils;

import android.app.Activity;

public class SoftKeyBoardUtils {

    public static void hideSoftInput(Activity activity) {
        ActivityUtils.hideKeyBoard(activity);
    }
}
