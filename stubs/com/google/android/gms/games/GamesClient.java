// Stand-in for Play Games' GamesClient (outside code): the stand-in shows no popups, so the view
// given for them is not used.
package com.google.android.gms.games;

import android.view.View;

public final class GamesClient {
    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}
