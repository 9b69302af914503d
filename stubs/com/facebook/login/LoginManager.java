// Stand-in for the Facebook SDK's LoginManager (outside code). Asking for read permissions is
// answered at once with the player granting them: the current token keeps its user and gets them
// added; without a token a new player (a random id) signs in with them.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<>(permissions);
        if (token != null) granted.addAll(token.getPermissions());
        String userId = token != null ? token.getUserId() : String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId, granted));
    }
}
