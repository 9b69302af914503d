package com.galvano.platform.account.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

/**
 * The signed-in user's token pair, kept in the SDK's preferences: the HTTP layer reads the access
 * token there for its Authorization header, and auto-login finds the pair there on the next start.
 */
public final class TokenManager {
    private volatile String mClientSecret;

    private TokenManager() {
    }

    private static final class Holder {
        static final TokenManager INSTANCE = new TokenManager();
    }

    public static TokenManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    /** "" before Init and when no token is kept. */
    public String getAccessToken() {
        Context context = context();
        String token = context == null ? null : JoypleSharedPreferenceManager.getAccessToken(context);
        return token == null ? "" : token;
    }

    /** "" before Init and when no token is kept. */
    public String getRefreshToken() {
        Context context = context();
        String token = context == null ? null : JoypleSharedPreferenceManager.getRefreshToken(context);
        return token == null ? "" : token;
    }

    /** Whether both tokens are kept. */
    public boolean hasToken() {
        return !getAccessToken().isEmpty() && !getRefreshToken().isEmpty();
    }

    public void setTokens(String accessToken, String refreshToken) {
        JoypleSharedPreferenceManager.setTokens(context(), accessToken, refreshToken);
    }

    public void clearToken() {
        JoypleSharedPreferenceManager.clearTokens(context());
    }

    private static Context context() {
        return JoypleGameInfoManager.GetInstance().getMainContext();
    }
}
