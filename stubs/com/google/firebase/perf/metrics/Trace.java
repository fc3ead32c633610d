/*
 * Stand-in for a Firebase Performance trace (Firebase's service can't be had here): it measures the
 * time from start to stop and logs the trace's name and duration, as the report bound for Firebase.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private long startNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startNanos >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already started");
            return;
        }
        startNanos = System.nanoTime();
    }

    public void stop() {
        if (startNanos < 0) {
            Log.w(TAG, "Trace '" + name + "' has not been started so unable to stop");
            return;
        }
        long durationMicros = (System.nanoTime() - startNanos) / 1000;
        Log.i(TAG, "Logging trace metric: " + name + " (duration: " + durationMicros / 1000.0 + "ms)");
    }
}
