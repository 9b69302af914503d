package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs a user in with one way of login (guest, email, an outside identity provider, ...) and does
 * the account work that needs that way: link, verify, merge, logout, withdraw.
 *
 * A login runs the provider's own sign-in (idpLogin), then joypleAuthorize: the account server
 * takes the provider's identity and hands out the token pair; the session opens and the profile is
 * fetched.
 */
public abstract class AuthClient {
    static final String SNS_ACCESS_TOKEN = "sns_access_token";

    /** What the service hands over before authorize: sns_access_token, email, pw, kakao_player_id, pgs_user_key. */
    protected Bundle mExtraData = new Bundle();

    /** The login type and identity last sent to the server, for verify and merge. */
    private Map<String, Object> mLastIdentity;

    /** A new client of the type, set up by init; an unsupported type gives -699. */
    public static void getAuthClientByType(Activity activity, AuthType type, IJoypleResultCallback<AuthClient> callback) {
        AuthClient client = create(type);
        if (client == null) {
            callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported AuthType : " + type));
            return;
        }
        client.init(activity, callback);
    }

    private static AuthClient create(AuthType type) {
        switch (type) {
            case GUEST:
                return AuthClientGuest.GetInstance();
            case AUTO_LOGIN:
                return new AuthClientAutoLogin();
            case EMAIL:
            case JOIN:
            case KAKAO:
                return new AuthClientGiven(type);
            case GOOGLE:
                return new AuthClientGoogle();
            case GOOGLE_PLAY:
                return new AuthClientGooglePlay();
            case FACEBOOK:
                return new AuthClientFacebook();
            case APPLE:
            case VTC:
                return new AuthClientWeb(type);
            default:
                return null;
        }
    }

    public void init(Activity activity, IJoypleResultCallback<AuthClient> callback) {
        callback.onResult(JoypleResult.GetSuccessResult(this));
    }

    public void setExtraData(Bundle data) {
        mExtraData = data == null ? new Bundle() : data;
    }

    public void authorize(Activity activity, int type, IJoypleResultCallback<Void> callback) {
        authorizeByType(activity, type, callback);
    }

