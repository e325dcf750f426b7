// Stand-in for Umeng's Xiaomi push channel (org.android.agoo.xiaomi): the channel can't be had here, so
// registering registers nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey, boolean checkManifest) {
    }
}
