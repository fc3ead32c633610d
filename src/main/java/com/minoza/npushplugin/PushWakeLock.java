package com.minoza.npushplugin;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a partial CPU wake lock while a push is handled. MessagingService releases it after
 * timeout ms.
 */
public class PushWakeLock {

    public static long timeout = 10000;

    private static PowerManager.WakeLock sCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        // A lock still held from an earlier push is kept rather than stacked.
        if (sCpuWakeLock != null)
            return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NPushPlugin:PushWakeLock");
        sCpuWakeLock.acquire();
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
