// Stand-in for the Play Games PC input SDK's InputGroup (outside code): a group's label and its
// actions, in order.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputGroup {
    private final String groupLabel;
    private final List<InputAction> inputActions;

    public InputGroup(String groupLabel, List<InputAction> inputActions) {
        this.groupLabel = groupLabel;
        this.inputActions = inputActions;
    }

    public String groupLabel() {
        return groupLabel;
    }

    public List<InputAction> inputActions() {
        return inputActions;
    }
}
