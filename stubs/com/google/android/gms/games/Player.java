/*
 * Stand-in for a Play Games player (a game's server, which can't be had here).
 */
package com.google.android.gms.games;

public class Player {

    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
