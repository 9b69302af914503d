// Stand-in for Google Sign-In (outside code). The sign-in screen is the host's: the client's
// sign-in intent is answered with result data whose extras "id" and "idToken" make the account.
// Data that is missing or carries no id means the user cancelled. The last account signed in is
// kept in memory for silent sign-in until sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        signedIn = new GoogleSignInAccount(id, data.getStringExtra("idToken"));
        return Tasks.forResult(signedIn);
    }
}
