// Stand-in for the Play Games PC input SDK's Input entry point (outside code): hands out the input
// mapping client. One game runs in the PC overlay, so there is one client.
package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

public final class Input {
    private static final InputMappingClient client = new InputMappingClient();

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Activity activity) {
        return client;
    }
}
