// Stand-in for the Play Games PC input SDK's InputAction (outside code): an action's label, its id
// (unique in the game's input map) and the Android key codes that trigger it.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputAction {
    private final String actionLabel;
    private final long uniqueId;
    private final List<Integer> keycodes;

    public InputAction(String actionLabel, long uniqueId, List<Integer> keycodes) {
        this.actionLabel = actionLabel;
        this.uniqueId = uniqueId;
        this.keycodes = keycodes;
    }

    public String actionLabel() {
        return actionLabel;
    }

    public long uniqueId() {
        return uniqueId;
    }

    public List<Integer> keycodes() {
        return keycodes;
    }
}
