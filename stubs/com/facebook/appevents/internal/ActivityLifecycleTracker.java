/*
 * Stand-in for the Facebook SDK's activity lifecycle tracker (Facebook's services can't be had
 * here): it keeps the activity that was last created or resumed as the current one.
 */
package com.facebook.appevents.internal;

import android.app.Activity;

public class ActivityLifecycleTracker {

    private static Activity currentActivity;

    public static synchronized void onActivityCreated(Activity activity) {
        currentActivity = activity;
    }

    public static synchronized void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }
}
