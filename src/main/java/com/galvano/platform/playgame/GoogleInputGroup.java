package com.galvano.platform.playgame;

import java.util.List;
import java.util.Map;

/**
 * One group of the game's key mapping for Google Play Games on PC, as the game hands it to
 * Joyple.GooglePlayGame.SetInputKeyMapping: the group's label and its actions, each an action
 * label with the Android key codes (KeyEvent.KEYCODE_*) that trigger it, in the game's order.
 */
public class GoogleInputGroup {
    private final String mGroupLabel;
    private final Map<String, List<Integer>> mActions;

    public GoogleInputGroup(String groupLabel, Map<String, List<Integer>> actions) {
        mGroupLabel = groupLabel;
        mActions = actions;
    }

    public String getGroupLabel() {
        return mGroupLabel;
    }

    public Map<String, List<Integer>> getActions() {
        return mActions;
    }
}
