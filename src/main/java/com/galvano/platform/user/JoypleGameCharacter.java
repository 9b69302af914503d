package com.galvano.platform.user;

/**
 * A game character of the player, as the game names it. Requests that concern a character carry
 * it in the Game-User-Info header.
 */
public class JoypleGameCharacter {
    private final String mCharacterId;

    public JoypleGameCharacter(String characterId) {
        mCharacterId = characterId;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    /** The Game-User-Info header value, e.g. "character_id=c7;". */
    public String getHeaderValue() {
        return "character_id=" + mCharacterId + ";";
    }
}
