package com.galvano.platform.account.api;

import android.app.Activity;
import android.util.Base64;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The signed-in user as the SDK knows it, and the account server's calls on the user's profile
 * and email account. Nothing is known until a login fetched the profile; until then the user is
 * null and the user key "".
 */
public final class Profile {
    private static volatile JoypleUser sLocalUser;
    private static volatile JoypleProfile sProfile;

    private Profile() {
    }

    public static JoypleUser getLocalUser() {
        return sLocalUser;
    }

    public static JoypleProfile getProfile() {
        return sProfile;
    }

    /** Forgets the signed-in user (logout, withdrawal, expired session). */
    public static void clear() {
        sProfile = null;
        sLocalUser = null;
    }

    public static String getLoginUserKey() {
        JoypleUser user = getLocalUser();
        return user == null ? "" : user.getUserKey();
    }

    /** The outside accounts linked to the user; null before the profile is known. */
    public static List<JoypleService> getServices() {
        JoypleProfile profile = getProfile();
        return profile == null ? null : profile.getServices();
    }

    /** Fetches the signed-in user's profile and keeps it; a user with only the guest service is a guest. */
    public static void requestProfile(IJoypleResultCallback<JoypleProfile> callback) {
        JoypleAccountAPI.request(HttpMethod.GET, JoypleAccountAPI.PROFILE_URI, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            JoypleProfile profile = new JoypleProfile(result.getContent());
            sProfile = profile;
            sLocalUser = profile.getUser();
            List<JoypleService> services = profile.getServices();
            JoypleSharedPreferenceManager.setIsGuest(JoypleGameInfoManager.GetInstance().getMainContext(),
                    services.size() == 1 && "guest".equals(services.get(0).getServiceType()));
            callback.onResult(JoypleResult.GetSuccessResult(profile));
        });
    }

    /** Links an email account to the signed-in user; an email another account uses is refused. */
    public static void requestEnrollAccount(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.LINK_URI, changed(JoypleAccountAPI.done(callback)),
                "login_type", AuthType.EMAIL.getLoginType(), "email", email, "pw", password);
    }

    /** Succeeds when the email is free for a new account. */
    public static void requestCheckExistAccount(Activity activity, String email, IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.GET, HttpRequestType.COMMON, JoypleAccountAPI.EMAIL_EXIST_URI, JoypleAccountAPI.done(callback), "email", email);
    }

    public static void requestEditPassword(Activity activity, String password, IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.EMAIL_PASSWORD_URI, JoypleAccountAPI.done(callback), "pw", password);
    }

    /** Succeeds when the password is the signed-in user's. */
    public static void requestCheckPassword(Activity activity, String password, IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.EMAIL_PASSWORD_CHECK_URI, JoypleAccountAPI.done(callback), "pw", password);
    }

    /** Asks the server to mail the account of this email a way to set a new password. */
    public static void requestFindPassword(Activity activity, String email, IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, HttpRequestType.COMMON, JoypleAccountAPI.EMAIL_PASSWORD_FIND_URI, JoypleAccountAPI.done(callback), "email", email);
    }

    /** Uploads the image file (Base64 in the "image" field) as the user's picture; the answer holds its profile_image URL. */
    public static void requestUpdateProfileImage(Activity activity, File file, IJoypleResultCallback<JSONObject> callback) {
        String image;
        try {
            image = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            callback.onResult(JoypleResult.GetFailResult(-699, "Image file is not readable: " + e));
            return;
        }
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.PROFILE_IMAGE_URI, changed(callback), "image", image, "file_name", file.getName());
    }

    /** After a change the profile is fetched again, then the change's own answer is passed on. */
    public static IJoypleResultCallback<JSONObject> changed(IJoypleResultCallback<JSONObject> callback) {
        return result -> {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }
            requestProfile(profile -> callback.onResult(result));
        };
    }
}
