/*
 * Starts the activity named by a fragment class's Launcher annotation, passing the fragment class,
 * a name and a title as extras. Every overload ends in the five-argument launchForResult, using a
 * null title or bundle and request code -1 when these are omitted.
 */
package com.tg.component.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tg.component.base.ActivityRouter;
import com.tg.component.base.BaseFragment;

public class Jumper {

    public static final Bundle PARAMS = new Bundle();

    public static <T extends BaseFragment> void launch(ActivityRouter router, Class<T> cls) {
        launchForResult(router, null, cls, null, -1);
    }

    public static <T extends BaseFragment> void launch(ActivityRouter router, Class<T> cls, Bundle bundle) {
        launchForResult(router, null, cls, bundle, -1);
    }

    public static <T extends BaseFragment> void launch(ActivityRouter router, String title, Class<T> cls, Bundle bundle) {
        launchForResult(router, title, cls, bundle, -1);
    }

    public static <T extends BaseFragment> void launchForResult(ActivityRouter router, Class<T> cls, int requestCode) {
        launchForResult(router, null, cls, null, requestCode);
    }

    public static <T extends BaseFragment> void launchForResult(ActivityRouter router, String title, Class<T> cls, Bundle bundle, int requestCode) {
        // Requires @Launcher on the class; otherwise launcher is null and the next line throws.
        Launcher launcher = cls.getAnnotation(Launcher.class);

        String activityName = launcher.activityName();

        Intent intent = new Intent(router.getContext(), launcher.value());
        // An empty activityName falls back to the fragment's class name.
        intent.putExtra("extra.activityname",
                TextUtils.isEmpty(activityName) ? cls.getName() : activityName);
        intent.putExtra("extra.fragcls", cls);
        intent.putExtra("extra.title", TextUtils.isEmpty(title) ? launcher.title() : title);

        if (bundle != null) {
            // Bundle extras go in last, so equal keys override the extras set above.
            intent.putExtras(bundle);
        }

        router.launchActivityForResult(intent, requestCode);
    }
}
