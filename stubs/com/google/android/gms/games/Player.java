// Stand-in for Play Games' Player (outside code): the signed-in player. The project keeps it and
// reads nothing from it.
package com.google.android.gms.games;

public final class Player {
    Player() {
    }
}
