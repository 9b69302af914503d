/*
 * Acts as a singleton entry point for account work. initialize stores the activity, the
 * application context and a client secret, then registers a token listener that rebuilds the
 * session whenever tokens arrive. Login and link calls pick an AuthClient by auth type and keep it
 * in currentAuthClient, show progress, and forward the client's result after hiding it; activity
 * results, verify, merge, logout and withdraw then act on that stored client. Screen flows start
 * activities by class name and turn result codes into JoypleResult values, with the login and
 * profile screens guarded by a lock-protected busy flag. Preference-backed accessors read through
 * sContext, which stays null until initialize has run.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.idp.JoypleEmailAuthInfo;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description
 *                1. Platform Joyple SDK의 공통 Main class
 */

@Deprecated
public class Joyple {

    /**
     * Mode values passed as the second argument to AuthClient.authorize by the login methods
     * below.
     */
    public final static int AUTH_LOGIN_TYPE = 1;
    public final static int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 2;
    public final static int AUTH_CONNECT_TYPE = 3;
    public final static int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 4;


    /**
     * Fully qualified names resolved with Class.forName when a screen is opened; each caller
     * reports a ClassNotFoundException as error -500 instead of letting it propagate.
     */
    private static final String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";
    private static final String JOYPLE_CUSTOMER_ACTIVITY = "com.galvano.platform.account.ui.JoypleCustomerServiceActivity";
    /**
     * Bundle key under which the requested screen mode, taken from JoypleUIType.getLoginUIType, is
     * sent to the main activity.
     */
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    private static final String TAG = JoypleUtil.GetClassTagName(Joyple.class);

    /**
     * Holder idiom: the JVM initializes this nested class on its first access in getInstance, so
     * the single instance is created lazily and without explicit locking.
     */
    private static final class JoypleHolder {
        public final static Joyple instance = new Joyple();
    }

    /**
     * Static and volatile so getContext can be read from any thread. It prefers the application
     * context over the activity passed in, and once set it is never replaced.
     */
    private volatile static Context sContext;
    /**
     * Activity from the most recent initialize call; unlike sContext it is overwritten on every
     * call.
     */
    private Activity _mainActivity;

    /**
     * Registered sign-in providers. The list starts with only the email entry, and
     * registerAuthProviders keeps an email entry at index 0.
     */
    private IIdpAuthInfo[] _IAuthProviders = new IIdpAuthInfo[]{new JoypleEmailAuthInfo()};
    /**
     * Customer service details set by setCustomerServiceInfo. Null inputs are stored as empty
     * strings, so the matching getters never return null.
     */
    private String _gameNickName = "";
    private String _gameServerName = "";
    private String _userFieldsJson = "";
    /**
     * Client of the last login or link call. onActivityResult, requestVerityAccount,
     * requestMergeAccount, logout and withdraw all act on it, and it stays null until a login or
     * link method has run.
     */
    private AuthClient currentAuthClient;

    /**
     * Private so the holder's instance is the only one.
     */
    private Joyple() {

    }

    /**
     * Joyple Singleton Instance 반환
     *
     * @return
     */
    public static Joyple getInstance() {
        return JoypleHolder.instance ;
    }

    /**
     * @param activity
     * @Deprecated Joyple Library를 초기화한다.
     * 로그인 , 결제와 관련된 유저 세션 정보와 기기 정보를 가져와 초기화 한다.
     */
    public void initialize(Activity activity) {
        // Copies the common log level to the account logger before delegating, so account logs
        // follow the same level.
        JoypleAccountLogger.setLogLevel(JoypleLogger.getLogLevel());
        // Uses the client secret held by JoypleGameInfoManager.
        initialize(activity, JoypleGameInfoManager.GetInstance().getClientSecret());
    }

    /**
     * @param activity      activity
     * @param clientSecret  clientSecret
     * @Deprecated Joyple Library를 초기화한다.
     * 로그인 , 결제와 관련된 유저 세션 정보와 기기 정보를 가져와 초기화 한다.
     */
    public void initialize(Activity activity, String clientSecret) {
        // Overwritten on each call, whereas initializeStaticContext keeps the first context it
        // receives.
        _mainActivity = activity;

        initializeStaticContext(_mainActivity);

        // The secret is stored in TokenManager and read back, so the check covers the value the
        // token manager actually holds. An empty or null secret throws an unchecked exception, and
        // the token listener below is then never set.
        setClientSecret(clientSecret);
        if (ObjectUtils.isEmpty(getClientSecret())) {
            throw new JoypleRuntimeException("Joyple clientSecret is NULL.");
        }

        // Each token delivery from TokenManager rebuilds the session from the new pair. Because
        // onToken is synchronized on the listener, two deliveries through it cannot restore at the
        // same time.
        setTokenListener(new TokenManager.TokenListener() {
            @Override
            public synchronized void onToken(String accessToken, String refreshToken) {
                JoypleSession.restoreSessionByTokenInfo(accessToken, refreshToken);
            }
        });
    }

