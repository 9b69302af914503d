package com.galvano.platform.account.model.local;

import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;

/** The signed-in user's data kept in memory: the local user and the profile last fetched. */
public final class JoypleData {
    private volatile JoypleUser mUser;
    private volatile JoypleProfile mProfile;

    private JoypleData() {
    }

    private static final class Holder {
        static final JoypleData INSTANCE = new JoypleData();
    }

    public static JoypleData getInstance() {
        return Holder.INSTANCE;
    }

    public JoypleUser getUser() {
        return mUser;
    }

    public JoypleProfile getProfile() {
        return mProfile;
    }

    public void setProfile(JoypleProfile profile) {
        mProfile = profile;
        mUser = profile == null ? null : profile.getUser();
    }

    public void clear() {
        setProfile(null);
    }
}
