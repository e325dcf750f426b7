/*
 * Lets callers start activities and get a context without holding an activity.
 */
package com.tg.component.base;

import android.content.Context;
import android.content.Intent;

public interface ActivityRouter {

    Context getContext();
    void launchActivityForResult(Intent intent, int requestCode);

}
