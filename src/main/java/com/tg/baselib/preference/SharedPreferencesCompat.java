package com.tg.baselib.preference;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    /**
     * Writes the edit in the background; the in-memory preferences change at once.
     */
    public static void apply(SharedPreferences.Editor editor) {
        // Unlike commit, this returns nothing, so a failed disk write is never reported to the
        // caller.
        editor.apply();
    }
}
