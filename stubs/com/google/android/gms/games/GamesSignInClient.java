/*
 * Stand-in for Play Games' sign-in client (a game's server, which can't be had here): it answers
 * whether a player is signed in to Play Games on this device.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        synchronized (PlayGames.class) {
            return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayerId != null));
        }
    }
}
