package com.galvano.platform.account.api;

import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;

/**
 * The signed-in user as the SDK knows it. Nothing is known until the account area signs a user in
 * and loads the profile; until then the user is null and the user key "".
 */
public final class Profile {
    private static volatile JoypleUser sLocalUser;
    private static volatile JoypleProfile sProfile;

    private Profile() {
    }

    public static JoypleUser getLocalUser() {
        return sLocalUser;
    }

    public static JoypleProfile getProfile() {
        return sProfile;
    }

    public static String getLoginUserKey() {
        JoypleUser user = sLocalUser;
        return user == null ? "" : user.getUserKey();
    }
}
