/*
 * Requests the FCM registration token asynchronously and stores it in a static field once the task
 * succeeds. Until then isRegistered is false and getRegistrationId returns the empty string. A
 * failed request only logs a warning and keeps whatever value was stored before.
 */
package com.minoza.npushplugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks FCM for this install's registration token and keeps it once it comes.
 */
public class MessagingRegister {

    private static String mRegistrationId = "";

    public static void register() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Util.LogW("[MessagingRegister] register Failed: " + task.getException());
                    return;
                }

                // Each successful completion overwrites the stored token, so calling register
                // again replaces it.
                mRegistrationId = task.getResult();
                Util.LogD("[MessagingRegister] register: " + mRegistrationId);
            }
        });
    }

    public static boolean isRegistered() {
        return !mRegistrationId.isEmpty();
    }

    public static String getRegistrationId() {
        return mRegistrationId;
    }
}