    /**
     * Does nothing once sContext is set, so later calls with other activities do not replace it.
     * The application context is preferred because it lives as long as the process; the given
     * context is used only when getApplicationContext returns null.
     */
    private void initializeStaticContext(Context _context) {
        if (_context != null && sContext == null)
        {
            Context applicationContext = _context.getApplicationContext();
            sContext = applicationContext != null ? applicationContext : _context;
        }
    }


    /**
     * @param iAuthProviders IAuthProvider[] 으로 항상 Email Info는 기본으로 추가해줌
     *
     * @Deprecated 사용가능한 Provider들을 추가로 등록해야 한다. (default: Email Auth Setting)
     */
    public void registerAuthProviders(IIdpAuthInfo... iAuthProviders) {
        // A null array is ignored, and the current list, including any earlier registration, is
        // kept.
        if (iAuthProviders == null)
            return;

        // Slot 0 always holds a new email entry, whatever is passed. Entries whose provider id is
        // empty are skipped, so later entries shift down. For example, passing [A, B with empty
        // id, C] gives the array email, A, C.
        IIdpAuthInfo[] authTemp = new IIdpAuthInfo[iAuthProviders.length + 1];
        // Index 0 is filled before the loop, so copying starts at index 1.
        authTemp[0] = new JoypleEmailAuthInfo();

        // Next free slot; after the loop it equals the number of kept entries, the email entry
        // included.
        int arrayCount = 1;
        for(IIdpAuthInfo info : iAuthProviders)
        {
            if(!TextUtils.isEmpty(info.getAuthProviderId())){
                authTemp[arrayCount] = info;
                arrayCount++;
            }
        }

        // Trims the empty tail left by skipped entries. With no arguments the result holds only
        // the email entry, so a call without providers also drops any earlier registration.
        _IAuthProviders = Arrays.copyOf(authTemp, arrayCount);
    }

    /**
     * @return IAuthInfo[] (IAUTHInfo 배열 반환)
     *
     * @Deprecated 사용가능한 Provider들에 대한 SDK에서 필요내용 수신.
     */
    public IIdpAuthInfo[] getIAuthProviders() {
        return _IAuthProviders;
    }

    /**
     * @param type IAuthType
     * @return IAuthInfo (IAUTHType에 해당하는 IAuthInfo 반환)
     *
     * @Deprecated AuthType에 해당하는 AuthInfo 반환함.
     */
    public IIdpAuthInfo getAuthProvider(AuthType type) {
        // Linear scan that returns the first match, so when two entries share a type the earlier
        // one wins. It returns null when no entry matches.
        for (IIdpAuthInfo info : _IAuthProviders) {
            if (info.getAuthType() == type)
                return info;
        }

        return null;
    }

