package com.galvano.platform.account.model.local;

import com.galvano.platform.account.api.Profile;

/** The signed-in user's data kept in memory (Profile holds it); clear forgets it. */
public final class JoypleData {

    private JoypleData() {
    }

    private static final class Holder {
        static final JoypleData INSTANCE = new JoypleData();
    }

    public static JoypleData getInstance() {
        return Holder.INSTANCE;
    }

    public void clear() {
        Profile.clear();
    }
}
