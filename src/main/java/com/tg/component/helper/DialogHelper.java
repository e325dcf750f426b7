package com.tg.component.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one still on screen.
 */
public class DialogHelper {

    private static Toast sToast;

    /**
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static Toast toast(CharSequence msg, int duration, Context context) {
        // Cancel the previous toast so messages do not queue up behind it.
        cancelToast();
        // The application context, so the static toast does not hold a screen.
        sToast = Toast.makeText(context.getApplicationContext(), msg, duration);
        sToast.show();
        return sToast;
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
