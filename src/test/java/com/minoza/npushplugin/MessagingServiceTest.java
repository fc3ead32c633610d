/*
 * Feeds FCM data messages to MessagingService through Robolectric and flattens each notification
 * it posts into text. setUp marks the app's process as cached because in the foreground most
 * messages post nothing; one test switches it to the foreground. The tests cover which keys supply
 * the title and text, how push events take a title from a JSON nickname or a bracketed prefix, the
 * ∥ split into text and summary, the group summary, images fetched from a local HTTP server, and
 * token logging.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 15: FCM starts MessagingService for each data message, which becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        inForeground(false);
    }

    /**
     * The shadow ActivityManager then reports only this process, so the service's foreground check
     * sees the importance chosen here.
     */
    private void inForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.taldavia.wot", 1, new String[] {"com.taldavia.wot"});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** Delivers a data message of key, value pairs; answers the notifications it posted, as "title | text | summary | style". */
    private List<String> deliver(String... keysAndValues) {
        // Notifications from earlier deliveries in the same test stay posted, so this snapshot
        // lets only the new ones count.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // Every other extra becomes a data field of the message, taken from the keys and values in
        // pairs.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "1234");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Creating the service and starting it with this intent makes it handle the message as it
        // would a real FCM delivery.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);

        List<String> posted = new ArrayList<String>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(notification)) {
                Bundle extras = notification.extras;
                // The template holds the style's class name, and the part after the last '$' is
                // its simple name, so "android.app.Notification$BigTextStyle" gives
                // "BigTextStyle".
                String style = extras.getString(Notification.EXTRA_TEMPLATE);
                posted.add(extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " | " + extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) + " | " + style.substring(style.lastIndexOf('$') + 1));
            }
        }
        return posted;
    }

    @Test
    public void eachShapeTakesItsTitleAndText() {
        // Without a ∥ in the body, the summary repeats the title.
        assertEquals("[Kakao | Hi there | Kakao | BigTextStyle]", deliver("zinny", "1", "contentTitle", "Kakao", "contentText", "Hi there").toString());
        manager.cancelAll();
        // The title and body keys take precedence, and "msg" is ignored when a body is present.
        assertEquals("[Notice | Maintenance | Notice | BigTextStyle]", deliver("title", "Notice", "body", "Maintenance", "msg", "unused").toString());
        manager.cancelAll();
        // With only msg present, both the title and the summary fall back to WOT.
        assertEquals("[WOT | From msg | WOT | BigTextStyle]", deliver("msg", "From msg").toString());
    }

    @Test
    public void aPushEventIsTitledByItsNicknameElseByTheBracketsInItsBody() {
        // The JSON nickname becomes the title, and "Hello∥Event" splits into the text "Hello" and
        // the summary "Event".
        assertEquals("[Tom | Hello | Event | BigTextStyle]", deliver("pushEvent", "{\"nickname\":\"Tom\"}", "msg", "Hello∥Event").toString());
        manager.cancelAll();
        // Without a nickname, a leading "[Ann]" supplies the title and the rest, less its leading
        // space, becomes the text.
        assertEquals("[Ann | hi & bye | WOT | BigTextStyle]", deliver("pushEvent", "{}", "msg", "[Ann] hi & bye").toString());
        manager.cancelAll();
        assertEquals("[WOT | plain | WOT | BigTextStyle]", deliver("pushEvent", "{}", "msg", "plain").toString());
        manager.cancelAll();
        assertEquals("[Ann |  | WOT | BigTextStyle]", deliver("pushEvent", "{}", "msg", "[Ann]").toString());
        manager.cancelAll();
        // Brackets in the wrong order are not a prefix, so the body stays whole and the title
        // falls back.
        assertEquals("[WOT | ]x[ | WOT | BigTextStyle]", deliver("pushEvent", "{}", "msg", "]x[").toString());
        manager.cancelAll();
        // An empty part after ∥ leaves the summary at its fallback WOT.
        assertEquals("[Tom | Hello | WOT | BigTextStyle]", deliver("pushEvent", "{\"nickname\":\"Tom\"}", "msg", "Hello∥").toString());
    }

    @Test
    public void inTheForegroundOnlyAPushEventWithoutBadgeShows() {
        // In the foreground, the other message shapes and a push event carrying a badge post
        // nothing.
        inForeground(true);
        assertEquals(0, deliver("zinny", "1", "contentText", "Hi").size());
        assertEquals(0, deliver("body", "Hi").size());
        assertEquals(0, deliver("pushEvent", "{}", "badge", "1", "msg", "Hi").size());
        assertEquals(1, deliver("pushEvent", "{}", "msg", "Hi").size());
    }

    @Test
    public void twoTextNotificationsGetTheStackSummary() throws Exception {
        assertEquals(1, deliver("body", "first").size());
        List<String> posted = deliver("body", "second");
        // The second message posts its own notification plus an InboxStyle group summary that
        // counts both messages.
        assertEquals("[WOT | second | WOT | BigTextStyle, WOT | 2 new messages | 2 new messages | InboxStyle]", posted.toString());
        // The summary is found by tag group_key_ingame and id -1000, and it holds one text line
        // per grouped message.
        Notification summary = shadowOf(manager).getNotification("group_key_ingame", -1000);
        assertEquals(2, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    @Test
    public void anImageThatLoadsGivesABigPictureElseBigText() throws Exception {
        byte[] png;
        // The served bytes are the service's own large icon resource, so they decode as a real
        // image.
        try (InputStream stream = app.getResources().openRawResource(MessagingService.getBigIconID(app))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            png = bytes.toByteArray();
        }
        // Port 0 lets the system pick a free port, which is then read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // When the image loads, the notification switches to BigPictureStyle.
            assertEquals("[Sale | Today | Today | BigPictureStyle]", deliver("title", "Sale", "body", "Today∥only", "img", url + "/banner.png").toString());
            // The server has no handler for this path and answers 404, so the notification keeps
            // BigTextStyle.
            assertEquals("[Sale | Later | Sale | BigTextStyle]", deliver("title", "Sale", "body", "Later", "img", url + "/missing.png").toString());

            // Each picture notification opens the game with its own push.
            manager.cancelAll();
            deliver("pushEvent", "{\"n\":1}", "msg", "first", "img", url + "/banner.png");
            Notification first = shadowOf(manager).getAllNotifications().get(0);
            deliver("pushEvent", "{\"n\":2}", "msg", "∥", "img", url + "/banner.png");
            // After a second picture push, the first notification's tap intent must still carry
            // its own pushEvent in the pushJson extra.
            assertEquals("{\"n\":1}", new JSONObject(shadowOf(first.contentIntent).getSavedIntent().getStringExtra("pushJson")).getString("pushEvent"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyBodyOrEmptyDataGivesNoNotification() {
        // A title without a body posts nothing, whatever the image URL.
        assertEquals(0, deliver("title", "Only a title", "img", "http://127.0.0.1:1/x.png").size());
        assertEquals(0, deliver().size());
    }

    @Test
    public void aNewTokenIsLogged() {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "new-token");
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        // The token log is the first Unity-tagged line this test produces.
        assertEquals("[MessagingService] onNewToken: new-token", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
