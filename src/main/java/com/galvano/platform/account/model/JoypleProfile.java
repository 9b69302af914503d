package com.galvano.platform.account.model;

import java.util.List;

/** The signed-in user's profile. The account area adds the rest of its fields. */
public class JoypleProfile {
    private final List<JoypleService> mServices;

    public JoypleProfile(List<JoypleService> services) {
        mServices = services;
    }

    /** The outside accounts (Google, Facebook, ...) linked to the user. */
    public List<JoypleService> getServices() {
        return mServices;
    }
}
