/*
 * Counts started activities through the application's lifecycle callbacks and notifies every
 * registered listener. A count rising from 0 to 1 is reported as coming to the foreground, and a
 * count falling back to 0 as going to the background. isBackground answers from the same count.
 * The single instance is created by init, or lazily by get, and is registered with the application
 * only once. Listeners live in a copy-on-write list, so one may be added or removed during a
 * notification loop.
 */
package com.app.im.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tg.baselib.BaseLibConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started, and tells listeners when the app comes to
 * the foreground or goes to the background. The application registers it once with init.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundCallbacks instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities between onStart and onStop. When switching screens the new activity starts before
     * the old one stops, so the count briefly reaches 2 and no background event fires.
     */
    private int startedCount = 0;

    public static synchronized ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Registers on the application of BaseLibConfig when init has not been called yet.
     */
    public static ForegroundCallbacks get() {
        if (instance == null) {
            if (BaseLibConfig.getContext() == null) {
                // Fails fast when there is no context to take the application from.
                throw new IllegalStateException("ForegroundCallbacks.init(Application) has not been called");
            }
            // init is synchronized and checks again, so concurrent first calls still create and
            // register only one instance.
            return init((Application) BaseLibConfig.getContext().getApplicationContext());
        }
        return instance;
    }

    public boolean isBackground() {
        return startedCount <= 0;
    }

    public void addListener(Listener listener) {
        // Ignores null and duplicates, so each listener is told once per transition.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative, for example when an activity that started
        // before registration stops.
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
