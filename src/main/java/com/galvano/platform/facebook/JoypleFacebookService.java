/*
 * Routes the game's Facebook calls either to the shared analytics helper or straight to the
 * Facebook SDK, and turns each SDK answer into a JoypleResult. Graph requests and uploads share
 * toResult, which keeps Facebook's own error code; media uploads first go through
 * JoypleMediaStore's picker, and upload() decides whether the picked file is sent on.
 */
package com.galvano.platform.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.login.LoginManager;
import com.galvano.platform.analytics.JoypleAnalyticsHelper;
import com.galvano.platform.analytics.JoypleAnalyticsType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.image.JoypleMediaStore;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * The service behind Joyple.Facebook: app events through JoypleAnalyticsHelper, and the signed-in
 * player's permissions, graph requests, friend finder and media library. Failures of the Facebook
 * SDK keep its error code; a cancelled dialog is -501, any other failure -500.
 */
public class JoypleFacebookService {
    /**
     * Used where no Facebook error code exists: a dialog error or a picked file that cannot be
     * opened.
     */
    private static final int CODE_SDK_COMMON = -500;
    private static final int CODE_USER_CANCEL = -501;

    /**
     * Created on the first GetInstance() call, by the class-loading rules of the holder idiom.
     */
    private static final class Holder {
        static final JoypleFacebookService INSTANCE = new JoypleFacebookService();
    }

    public static JoypleFacebookService GetInstance() {
        return Holder.INSTANCE;
    }

    private JoypleFacebookService() {
    }

    public void setIsDebugEnabled(boolean enabled) {
        JoypleAnalyticsHelper.SetIsDebugEnabled(JoypleAnalyticsType.FACEBOOK, enabled);
    }

    public void activateApp(Activity activity, String appId) {
        JoypleAnalyticsHelper.ActivateApp(activity.getApplication(), appId);
    }

    public void logPurchaseWithType(Activity activity, BigDecimal price, Currency currency, Bundle data) {
        JoypleAnalyticsHelper.LogPurchaseWithType(activity, JoypleAnalyticsType.FACEBOOK, price, currency, data);
    }

    public void logEventWithType(Activity activity, String eventName, Bundle data) {
        JoypleAnalyticsHelper.LogEventWithType(activity, JoypleAnalyticsType.FACEBOOK, eventName, data);
    }

    public void logEventWithType(Activity activity, String eventName, double value, Bundle data) {
        JoypleAnalyticsHelper.LogEventWithType(activity, JoypleAnalyticsType.FACEBOOK, eventName, value, data);
    }

    /** Asks the player for more read permissions. */
    public void addPermissions(Activity activity, List<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /** Reads a graph path (e.g. "me") as the signed-in player; the answer's JSON as it comes. */
    public void executeGraphRequest(Activity activity, String graphPath, IJoypleResultCallback<JSONObject> callback) {
        // Sent with whatever token is current at call time; executeAsync returns at once, and the
        // callback runs when the answer arrives, carrying the JSON on success or Facebook's code
        // and message on error.
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphPath,
                response -> callback.onResult(toResult(response, response.getJSONObject()))).executeAsync();
    }

    public void openFriendFinderDialog(Activity activity, IJoypleResultCallback<Void> callback) {
        FriendFinderDialog dialog = new FriendFinderDialog(activity);
        // Each dialog outcome maps to exactly one result: success, -501 for cancel, or -500 with
        // the SDK's message.
        dialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onCancel() {
                callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, "USER_CANCELED"));
            }

            @Override
            public void onError(FacebookException error) {
                callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, error.getMessage()));
            }
        });
        dialog.show();
    }

    /** The player picks an image, which goes to the game's media library on Facebook. */
    public void uploadImageToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
        // Picking finishes first; only a successful pick reaches the uploader, which sends the
        // image with an empty caption and maps the response through toResult with no content.
        JoypleMediaStore.GetInstance().pickImage(activity, picked -> upload(picked, callback,
                uri -> new GamingImageUploader(activity).uploadToMediaLibrary("", uri, response -> callback.onResult(toResult(response, null)))));
    }

    public void uploadVideoToMediaLibrary(Activity activity, IJoypleResultCallback<Void> callback) {
        JoypleMediaStore.GetInstance().pickVideo(activity, picked -> upload(picked, callback,
                uri -> new GamingVideoUploader(activity).uploadToMediaLibrary("", uri, response -> callback.onResult(toResult(response, null)))));
    }

    /**
     * Exists so the uploading lambdas may throw the checked FileNotFoundException that the
     * Facebook uploaders declare.
     */
    private interface Uploader {
        void upload(Uri uri) throws FileNotFoundException;
    }

    private static void upload(JoypleResult<Uri> picked, IJoypleResultCallback<Void> callback, Uploader uploader) {
        // A failed or cancelled pick is passed on with its own code and message, and nothing is
        // uploaded.
        if (!picked.isSuccess()) {
            callback.onResult(JoypleResult.GetFailResult(picked));
            return;
        }
        try {
            uploader.upload(picked.getContent());
        } catch (FileNotFoundException e) {
            // String.valueOf turns a missing exception message into the text "null" rather than a
            // null message.
            callback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, String.valueOf(e.getMessage())));
        }
    }

    /**
     * Success when the response holds no error, carrying the given content; otherwise the content
     * is dropped.
     */
    private static <T> JoypleResult<T> toResult(GraphResponse response, T content) {
        FacebookRequestError error = response.getError();
        return error == null ? JoypleResult.GetSuccessResult(content)
                : JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorMessage());
    }
}
