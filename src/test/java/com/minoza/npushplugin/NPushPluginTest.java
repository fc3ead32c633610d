/*
 * Runs NPushPlugin's static entry points inside a Host fixture, calling its settle method before
 * checking results that arrive later. The tests show that initialisation completes only after
 * settling while the log flag applies at once, and that a tapped notification's push JSON reaches
 * Unity through the activity it launches. They also show that the log and wake lock settings are
 * stored in shared preferences and reread for each message, and that the message holds a wake lock
 * until its timeout ends.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.minoza.nauth.NAuthUnityActivity;
import com.taldavia.wot.Host;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Jobs 12 to 14: NPushPlugin as Unity's scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class NPushPluginTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new Host is made for each test, so no test depends on what another settled.
        host = new Host(System.out);
    }

    @Test
    public void initPluginRegistersOnceTheTokenComesThenAppliesTheLogSetting() throws Exception {
        Util.SetLogEnable(true, false);
        // The log flag passed here shows before settling, while IsInitPlugin stays false until the
        // pending work has run.
        NPushPlugin.InitPlugin(false);
        assertFalse(NPushPlugin.IsInitPlugin());
        assertFalse(Util.IsLogEnabled());
        host.settle();

        assertTrue(NPushPlugin.IsInitPlugin());
        // Calling InitPlugin again with logging on takes effect once the host settles again.
        NPushPlugin.InitPlugin(true);
        host.settle();
        assertTrue(Util.IsLogEnabled());
    }

    @Test
    public void theTappedNotificationsPushJsonReachesUnity() throws Exception {
        // Before any notification has been tapped, getPushJson answers null.
        assertNull(NPushPlugin.getPushJson());
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("pushEvent", "{\"nickname\":\"Tom\"}").putExtra("msg", "Hello");
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = host.currentActivity().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);

        // The saved intent is the one that tapping the notification would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Starting the activity with that intent is what hands the push data to NPushPlugin.
        Robolectric.buildActivity(NAuthUnityActivity.class, tap).setup();
        JSONObject pushJson = new JSONObject(NPushPlugin.getPushJson());
        assertEquals("{\"nickname\":\"Tom\"}", pushJson.getString("pushEvent"));
        assertEquals("Hello", pushJson.getString("msg"));
        // Without a current activity, getPushJson answers an empty string rather than null.
        UnityPlayer.currentActivity = null;
        assertEquals("", NPushPlugin.getPushJson());
    }

    @Test
    public void settingsAreStoredAndReadBackForEachMessageWhichHoldsTheWakeLock() throws Exception {
        NPushPlugin.SetLogEnable(false);
        NPushPlugin.SetUseWakeLock(true);
        SharedPreferences prefs = host.currentActivity().getSharedPreferences("com.taldavia.wot", Context.MODE_PRIVATE);
        // The plugin setters persist their values, checked here directly in the preference file.
        assertFalse(prefs.getBoolean("IsEnablePushLog", true));
        assertTrue(prefs.getBoolean("IsUseWakeLock", false));

        // The in-memory values are set opposite to the stored ones, so the checks after delivery
        // show that the message rereads the preferences.
        Util.SetLogEnable(true, false);
        Util.SetUseWakeLock(false, false);
        // A short timeout lets the lock release within seconds, and the wait loop gives up after
        // 20 seconds.
        PushWakeLock.timeout = 3000;
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("pushEvent", "{}").putExtra("msg", "Hi");
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);

        assertFalse(Util.IsLogEnabled());
        // The most recent wake lock is the one taken while handling the message.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        for (int waited = 0; lock.isHeld() && waited < 20000; waited += 100) {
            Thread.sleep(100);
        }
        assertFalse(lock.isHeld());
    }
}
