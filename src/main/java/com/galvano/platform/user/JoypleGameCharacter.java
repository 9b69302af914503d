package com.galvano.platform.user;

/**
 * A game character of the player, as the game names it. Requests that concern a character carry
 * it in the Game-User-Info header.
 */
public class JoypleGameCharacter {
    private final String mCharacterId;
    private final String mName;

    public JoypleGameCharacter(String characterId, String name) {
        mCharacterId = characterId;
        mName = name;
    }

    public JoypleGameCharacter(String characterId) {
        this(characterId, null);
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public String getName() {
        return mName;
    }

    /** The Game-User-Info header value, e.g. "character_id=c7;". */
    public String getHeaderValue() {
        return "character_id=" + mCharacterId + ";";
    }
}
