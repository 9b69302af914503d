// Stand-in for the Facebook SDK's LoginManager (outside code). Asking for read permissions is
// answered at once with the player granting them: the current token keeps its user and gets them
// added; without a token a new player (a random id) signs in with them. A login whose callback is
// registered shows the host's login screen instead: the intent with action com.facebook.LOGIN,
// answered with RESULT_OK and the extra "user_id" of the user who logs in, gives a new token for
// that user; an extra "error" is a failure, any other answer a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    private LoginCallbacks waiting;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        waiting = (LoginCallbacks) callbackManager;
        waiting.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (waiting != null) {
            waiting.permissions = new ArrayList<>(permissions);
            waiting = null;
            activity.startActivityForResult(new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<>(permissions);
        if (token != null) granted.addAll(token.getPermissions());
        String userId = token != null ? token.getUserId() : String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId, granted));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The callback manager that CallbackManager.Factory makes. */
    public static final class LoginCallbacks implements CallbackManager {
        private FacebookCallback<LoginResult> callback;
        private Collection<String> permissions = new ArrayList<>();

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return false;
            }
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && userId != null) {
                AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), userId, permissions));
                callback.onSuccess(new LoginResult());
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}
