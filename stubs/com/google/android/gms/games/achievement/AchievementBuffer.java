/*
 * Stand-in for Play Games' achievement buffer (a game's server, which can't be had here): the
 * loaded achievements, readable until released.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {

    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements == null ? 0 : achievements.size();
    }

    public Achievement get(int position) {
        if (achievements == null) {
            throw new IllegalStateException("AchievementBuffer already released");
        }
        return achievements.get(position);
    }

    public void release() {
        achievements = null;
    }
}
