/*
 * Tests NAuth's Google and Facebook sign-in, sign-out and revoke calls as Unity scripts make them.
 * setUp signs out of both providers so each test starts with no kept account. Sign-in screens are
 * answered by host.run scripts that give a result code and account fields. Each reply to Unity is
 * read from Host.lastReply as JSON with status, method_name, callback_id and a result holding data
 * and error.
 */
package com.minoza.nauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.taldavia.wot.Host;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 to 5 and 11: Unity's scripts sign the player in and out through NAuth. */
@RunWith(RobolectricTestRunner.class)
public class NAuthSignInTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
        // Without this sign-out, an account kept by an earlier test could let silent sign-in skip
        // the screen.
        GoogleSignIn.getClient(host.currentActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        LoginManager.getInstance().logOut();
    }

    private static JSONObject data(JSONObject reply) throws Exception {
        return reply.getJSONObject("result").getJSONObject("data");
    }

    private static int errorCode(JSONObject reply) throws Exception {
        return reply.getJSONObject("result").getJSONObject("error").getInt("error_code");
    }

    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(host.currentActivity()).getNextStartedActivityForResult();
    }

    @Test
    public void initNAuthMakesTheGoogleClientWithoutAReply() throws Exception {
        // InitNAuth sends nothing back; its effect shows only when a sign-in starts the Google
        // screen.
        int sent = UnityPlayer.getSentMessages().size();
        NAuth.InitNAuth("google,facebook", true);
        host.settle();
        assertEquals(sent, UnityPlayer.getSentMessages().size());

        NAuth.GoogleSignIn(1, false);
        host.settle();
        ShadowActivity.IntentForResult screen = nextScreen();
        // 9001 is the Google sign-in request code, and the intent carries the server client id the
        // client was built with.
        assertEquals(9001, screen.requestCode);
        assertEquals("100000000001-wot.apps.googleusercontent.com", screen.intent.getStringExtra("server_client_id"));
    }

    @Test
    public void googleSignInFallsToTheScreenThenSignsInSilently() throws Exception {
        NAuth.InitNAuth("google", true);
        // Silent sign-in with no kept account falls back to the sign-in screen.
        NAuth.GoogleSignIn(2, true);
        host.settle();
        // -1 is Activity.RESULT_OK; the id, email and token fields become the reply data.
        host.run("result -1 id=1001 email=player@example.com id_token=google-token");

        JSONObject reply = Host.lastReply();
        assertEquals("GoogleLogin", reply.getString("method_name"));
        assertEquals(NAuthResult.API_SUCCESS, reply.getInt("status"));
        // For Google, access_token is present but empty.
        assertEquals("{\"provider\":\"google\",\"id\":\"1001\",\"email\":\"player@example.com\",\"id_token\":\"google-token\",\"access_token\":\"\"}",
                data(reply).toString());

        // An account is now kept, so silent sign-in replies without starting a screen.
        NAuth.GoogleSignIn(3, true);
        host.settle();
        assertNull(nextScreen());
        assertEquals(3, Host.lastReply().getInt("callback_id"));
        assertEquals("1001", data(Host.lastReply()).getString("id"));
    }

    @Test
    public void aCanceledGoogleScreenRepliesItsStatusCode() throws Exception {
        NAuth.InitNAuth("google", true);
        NAuth.GoogleSignIn(4, false);
        host.settle();
        // 0 is Activity.RESULT_CANCELED, and the reply carries 12501,
        // GoogleSignInStatusCodes.SIGN_IN_CANCELLED, as its error code.
        host.run("result 0");

        assertEquals(NAuthResult.API_FAILED, Host.lastReply().getInt("status"));
        assertEquals(12501, errorCode(Host.lastReply()));
    }

    @Test
    public void signOutAndRevokeForgetTheGoogleAccount() throws Exception {
        NAuth.InitNAuth("google", true);
        NAuth.GoogleSignIn(5, false);
        host.settle();
        host.run("result -1 id=1001 email=player@example.com id_token=google-token");

        NAuth.GoogleSignOut(6);
        host.settle();
        assertEquals("GoogleLogout", Host.lastReply().getString("method_name"));
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));
        // Sign-out clears the Google token, read with provider 5, but leaves access granted for
        // the account.
        assertEquals("", NAuth.GetPlatformIDToken(5));
        assertTrue(GoogleSignIn.hasGrantedAccess("1001"));

        NAuth.GoogleSignIn(7, false);
        host.settle();
        host.run("result -1 id=1001 email=player@example.com id_token=google-token");
        // Revoke removes the granted access, so the silent sign-in after it has to start the 9001
        // screen again.
        NAuth.GoogleSignRevoke(8);
        host.settle();
        assertEquals("GoogleSignRevoke", Host.lastReply().getString("method_name"));
        assertFalse(GoogleSignIn.hasGrantedAccess("1001"));
        NAuth.GoogleSignIn(9, true);
        host.settle();
        assertEquals(9001, nextScreen().requestCode);
    }

    @Test
    public void platformIdTokenIsThatOfTheProviderWhileItLasts() throws Exception {
        NAuth.InitNAuth("google,facebook", true);
        NAuth.GoogleSignIn(9, false);
        host.settle();
        host.run("result -1 id=1001 email=player@example.com id_token=google-token");
        NAuth.FacebookSignIn(10, false);
        host.run("result -1 user_id=fb-1 access_token=facebook-token");

        // The argument picks the provider: 5 gives the Google token, 4 the Facebook token, and 3,
        // with no sign-in, the empty string.
        assertEquals("google-token", NAuth.GetPlatformIDToken(5));
        assertEquals("facebook-token", NAuth.GetPlatformIDToken(4));
        assertEquals("", NAuth.GetPlatformIDToken(3));

        NAuth.GoogleSignIn(11, false);
        host.settle();
        // expires_in=0 makes the token already expired, so it reads as empty.
        host.run("result -1 id=1001 email=player@example.com id_token=old-token expires_in=0");
        assertEquals("", NAuth.GetPlatformIDToken(5));
    }

    @Test
    public void facebookSignInUsesTheKeptTokenOrTheLoginScreen() throws Exception {
        NAuth.InitNAuth("facebook", true);
        NAuth.FacebookSignIn(12, true);
        // With no kept token, Facebook silent sign-in starts LoginManager's screen; peek leaves
        // the started intent queued rather than taking it.
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, shadowOf(host.currentActivity()).peekNextStartedActivityForResult().requestCode);
        host.run("result -1 user_id=fb-1 access_token=facebook-token");
        // Facebook data has no email, and id_token holds the Facebook access token.
        assertEquals("{\"provider\":\"facebook\",\"id\":\"fb-1\",\"id_token\":\"facebook-token\"}", data(Host.lastReply()).toString());

        // With the token kept, silent sign-in succeeds without a screen.
        NAuth.FacebookSignIn(13, true);
        assertNull(nextScreen());
        assertEquals(13, Host.lastReply().getInt("callback_id"));
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));

        NAuth.FacebookSignOut(14);
        assertEquals("FacebookLogout", Host.lastReply().getString("method_name"));
        assertEquals("", NAuth.GetPlatformIDToken(4));

        NAuth.FacebookSignIn(15, true);
        host.run("result 0");
        // A canceled Facebook screen fails with code 100, the same code as signing in before init.
        assertEquals(100, errorCode(Host.lastReply()));
    }

    @Test
    public void signInBeforeInitFailsWithCode100() throws Exception {
        // Before any InitNAuth, both sign-ins fail at once with code 100, so no script is run.
        NAuth.GoogleSignIn(16, true);
        assertEquals(100, errorCode(Host.lastReply()));
        NAuth.FacebookSignIn(17, true);
        assertEquals("FacebookLogin", Host.lastReply().getString("method_name"));
        assertEquals(100, errorCode(Host.lastReply()));
    }

    @Test
    public void withoutAnActivitySignInCallsReplyActivityNullAndTheRestOnlyLog() throws Exception {
        // With no current activity, InitNAuth and the token and Play Games queries send nothing.
        // Calls that take a callback id still reply, with code -995 and "activity is null".
        UnityPlayer.currentActivity = null;
        int sent = UnityPlayer.getSentMessages().size();
        NAuth.InitNAuth("google", true);
        assertEquals("", NAuth.GetPlatformIDToken(5));
        assertFalse(NAuth.IsSignedInGooglePlayGame());
        assertEquals(sent, UnityPlayer.getSentMessages().size());

        NAuth.FacebookSignOut(19);
        // The failure reply is named FacebookSignOut, unlike FacebookLogout on the normal path.
        assertEquals("FacebookSignOut", Host.lastReply().getString("method_name"));
        assertEquals(-995, errorCode(Host.lastReply()));
        assertEquals("activity is null", Host.lastReply().getJSONObject("result").getJSONObject("error").getString("error_message"));
        NAuth.SetNativeEventReceiver(20);
        // SetNativeEventReceiver replies only when there is no activity; with one it sends
        // nothing, as the last test shows.
        assertEquals(20, Host.lastReply().getInt("callback_id"));
    }

    @Test
    public void logSwitchAndNativeEventReceiverAreSetOnTheActivity() throws Exception {
        // NAuth.SetLogEnable sets the switch that Util.IsLogEnabled reads.
        NAuth.SetLogEnable(false);
        assertFalse(Util.IsLogEnabled());
        NAuth.SetLogEnable(true);
        assertTrue(Util.IsLogEnabled());

        int sent = UnityPlayer.getSentMessages().size();
        NAuth.SetNativeEventReceiver(21);
        assertEquals(sent, UnityPlayer.getSentMessages().size());
    }
}
