/*
 * Counts started activities through lifecycle callbacks registered once on the application, and
 * calls the listeners when the count goes from 0 to 1 or from 1 to 0.
 */
package com.zalribex.zs.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app has a started activity, and tells listeners when it comes to the
 * foreground or goes to the background.
 */
public class ZSForeground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    /**
     * Created and registered by the first get call; later calls ignore their application argument.
     */
    private static ZSForeground instance;

    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Starts minus stops; moving between two activities of the app keeps it above zero, because
     * the next one starts before the previous one stops.
     */
    private int startedActivities = 0;

    public static ZSForeground get(Application application) {
        if (instance == null) {
            instance = new ZSForeground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isZSForeground() {
        return startedActivities > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            // Listeners are called over a copy, so a callback may add listeners without breaking
            // the loop.
            for (Listener listener : new ArrayList<>(listeners)) listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative when a stop arrives without a recorded
        // start, such as for an activity started before registration.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : new ArrayList<>(listeners)) listener.onBecameBackground();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
