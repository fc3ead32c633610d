/*
 * Checks that NAuth's Facebook event calls do nothing until InitNAuth, with facebook among its
 * providers, activates the SDK. After that, events and purchases reach AppEventsLogger's queue
 * with their values and parameters.
 */
package com.minoza.nauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.taldavia.wot.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Jobs 1 and 8: InitNAuth activates the Facebook SDK, and the events reach its queue. */
@RunWith(RobolectricTestRunner.class)
public class FacebookEventsTest {

    @Test
    public void eventsAreDroppedUntilInitActivatesTheSdkThenQueuedWithTheirValues() throws Exception {
        Host host = new Host(System.out);
        NAuth.FBLogAppEvent("early", 1);
        NAuth.FBLogAppPurchase(1, "USD", "{}");
        // Before init, neither the event nor the purchase reaches the queue.
        assertTrue(AppEventsLogger.getQueuedEvents().isEmpty());

        NAuth.InitNAuth("google,facebook", false);
        host.settle();
        // Init registers the host's current activity with the SDK's lifecycle tracker.
        assertSame(host.currentActivity(), ActivityLifecycleTracker.getCurrentActivity());
        NAuth.SetFBEnableDebugMode(true);
        NAuth.FBLogAppEvent("level_up", 3);
        NAuth.FBLogAppPurchase(4.5, "KRW", "{\"item\":\"sword\",\"count\":2}");
        // Parameters that are not JSON still log the purchase, only without extra parameters, as
        // the fourth event shows.
        NAuth.FBLogAppPurchase(2, "USD", "not json");

        List<JSONObject> events = AppEventsLogger.getQueuedEvents();
        // Activation queues fb_mobile_activate_app first, so the three logged events sit at
        // indexes 1 to 3.
        assertEquals("{\"_eventName\":\"fb_mobile_activate_app\"}", events.get(0).toString());
        assertEquals("{\"_eventName\":\"level_up\",\"_valueToSum\":3}", events.get(1).toString());
        JSONObject purchase = events.get(2);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        assertEquals(4.5, purchase.getDouble("_valueToSum"), 0);
        assertEquals("KRW", purchase.getString("fb_currency"));
        assertEquals("sword", purchase.getString("item"));
        // count 2 comes back as the string "2", so purchase parameters are stored as text.
        assertEquals("2", purchase.getString("count"));
        assertEquals("{\"_eventName\":\"fb_mobile_purchase\",\"_valueToSum\":2,\"fb_currency\":\"USD\"}", events.get(3).toString());
        assertEquals(4, events.size());
        // Three lines appear under the AppEvents tag, matching the three events logged after debug
        // mode was turned on.
        assertEquals(3, ShadowLog.getLogsForTag("AppEvents").size());
    }
}
