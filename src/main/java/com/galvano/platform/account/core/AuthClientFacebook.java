/*
 * Facebook's login is started from a proxy activity. Its onCreate starts the login, and its
 * onActivityResult passes the result to a new CallbackManager, which calls the FacebookCallback
 * registered on LoginManager. After a success, the SDK's current AccessToken supplies the token
 * and the user id that the base class sends to the account server. Auto-login only checks that a
 * current token exists and makes no network call. The picture URL is built from that same token's
 * user id.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;

import java.util.Collections;

/**
 * Facebook login: Facebook's login, run from a proxy activity that hands its result to the
 * callback manager, gives the access token and the Facebook user id that the server takes.
 */
final class AuthClientFacebook extends AuthClient {

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // A missing token gives -500; an existing token is accepted as it is, without being
        // renewed.
        callback.onResult(AccessToken.getCurrentAccessToken() != null ? JoypleResult.<Void>GetSuccessResult()
                : JoypleResult.<Void>GetFailResult(-500, "Facebook is not logged in"));
    }

    @Override
    public void idpLogin(Activity activity, final IJoypleResultCallback<Void> callback) {
        // Each login gets its own manager, and registering it on the LoginManager singleton
        // replaces the callback of any earlier login.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onCancel() {
                // -501 lets callers tell a cancel apart from a Facebook error, which gives -500
                // with Facebook's message.
                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
            }

            @Override
            public void onError(FacebookException error) {
                callback.onResult(JoypleResult.GetFailResult(-500, "Facebook Auth Error (" + error.getMessage() + ")"));
            }
        });
        JoypleProxyActivity.RunJoypleActivity(activity, null, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxy, Bundle savedInstanceState) {
                // Only the public_profile permission is asked for, so the token carries just the
                // basic profile.
                LoginManager.getInstance().logInWithReadPermissions(proxy, Collections.singletonList("public_profile"));
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // If the result is not forwarded here, none of the three callbacks above ever runs
                // and the login never answers.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    /** The Facebook user's picture, after a Facebook login when none is current. */
    @Override
    public void getIDPImageURL(Activity activity, final IJoypleResultCallback<String> callback) {
        if (AccessToken.getCurrentAccessToken() != null) {
            callback.onResult(JoypleResult.GetSuccessResult(pictureUrl()));
            return;
        }
        // On success the login has made a token current, so pictureUrl can read its user id; a
        // failed login passes its error on as a String result.
        idpLogin(activity, result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(pictureUrl()) : JoypleResult.<String>GetFailResult(result)));
    }

    private static String pictureUrl() {
        // This has no null check; it is called only after a current token was seen or a login
        // succeeded.
        return "https://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture";
    }

    @Override
    protected void idpLogout() {
        // This signs out of Facebook only; the base class's disconnect and withdraw end the
        // platform session first.
        LoginManager.getInstance().logOut();
    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    protected String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // With no token, an empty string makes putIfSet leave sns_access_token out of the request;
        // getThirdUserId below does the same for third_user_id.
        return token == null ? "" : token.getToken();
    }

    @Override
    protected String getThirdUserId() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getUserId();
    }
}
