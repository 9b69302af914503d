// Stand-in for Google Sign-In's options (outside code): which sign-in the client asks for, and
// whether its accounts carry a one-time server auth code. The id token is the one that the
// sign-in screen answers with (see GoogleSignIn), asked for or not.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String serverAuthCodeClientId;

    private GoogleSignInOptions(String serverAuthCodeClientId) {
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    public static final class Builder {
        private String serverAuthCodeClientId;

        public Builder(GoogleSignInOptions options) {
            serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverAuthCodeClientId);
        }
    }
}
