/*
 * Runs sign-in through the Naver OAuth SDK and hands the resulting access token to the account
 * layer. thirdPartyLogin stores the status callback and calls naverLogin, which sets up the SDK
 * from manifest metadata and opens its login activity. The SDK then reports back through
 * mOAuthLoginHandler. In ACCOUNT_ON mode it authorizes the token with Joyple; in mode 2 it
 * verifies the token and then links the account. mContext and mOAuthLoginInstance are set only by
 * initNaverLogin, so isNaverLogin, getToken refresh and expires need a prior naverLogin call to do
 * any SDK work.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galvano.android.utils.ApplicationUtils;
import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClientNaver extends AuthClient {

    /**
     * Cleared when each login starts and set once the SDK handler runs, on success or failure, so
     * it marks that the login activity has returned.
     */
    public static boolean isNaverConnect = false;
    private final String TAG = "[AuthClientNaver]";
    private Context mContext;
    /**
     * Static cache of the last access token; null means no token, and getToken then starts a
     * refresh.
     */
    static String naverToken;
    private OAuthLogin mOAuthLoginInstance;
    private final static  String NAVER_OAUTH_CLIENT_ID_PROPERTY="com.galvano.sdk.naver.ClientId";
    private final static  String NAVER_OAUTH_CLIENT_SECRET_PROPERTY="com.galvano.sdk.naver.ClientSecret";
    private final static  String NAVER_OAUTH_CALLBACK_URL_PROPERTY="com.galvano.sdk.naver.CallbackUrl";
    private final static  String NAVER_OAUTH_CLIENT_NAME_PROPERTY="com.galvano.sdk.naver.ClientName";
    /**
     * Chooses the follow-up on success: 1 authorizes the session, 2 verifies and links the
     * account, and any other value only logs the tokens.
     */
    private int mServiceType;
    private static final int ACCOUNT_ON = 1;
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            isNaverConnect = true;
            if (success) {
                // Reads the token from the SDK's store, which the successful login just filled.
                naverToken = mOAuthLoginInstance.getAccessToken(mContext);
                // The value passed to naverLogin decides which path runs, for example
                // thirdPartyLogin(activity, 1, cb) leads to Joyple authorize with cb.
                if(mServiceType == ACCOUNT_ON)
                    Joyple.getInstance().authorize(AuthType.NAVER, naverToken, null, joypleStatusCallback);
                else if(mServiceType == 2)
                    getInstance().verifyNaverAccounts(naverToken);


                String refreshToken = mOAuthLoginInstance.getRefreshToken(mContext);

                Logger.i(TAG + " NAVER naverToken:" + (naverToken != null ? "<hidden>" : null));
                Logger.i(TAG + " NAVER refreshToken:" + (refreshToken != null ? "<hidden>" : null));
            } else {
                // On failure the SDK's last error code and description are only logged; the caller
                // gets a generic NAVER_ERROR with state ACCESS_FAILED.
                String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
                Logger.i(TAG + " NAVER errorCode:" + errorCode + ", errorDesc:" + errorDesc);
                Logger.d(TAG + " NAVER joypleStatusCallback:" + joypleStatusCallback);
                joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.NAVER_ERROR));
            }
        }
    };

    /**
     * Holder idiom: the instance is built when AuthClientHolder is first loaded, which the JVM
     * does once and thread-safely.
     */
    public static AuthClientNaver getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    void authorize(Context context, Map<String, Object> accountInfo, TokenManager.TokenListener tokenListener) {
        // Both arguments are checked before any request is built, so a null fails at once instead
        // of inside the network callback.
        if (accountInfo == null) {
            throw new JoypleRuntimeException("Unable authorize: user account info is NULL.");
        }
        if (tokenListener == null) {
            throw new JoypleRuntimeException("Unable authorize: tokenListener is NuLL.");
        }

        this.context = context;
        Request request = JoypleAPI.getAuthorizationRequest(GalvanoAccounts.AUTHENTICATION_URI, accountInfo,
                new ObjectCallback<JoypleToken>() {
                    @Override
                    public void onComplete(JoypleToken tokens, Response response) {
                        // A successful response passes the server tokens and the caller's listener
                        // to the inherited restore step.
                        doTokenRestore(tokens, tokenListener);
                    }

                    @Override
                    public void onError(Response response) {
                        handleException(response);
                    }
                }
        );
        Logger.i(TAG + " authorizationCallback NAVER !!!!!!!!!!!!!!!!!!!!!!!!!!");
        JoypleAPI.requestAPI(request);
    }

    @Override
    AuthType getAuthType() {
        return AuthType.NAVER;
    }

    @Override
    void notifySessionStatus() {
        // Records NAVER as the active auth type before the current session state is reported to
        // the stored callback.
        joyple.setAuthType( getAuthType() );
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.getState(),  null);
    }

    @Override
    final synchronized void handleException(Response response) {
        // After the base handling, every API error also ends the Naver session and deletes its SDK
        // token.
        super.handleException(response);

        doExpiresSession();
        Logger.i(TAG + ", NAVER session expires() called");
    }

    @Override
    final void doExpiresSession() {
        super.doExpiresSession();

        // Chains into expires, so the server-side session and the local Naver token are cleared
        // together.
        this.expires();
        Logger.i(TAG + ", NAVER doExpiresSession() called. expires() called.");
    }


    @Override
    public void thirdPartyLogin(Activity activity, int type, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        Logger.i(TAG + ", NAVER thirdPartyLogin() called");
        // The callback must be stored before the login starts, because the handler reads it on
        // both success and failure.
        this.joypleStatusCallback = joypleStatusCallback;
        naverLogin( activity , type);
    }

    public void naverLogin(Activity activity, int serviceType) {
        Logger.i(TAG + ", NAVER naverLogin() called");
        // The SDK must be initialised before startOauthLoginActivity, and this also sets mContext,
        // which the handler uses.
        initNaverLogin(activity);
        mServiceType = serviceType;
        isNaverConnect = false;
        mOAuthLoginInstance.startOauthLoginActivity( activity, mOAuthLoginHandler);
    }

    @Override
    public boolean isLogin() {
        return isNaverLogin();
    }

    @Override
    public String getToken() {
        // Never blocks. With no cached token the first call returns null and starts a refresh, so
        // a later call can return the refreshed token.
        String token = null;
        Logger.i(TAG + ", NAVER getToken() called" + " token:" + (naverToken != null ? "<hidden>" : null));
        if (naverToken == null) {
            new RefreshTokenTask().execute();
        } else {
            token = naverToken;
        }
        return token;
    }

    public boolean isNaverLogin() {
        boolean loggedIn = false;

        // Logged in only when the SDK state's text is "OK"; before any naverLogin the instance is
        // null and the result is false.
        if (mOAuthLoginInstance != null && mOAuthLoginInstance.getState(mContext).toString().equals("OK")) {
            Logger.i(TAG + ", NAVER isNaverLogin() called" + " OK");
            loggedIn = true;
        } else
            Logger.i(TAG + ", NAVER isNaverLogin() called"  + " NEED_LOGIN");
        return loggedIn;
    }

    public void expires() {
        // The check also ensures mOAuthLoginInstance is non-null before DeleteTokenTask uses it;
        // when not logged in, nothing is cleared.
        if (isNaverLogin()) {
            Logger.d(TAG + " expires() isNaverLogin");
            naverToken = null;
            new DeleteTokenTask().execute();
        }
        Logger.d(TAG + " expires()");
    }

    @Override
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onCreate( Activity activity, Bundle savedInstanceState , JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        Logger.i( TAG + ", NAVER onCreate() called" + " joypleStatusCallback : " + joypleStatusCallback);
        this.joypleStatusCallback = joypleStatusCallback;
    }


    private void initNaverLogin(Activity activity) {
        Logger.i(TAG + ", NAVER initNaverLogin() called");
        // Stores the application context instead of the activity, so later SDK calls made from
        // handlers and tasks do not depend on that activity.
        mContext = activity.getApplicationContext();
        // The four OAuth settings come from manifest metadata under the keys defined above.
        String clientid = ApplicationUtils.getMetadata(mContext, NAVER_OAUTH_CLIENT_ID_PROPERTY);
        String clientSecret = ApplicationUtils.getMetadata(mContext, NAVER_OAUTH_CLIENT_SECRET_PROPERTY);
        String callbackUrl = ApplicationUtils.getMetadata(mContext, NAVER_OAUTH_CALLBACK_URL_PROPERTY);
        String clientName = ApplicationUtils.getMetadata(mContext, NAVER_OAUTH_CLIENT_NAME_PROPERTY);

        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(mContext, clientid, clientSecret, clientName
                                            , callbackUrl
        );
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * Refreshes the access token off the main thread, then updates the static cache on the main
     * thread.
     */
    private class RefreshTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // A null result covers both a missing SDK instance and a failed refresh.
            return mOAuthLoginInstance != null ? mOAuthLoginInstance.refreshAccessToken(mContext) : null;
        }

        @Override
        protected void onPostExecute(String res) {
            if (res == null) {
                naverToken = null;
            } else {
                // The refreshed token is read back from the SDK store instead of using res
                // directly.
                naverToken = mOAuthLoginInstance.getAccessToken(mContext);
            }

            Logger.i(TAG + " NAVER RefreshTokenTask" + " naverToken :" + (naverToken != null ? "<hidden>" : null));
        }
    }

    /**
     * Logs out and deletes the SDK token in the background; the result value is only logged.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            OAuthResponse res = mOAuthLoginInstance.logoutAndDeleteToken(mContext);
            Logger.i(TAG + " NAVER DeleteTokenTask" + " doInBackground res:" + res.getResultValue());
            return null;
        }
    }

    /**
     * Sends the Naver token to the verify endpoint; only if that succeeds is the account link
     * switched on.
     */
    private void verifyNaverAccounts(String naverToken) {
        JoypleAppRequest request = new JoypleAppRequest(GalvanoAccounts.NAVER_SERVICE_VERIFY_URI);
        request.addParameter("naver_access_token", naverToken);

        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                // 1 matches ACCOUNT_ON, so a verified token always turns the link on.
                connectNaverAccounts(1);
            }

            @Override
            public void onError(Response response) {
                if (callback != null) {
                    // Verification errors go to the inherited callback, if set, as the API error
                    // code and type.
                    callback.failed(response.getAPIError().getErrorCode(), response.getAPIError().getErrorType());
                }
                Logger.i(TAG + "NaverServiceCallback, errorCode:" + "%s", response.getAPIError().getErrorCode() +"");
            }
        });
    }

    /**
     * Posts the login type and the on flag to the SNS on/off endpoint; action is sent unchanged as
     * "on".
     */
    private void connectNaverAccounts(final int action) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleApp.SNS_SERVICE_ON_OFF_URI);
        request.addParameter("login_type", AuthType.NAVER.getLoginType());
        request.addParameter("on", action);

        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                // The raw JSON response is passed to the callback unchanged.
                if (callback != null) callback.success(json);
            }

            @Override
            public void onError(Response response) {
                if (callback != null) {
                    callback.failed(response.getAPIError().getErrorCode(), response.getAPIError().getErrorType());
                }
            }
        });
    }


    /**
     * Holds the single instance that getInstance returns.
     */
    private static final class AuthClientHolder {
        public static final AuthClientNaver instance = new AuthClientNaver();
    }


}
