/*
 * Entry point for account operations: SDK setup, login and sign-up through several auth types,
 * account linking, logout, withdrawal, guest checks and reset, real-name checks, profile image
 * upload, and the login, profile and customer service screens. Most login and link calls get an
 * AuthClient for an AuthType and store it in mCurrentAuthClient. They pass it extra data in a
 * Bundle and wrap its asynchronous call in a progress indicator, which is hidden before the
 * caller's callback runs. Later calls such as requestVerifyAccount, requestMergeAccount, logout,
 * withdraw and onActivityResult reuse that stored client, so they expect an earlier login or link
 * call. The login and profile screens share a lock-protected flag that allows one such screen at a
 * time: flagStartAsync sets it and flagEndAsync clears it.
 */
package com.galvano.platform.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleAccountLogger;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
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
import com.galvano.platform.common.internal.image.JoypleMideaStore;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.IPermissionCallback;
import com.galvano.platform.common.permission.JoyplePermissionException;
import com.galvano.platform.common.permission.JoyplePermissionHelper;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.permission.RuntimePermissions;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleUserImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auth Provider Impl
 */
public class JoypleAuthImpl {

    /**
     * Prefix joined directly in front of every log message written by this class.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAuthImpl.class);

    /**
     * Screen classes are named as strings and loaded with Class.forName when used, so each UI
     * method reports -500 through its callback when the class cannot be loaded at run time.
     */
    private static final String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";
    private static final String JOYPLE_CUSTOMER_ACTIVITY = "com.galvano.platform.account.ui.JoypleCustomerServiceActivity";

    /**
     * Bundle key for the int UI type put into the main activity's extras; loginByUI,
     * showProfileByUI and linkServiceWithGuestByUI each put a different JoypleUIType value under
     * it.
     */
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    /**
     * Mode values passed to AuthClient.authorize. The login methods here send AUTH_LOGIN_TYPE, and
     * the loginWithType overload that takes a third-party token sends AUTH_LOGIN_ACCESS_TOKEN_TYPE
     * after putting the token into the client's extra data.
     */
    public static final int AUTH_LOGIN_TYPE = 0x0001;
    public static final int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 0x0002;
    public static final int AUTH_CONNECT_TYPE = 0x0003;
    public static final int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 0x0004;


    /**
     * Client from the last login or link call, kept after that call finishes; verify, merge,
     * logout, withdraw and activity results are routed to it. It is null until the first such
     * call, and each new successful getInstance in a login or link method replaces it.
     */
    private AuthClient mCurrentAuthClient;

    /**
     * Guards mbAsyncJoypleUI, so that the check-and-set in flagStartAsync and the reset in
     * flagEndAsync happen one at a time.
     */
    private final Object mAsyncJoypleUILock = new Object();
    /**
     * True while a login or profile screen started through flagStartAsync is treated as open;
     * every further start attempt fails with -500 until flagEndAsync or setAsyncJoypleUI(false)
     * clears it.
     */
    private boolean mbAsyncJoypleUI = false;



    /**
     * The JVM initializes this holder, and so creates INSTANCE, on the first GetInstance call and
     * only once.
     */
    private static final class JoypleAuthImplHolder {
        static final JoypleAuthImpl INSTANCE = new JoypleAuthImpl();
    }

    /**
     * Returns the single process-wide instance, so mCurrentAuthClient and the UI flag are shared
     * by every caller.
     */
    public static JoypleAuthImpl GetInstance() {
        return JoypleAuthImplHolder.INSTANCE;
    }


    /**
     * 설정된 client secret을 이용하여 Joyple SDK를 초기화한다.
     *
     */
    public void initialize(Context activity) {
        /**
         * {{ Account Module Log Level 설정
         *
         */
        JoypleAccountLogger.setLogLevel(JoypleLogger.getLogLevel());
        /**
         * Account Module Log Level 설정 }}
         */

        TokenManager.getInstance().setClientSecret(JoypleGameInfoManager.GetInstance().getClientSecret());

        // The client secret is handed to TokenManager first, then the core is initialized with the
        // context cast to Activity; passing a Context that is not an Activity throws
        // ClassCastException at this cast.
        Joyple.getInstance().initialize((Activity)activity);
    }

    /**
     * 현재 로그 인 되어있는지 여부를 반환
     *
     * @return 로그인 여부
     */
    public boolean isLoggedIn() {
        // Reflects only the live session; isAlreadyLogin and hasAccessToken read stored
        // preferences instead of the session.
        return JoypleSession.getActiveSession().isOpened();
    }

    /**
     * 현재 로그 인 되어있던 적이 있는지 반환
     *
     * @return 로그인 여부
     */
    public boolean isAlreadyLogin(@NonNull Activity activity) {
        // Reads a flag persisted in shared preferences, so it survives restarts and says nothing
        // about whether a session is open now.
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(activity);
    }

