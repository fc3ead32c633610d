/*
 * Plays a Google sign-in through Host: initialises auth, starts sign-in with callback ID 3,
 * answers the sign-in screen with RESULT_OK (-1) and account extras, then asks for the ID token.
 * It checks the launcher is Unity's current activity, the last reply reports the login for
 * callback 3 with account ID 7, and the token call's return was printed.
 */
package com.taldavia.wot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minoza.nauth.NAuthUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherStartsAndAUnityCallGetsItsReply() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Host(new PrintStream(out, true)).run(
                "com.minoza.nauth.NAuth.InitNAuth google true",
                "com.minoza.nauth.NAuth.GoogleSignIn 3 false",
                "result -1 id=7 email=a@example.com id_token=token-7",
                "com.minoza.nauth.NAuth.GetPlatformIDToken 5");

        assertTrue(UnityPlayer.currentActivity instanceof NAuthUnityActivity);
        JSONObject reply = Host.lastReply();
        assertEquals("GoogleLogin", reply.getString("method_name"));
        assertEquals(3, reply.getInt("callback_id"));
        assertEquals("7", reply.getJSONObject("result").getJSONObject("data").getString("id"));
        // Host prints a non-void return as "= value", so this shows the token from the result line
        // came back.
        assertTrue(out.toString().contains("= token-7"));
    }
}
