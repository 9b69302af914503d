package com.galvano.platform.account.core;

import android.app.Activity;

import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

/**
 * Google Play Games login: the signed-in player's server auth code tells the server the player;
 * with a pgs_user_key (LoginByPGS) the server logs in that one of the player's users.
 */
final class AuthClientGooglePlay extends AuthClient {
    private String mServerAuthCode = "";

    @Override
    public void idpLogin(Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGooglePlayGameService.GetInstance().requestServerAuthCode(activity, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            mServerAuthCode = result.getContent();
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.GOOGLE_PLAY;
    }

    @Override
    protected String getToken() {
        return mServerAuthCode;
    }
}
