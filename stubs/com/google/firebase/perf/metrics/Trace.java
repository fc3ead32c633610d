/*
 * Stand-in for a Firebase Performance trace (Firebase's service can't be had here): it measures the
 * time from start to stop and logs the trace's name and duration, as the report bound for Firebase.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private long startNanos;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        long durationMicros = (System.nanoTime() - startNanos) / 1000;
        Log.i(TAG, "Logging trace metric: " + name + " (duration: " + durationMicros / 1000.0 + "ms)");
    }
}
