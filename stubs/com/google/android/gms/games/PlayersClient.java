/*
 * Stand-in for Play Games' players client (a game's server, which can't be had here): the current
 * player is the one signed in on this device; with none, the call fails with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    PlayersClient() {}

    public Task<Player> getCurrentPlayer() {
        synchronized (PlayGames.class) {
            if (PlayGames.signedInPlayerId == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return Tasks.forResult(new Player(PlayGames.signedInPlayerId));
        }
    }
}
