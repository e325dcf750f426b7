// Stand-in for Umeng's Meizu push channel (org.android.agoo.mezu): the channel's receiver; no Meizu push
// arrives here, so it does nothing.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