    /** Login with the provider's own sign-in, or (AUTH_LOGIN_ACCESS_TOKEN_TYPE) with the token the game gave. */
    public void authorizeByType(final Activity activity, int type, final IJoypleResultCallback<Void> callback) {
        if (type == JoypleAuthService.AUTH_LOGIN_ACCESS_TOKEN_TYPE) {
            joypleAuthorize(activity, callback);
            return;
        }
        idpLogin(activity, result -> {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }
            joypleAuthorize(activity, callback);
        });
    }

    /** Signs in to the provider and links it to the signed-in user. */
    public void linkService(final Activity activity, final IJoypleResultCallback<Void> callback) {
        idpLogin(activity, result -> {
            if (!result.isSuccess()) {
                callback.onResult(result);
                return;
            }
            requestLink(callback);
        });
    }

    /** Links the provider account of the given token to the signed-in user. */
    public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        mExtraData.putString(SNS_ACCESS_TOKEN, snsToken);
        requestLink(callback);
    }

    private void requestLink(IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.LINK_URI, Profile.changed(JoypleAccountAPI.done(callback)), identityParams());
    }

    /** The provider's sign-in alone, no platform login. */
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        idpLogin(activity, callback);
    }

    /** The picture of the provider's signed-in user. */
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    /** Which user already holds the identity that the last login or link sent (user_key, services). */
    public void requestVerityAccount(IJoypleResultCallback<JSONObject> callback) {
        if (mLastIdentity == null) {
            callback.onResult(JoypleResult.GetFailResult(-540, "No account was sent yet"));
            return;
        }
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.VERIFY_URI, callback, toParams(mLastIdentity));
    }

    /** Moves the last identity from the account of accountKey to the signed-in user. */
    public void requestMergeAccount(String accountKey, IJoypleResultCallback<Void> callback) {
        if (mLastIdentity == null) {
            callback.onResult(JoypleResult.GetFailResult(-540, "No account was sent yet"));
            return;
        }
        Map<String, Object> params = new HashMap<>(mLastIdentity);
        params.put("account_key", accountKey);
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.MERGE_URI, Profile.changed(JoypleAccountAPI.done(callback)), toParams(params));
    }

    /** Logs out: the server forgets the tokens; the session, tokens and provider sign-in end here whatever it answers. */
    public void disconnect(Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.LOGOUT_URI, result -> {
            doExpiresSession();
            idpLogout();
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    /** Deletes the user's account; on success the session ends. */
    public void withdraw(final IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.WITHDRAW_URI, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            doExpiresSession();
            idpLogout();
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    /** Signs in to the provider again without asking the user (auto-login); nothing to do without a provider. */
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /** Signs in to the provider, asking the user where needed; nothing to do without a provider. */
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    /** Signs out of the provider. */
    protected void idpLogout() {
    }

    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> accountInfo = new HashMap<>();
        accountInfo.put("login_type", getAuthType().getLoginType());
        return accountInfo;
    }

    protected abstract AuthType getAuthType();

    protected void notifySessionStatus() {
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    /** The provider's token for the server ("" when the type has none). */
    protected String getToken() {
        return "";
    }

    protected String getEmail() {
        return "";
    }

    /** The provider's own id of its user ("" when not known); the server takes the token when it is empty. */
    protected String getThirdUserId() {
        return "";
    }

    /** Asks the server about the device's account for this way of login (game_exists, policy). */
    protected void checkAccount(HttpRequestType type, Map<String, Object> accountInfo, IJoypleResultCallback<JSONObject> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, type, JoypleAccountAPI.ACCOUNT_CHECK_URI, callback, toParams(accountInfo));
    }

    protected void handleError(JoypleResult<JSONObject> result, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(result));
    }

    /** The platform login with this client's identity: tokens kept, session opened, profile fetched. */
    protected void joypleAuthorize(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, HttpRequestType.COMMON, JoypleAccountAPI.LOGIN_URI, result -> {
            if (!result.isSuccess()) {
                handleError(result, callback);
                return;
            }
            openSession(activity, getAuthType(), result.getContent(), callback);
        }, identityParams());
    }

    /** Keeps the tokens of a login answer, opens the session and fetches the profile. */
    void openSession(Activity activity, AuthType loginType, JSONObject answer, final IJoypleResultCallback<Void> callback) {
        TokenManager.getInstance().setTokens(answer.optString("access_token"), answer.optString("refresh_token"));
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(activity, true);
        JoypleSession.open(loginType);
        notifySessionStatus();
        Profile.requestProfile(profile -> {
            if (!profile.isSuccess()) {
                doExpiresSession();
                callback.onResult(JoypleResult.GetFailResult(profile));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult());
        });
    }

    protected void doExpiresSession() {
        JoypleSession.expires();
    }

    /** The account info, the provider's token and id (unless the game gave a token), email and the extras. */
    private Object[] identityParams() {
        Map<String, Object> params = new HashMap<>(getAcountInfo());
        if (!mExtraData.containsKey(SNS_ACCESS_TOKEN)) {
            putIfSet(params, SNS_ACCESS_TOKEN, getToken());
            putIfSet(params, "third_user_id", getThirdUserId());
        }
        putIfSet(params, "email", getEmail());
        for (String key : mExtraData.keySet()) {
            putIfSet(params, key, mExtraData.get(key));
        }
        mLastIdentity = params;
        return toParams(params);
    }

    private static void putIfSet(Map<String, Object> params, String key, Object value) {
        if (value != null && !"".equals(value)) {
            params.put(key, value);
        }
    }

    private static Object[] toParams(Map<String, Object> params) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        return list.toArray();
    }
}
