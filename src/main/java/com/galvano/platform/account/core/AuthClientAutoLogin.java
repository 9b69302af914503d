/*
 * Wraps a second client of the login type that JoypleSession has stored and forwards the provider
 * steps and identity getters to it, so an auto-login looks to the server like that type's login.
 * init must finish before any other call, because mLoginClient is set only in its callback. Login
 * runs the inner client's silent sign-in, then fetches the profile with the kept access token.
 * Only a -402 on that fetch leads to the refresh request, whose answer goes through openSession
 * like a new login.
 */
package com.galvano.platform.account.core;

import android.app.Activity;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import java.util.Map;

/**
 * Login from the tokens kept on the device, as the type of the last login: that type's provider
 * signs in again silently, the kept access token fetches the profile, and an expired access token
 * is first renewed with the refresh token.
 */
final class AuthClientAutoLogin extends AuthClient {
    private AuthClient mLoginClient;

    @Override
    public void init(Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        // A failure here, such as -699 for a stored type that create does not support, is passed
        // on, and no client is returned.
        getAuthClientByType(activity, JoypleSession.getStoredLoginType(), result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // Until this line mLoginClient is null, so every delegating method below depends on
            // init having succeeded.
            mLoginClient = result.getContent();
            callback.onResult(JoypleResult.GetSuccessResult(this));
        });
    }

    @Override
    public void authorizeByType(final Activity activity, int type, final IJoypleResultCallback<Void> callback) {
        mLoginClient.autoIdpLogin(activity, idp -> {
            if (!idp.isSuccess()) {
                callback.onResult(idp);
                return;
            }
            // No login request is sent here; the profile call itself shows whether the kept access
            // token still works.
            Profile.requestProfile(profile -> {
                if (profile.isSuccess()) {
                    // getAuthType delegates, so the session opens as the stored type, such as
                    // GOOGLE, and not as AUTO_LOGIN.
                    JoypleSession.open(getAuthType());
                    notifySessionStatus();
                    callback.onResult(JoypleResult.GetSuccessResult());
                } else if (profile.getErrorCode() == JoypleAccountAPI.ERROR_TOKEN_EXPIRED) {
                    // Any other error, such as a network failure, ends the attempt without
                    // touching the kept tokens.
                    refreshToken(activity, callback);
                } else {
                    callback.onResult(JoypleResult.GetFailResult(profile));
                }
            });
        });
    }

    /** New tokens for the refresh token; a refused refresh token is forgotten, so the next start asks for a login. */
    private void refreshToken(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, HttpRequestType.COMMON, JoypleAccountAPI.TOKEN_REFRESH_URI, result -> {
            if (!result.isSuccess()) {
                if (result.getErrorCode() == JoypleAccountAPI.ERROR_TOKEN_EXPIRED) {
                    // Only a refused refresh token ends the session; other failures leave it, so a
                    // later start can try again.
                    doExpiresSession();
                }
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // openSession stores the new token pair and fetches the profile again; if that fetch
            // fails, the session is expired there.
            openSession(activity, getAuthType(), result.getContent(), callback);
        }, "refresh_token", TokenManager.getInstance().getRefreshToken());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        mLoginClient.idpLogin(activity, callback);
    }

    @Override
    protected void idpLogout() {
        mLoginClient.idpLogout();
    }

    /**
     * identityParams in the base class reads these getters, so link, verify and merge send the
     * inner type's identity, while the extras come from this client's own mExtraData.
     */
    @Override
    protected Map<String, Object> getAcountInfo() {
        return mLoginClient.getAcountInfo();
    }

    @Override
    protected AuthType getAuthType() {
        return mLoginClient.getAuthType();
    }

    @Override
    protected String getToken() {
        return mLoginClient.getToken();
    }

    @Override
    protected String getThirdUserId() {
        return mLoginClient.getThirdUserId();
    }

    @Override
    protected String getEmail() {
        return mLoginClient.getEmail();
    }
}