    /**
     * 현재 AccessToken이 있는지 여부를 반환해줍니다.
     *
     * @return AccessToken 보유 여부
     */
    public boolean hasAccessToken(@NonNull Activity activity) {
        // AccessToken 및 RefreshToken이 있는지 여부 확인
        return !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getAccessToken(activity)) && !ObjectUtils.isEmpty(JoypleSharedPreferenceManager.getRefreshToken(activity));
    }

    /**
     * 토큰 값을 알 수 있도록 추가된 함수, 연동 간 헤더에 첨부해야 할 AccessToken
     *
     * @return 토큰값
     */
    public String getAccessToken() {
        // Returns the empty string, never null, when no session is open, even if tokens are
        // stored; callers should test for emptiness.
        if (isLoggedIn()) {
            return TokenManager.getInstance().getAccessToken();
        }
        return "";
    }

    /**
     * 토큰 값을 알 수 있도록 추가된 함수, 연동 간 헤더에 첨부해야 할 RefreshToken
     *
     * @return 토큰값
     */
    public String getRefreshToken() {
        // Same rule as getAccessToken: an empty string whenever the session is closed.
        if (isLoggedIn()) {
            return TokenManager.getInstance().getRefreshToken();
        }
        return "";
    }

    /**
     * 현재 로그인한 계정이 게스트 계정인지 여부를 반환
     *
     * @return 게스트 계정 여부
     */
    public boolean isGuestUser(@NonNull Activity activity) {

        // access token이 없다면 guest가 아니라고 판단하고 isGuest 값을 false로 초기화
        if (!hasAccessToken(activity)) {
            // hasAccessToken needs both the access and the refresh token, so a missing refresh
            // token alone also resets the stored guest flag; this write repeats on every call in
            // that state.
            JoypleSharedPreferenceManager.setIsGuest(activity,false);
            return false;
        }
        // With both tokens present the stored flag is returned as is, without checking it against
        // the open session.
        return JoypleSharedPreferenceManager.getIsGuest(activity);
    }

    /**
     * 현재 로그인한 계정의 AuthType 조회
     *
     * @return 접속 중인 계정의 인증 방식에 대한 데이터
     */
    public AuthType getCurrentAuthType() {
        // Null, not a default AuthType, is returned when no session is open, so callers must
        // handle null.
        if (JoypleSession.getActiveSession().isOpened()) {
            return JoypleSession.getLoginType();
        }
        return null;
    }


    /**
     * 고객센터 UI 조회를 위해 필요한 정보를 설정합니다.
     *
     * @param key   필드명
     * @param value 값
     * @param type  타입
     */
    public void setCustomerServiceInfo(@NonNull String key, @NonNull String value, @NonNull String type) {
        // Stores the key, value and type in the shared game info manager; nothing is sent or
        // validated here.
        JoypleGameInfoManager instance = JoypleGameInfoManager.GetInstance();
        instance.setCustomerValue(key, value, type);
    }

    /**
     * 고객센터(Customer Center) UI 조회.
     *
     * @param activity      호출하는 activity
     * @param nickName      유저 닉네임
     * @param serverId      유저 대표 서버 아이디
     * @param userFieldInfo json 형태
     * @param callback      콜백
     */
    public void showCustomerServiceByUI(@NonNull final Activity activity, @NonNull final String nickName, @NonNull final String serverId, @NonNull final String userFieldInfo, @NonNull final IJoypleResultCallback<Void> callback) {
        // Without a local user profile the screen still opens, with an empty uid and no crypto
        // request.
        if (JoypleUserImpl.GetInstance().getLocalUser() == null) {
            showCustomerServiceView(activity, "", nickName, serverId, userFieldInfo, callback);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
            return;
        }
        // With a profile, the crypto info is fetched first and the user key is encrypted with it,
        // so the screen receives only the encrypted value as uid.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
            @Override
            public void onResult(JoypleResult<CryptoInfo> result) {
                if (result.isSuccess()) {
                    // 암호 키 조회 성공
                    String userKey = JoypleUserImpl.GetInstance().getLocalUser().getUserKey();
                    // The user key is read only after the crypto request returns; an empty key
                    // ends the flow with -500 and the screen is not opened.
                    if (ObjectUtils.isEmpty(userKey)) {
                        JoypleLogger.e(TAG + "userkey is null... Call again after requestProfile API call");
                        callback.onResult(JoypleResult.GetFailResult(-500, "userkey is null... Call again after requestProfile API call"));
                        return;
                    }
                    try {
                        // Any exception from the encryption is reported as -500 with a fixed
                        // message, so the caller never sees the exception's own text.
                        String encUid = CryptoUtil.AesEncryptWithCryptoInfo(userKey, result.getContent());
                        // 조회된 암호 키로 GUID 값을 암호화 한 후 uid 정보 전달해 랜딩
                        showCustomerServiceView(activity, encUid, nickName, serverId, userFieldInfo, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(JoypleResult.GetFailResult(-500, "Crypto Info error."));
                    }
                } else {
                    // 실패 callback
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                }
            }
        });

    }


    /**
     * 지정된 조건에 따라 로그인 UI를 시작한다.
     *
     * @param activity UI를 시작하는 activity
     * @param type     호출할 UI 종류를 결정함
     * @param callback 결과 콜백
     */
    public void loginByUI(@NonNull final Activity activity, @NonNull JoypleUIType type, @NonNull final IJoypleResultCallback<Void> callback) {

        // AUTO_LOGIN with both stored tokens skips the screen and the UI flag and goes through
        // login; AUTO_LOGIN without tokens falls through and opens the login screen like any other
        // type.
        if (type == JoypleUIType.AUTO_LOGIN && hasAccessToken(activity)) {
            this.login(activity, callback);
            return;
        }

        // The flag is claimed before the screen starts; if another screen holds it, the caller
        // gets flagStartAsync's -500 result unchanged. The success branch runs while the lock is
        // held, so the flagEndAsync call on the error path below re-enters the same monitor, which
        // Java allows.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                try {

                    // Status listeners are told the auth screen is showing before the activity
                    // class is loaded, so they get this notice even when loading then fails.
                    JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);

                    Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                    Bundle bundle = new Bundle();
                    // The type argument only matters for the AUTO_LOGIN shortcut above; the screen
                    // is always started with LOGIN_UI.
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.getLoginUIType());
                    intent.putExtras(bundle);
                    // RunJoypleActivity delivers the screen's result through this listener;
                    // onCreate and onRequestPermissionsResult are left empty.
                    JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {

                        @Override
                        public void onCreate(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // The flag is cleared before the result code is examined, so the
                            // caller's callback can open another screen right away.
                            flagEndAsync();
                            switch (resultCode) {
                                // Result codes 15010 and 15011 both map to a success result with
                                // no payload.
                                case 15010:      // 정상 계정 접속 처리
                                case 15011: // 계정 생성 완료 처리
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                    break;
                                case 15012:  // 로그인 취소
                                    // When the cancel result carries an error_code extra, that
                                    // code (default -1) and error_msg (null becomes empty) are
                                    // passed on; without the extra the result is -501 with
                                    // USER_LOGIN_CANCELED.
                                    if (data != null && (data.getExtras() != null && data.getExtras().containsKey("error_code"))) {
                                        int errorCode = data.getExtras().getInt("error_code", -1);
                                        String errorMsg = data.getExtras().getString("error_msg");
                                        if( null == errorMsg) {
                                            errorMsg = "";
                                        }
                                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMsg));
                                    }
                                    else {
                                        callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                    }
                                    break;
                                // Result code 15018 is mapped to -517 with a fixed message,
                                // whatever extras come with it.
                                case 15018: // 점검 받는 상황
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
                    // No activity will return a result to clear the flag, so it is released here;
                    // without this every later screen call would fail with -500.
                    flagEndAsync();
                    callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                }
            }
        });
    }


    /**
     * 지정된 조건에 따라 프로필 UI를 시작 한다.
     *
     * @param activity UI를 시작하는 activity
     * @param callback 결과 콜백
     */
    public void showProfileByUI(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JProfileUIState> callback) {

        // Same single-screen guard as loginByUI; a refusal is wrapped again because this callback
        // carries JProfileUIState rather than Void.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> joypleinitResult) {
                if (!joypleinitResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(joypleinitResult.getErrorCode(), joypleinitResult.getErrorMessage()));
                    return;
                }

                // The progress indicator covers the profile request, which must succeed before the
                // screen opens; the matching hide call passes the same true argument.
                JoypleLoadingManager.GetInstance().showProgress(activity, true);
                com.galvano.platform.Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {

                    @Override
                    public void onResult(JoypleResult<JoypleProfile> profileResult) {

                        // The flag is released as soon as the profile request answers, before the
                        // screen starts, so the account setting screen itself does not block a
                        // second screen.
                        flagEndAsync();
                        JoypleLoadingManager.GetInstance().hideProgress(activity, true);
                        if (!profileResult.isSuccess()) {

                            // The caller receives the localized generic message in place of the
                            // server's message, while the server's error code is kept.
                            String errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                            JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", profileResult.getErrorCode(), profileResult.getErrorMessage(), errorMessage);
                            callback.onResult(JoypleResult.GetFailResult(profileResult.getErrorCode(), errorMessage));
                            return;
                        }

                        try {

                            Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                            Bundle bundle = new Bundle();
                            bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                            intent.putExtras(bundle);
                            // Request code 15002 is shared with linkServiceWithGuestByUI; the
                            // result comes back only through this listener.
                            ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {

                                @Override
                                public void onActivityResult(int resultCode, Intent data) {

                                    JProfileUIState result;
                                    switch (resultCode) {

                                        // Result codes map to states: 15004 gives WITHDRAW, 15009
                                        // gives DUPLICATE_ACCOUNT carrying the data extra, and any
                                        // other code gives CLOSED.
                                        case 15004:
                                            result = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                            break;

                                        case 15009:
                                            result = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                                            result.setUiStateData(data.getStringExtra("data"));
                                            break;

                                        default:
                                            result = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                    }

                                    // An error bundle in the result overrides the state set above:
                                    // the caller gets a failure with its errorCode and errorMsg,
                                    // and the state is dropped.
                                    if (data != null && data.hasExtra("error")) {
                                        Bundle bundle = data.getBundleExtra("error");
                                        int error_code = bundle.getInt("errorCode");
                                        String error_msg = bundle.getString("errorMsg");
                                        callback.onResult(JoypleResult.GetFailResult(error_code, error_msg));

                                    } else {
                                        callback.onResult(JoypleResult.GetSuccessResult(result));
                                    }
                                }
                            });

                        } catch (ClassNotFoundException e) {
                            // No flagEndAsync here, unlike loginByUI, because the flag was already
                            // cleared when the profile request answered.
                            e.printStackTrace();
                            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
                        }
                    }
                });
            }
        });
    }

    /**
     * 저장된 토큰으로 자동 로그인한다.
     *
     * @param activity            호출하는 activity
     * @param callback            결과 콜백
     */
    public void login(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {

        // Both stored tokens must exist; otherwise -514 is returned at once and mCurrentAuthClient
        // is left unchanged.
        if (!hasAccessToken(activity)) {
            callback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The AUTO_LOGIN client becomes the current client, so later logout, withdraw and activity
        // results go to it.
        mCurrentAuthClient = AuthClient.getInstance(AuthType.AUTO_LOGIN);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // Progress is hidden before the caller is told, on success and failure alike; the
                // login, link, verify, merge, logout and withdraw methods below repeat this show,
                // call, hide, forward pattern.
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * AuthType에 따라 SDK 접속만 한다.
     *
     * @param activity            호출하는 activity
     * @param joypleLoginItemType 계정연동
     * @param callback            결과 콜백
     */
    public void loginWithType(@NonNull final Activity activity, @NonNull final AuthType joypleLoginItemType, @NonNull final IJoypleResultCallback<Void> callback) {

        // AUTO_LOGIN is redirected to login, so the stored-token check applies.
        if (joypleLoginItemType == AuthType.AUTO_LOGIN) {
            this.login(activity, callback);
            return;
        }

        try {
            // If getInstance throws JoypleRuntimeException for the type, the result is -500, no
            // progress is shown, and mCurrentAuthClient keeps its previous value.
            mCurrentAuthClient = AuthClient.getInstance(joypleLoginItemType);
        } catch (JoypleRuntimeException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // Plain AUTH_LOGIN_TYPE; no extra data is set on the client in this overload.
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * 써드파티 계변연동용 accessToken을 가지고 접속한다
     *
     * @param activity            호출하는 activity
     * @param joypleLoginItemType 계정연동
     * @param accessToken       써드파티 Token
     * @param callback            결과 콜백
     */
    public void loginWithType(@NonNull final Activity activity, @NonNull final AuthType joypleLoginItemType, @NonNull final String accessToken, @NonNull final IJoypleResultCallback<Void> callback) {

        // AUTO_LOGIN ignores the given token and logs in with the stored ones through login.
        if (joypleLoginItemType == AuthType.AUTO_LOGIN) {
            this.login(activity, callback);
            return;
        }

        mCurrentAuthClient = AuthClient.getInstance(joypleLoginItemType);

        // The third-party token reaches the client under sns_access_token, and
        // AUTH_LOGIN_ACCESS_TOKEN_TYPE tells authorize which mode to use.
        Bundle bundle = new Bundle();
        bundle.putString("sns_access_token", accessToken);
        mCurrentAuthClient.setExtraData(bundle);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_ACCESS_TOKEN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * 조이플 이메일 계정 로그인
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void loginWithEmail(@NonNull final Activity activity, @NonNull final String email, @NonNull final String pw, @NonNull final IJoypleResultCallback<Void> callback) {
        // Email and password reach the EMAIL client only through its extra data Bundle, under the
        // email and pw keys; nothing is validated here.
        mCurrentAuthClient = AuthClient.getInstance(AuthType.EMAIL);
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("pw", pw);
        mCurrentAuthClient.setExtraData(bundle);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * 조이플 이메일 계정 회원가입
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void loginWithJoin(@NonNull final Activity activity, @NonNull final String email, @NonNull final String pw, @NonNull final IJoypleResultCallback<Void> callback) {

        // Sign-up uses the JOIN client with the same email and pw keys and the same
        // AUTH_LOGIN_TYPE mode as loginWithEmail; only the AuthType differs.
        mCurrentAuthClient = AuthClient.getInstance(AuthType.JOIN);

        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("pw", pw);
        mCurrentAuthClient.setExtraData(bundle);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * 카카오톡
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void loginWithKakao(@NonNull final Activity activity, @NonNull final String kakaoAT, @NonNull final String kakaoPlayID, @NonNull final IJoypleResultCallback<Void> callback) {

        // The token goes under sns_access_token, the same key the token overload of loginWithType
        // uses, along with a player id key, yet the mode stays AUTH_LOGIN_TYPE.
        mCurrentAuthClient = AuthClient.getInstance(AuthType.KAKAO);

        Bundle bundle = new Bundle();
        bundle.putString("sns_access_token", kakaoAT);
        bundle.putString("kakao_player_id", kakaoPlayID);
        mCurrentAuthClient.setExtraData(bundle);

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * Guest 계정을 다른 Service 계정과 연결하기 위해 인자로 전달된 지정된 authTypeJD에 해당하는 연동을 진행한다.
     *
     * @param activity    호출하는 activity
     * @param authTypeJID 계정연동 타입
     * @param callback    결과 콜백
     */
    public void linkServiceWithAuthType(@NonNull final Activity activity, final AuthType authTypeJID, @NonNull final IJoypleResultCallback<Void> callback) {
        try {
            // An AuthType with no client becomes -500 before the progress indicator is shown.
            mCurrentAuthClient = AuthClient.getInstance(authTypeJID);
        } catch (JoypleRuntimeException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // linkService runs with the chosen client; this method makes no session or guest check of
        // its own.
        mCurrentAuthClient.linkService(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });

    }

    /**
     * Guest 계정을 다른 Service 계정과 연결하기 위해 인자로 전달된 지정된 authTypeJD에 해당하는 연동을 진행한다.
     *
     * @param activity    호출하는 activity
     * @param authTypeJID 계정연동 타입
     * @param callback    결과 콜백
     */
    public void linkServiceWithAuthType(@NonNull final Activity activity, @NonNull final AuthType authTypeJID, @NonNull final String token, @NonNull final IJoypleResultCallback<Void> callback) {
        try {
            mCurrentAuthClient = AuthClient.getInstance(authTypeJID);
        } catch (JoypleRuntimeException e) {
            callback.onResult(JoypleResult.GetFailResult(-500, e.getMessage()));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The client's third-party link error dialog is switched off before it links with the
        // given token.
        mCurrentAuthClient.setShowThirdPartyLinkErrorDialog(false);
        mCurrentAuthClient.linkServiceBySnsToken(activity, token, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * 이메일로 계정을 연동 한다
     *
     * @param activity {@link  Activity } activity
     * @param email    {@link String } email
     * @param password {@link String} password
     * @param callback {@link IJoypleResultCallback} callback
     */
    public void linkServiceWithEmail(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        // Delegates straight to Profile with no progress indicator and without touching
        // mCurrentAuthClient, so logout, withdraw and activity results still go to the previous
        // client.
        Profile.requestEnrollAccount(activity, email, password, callback);
    }

    /**
     * Guest 계정을 다른 Service 계정과 연결하기 위해 db에 저장된  authType들을 이용해서 계정 연결을 선택할 수 있다.
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void linkServiceWithGuestByUI(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {

        // guest가 아니면 guest관련 UI 안나옴
        if (!isGuestUser(activity)) {
            // Callers who are not guests get -400, and no request is sent.
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            callback.onResult(JoypleResult.GetFailResult(-400, "Not found API resource path."));
            return;
        }

        /**
         * UI 호출 전, 토큰 정보로 세션 복구
         */
        JoypleSession.restoreSessionByTokenInfo();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The profile must load before the link screen opens; on failure the server's message is
        // passed on, whereas showProfileByUI uses the localized text.
        JoypleUserImpl.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> joypleProfileJoypleResult) {
                if (!joypleProfileJoypleResult.isSuccess()) {
                    JoypleLoadingManager.GetInstance().hideProgress(activity);
                    String errorMessage = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                    JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s", joypleProfileJoypleResult.getErrorCode(), joypleProfileJoypleResult.getErrorMessage(), errorMessage);
                    callback.onResult(JoypleResult.GetFailResult(joypleProfileJoypleResult.getErrorCode(), joypleProfileJoypleResult.getErrorMessage()));
                    return;
                }
                try {
                    // This screen does not go through flagStartAsync, so it can open while a login
                    // or profile screen holds the flag.
                    Intent intent = new Intent(activity, Class.forName(JOYPLE_MAIN_ACTIVITY));
                    Bundle bundle = new Bundle();
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.GUEST_ACCOUNT_LINK_UI.getLoginUIType());
                    intent.putExtras(bundle);
                    ActivityResultHelper.startActivityForResult(activity, 15002, intent, new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // Progress stays up while the link activity is open. It is hidden
                            // here, when the class is missing, or when the profile request fails.
                            JoypleLoadingManager.GetInstance().hideProgress(activity);
                            /**
                             * 계정 연동 후 callback 값을 확인하여 정상적으로 접속 처리 진행
                             */
                            if (resultCode == 15012 ) {
                                // 계정 연동 후 로그인 진행하지 않고 창을 닫았을 경우
                                callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                            }
                            else {
                                // 정상적으로 account로 로그인 처리 됐을 경우
                                callback.onResult(JoypleResult.GetSuccessResult());
                            }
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
     * Forwards to the stored client's requestVerityAccount; before any login or link call there is
     * no client, and the result is -500 with no request sent.
     */
    public void requestVerifyAccount(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JSONObject> callback) {
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestVerityAccount(activity, new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(jsonObjectJoypleResult);
            }
        });
    }

    /**
     * Needs a client from an earlier login or link call; with none, -500 is returned and nothing
     * is sent. Otherwise the mergeToken is handed to that client as given.
     */
    public void requestMergeAccount(@NonNull final Activity activity, @NonNull String mergeToken, @NonNull final IJoypleResultCallback<Void> callback) {
        if (mCurrentAuthClient == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "authClient not connected yet!"));
            return;
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestMergeAccount(activity, mergeToken, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(final JoypleResult<Void> voidJoypleResult) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(voidJoypleResult);
            }
        });
    }

    /**
     * Maps each EmailOperationType to one Profile request and passes only the arguments that
     * request takes: EMAIL_DUPLICATE and EMAIL_FIND_PASSWD ignore the password, and the two
     * password types ignore the email. No progress indicator is shown.
     */
    public void managementEmailAccount(Activity activity, EmailOperationType type, String email, String password, IJoypleResultCallback<Void> callback) {
        switch (type) {
            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(activity, email, password, callback);
                break;
            case EMAIL_DUPLICATE:
                Profile.requestCheckExistAccount(activity, email, callback);
                break;
            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(activity, password, callback);
                break;
            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(activity, email, callback);
                break;
            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(activity, password, callback);
                break;
            // A type not listed above returns without calling the callback.
            default:
                break;
        }
    }


    /**
     * 로그아웃을 수행한다.
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void logout(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        // Requires an open session; otherwise -500. Disconnect goes to the client from the last
        // login or link call, or, for a session restored from the tokens, to its login type's.
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }
        if (mCurrentAuthClient == null) {
            mCurrentAuthClient = AuthClient.getInstance(JoypleSession.getLoginType());
        }
        JoypleLogger.d(TAG + "%s ::::::logout", JoypleSession.getState());
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // Progress is hidden before the result whether disconnect succeeds or fails;
        // mCurrentAuthClient is not cleared afterwards.
        mCurrentAuthClient.disconnect(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * 계정 회원탈퇴
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void withdraw(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {
        // Same rule as logout: an open session is required, and the last client (or the restored
        // session's) performs the withdrawal.
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-500, "This service requires login!!"));
            return;
        }
        if (mCurrentAuthClient == null) {
            mCurrentAuthClient = AuthClient.getInstance(JoypleSession.getLoginType());
        }
        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The stored client is kept after withdrawal as well; the next login or link call replaces
        // it.
        mCurrentAuthClient.withdraw(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }


    /**
     * 게스트 initialize
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void resetGuest(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Void> callback) {

        // No session check is made here; the request is posted with the AUTHORIZATION request
        // type.
        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.GUEST_RESET);
        request.setRequestType(Request.RequestType.AUTHORIZATION);
        request.post(new JoypleAppResponse() {

            @Override
            public void onComplete(JSONObject jsonObject, Response response) throws JSONException {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                // Local data is cleared and the session expired only after the server accepts the
                // reset, so a failed reset leaves both untouched.
                JoypleData.getInstance().clear();

                JoypleSession.expires();
                callback.onResult(JoypleResult.GetSuccessResult());

            }


            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleAPIError apiError = response.getAPIError();
                // When the response carries no API error, the BAD_REQUEST template is used
                // instead; the caller receives its error code, with its error type as the message.
                if (null == apiError) {
                    apiError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }
                callback.onResult(JoypleResult.GetFailResult(apiError.getErrorCode(), apiError.getErrorType()));
            }

        });
    }


    /**
     * 게스트 계정 존재 여부 확인
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void checkExistGuest(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<Boolean> callback) {

        JoypleLoadingManager.GetInstance().showProgress(activity);

        Map<String, Object> queries = new HashMap<>();
        // Posted with the COMMON request type rather than AUTHORIZATION, carrying the guest login
        // type as login_type.
        queries.put("login_type", AuthType.GUEST.getLoginType());

        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ACCOUNT_CHECK_URI);
        request.setRequestType(Request.RequestType.COMMON);
        request.setParameter(queries);

        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject jsonObject, Response response) throws JSONException {

                JoypleLoadingManager.GetInstance().hideProgress(activity);
                // optInt returns 0 when game_exists is missing or not a number, so only an
                // explicit 1 counts: {"game_exists":1} gives true, while {} or {"game_exists":2}
                // gives false.
                boolean userExist = jsonObject.optInt("game_exists") == 1;
                callback.onResult(JoypleResult.GetSuccessResult(userExist));
            }


            @Override
            public void onError(Response response) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                JoypleAPIError apiError = response.getAPIError();
                // Same fallback as resetGuest when the response has no API error.
                if (null == apiError) {
                    apiError = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
                }
                callback.onResult(JoypleResult.GetFailResult(apiError.getErrorCode(), apiError.getErrorType()));
            }
        });
    }


    /**
     * Check user exists with jdid
     *
     * @param callback Callback response
     */
    public void checkExistUserWithJdid(final IJoypleResultCallback<ExistUser> callback) {
        // A GET to the common server's /user/services path with the game code and this device's
        // id, built directly with AbstractRequest and sent without a progress indicator.
        String uri = JoypleServer.getInstance().getCommonServerUrl() + "/user/services";

        int gameCode = JoypleGameInfoManager.GetInstance().getGameCode();
        String jdid = DeviceUtilsManager.GetInstance().getDeviceId();

        AbstractRequest.Builder builder = new AbstractRequest.Builder(uri)
                .method(HttpMethod.GET)
                .addParameters("gcode", gameCode)
                .addParameters("jdid", jdid);
        JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new JoypleServerResponseHandler(TAG + "CheckExistUserWithJdid", new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> result) {
                        // -100: 등록된 유저 없음, 성공으로 처리
                        if (!result.isSuccess() && result.getErrorCode() != -100) {
                            callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                            return;
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(new ExistUser(result.getContent())));

                    }
                })
        );
    }


    /**
     * 중국 실명제 - 중국 실명 인증 되었는지 확인
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void checkExistChineseRealName(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // This method and the three below delegate to JoypleChinaManager, with no progress
        // indicator, session check or client change in this class.
        JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, callback);
    }


    /**
     * 중국 실명제 - 중국 실명 인증 시, 중복된 키값이 있는지 확인하기
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void checkDuplicateExistChineseIDNumber(@NonNull final Activity activity, @NonNull String key, @NonNull final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // The key is forwarded unchanged; the duplicate check happens in the manager.
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, key, callback);
    }

    /**
     * 중국 실명제 - 중국 실명 인증 이름/키 값으로 실명 인증
     *
     * @param activity 호출하는 activity
     * @param name     이름
     * @param idNumber 주민번호
     * @param callback 결과 콜백
     */
    public void addChineseRealName(@NonNull final Activity activity, @NonNull String name, @NonNull String idNumber, @NonNull final IJoypleResultCallback<String> callback) {
        // Name and id number are passed on as given; this class does not check their format.
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, name, idNumber, callback);
    }

    /**
     * 중국 실명제 화면 호출
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void showChineseRealNameAuthByUI(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // Opens the real-name screen through the manager; the single-screen flag is not used.
        JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }

    /**
     * 설정된 프로필 이미지를 변경한다(갤러리에서 가져옴)
     *
     * @param activity 호출하는 activity
     * @param callback 결과 콜백
     */
    public void updateProfileImage(@NonNull final Activity activity, @NonNull final IJoypleResultCallback<JSONObject> callback) {
        // Checks run in order, each with its own failure result: open session, declared file
        // provider, storage read permission, then image pick and crop. Only after all of them is
        // the cropped file uploaded.
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Session is not opened"));
            return;
        }

        // The provider check comes before the permission prompt, so an app without the provider
        // never asks the user for permission.
        if (!checkJoypleProvider(activity)) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Joyple File Provider is not found"));
            return;
        }

        JoyplePermissionHelper.RequestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, new IPermissionCallback() {
            @Override
            public void callback(PermissionStatus permissionStatus, RuntimePermissions[] runtimePermissions, JoyplePermissionException joyplePermissionException) {
                if (permissionStatus == PermissionStatus.USER_ALLOWED) {
                    // Permission granted: pick an image, crop it, then upload the cropped file; a
                    // failed step forwards its own code and message and stops the chain.
                    JoypleMideaStore.GetInstance().pickImage(activity, new IJoypleResultCallback<Uri>() {
                        @Override
                        public void onResult(JoypleResult<Uri> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            Uri imageUri = result.getContent();
                            JoypleMideaStore.GetInstance().requestCrop(activity, imageUri, new IJoypleResultCallback<File>() {
                                @Override
                                public void onResult(JoypleResult<File> fileJoypleResult) {
                                    if (!fileJoypleResult.isSuccess()) {
                                        callback.onResult(JoypleResult.GetFailResult(fileJoypleResult.getErrorCode(), fileJoypleResult.getErrorMessage()));
                                        return;
                                    }
                                    File file = fileJoypleResult.getContent();
                                    // The upload result, success or failure, is returned
                                    // unchanged; this chain shows no progress indicator.
                                    Profile.requestUpdateProfileImage(activity, file, new IJoypleResultCallback<JSONObject>() {
                                        @Override
                                        public void onResult(JoypleResult<JSONObject> jsonObjectJoypleResult) {
                                            callback.onResult(jsonObjectJoypleResult);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    // Any status other than USER_ALLOWED is handled here; without an exception the
                    // result is -604, otherwise the exception's own code and message are used.
                    if (joyplePermissionException == null) {
                        callback.onResult(JoypleResult.GetFailResult(-604, "The User Denied Android Permission"));
                        return;
                    }
                    int errorCode = joyplePermissionException.getErrorCode();
                    String error = joyplePermissionException.getErrorMessage();
                    callback.onResult(JoypleResult.GetFailResult(errorCode, error));
                }
            }
        });
    }

    /**
     * Joyple UI가 열려 있는 상태인지에 대한 플래그를 직접 설정한다.
     */
    public void setAsyncJoypleUI(boolean value) {
        // Writes the flag directly: true makes loginByUI and showProfileByUI fail with -500 until
        // it is cleared, and false lets a new screen open.
        this.mbAsyncJoypleUI = value;
    }


    /**
     *  인증 결과는 해당 함수를 통해 전달됩니다.
     * @param activity 활동 정보
     * @param requestCode 요청 값
     * @param resultCode 결과값
     * @param data 결과 데이터
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Results arriving while no client is stored are only logged; requestCode is not filtered,
        // so every result reaches the stored client.
        if (mCurrentAuthClient != null) {
            mCurrentAuthClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * Builds the customer service intent from the game info and device managers plus the caller's
     * values; uid is either the encrypted user key or empty. The screen reports back under request
     * code 15017, and every result code counts as success.
     */
    private void showCustomerServiceView(@NonNull final Activity activity, @NonNull String uid, @NonNull String nickName, @NonNull final String serverId, @NonNull String userFieldInfo, final IJoypleResultCallback<Void> callback) {
        try {
            Intent intent = new Intent(activity, Class.forName(JOYPLE_CUSTOMER_ACTIVITY));
            Bundle bundle = new Bundle();
            // The client secret is sent to the screen in the extras, together with language, mcc,
            // nickname, server and the user fields.
            bundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
            bundle.putString("uid", uid);
            bundle.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
            bundle.putString("mcc", DeviceUtilsManager.GetInstance().getMcc());
            bundle.putString("nickname", nickName);
            bundle.putString("server", serverId);
            bundle.putString("user_fields", userFieldInfo);

            intent.putExtras(bundle);
            ActivityResultHelper.startActivityForResult(activity, 15017, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // A class loading failure gives -500 with a fixed message rather than the exception's
            // message used by the other screen methods.
            callback.onResult(JoypleResult.GetFailResult(-500, "not found class"));
        }
    }


    /**
     * True only when this app declares a content provider whose authority is the package name
     * followed by .joyplefileprovider; for package com.example.game the authority must be
     * com.example.game.joyplefileprovider. No providers, no match, or a failed lookup all give
     * false.
     */
    private boolean checkJoypleProvider(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            // PackageInfo.providers is filled only when GET_PROVIDERS is requested; without the
            // flag the array would be null and the check would return false.
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] list = pi.providers;
            if (list == null || list.length == 0) {
                return false;
            }
            for (ProviderInfo provider : list) {
                if (provider.authority.equals(activity.getPackageName() + ".joyplefileprovider")) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 조이플에서 ui를 띄워야하는 함수들에 대해 확인, 하나의 ui가 띄워져 있는 상태인지에 대한 확인
     * @param callback 콜백
     */
    private void flagStartAsync(IJoypleResultCallback<Void> callback) {
        // The check and the set happen under one lock, so two concurrent callers cannot both see
        // false. The callback runs while the lock is held, on both branches.
        synchronized (mAsyncJoypleUILock) {
            if (mbAsyncJoypleUI) {
                //하나의 조이플 ui가 이미 켜져있음.
                callback.onResult(JoypleResult.GetFailResult(-500, "Joyple UI is already open!!!"));
                return;
            }
            mbAsyncJoypleUI = true;
            JoypleLogger.d(TAG + "Staring async Joyple UI");
            callback.onResult(JoypleResult.GetSuccessResult());
        }
    }

    /**
     * Clears the flag under the same lock; result listeners and error paths call it, and calling
     * it when the flag is already false changes nothing but the log.
     */
    private void flagEndAsync() {
        synchronized (mAsyncJoypleUILock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI");
            mbAsyncJoypleUI = false;
        }
    }



}
