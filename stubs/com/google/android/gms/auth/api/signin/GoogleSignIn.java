// Stand-in for Google Sign-In (outside code). The sign-in screen is the host's: the client's
// sign-in intent is answered with result data whose extras "id" and "idToken" make the account.
// Data that is missing or carries no id means the user cancelled. The last account signed in is
// kept in memory for silent sign-in until sign-out. Silent sign-in with options that request a
// server auth code hands out a one-time code, which Google's server side (exchangeServerAuthCode,
// called by the game server stand-in) turns back into the account id.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleSignIn {
    static GoogleSignInAccount signedIn;
    private static final Map<String, String> serverAuthCodes = new ConcurrentHashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    static String issueServerAuthCode(String accountId) {
        String code = UUID.randomUUID().toString();
        serverAuthCodes.put(code, accountId);
        return code;
    }

    /** The account id of a server auth code, once; null for a code never issued or already used. */
    public static String exchangeServerAuthCode(String code) {
        return code == null ? null : serverAuthCodes.remove(code);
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
