/*
 * Stand-in for the Play Games SDK's start-up (Play Games, a game's server, can't be had here): the
 * SDK must be initialised before its clients are asked for.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    static boolean initialized;

    private PlayGamesSdk() {}

    public static void initialize(Context context) {
        initialized = true;
    }
}
