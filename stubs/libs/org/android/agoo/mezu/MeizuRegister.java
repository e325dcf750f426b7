// Stand-in for Umeng's Meizu push channel (org.android.agoo.mezu): the channel can't be had here, so
// registering registers nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
