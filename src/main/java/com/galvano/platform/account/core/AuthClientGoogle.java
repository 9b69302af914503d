/*
 * Hands every Google step to the JoypleGooglePlayGameService singleton: silent and interactive
 * sign-in, sign-out, and the id token and Google user id. The base class sends that id token and
 * user id with login and link requests.
 */
package com.galvano.platform.account.core;

import android.app.Activity;

import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

/** Google login: Google's sign-in gives the id token and the Google user id that the server takes. */
final class AuthClientGoogle extends AuthClient {

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        JoypleGooglePlayGameService.GetInstance().googleAutoLogin(activity, callback);
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        JoypleGooglePlayGameService.GetInstance().goolgeLogin(activity, callback);
    }

    @Override
    protected void idpLogout() {
        JoypleGooglePlayGameService.GetInstance().expires();
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.GOOGLE;
    }

    @Override
    protected String getToken() {
        // If the service gives null or an empty id token, putIfSet in the base class leaves
        // sns_access_token out of the request.
        return JoypleGooglePlayGameService.GetInstance().getIdToken();
    }

    @Override
    protected String getThirdUserId() {
        return JoypleGooglePlayGameService.GetInstance().getUserId();
    }
}
