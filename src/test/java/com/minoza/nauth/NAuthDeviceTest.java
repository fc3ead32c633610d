/*
 * Tests of NAuth's Google advertising ID and runtime-permission calls. The advertising ID lookup
 * runs as an AsyncTask whose executor is replaced by a list, so each test decides when a lookup
 * runs. Permission requests are answered by host.run scripts that grant or deny, and each reply to
 * Unity is read from Host.lastReply.
 */
package com.minoza.nauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.taldavia.wot.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9 and 10: the advertising ID and the runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class NAuthDeviceTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
    }

    @Test
    public void theAdvertisingIdComesOnceTheLookupEndsAndStaysTheSame() throws Exception {
        List<Runnable> lookups = new ArrayList<Runnable>();
        // Queued AsyncTask work lands in the list instead of running, which leaves the ID unset
        // until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        NAuth.InitNAuth("google", true);
        host.settle();
        // While the lookup has not run, the ID is the empty string, not null.
        assertEquals("", NAuth.GetGoogleADID());

        lookups.remove(0).run();
        host.settle();
        String id = NAuth.GetGoogleADID();
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, id.length());
        // A second init with the ID already known queues no new lookup and keeps the same ID.
        NAuth.InitNAuth("google", true);
        assertTrue(lookups.isEmpty());
        assertEquals(id, NAuth.GetGoogleADID());
    }

    @Test
    public void aFailedAdvertisingIdLookupRunsAgainAtTheNextInit() throws Exception {
        List<Runnable> lookups = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        NAuth.InitNAuth("google", true);
        PackageInfo playServices = host.currentActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);
        // Removing the Play services package makes the lookup fail, which leaves the ID null
        // rather than empty; playServices is kept so it can be reinstalled.
        shadowOf(host.currentActivity().getPackageManager()).removePackage("com.google.android.gms");
        lookups.remove(0).run();
        host.settle();
        assertNull(NAuth.GetGoogleADID());

        shadowOf(host.currentActivity().getPackageManager()).installPackage(playServices);
        // After the reinstall, init queues a fresh lookup because the last one failed.
        NAuth.InitNAuth("google", true);
        lookups.remove(0).run();
        host.settle();
        assertEquals(36, NAuth.GetGoogleADID().length());
    }

    @Test
    public void aRequestIsAnsweredUnderThePermissionsShortName() throws Exception {
        // The short name CAMERA is accepted: the reply's method_name is that short name and a
        // denial carries error code 1.
        assertFalse(NAuth.IsPermissionGranted("CAMERA"));
        NAuth.RequestPermission(1, "CAMERA");
        host.run("permission denied");
        JSONObject reply = Host.lastReply();
        assertEquals("CAMERA", reply.getString("method_name"));
        assertEquals(1, reply.getJSONObject("result").getJSONObject("error").getInt("error_code"));
        // After a denial, the rationale check answers true when given the full name.
        assertTrue(NAuth.ShouldShowRequestPermissionRationale("android.permission.CAMERA"));

        // The full android.permission name and the short name are both requested here. The reply
        // read next is a code-2 failure named RequestPermission rather than after the permission.
        NAuth.RequestPermission(2, "android.permission.CAMERA");
        NAuth.RequestPermission(3, "CAMERA");
        assertEquals("RequestPermission", Host.lastReply().getString("method_name"));
        assertEquals(2, Host.lastReply().getJSONObject("result").getJSONObject("error").getInt("error_code"));

        // The grant answers callback 3 with success, after which the permission reads as granted.
        host.run("permission granted");
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));
        assertEquals(3, Host.lastReply().getInt("callback_id"));
        assertTrue(NAuth.IsPermissionGranted("CAMERA"));
    }

    @Test
    public void permissionSettingsOpenThisAppsDetails() {
        NAuth.GotoAppPermissionSetting();
        // Opens the app-details settings for this package, the same intent the permission screen's
        // settings button starts.
        Intent intent = shadowOf(host.currentActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.taldavia.wot", intent.getDataString());
    }
}
