// Stand-in for Play Games' GamesActivityResultCodes (outside code): the result code with which a
// Games screen ends when the player has to sign in again.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
