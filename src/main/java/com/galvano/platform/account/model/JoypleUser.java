package com.galvano.platform.account.model;

/** A platform user. The account area adds the rest of the user's fields. */
public class JoypleUser {
    private final String mUserKey;

    public JoypleUser(String userKey) {
        mUserKey = userKey;
    }

    public String getUserKey() {
        return mUserKey;
    }
}
