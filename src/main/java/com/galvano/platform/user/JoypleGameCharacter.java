package com.galvano.platform.user;

/**
 * The game character the player plays, as the game gives it. Written minimal for the coupon
 * jobs; the account area completes it.
 */
public class JoypleGameCharacter {
    private final String mCharacterId;
    private final String mName;

    public JoypleGameCharacter(String characterId, String name) {
        mCharacterId = characterId;
        mName = name;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public String getName() {
        return mName;
    }
}
