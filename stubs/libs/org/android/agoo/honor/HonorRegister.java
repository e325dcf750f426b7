// Stand-in for Umeng's Honor push channel (org.android.agoo.honor): the channel can't be had here, so
// registering registers nothing.
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {

    public static void register(Context context) {
    }
}
