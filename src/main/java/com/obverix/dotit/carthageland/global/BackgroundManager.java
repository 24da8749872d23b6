/*
 * Keeps one process-wide counter, raised in onActivityStarted and lowered in onActivityStopped;
 * the other callbacks do nothing. It counts only once it is registered with the Application.
 */
package com.obverix.dotit.carthageland.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities: the app is in the background while none is started.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    private static BackgroundManager sInstance;
    private int mStartedActivities = 0;

    /**
     * The instance is created lazily on the first call.
     */
    public static BackgroundManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundManager();
        }
        return sInstance;
    }

    /**
     * Switching between two activities keeps the count above zero, because the new one starts
     * before the old one stops.
     */
    public boolean isInBackground() {
        return mStartedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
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
