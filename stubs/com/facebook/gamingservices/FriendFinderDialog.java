// Stand-in for the Facebook SDK's FriendFinderDialog (outside code): shown to a signed-in player
// it ends at once with success; without a signed-in player it fails.
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public final class FriendFinderDialog {
    public static final class Result {
    }

    private FacebookCallback<Result> callback;

    public FriendFinderDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show() {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("The player is not signed in"));
        } else {
            callback.onSuccess(new Result());
        }
    }
}
