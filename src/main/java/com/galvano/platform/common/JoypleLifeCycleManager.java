/*
 * Counts the started activities of one Application. init registers this object for lifecycle
 * callbacks and seeds the count with 1. Each start adds one and each stop takes one away.
 * isForeground reports a count above zero. Every read and write of the count is synchronized on
 * the singleton.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the app's activities to tell whether the game is in the foreground. */
public class JoypleLifeCycleManager implements Application.ActivityLifecycleCallbacks {
    private Application mApplication;
    private int mStarted;

    private JoypleLifeCycleManager() {
    }

    private static final class Holder {
        static final JoypleLifeCycleManager INSTANCE = new JoypleLifeCycleManager();
    }

    public static JoypleLifeCycleManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Starts following; the given activity is already started. */
    public synchronized void init(Activity activity) {
        Application application = activity.getApplication();
        // A second init with an activity of the same Application changes nothing, so the callbacks
        // are not registered twice and the count is not reset.
        if (mApplication == application) {
            return;
        }
        // For a new Application, the old one is unregistered first, so its activities stop moving
        // the count.
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        mStarted = 1;
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized boolean isForeground() {
        return mStarted > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Clamped at zero, so an activity that started before init and stops later leaves a count
        // of 0 at 0, not -1.
        mStarted = Math.max(0, mStarted - 1);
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
