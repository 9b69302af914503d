// Stand-in for Google Sign-In's client (outside code): the sign-in intent goes to the host's
// sign-in screen (see GoogleSignIn); silent sign-in gives back the last account signed in, or
// fails with status 4 (sign-in required) when there is none; with a server auth code when the
// options ask for one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        if (options.serverAuthCodeClientId != null) {
            account = new GoogleSignInAccount(account.getId(), account.getIdToken(), GoogleSignIn.issueServerAuthCode(account.getId()));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