    /**
     * @param type IAuthType
     * @return boolean (Enable / Disable)
     *
     * @Deprecated 초기화 된 Provider 중 AuthProvider Enable 여부 확인.
     */
    public boolean enableAuthProvider(AuthType type) {
        // A registered VTC provider counts as enabled only when game info also enables VTC. Any
        // other registered type is enabled, and an unregistered type is not.
        for (IIdpAuthInfo info : _IAuthProviders) {
            if (info.getAuthType() == type) {
                if (type == AuthType.VTC) {
                    return JoypleGameInfoManager.GetInstance().getVTCEnabled();
                } else {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * @param activity
     * @param callback
     * @Deprecated 계정 설정 UI를 visible한다.
     */
    public void showProfileByUI(final Activity activity, final IJoypleResultCallback<JProfileUIState> callback) {
        // The busy flag is claimed before anything else. A second call made while a guarded screen
        // or its profile request is pending gets -500 and starts nothing.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                // Progress is shown while a fresh profile is fetched, and the settings screen
                // opens only after that fetch succeeds.
                JoypleLoadingManager.GetInstance().showProgress(activity, true);
                com.galvano.platform.Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
                    @Override
                    public void onResult(JoypleResult<JoypleProfile> result) {
                        // The busy flag is released as soon as the profile request returns, before
                        // the settings screen opens, so the guard covers the request but not the
                        // open screen.
                        flagEndAsync();
                        JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                        if (!result.isSuccess()) {
                            // On failure the caller gets the server's error code with a localized
                            // generic message in place of the server message.
                            String errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                            JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", result.getErrorCode(), result.getErrorMessage(), errorMsg);
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), errorMsg));

                            return;
                        }
                        try {
                            Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                            Bundle bundle = new Bundle();
                            // Tells the main activity to open in account-setting mode.
                            bundle.putInt(Joyple.JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                            intent.putExtras(bundle);

                            // Request code 15002 is also used by linkServiceWithGuestByUI. The
                            // listener receives the result code and the data the screen returned.
                            ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    JProfileUIState state = null;

                                    // Result code 15004 becomes WITHDRAW, and 15009 becomes
                                    // DUPLICATE_ACCOUNT carrying the string extra "data". Every
                                    // other code, including the standard cancel code, becomes
                                    // CLOSED.
                                    switch (resultCode) {
                                        case 15004:
                                            state = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                            break;
                                        case 15009:
                                            state = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                                            state.setUiStateData(data.getStringExtra("data"));
                                            break;
                                        default:
                                            state = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                            break;
                                    }


                                    // An "error" bundle in the returned data overrides the state.
                                    // The caller then gets a failure built from that bundle's
                                    // errorCode and errorMsg, whatever the result code was.
                                    if (data != null && data.hasExtra("error")) {
                                        Bundle errorBundle = data.getBundleExtra("error");
                                        int errorCode = errorBundle.getInt("errorCode");
                                        String errorMsg = errorBundle.getString("errorMsg");

                                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                    } else {
                                        callback.onResult(JoypleResult.GetSuccessResult(state));
                                    }
                                }
                            });

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            // Only the class lookup fails here, and the caller gets -500 with the
                            // exception message. The busy flag was already released above.
                            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                        }
                    }
                });
            }
        });
    }

    /**
     * @param activity       activity
     * @param callback
     * @Deprecated Click Wrap UI visible
     */
    public void showClickWrap(final Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        // Delegates entirely to the policy manager and passes the caller's callback through
        // unchanged.
        JoyplePolicyManager.GetInstance().showClickWrap(activity, callback);
    }

    /**
     * CS에 보여질 유저정보를 등록한다.
     * nickname, server_name, user_fields 을 String으로 넣어주면 된다.
     * Callback을 받지 않아도 된다.
     */
    public void setCustomerServiceInfo(String nickname, String server_name, String user_fields) {
        // Null values are stored as empty strings. Nothing else is validated, and no network call
        // is made.
        server_name = (server_name == null ? "" : server_name);
        user_fields = (user_fields == null ? "" : user_fields);

        _gameNickName = nickname == null ? "" : nickname;
        _gameServerName = server_name;
        _userFieldsJson = user_fields;
    }

    /**
     * @param activity activity
     * @param callback callback(JoypleResult)
     * @Deprecated CS Webview UI show
     */
    public void showCustomerServiceByUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Passes no user key, nickname, server or fields, so the screen receives empty strings for
        // all of them. It skips the local-user and encryption steps of the five-argument overload.
        showCustomerServiceView(activity, null, null, null, null, callback );
    }


    /**
     * @param activity      activity
     * @param nickName      currentGameUsername
     * @param serverName    currentGameServername
     * @param userFields    currentGameUserfield
     * @param callback      callback(JoypleResult)
     * @description
     *                  1. Cs webview 호출
     */
    public void showCustomerServiceByUI(final Activity activity, final String nickName,
                                        final String serverName, final String userFields,
                                        final IJoypleResultCallback<Void> callback) {

        // Reads the cached user; no network request is made here.
        final JoypleUser user = com.galvano.platform.Joyple.User.GetLocalUser();

        // Without a cached user the screen still opens, only without an encrypted key. The error
        // log is written after the screen has been requested.
        if( user == null )
        {
            showCustomerServiceView(activity, null, nickName, serverName, userFields, callback);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
            return;
        }

        // A user with an empty key is rejected with -500 and no screen opens, unlike the no-user
        // case above.
        final String userkey = user.getUserKey();
        if (ObjectUtils.isEmpty(userkey)) {
            JoypleLogger.e(TAG + "userkey is null... Call again after requestProfile API call");
            callback.onResult(JoypleResult.GetFailResult(-500, "userkey is null... Call again after requestProfile API call"));
            return;
        }

        // Fetches the encryption parameters asynchronously. The key is encrypted and the screen
        // opened only inside this callback.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if (result.isSuccess()) {
                    try {
                        // Any exception thrown by the encryption call is reported as -500 with a
                        // fixed message.
                        String crytUKey = CryptoUtil.AesEncryptWithCryptoInfo(userkey, result.getContent());
                        showCustomerServiceView(activity, crytUKey, nickName, serverName, userFields, callback );
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(JoypleResult.GetFailResult(-500, "Crypto Info error."));
                    }
                } else {
                    // A failed parameter request passes its own code and message through, and no
                    // screen opens.
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                }
            }
        });
    }

    private void showCustomerServiceView(final Activity activity,
                                         final String uid,
                                         final String nickName,
                                         final String serverName,
                                         final String userFields,
                                         final IJoypleResultCallback<Void> callback)
    {
        // Each optional value is normalized to an empty string, so every bundle entry is present
        // even when the caller passed null.
        final String cryptStr = TextUtils.isEmpty(uid) ? "" : uid;
        final String nickname = TextUtils.isEmpty(nickName) ? "" : nickName;
        final String server = TextUtils.isEmpty(serverName) ? "" : serverName;
        final String user_fields = TextUtils.isEmpty(userFields) ? "" : userFields;
        try {//webView로 띄어주면 됨
            Intent intent = new Intent(activity, Class.forName(JOYPLE_CUSTOMER_ACTIVITY));
            Bundle bundle = new Bundle();
            // Besides the caller's values, the screen receives the client secret, the language
            // from game info and the mobile country code from the device utilities.
            bundle.putString("client_secret", getClientSecret());
            bundle.putString("uid", cryptStr);
            bundle.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
            bundle.putString("mcc", DeviceUtilsManager.GetInstance().getMcc());
            bundle.putString("nickname", nickname);
            bundle.putString("server", server);
            bundle.putString("user_fields", user_fields);

            intent.putExtras(bundle);
            // Request code 15017. Every result code, including a cancel, is reported as success
            // with no content.
            ActivityResultHelper.startActivityForResult(activity, 15017, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            callback.onResult(JoypleResult.GetFailResult(-500, "not found class"));
        }
    }

    /**
     * @param activity activity
     * @param callback callback(JoypleResult)
     * @Deprecated 미성년자 인증 여부 확인 함수
     */
    public void checkExistChineseRealName(Activity activity, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // Thin pass-through; the callback is handed to JoypleChinaManager unchanged.
        JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, callback);
    }

    /**
     * @param activity  activity
     * @param id_number 중복 여부 확인할 ID
     * @param callback  callback(JoypleResult)
     * @Deprecated 미성년자 ID 중복 여부 확인
     */
    public void checkDuplicateExistChineseIDNumber(Activity activity, String id_number, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // Forwards the ID number as given; no validation happens here.
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, id_number, callback);
    }

    /**
     * @param activity       activity
     * @param name           사용자 이름
     * @param id_number      사용자 ID(주민번호나 여권번호 등…)
     * @param callback       callback(JoypleResult)
     * @Deprecated 미성년자 신분등록
     */
    public void addChineseRealName(Activity activity, String name, String id_number, final IJoypleResultCallback<String> callback) {
        // Name and ID number are forwarded without checks, and the manager's string result reaches
        // the caller directly.
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, name, id_number, callback);
    }

    /**
     * @param activity
     * @param callback
     * @Deprecated 미성년자 인증 (ID 인증)
     */
    public void showChineseRealNameAuthUI(Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // Opens the manager's screen; this class keeps no state for that flow.
        JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }

    /**
     * @param strError errorMessage
     * @Deprecated client Error Info를 server에 전달한다.
     */
    public void sendClientErrorToServer(String strError) {

        // The message must be a JSON object string. Input that fails to parse is dropped after
        // printing the stack trace, and nothing is sent or reported.
        JSONObject errorInfoJsonObject = null;
        try {
            errorInfoJsonObject = new JSONObject(strError);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Sent as a guest-type request with a JSON body holding the parsed object under
        // "errorInfo". The outcome is only logged, because the method gives the caller no
        // callback.
        JoypleAppRequest request = new JoypleAppRequest(JoypleApp.BILLING_SERVER_LOG_URI);
        request.setRequestType(Request.RequestType.GUEST);
        request.setBodyType(Request.BodyType.JSON);
        request.addParameter("errorInfo", errorInfoJsonObject);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                JoypleLogger.d(TAG + "clientErrorToServer() - onSuccess");
            }

            @Override
            public void onError(com.galvano.platform.account.net.Response response) {
                JoypleLogger.d(TAG + "clientErrorToServer() - onFailed");
            }
        });
    }

    /*------------------------------------
    *
    * 로그인 영역 시작
    *
    * -----------------------------------*/

    public void login(final Activity activity, final IJoypleResultCallback<Void> callback) {

        // Auto login needs both stored tokens. If either is missing, the caller gets -514 at once
        // and no progress is shown.
        if (!hasPreferencesToken()) {
            callback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // Uses the REFRESH_TOKEN client and stores it as currentAuthClient, so later logout calls
        // or activity results go to it.
        currentAuthClient = AuthClient.getInstance(AuthType.REFRESH_TOKEN);
        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity   activity
     * @param authType   IAUTHType
     * @param snsToken   SNS ACCess_Token
     * @param callback   callback(JoypleResult)
     * @Deprecated SNS Login Authprovider가 등록되어있으면 해당 type으로 시도하는 함수(RequestToken까지 넘겨줘야함)
     */
    public void loginWithType(final Activity activity, final AuthType authType, String snsToken, final IJoypleResultCallback<Void> callback) {
        // Only AUTO_LOGIN is checked for stored tokens; every other type goes straight to the
        // client.
        if (authType == AuthType.AUTO_LOGIN) {
            if (!hasPreferencesToken()) {
                callback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
                return;
            }
        }

        // The chosen client replaces currentAuthClient before the request starts, even if the
        // request later fails.
        currentAuthClient = AuthClient.getInstance(authType);
        Bundle extraData = new Bundle();
        // The SNS token travels in the client's extra data under "sns_access_token". This is the
        // only login that calls authorize with AUTH_LOGIN_ACCESS_TOKEN_TYPE, while the others pass
        // AUTH_LOGIN_TYPE.
        extraData.putString("sns_access_token", snsToken);
        currentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_ACCESS_TOKEN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity   activity
     * @param authType   AuthType
     * @param callback   callback(JoypleResult)
     * @Deprecated authType을 활용한 로그인 함수 ( email / guest , AUTO LOGIN가능 )
     */
    public void loginWithType(final Activity activity, final AuthType authType, final IJoypleResultCallback<Void> callback) {
        if (authType == AuthType.AUTO_LOGIN) {
            if (!hasPreferencesToken()) {
                callback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
                return;
            }
        }

        // A JoypleRuntimeException from the client lookup becomes a -500 result carrying its
        // message, before any progress is shown and without changing currentAuthClient.
        try {
            currentAuthClient = AuthClient.getInstance(authType);
        } catch (JoypleRuntimeException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity activity
     * @param email    email
     * @param password password
     * @param callback callback(JoypleResult)
     * @Deprecated 이메일 로그인
     */
    public void loginWithEmail(final Activity activity, String email, String password, final IJoypleResultCallback<Void> callback) {
        // Credentials are handed to the EMAIL client as extra data under the keys "email" and "pw"
        // before authorize runs.
        currentAuthClient = AuthClient.getInstance(AuthType.EMAIL);
        Bundle extraData = new Bundle();
        extraData.putString("email", email);
        extraData.putString("pw", password);
        currentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity activity
     * @param email    String
     * @param password String
     * @param callback callback(JoypleResult)
     * @Deprecated 이메일 회원가입
     */
    public void loginWithJoin(final Activity activity, String email, String password, final IJoypleResultCallback<Void> callback) {
        // Uses the same keys as loginWithEmail, but the JOIN client receives them.
        currentAuthClient = AuthClient.getInstance(AuthType.JOIN);
        Bundle extraData = new Bundle();
        extraData.putString("email", email);
        extraData.putString("pw", password);
        currentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity        activity
     * @param snsToken        SNS Access Token
     * @param kakaoPlayerId   String
     * @param callback        callback(JoypleResult)
     * @Deprecated 카카오 로그인
     *                  1. kakao 로그인 권한 설정 후에 요청 필요
     */
    public void loginWithKakao(final Activity activity, String snsToken, String kakaoPlayerId, final IJoypleResultCallback<Void> callback) {
        // Adds the player id under "kakao_player_id" next to the SNS token. Unlike the token
        // overload of loginWithType, authorize here still gets AUTH_LOGIN_TYPE.
        currentAuthClient = AuthClient.getInstance(AuthType.KAKAO);
        Bundle extraData = new Bundle();
        extraData.putString("sns_access_token", snsToken);
        extraData.putString("kakao_player_id", kakaoPlayerId);
        currentAuthClient.setExtraData(extraData);

        JoypleLoadingManager.GetInstance().showProgress(activity);

        currentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * @param activity        activity
     * @param joypleUIType    JoypleUIType
     * @param callback        callback(JoypleResult)
     * @Deprecated Login UI visible
     *                  1. AUTO_LOGIN 타입이고 저장된 토큰이 있으면 UI 없이 로그인
     */
    public void loginByUI(final Activity activity, final JoypleUIType joypleUIType, final IJoypleResultCallback<Void> callback) {

        // With AUTO_LOGIN and both stored tokens present, the refresh-token login runs and no
        // screen is shown. AUTO_LOGIN without tokens falls through and opens the login screen.
        if(joypleUIType == JoypleUIType.AUTO_LOGIN && hasPreferencesToken()) {
            login(activity, callback);
            return;
        }

        // Claims the busy flag; if a guarded screen is already open, the caller gets that -500
        // result unchanged.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                try {
                    // Status listeners are told the auth screen is showing before the activity
                    // starts.
                    JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);
                    Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                    Bundle bundle = new Bundle();
                    // The main activity always opens in LOGIN_UI mode here, whatever type the
                    // caller passed.
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.getLoginUIType());
                    intent.putExtras(bundle);

                    // Runs through the proxy activity. Only onActivityResult does any work, and
                    // the other two callbacks are left empty.
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The busy flag is released on every result, before the code is
                            // examined.
                            flagEndAsync();

                            // For any result code other than 15010, 15011, 15012 or 15018, no
                            // branch matches and the caller's callback is not invoked.
                            switch (resultCode) {
                                case 15012:

                                    int errorCode = -1;
                                    String errorMsg = "";

                                    // For 15012, an "error_code" extra means an explicit failure:
                                    // the code defaults to -1 and a null "error_msg" becomes
                                    // empty. Without that extra, 15012 counts as a user cancel
                                    // with -501.
                                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("error_code")) {
                                        errorCode = data.getExtras().getInt("error_code", -1);
                                        errorMsg = data.getExtras().getString("error_msg");

                                        if(errorMsg == null)
                                        {
                                            errorMsg = "";
                                        }
                                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                        return;
                                    }

                                    callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                    break;

                                // Both 15010 and 15011 are treated as a successful login.
                                case 15010:
                                case 15011:
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                    break;

                                // 15018 maps to -517 with the maintenance message.
                                case 15018:
                                    callback.onResult(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"));
                                    break;
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        }
                    });

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // The flag was claimed but no screen opened, so it is released here before
                    // -500 is reported.
                    flagEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
            }
        });

    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated N to N linkService 를 수행한다.
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, final IJoypleResultCallback<Void> callback) {

        // Progress is shown before the client lookup, and the linkService result is forwarded
        // unchanged after progress is hidden.
        JoypleLoadingManager.GetInstance().showProgress(activity);

        // Replaces currentAuthClient, so a link started here is also the target of later verify,
        // merge, logout or withdraw calls.
        currentAuthClient = AuthClient.getInstance(authType);
        currentAuthClient.linkService(activity,new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated N to N linkService 를 수행한다.
     */
    public void linkServiceWithAuthType(final Activity activity, AuthType authType, String snsToken, final IJoypleResultCallback<Void> callback) {

        JoypleLoadingManager.GetInstance().showProgress(activity);

        currentAuthClient = AuthClient.getInstance(authType);
        // Turns off the client's third-party link error dialog before linking with the given SNS
        // token.
        currentAuthClient.setShowThirdPartyLinkErrorDialog(false);
        currentAuthClient.linkServiceBySnsToken(activity, snsToken,new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);

            }
        });
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated Guest 1 to N linkService를 수행한다.
     */
    public void linkServiceWithGuestByUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Only a guest may link. Any other user gets -400 and nothing else happens, not even
        // progress.
        if (!isGuestUser()) {
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            callback.onResult(JoypleResult.GetFailResult(-400, "Not found API resource path."));
            return;
        }

        // Restores the session before the profile request below is made.
        JoypleSession.restoreSessionByTokenInfo();

        JoypleLoadingManager.GetInstance().showProgress(activity);

        com.galvano.platform.Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> result) {

                // On failure the server's own message is returned, unlike showProfileByUI, which
                // substitutes a localized one; here the localized text is only logged.
                if (!result.isSuccess()) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    String errorMsg = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                    JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", result.getErrorCode(), result.getErrorMessage(), errorMsg);
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                    Bundle bundle = new Bundle();
                    // Opens the main activity in guest account link mode; this flow does not take
                    // the busy flag.
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.GUEST_ACCOUNT_LINK_UI.getLoginUIType());
                    intent.putExtras(bundle);
                    ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // Progress stays visible while the link screen is open and is hidden
                            // when it returns.
                            JoypleLoadingManager.GetInstance().hideProgress(activity);
                            // 15012 is reported as a user cancel. Any other result code, including
                            // the standard cancel code, counts as success.
                            if (resultCode == 15012) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                return;
                            }
                            callback.onResult(JoypleResult.GetSuccessResult());
                        }
                    });
                } catch (ClassNotFoundException e) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
            }
        });
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated Linking 간 중복된 AccountInfo를 Server로 부터 가져오는 함수 (callback - JSONObject or String 상의 필요)
     *              1. callback 형식 정의 필요.
     */
    public void requestVerityAccount(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        // Requires a client from an earlier login or link call. Without one, the caller gets -500
        // and no progress is shown.
        if (currentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The client's JSON result is passed through as is.
        currentAuthClient.requestVerityAccount(activity, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity       activity
     * @param userKey        String
     * @param callback       callback(JoypleResult)
     * @Deprecated 중복된 계정교체를 수행한다.
     *
     *                  1. Callback 테스트 후 업데이트 필요.
     */
    public void requestMergeAccount(final Activity activity, String userKey, final IJoypleResultCallback<Void> callback) {
        // Same precondition as requestVerityAccount; the user key goes to the client unchanged.
        if (currentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        currentAuthClient.requestMergeAccount(activity, userKey, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {

                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);

            }
        });
    }


    /**
     * @param activity       activity
     * @param type           EMAILOpertaion Type
     * @param strParam1      email
     * @param strParam2      password
     * @param callback       callback(JoypleResult)
     * @Deprecated Email 회원관리
     *                  1. Dialog 관련은 해당 함수 별 처리 필요(비밀번호변경, 비밀번호 찾기, 이메일 회원가입)
     */
    public void managementEmailAccount(final Activity activity, EmailOperationType type, String strParam1, String strParam2, final IJoypleResultCallback<Void> callback) {
        // strParam1 is the email and strParam2 the password. Each operation uses only the value it
        // needs, except EMAIL_REGISTER, which takes both. A type with no case here leaves the
        // callback uncalled.
        switch (type) {
            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(activity, strParam2, callback);
                break;

            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(activity, strParam2, callback);
                break;

            case EMAIL_DUPLICATE:
                Profile.requestCheckExistAccount(activity, strParam1, callback);
                break;

            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(activity, strParam1, callback);
                break;

            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(activity, strParam1, strParam2, callback);
                break;
        }
    }

    /**
     * Looks up the app's own package with its providers. It returns true only if one provider's
     * authority is the package name plus ".joyplefileprovider"; a lookup failure or an empty
     * provider list yields false.
     */
    private boolean checkJoypleProvider(Activity activity) {
        boolean bCheckProvider = false;

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;

            if (providers != null && providers.length != 0) {
                for (ProviderInfo provider : providers) {
                    if (provider.authority.equals(activity.getPackageName() + ".joyplefileprovider")) {
                        bCheckProvider = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bCheckProvider;
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated 프로필 이미지 업데이트
     */
    public void updateProfileImage(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        // Delegates to the static Auth API with the same callback.
        com.galvano.platform.Joyple.Auth.UpdateProfileImage(activity, callback);
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated 로그아웃
     */
    public void logout(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // A null callback throws immediately, before any state is checked.
        if (callback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        }

        JoypleLogger.d(TAG + "%s ::::::logout", JoypleSession.getState());
        // Disconnect runs only when a client exists and the session is not CLOSED. Otherwise the
        // caller gets -500 and the client is not contacted.
        if (!ObjectUtils.isEmpty(currentAuthClient) && !JoypleSession.getState().equals(JoypleSession.State.CLOSED)) {
            JoypleLoadingManager.GetInstance().showProgress(activity);

            currentAuthClient.disconnect(activity , new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    callback.onResult(result);
                }
            });
        } else {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
        }
    }



    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated 계정 탈퇴
     */
    public void withdraw(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Same checks as logout, in the same order: a null callback throws, then a missing client
        // or a CLOSED session gives -500.
        if (callback == null) {
            throw new JoypleRuntimeException("Session statusCallback is NULL.");
        } else if (ObjectUtils.isEmpty(currentAuthClient) || JoypleSession.getState().equals(JoypleSession.State.CLOSED)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        currentAuthClient.withdraw(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated Guest 계정 삭제
     */
    public void resetGuest(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Progress is shown before the authorized request, and both outcomes hide it before
        // answering.
        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.GUEST_RESET);
        request.setRequestType(Request.RequestType.AUTHORIZATION);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {

                JoypleLoadingManager.GetInstance().hideProgress(activity);

                // Local stored data is wiped first and the session is then marked expired, so the
                // caller sees success only after both steps.
                JoypleData.getInstance().clear();
                JoypleSession.expires();
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {

                JoypleLoadingManager.GetInstance().hideProgress(activity);

                JoypleAPIError error = response.getAPIError();

                // A failure without a parsed API error falls back to the BAD_REQUEST template. The
                // caller gets the error's code and its error type as the message.
                if (error == null) {
                    error = (JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST));
                }

                callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorType()));
            }
        });
    }

    /**
     * @param activity       activity
     * @param callback       callback(JoypleResult)
     * @Deprecated Guest 계정 존재여부 확인
     */
    public void checkExistGuest(final Activity activity, final IJoypleResultCallback<Boolean> callback) {
        JoypleLoadingManager.GetInstance().showProgress(activity);

        Map<String, Object> param = new HashMap<>();
        // Asks the server whether a guest account exists, sending only the GUEST login type in a
        // common-type request.
        param.put("login_type", AuthType.GUEST.getLoginType());
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ACCOUNT_CHECK_URI);
        request.setRequestType(Request.RequestType.COMMON);
        request.setParameter(param);
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {

                JoypleLoadingManager.GetInstance().hideProgress(activity);

                // A game_exists value of 1 means true. Any other value, or a missing field, for
                // which optInt gives 0, means false.
                int game_exists = json.optInt("game_exists");
                callback.onResult(JoypleResult.GetSuccessResult(game_exists == 1));
            }

            @Override
            public void onError(Response response) {

                JoypleLoadingManager.GetInstance().hideProgress(activity);

                JoypleAPIError error = response.getAPIError();

                // Same BAD_REQUEST fallback as in resetGuest.
                if (error == null) {
                    error = (JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST));
                }

                callback.onResult(JoypleResult.GetFailResult(error.getErrorCode(), error.getErrorType()));
            }
        });
    }



    /**
     * @param activity         activity 정보
     * @param requestCode      RequestCode
     * @param resultCode       ResultCode
     * @param data             DATA
     * @description
     *                  1. 로그인 activity Result Callback 함수
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Logs and forwards every result to the current client; if no client exists yet, the
        // result is dropped after logging.
        JoypleLogger.d(TAG + "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (currentAuthClient != null) {
            currentAuthClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * @return Context
     */
    public static Context getContext() {
        // Null until initialize has run with a non-null activity.
        return sContext;
    }

    /**
     * Runs the runnable inline when already on the main thread. Otherwise it posts to the main
     * looper, so the runnable runs later and the caller does not wait.
     */
    private final void runOnUiThread(Runnable runnable) {
        final Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread())
            runnable.run();
        else
            new Handler(mainLooper).post(runnable);
    }






    /**
     * Hands the listener to the TokenManager singleton; initialize calls this after the secret
     * check passes.
     */
    private final void setTokenListener(TokenManager.TokenListener tokenListener) {
        TokenManager.getInstance().setTokenListener(tokenListener);
    }

    /**
     * Persists the login type in shared preferences through the static context.
     */
    public void setAuthType(AuthType authType) {
        JoypleSharedPreferenceManager.setLoginType(sContext, authType);
    }

    public AuthType getAuthType() {
        // Enum valueOf throws IllegalArgumentException if the stored name matches no AuthType
        // constant, and NullPointerException if it is null.
        return AuthType.valueOf(JoypleSharedPreferenceManager.getLoginType(sContext));
    }

    /**
     * @return
     *
     * @description
     *                  1. initialize 에서 전달된 Activity 반환
     */
    public Activity getMainActivity() {
        return _mainActivity;
    }



    /**
     * @returns
     * @description
     *                  1. 현재 유저 인증 타입 정보
     */
    public AuthType getCurrentAuthType() {
        // Returns the stored login type only while an active session is open; otherwise it returns
        // null, even if a type is stored.
        return (JoypleSession.getActiveSession() != null && JoypleSession.getActiveSession().isOpened()) ? getAuthType() : null;
    }

    /**
     * Both token getters read TokenManager, unlike hasPreferencesToken, which reads the stored
     * pair from shared preferences.
     */
    public String getAccessToken() {
        return TokenManager.getInstance().getAccessToken();
    }

    public String getRefreshToken() {
        return TokenManager.getInstance().getRefreshToken();
    }

    public boolean hasToken() {
        return TokenManager.getInstance().hasToken();
    }

    /**
     * True only when both stored tokens are non-empty. login, the AUTO_LOGIN paths and isGuestUser
     * all rely on it.
     */
    public boolean hasPreferencesToken() {
        return !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getAccessToken(getContext())) && !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getRefreshToken(getContext()));
    }

    public String getPushToken() {
        return TokenManager.getInstance().getPushToken();
    }

    public void setPushToken(String pushToken) {
        TokenManager.getInstance().setPushToken(pushToken);
    }

    /**
     * @return
     *
     * @Deprecated 클라이언트 SDK 가 가진 ClientSecret
     */
    public String getClientSecret() {
        // initialize reads this back to check that the secret was stored.
        return TokenManager.getInstance().getClientSecret();
    }

    public void setClientSecret(String clientSecret) {
        TokenManager.getInstance().setClientSecret(clientSecret);
    }

    /**
     * @return JOYPLE EULATERMS
     */
    public boolean isAllowedEULA() {
        // Reads the stored agreement flag twice, once for the log line and once for the result.
        JoypleLogger.d(TAG + "Joyple  isAllowedEULA::::%s", JoypleSharedPreferenceManager.getAgreementStatus(getContext()));
        return JoypleSharedPreferenceManager.getAgreementStatus(getContext());
    }

    /**
     * @param userAllowed JOYPLE EULATERMS
     */
    public void setAllowedEULA(boolean userAllowed) {
        JoypleSharedPreferenceManager.setAgreementStatus(getContext(), userAllowed);
    }

    public boolean isAlreadyLogin() {
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(getContext());
    }

    public void setAlreadyLogin(boolean bAlreadyLogin) {
        JoypleSharedPreferenceManager.setAlreadyLoginStatus(getContext(), bAlreadyLogin);
    }

    /**
     * Kept in JoypleGameInfoManager rather than shared preferences, unlike the agreement flag
     * above.
     */
    public void setIgnoreEURA(boolean bIgnore) {
        JoypleGameInfoManager.GetInstance().setIgnoreEula(bIgnore);
    }

    public boolean isIgnoreEURA() {
        return JoypleGameInfoManager.GetInstance().isIgnoreEula();
    }

    public String getNickName() {
        return _gameNickName;
    }

    public String getServerName() {
        return _gameServerName;
    }

    public String getUserFields() {
        return _userFieldsJson;
    }



    /**
     * @return 게스트 유저 여부 반환
     * @description
     *                  1. 게스트 유저 여부 확인
     *                  2. 저장된 토큰이 없다면 false 로 반환
     */
    public boolean isGuestUser() {
        // Without both stored tokens, the stored guest flag is also cleared to false, a side
        // effect of this getter.
        if (!hasPreferencesToken()) {
            JoypleSharedPreferenceManager.setIsGuest(getContext(), false);
            return false;
        }

        return JoypleSharedPreferenceManager.getIsGuest(getContext());
    }


    /**
     * @return
     *         "{" + accessTokenInfo + "}"
     */
    @Override
    public String toString() {
        // Builds the string from the raw access token held by TokenManager.
        String accessTokenInfo = "accessToken" + ":" + TokenManager.getInstance().getAccessToken();

        return "{" + accessTokenInfo + "}";
    }

    // Joyple UI 중복 실행 방지 플래그
    private final Object mAsyncJoypleUILock = new Object();
    /**
     * Set by flagStartAsync and cleared by flagEndAsync under mAsyncJoypleUILock. It is true while
     * the login screen or the profile screen's request is in progress.
     */
    private boolean mbAsyncJoypleUI = false;

    /**
     * Checks and sets the flag in one locked step, so of two concurrent callers only one proceeds.
     * The callback runs inside the lock, with success for the winner and -500 when the flag was
     * already set.
     */
    private void flagStartAsync(IJoypleResultCallback<Void> callback) {
        synchronized (mAsyncJoypleUILock) {
            if (mbAsyncJoypleUI) {
                callback.onResult(JoypleResult.GetFailResult(-500, "Joyple UI is already open!!!"));
                return;
            } else {
                mbAsyncJoypleUI = true;
                JoypleLogger.d(TAG + "Staring async Joyple UI");
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }
    }

    /**
     * Clears the flag under the same lock; calling it when the flag is already clear only logs.
     */
    private void flagEndAsync() {
        synchronized (mAsyncJoypleUILock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI");
            mbAsyncJoypleUI = false;
        }
    }

    /**
     * Sets the flag directly: true makes the next flagStartAsync report the UI as already open,
     * and false lets it proceed.
     */
    public void setAsyncJoypleUI(boolean bAsyncJoypleUI) {
        mbAsyncJoypleUI = bAsyncJoypleUI;
    }
}
