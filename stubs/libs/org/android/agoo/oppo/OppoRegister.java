// Stand-in for Umeng's OPPO push channel (org.android.agoo.oppo): the channel can't be had here, so
// registering registers nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
