/*
 * Tests of NAuth's Play Games player status and achievements. setUp defines three achievements
 * through PlayGames: ach_wins with 10 steps, ach_first with none, and ach_old, which later calls
 * report as completed. init signs a player in, or none for null, before InitNAuth; achievement()
 * reloads the list to read one achievement's current state. Replies to Unity are read from
 * Host.lastReply.
 */
package com.minoza.nauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.taldavia.wot.Host;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 7: the Play Games player and the achievements. */
@RunWith(RobolectricTestRunner.class)
public class NAuthGamesTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
        PlayGames.defineAchievement("ach_wins", 10, false);
        PlayGames.defineAchievement("ach_first", 0, false);
        PlayGames.defineAchievement("ach_old", 0, true);
    }

    private void init(String playerId) throws Exception {
        // The player is signed in before InitNAuth, so init sees that player.
        PlayGames.signInPlayer(playerId);
        NAuth.InitNAuth("google", true);
        host.settle();
    }

    private Achievement achievement(String id) throws Exception {
        // load(true) forces a fresh load, so the steps NAuth wrote are visible.
        AchievementBuffer buffer = PlayGames.getAchievementsClient(host.currentActivity()).load(true).getResult().get();
        for (int i = 0; i < buffer.getCount(); i++) {
            if (buffer.get(i).getAchievementId().equals(id)) {
                return buffer.get(i);
            }
        }
        // Returns null when no achievement has that id.
        return null;
    }

    private static String error(JSONObject reply) throws Exception {
        JSONObject error = reply.getJSONObject("result").getJSONObject("error");
        // Joins code and message, for example "1 mAchievementsClient is null", so a failure is
        // checked in one assertion; optInt and optString give 0 and "" when a field is absent.
        return error.optInt("error_code") + " " + error.optString("error_message");
    }

    @Test
    public void thePlayerSignedInAtInitIsReported() throws Exception {
        init("player-42");
        assertTrue(NAuth.IsSignedInGooglePlayGame());
        assertEquals("player-42", NAuth.GetGooglePlayGamesPlayerID());
    }

    @Test
    public void withoutAPlayerNothingIsReportedAndAchievementsFailWithCode1() throws Exception {
        init(null);
        assertFalse(NAuth.IsSignedInGooglePlayGame());
        // With no player the ID is the empty string, not null.
        assertEquals("", NAuth.GetGooglePlayGamesPlayerID());
        NAuth.IncrementAchievement(1, "ach_wins", 1);
        // Without a signed-in player the achievement call fails at once with code 1, naming the
        // missing client.
        assertEquals("1 mAchievementsClient is null", error(Host.lastReply()));
        NAuth.ShowAchievements(2);
        // ShowAchievements sends a reply here, unlike the signed-in case in the last test.
        assertEquals("ShowAchievements", Host.lastReply().getString("method_name"));
    }

    @Test
    public void incrementalStepsRiseAndSetStepsUnlocks() throws Exception {
        init("player-42");
        // Incrementing adds 3 to 0 steps; setting the step to 10 later, the full total, unlocks
        // the achievement.
        NAuth.IncrementAchievement(3, "ach_wins", 3);
        host.settle();
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));
        assertEquals(3, achievement("ach_wins").getCurrentSteps());

        NAuth.SetAchievementStep(5, "ach_wins", 10);
        host.settle();
        assertEquals(5, Host.lastReply().getInt("callback_id"));
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));
        assertEquals(Achievement.STATE_UNLOCKED, achievement("ach_wins").getState());
    }

    @Test
    public void aStandardAchievementUnlocksOnceAndUnknownOnesAreNotFound() throws Exception {
        init("player-42");
        NAuth.IncrementAchievement(6, "ach_first", 1);
        host.settle();
        assertEquals(NAuthResult.API_SUCCESS, Host.lastReply().getInt("status"));
        assertEquals(Achievement.STATE_UNLOCKED, achievement("ach_first").getState());

        // Once an achievement is unlocked, both setting a step and incrementing are refused at
        // once with code 1, without a settle. An unknown id fails only after the load finishes,
        // hence the settle.
        NAuth.SetAchievementStep(7, "ach_first", 1);
        assertEquals("1 Is Completed Achievement", error(Host.lastReply()));
        NAuth.IncrementAchievement(8, "ach_old", 1);
        assertEquals("1 Is Completed Achievement", error(Host.lastReply()));
        NAuth.IncrementAchievement(9, "ach_none", 1);
        host.settle();
        assertEquals("1 Not Find Achievement", error(Host.lastReply()));
    }

    @Test
    public void showAchievementsStartsTheScreenWithoutAReply() throws Exception {
        init("player-42");
        int sent = UnityPlayer.getSentMessages().size();
        NAuth.ShowAchievements(10);
        host.settle();
        // 9003 is the request code the achievements screen starts with, and the unchanged message
        // count shows no reply went to Unity.
        assertEquals(9003, shadowOf(host.currentActivity()).getNextStartedActivityForResult().requestCode);
        assertEquals(sent, UnityPlayer.getSentMessages().size());
    }
}
