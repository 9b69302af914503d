package com.galvano.platform.account;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.server.JoypleServer;

import org.json.JSONObject;

/**
 * The account server's addresses, on the account URL that /v2/config handed out. They are read
 * when this class is first used, which is after RequestJoypleServiceURL in every account job.
 */
public final class JoypleAccountAPI {
    private static final String ACCOUNT = JoypleServer.getInstance().getAccountServerUrl();

    public static final String ACCOUNT_CHECK_URI = ACCOUNT + "/v2/account/check";
    public static final String GUEST_RESET = ACCOUNT + "/v2/guest/reset";
    public static final String GET_PGS_USER_KEY_URI = ACCOUNT + "/v2/pgs/user-keys";

    public static final String LOGIN_URI = ACCOUNT + "/v2/auth/login";
    public static final String TOKEN_REFRESH_URI = ACCOUNT + "/v2/auth/token";
    public static final String LOGOUT_URI = ACCOUNT + "/v2/auth/logout";
    public static final String WITHDRAW_URI = ACCOUNT + "/v2/account/withdraw";
    public static final String LINK_URI = ACCOUNT + "/v2/account/link";
    public static final String VERIFY_URI = ACCOUNT + "/v2/account/verify";
    public static final String MERGE_URI = ACCOUNT + "/v2/account/merge";
    /** The web sign-in page of a provider: this, then "apple" or "vtc". */
    public static final String WEB_LOGIN_URI = ACCOUNT + "/v2/auth/web/";

    public static final String PROFILE_URI = ACCOUNT + "/v2/profile";
    public static final String PROFILE_IMAGE_URI = ACCOUNT + "/v2/profile/image";
    public static final String EMAIL_EXIST_URI = ACCOUNT + "/v2/email/exist";
    public static final String EMAIL_PASSWORD_URI = ACCOUNT + "/v2/email/password";
    public static final String EMAIL_PASSWORD_CHECK_URI = ACCOUNT + "/v2/email/password/check";
    public static final String EMAIL_PASSWORD_FIND_URI = ACCOUNT + "/v2/email/password/find";

    public static final String CHINA_REAL_NAME_URI = ACCOUNT + "/v2/china/real-name";
    public static final String CHINA_ID_NUMBER_URI = ACCOUNT + "/v2/china/id-number";

    public static final String CHARACTER_URI = ACCOUNT + "/v2/characters";
    public static final String CHARACTER_DELETE_URI = ACCOUNT + "/v2/characters/delete";
    public static final String FRIENDS_URI = ACCOUNT + "/v2/friends";
    public static final String FRIENDS_STATUS_URI = ACCOUNT + "/v2/friends/status";
    public static final String FRIENDS_INVITED_COUNT_URI = ACCOUNT + "/v2/friends/invited-count";
    public static final String USER_SEARCH_URI = ACCOUNT + "/v2/users/search";

    /** The error of an access token that has expired or is not known. */
    public static final int ERROR_TOKEN_EXPIRED = -402;

    private JoypleAccountAPI() {
    }

    /** Sends one request with the given name, value pairs as parameters; the answer reaches the main thread. */
    public static void request(HttpMethod method, HttpRequestType type, String url, IJoypleResultCallback<JSONObject> callback, Object... params) {
        JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(url).method(method).requestType(type);
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.addParameter((String) params[i], params[i + 1]);
        }
        JoypleHttpCall.call(builder.build(), new ServerResponseHandler(url, callback));
    }

    /** A request of the signed-in user (its access token goes along). */
    public static void request(HttpMethod method, String url, IJoypleResultCallback<JSONObject> callback, Object... params) {
        request(method, HttpRequestType.AUTHORIZATION, url, callback, params);
    }

    /** Reports only whether the answer succeeded. */
    public static IJoypleResultCallback<JSONObject> done(IJoypleResultCallback<Void> callback) {
        return result -> callback.onResult(result.isSuccess() ? JoypleResult.<Void>GetSuccessResult() : JoypleResult.<Void>GetFailResult(result));
    }
}
