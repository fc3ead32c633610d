/*
 * Stand-in for Unity's UnityPlayer (the engine is not part of this build). It keeps the activity
 * that a player was made for as the current activity, and prints each message sent to Unity's
 * scripts on one line, keeping them in order for the start and the tests to read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private static final List<String> sentMessages = new ArrayList<String>();

    private final Activity activity;

    public UnityPlayer(Activity activity) {
        super(activity);
        this.activity = activity;
        currentActivity = activity;
    }

    /** The engine stops: its activity is no longer the one Unity's scripts reach. */
    public void quit() {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + " " + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println(line);
    }

    /** The messages sent so far, oldest first, as "object.method message". */
    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<String>(sentMessages);
        }
    }
}
