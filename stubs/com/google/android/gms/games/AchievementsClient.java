/*
 * Stand-in for Play Games' achievements client (a game's server, which can't be had here). It works
 * on the signed-in player's progress that PlayGames keeps: unlock unlocks; increment adds steps and
 * setSteps only raises them, both up to the total, where the achievement unlocks. Every call needs
 * a signed-in player; load answers a copy of the achievements as they stand.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Keeps progress in PlayGames' achievement map under that class's lock; unlock, increment and
 * setSteps change nothing for an unknown id or while no player is signed in, and setProgress caps
 * steps at the total, unlocking there.
 */
public class AchievementsClient {

    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    AchievementsClient() {}

    /**
     * forceReload is ignored in this stub, unlike Play Games, where true makes the load skip
     * cached data and ask the server.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        synchronized (PlayGames.class) {
            if (PlayGames.signedInPlayerId == null) {
                return signInRequired();
            }
            return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(new ArrayList<Achievement>(PlayGames.achievements.values()))));
        }
    }

    public void unlock(String id) {
        Achievement achievement = find(id);
        if (achievement != null) {
            setProgress(achievement, achievement.getTotalSteps());
        }
    }

    public void increment(String id, int numSteps) {
        Achievement achievement = find(id);
        if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL && numSteps > 0) {
            setProgress(achievement, achievement.getCurrentSteps() + numSteps);
        }
    }

    public void setSteps(String id, int numSteps) {
        Achievement achievement = find(id);
        if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL && numSteps > achievement.getCurrentSteps()) {
            setProgress(achievement, numSteps);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (PlayGames.class) {
            if (PlayGames.signedInPlayerId == null) {
                return signInRequired();
            }
            return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
        }
    }

    private static Achievement find(String id) {
        synchronized (PlayGames.class) {
            return PlayGames.signedInPlayerId == null ? null : PlayGames.achievements.get(id);
        }
    }

    private static void setProgress(Achievement achievement, int steps) {
        int current = Math.min(steps, achievement.getTotalSteps());
        boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED || current >= achievement.getTotalSteps();
        synchronized (PlayGames.class) {
            PlayGames.achievements.put(achievement.getAchievementId(), new Achievement(achievement.getAchievementId(), achievement.getType(),
                    unlocked ? Achievement.STATE_UNLOCKED : achievement.getState(), current, achievement.getTotalSteps()));
        }
    }

    private static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
