package com.galvano.platform.account.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

/**
 * The signed-in user's tokens. Written minimal for the common screens (the access token kept in
 * the SDK's preferences); the account area completes it.
 */
public final class TokenManager {

    private TokenManager() {
    }

    private static final class Holder {
        static final TokenManager INSTANCE = new TokenManager();
    }

    public static TokenManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Null before Init, when nobody is signed in, or after the tokens were cleared. */
    public String getAccessToken() {
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        return context == null ? null : JoypleSharedPreferenceManager.getAccessToken(context);
    }
}
