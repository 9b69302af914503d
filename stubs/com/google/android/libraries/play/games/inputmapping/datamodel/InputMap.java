// Stand-in for the Play Games PC input SDK's InputMap (outside code): the game's input groups, in
// its order.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputMap {
    private final List<InputGroup> inputGroups;

    public InputMap(List<InputGroup> inputGroups) {
        this.inputGroups = inputGroups;
    }

    public List<InputGroup> inputGroups() {
        return inputGroups;
    }
}
