/*
 * Signs a user in to Google and keeps the signed-in account, whose id and id token the platform
 * login reads. init must run first because it builds the sign-in options; the client is then made
 * on first use from the activity passed in, and reused. autoLogin tries a silent sign-in, and
 * logIn shows Google's screen through a proxy activity; both end in handleSignIn, which stores the
 * account and reports success or a mapped failure code. logOut signs the client out and drops the
 * stored account.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in for the platform login: the signed-in account's id and the id token that the
 * account server checks, requested for the server client id the game registered for GOOGLE.
 */
class GoogleSignService {
    private GoogleSignInOptions mOptions;
    private GoogleSignInClient mClient;
    private GoogleSignInAccount mAccount;

    void init() {
        // Asking for the id token with the server client id is what gives getIdToken a value after
        // sign-in.
        mOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JoypleGameInfoManager.GetInstance().getAuthProviderId(AuthType.GOOGLE))
                .build();
    }

    void autoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // A silent sign-in needs an account that signed in before; any failure takes the same path
        // through handleSignIn as an interactive one.
        handleSignIn(client(activity).silentSignIn(), callback);
    }

    /** Google's sign-in screen, run from a proxy activity that hands back its result. */
    void logIn(Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleProxyActivity.RunJoypleActivity(activity, client(activity).getSignInIntent(), new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxy, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The result intent carries either the account or the error; the request and
                // result codes are not read.
                handleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data), callback);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    void logOut() {
        if (mClient != null) {
            mClient.signOut();
        }
        // The account is dropped at once, without waiting for signOut to finish, so getUserId and
        // getIdToken return "" straight away.
        mAccount = null;
    }

    String getUserId() {
        return mAccount == null ? "" : mAccount.getId();
    }

    String getIdToken() {
        return mAccount == null ? "" : mAccount.getIdToken();
    }

    private GoogleSignInClient client(Activity activity) {
        if (mClient == null) {
            // Made once, from the first activity seen and the options read at init; later calls
            // reuse it even with another activity.
            mClient = GoogleSignIn.getClient(activity, mOptions);
        }
        return mClient;
    }

    /** A cancelled sign-in gives -501, any other failure -500 with Google's status code. */
    private void handleSignIn(Task<GoogleSignInAccount> task, IJoypleResultCallback<Void> callback) {
        try {
            // getResult throws the failed task's ApiException, so mAccount changes only on success
            // and a failure leaves any earlier account in place.
            mAccount = task.getResult(ApiException.class);
            callback.onResult(JoypleResult.GetSuccessResult());
        } catch (ApiException e) {
            // Example: backing out of the sign-in screen gives -501, while a failure with status 7
            // gives -500 "Google Auth Error (7)".
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
            } else {
                callback.onResult(JoypleResult.GetFailResult(-500, "Google Auth Error (" + e.getStatusCode() + ")"));
            }
        }
    }
}
