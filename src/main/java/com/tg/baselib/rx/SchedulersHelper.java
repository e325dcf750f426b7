/*
 * Hands out the RxJava scheduler that runs work on the Android main thread.
 */
package com.tg.baselib.rx;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

public class SchedulersHelper {

    public static Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
