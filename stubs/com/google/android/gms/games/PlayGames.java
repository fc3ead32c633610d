/*
 * Stand-in for Play Games (a game's server, which can't be had here). It keeps in memory the player
 * signed in on this device and the game's achievements with that player's progress. A run sets
 * them through the host's static calls below.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGames {

    static String signedInPlayerId;
    static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        checkInitialized();
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        checkInitialized();
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        checkInitialized();
        return new PlayersClient();
    }

    private static void checkInitialized() {
        if (!PlayGamesSdk.initialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize must be called first");
        }
    }

    /** Host: signs a player in to Play Games on this device, or signs the player out with null. */
    public static synchronized void signInPlayer(String playerId) {
        signedInPlayerId = playerId;
    }

    /** Host: defines one of the game's achievements: standard with 0 total steps, else incremental. */
    public static synchronized void defineAchievement(String achievementId, int totalSteps, boolean unlocked) {
        int type = totalSteps > 0 ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD;
        int state = unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
        achievements.put(achievementId, new Achievement(achievementId, type, state, unlocked ? totalSteps : 0, totalSteps));
    }
}
