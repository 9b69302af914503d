/*
 * Handles account sign-in, account linking, logout, withdrawal and the account screens, and
 * reports outcomes through IJoypleResultCallback. Each request becomes calls on an AuthClient
 * chosen by AuthType, on the session and token stores, or on the HTTP layer. Most login and link
 * methods get a client from AuthClient.getAuthClientByType, store it in mCurrentAuthClient, attach
 * any credentials as a Bundle, and call authorize or linkService with a progress indicator shown
 * around the call. requestVerifyAccount, requestMergeAccount, logout and withdraw later reuse that
 * stored client. Screens run through JoypleProxyActivity, and their activity result codes are
 * mapped back to results. loginByUI and showProfileByUI share a lock-guarded busy flag, so only
 * one of them can have a screen open at a time.
 */
package com.galvano.platform.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.AuthClient;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.core.china.JoypleChinaManager;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.model.JoypleAdInformaionPolicy;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.ui.JoypleCustomerServiceActivity;
import com.galvano.platform.account.ui.JoypleMainActivity;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.internal.image.JoypleMediaStore;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.PermissionStatus;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;
import com.galvano.platform.user.JoypleUserService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The singleton holds four pieces of mutable state that persist between calls: the current auth
 * client, the busy flag for the login and profile screens, the PGS user list from the last lookup,
 * and the flag recording that the ad-push notice was shown.
 */
public class JoypleAuthService {

    /**
     * Mode values passed as the second argument of AuthClient.authorize. In this class, the plain
     * login paths pass AUTH_LOGIN_TYPE, and the token-based loginWithType passes
     * AUTH_LOGIN_ACCESS_TOKEN_TYPE.
     */
    public static final int AUTH_CONNECT_ACCESS_TOKEN_TYPE = 4;
    public static final int AUTH_CONNECT_TYPE = 3;
    public static final int AUTH_LOGIN_ACCESS_TOKEN_TYPE = 2;
    public static final int AUTH_LOGIN_TYPE = 1;
    /**
     * Intent extra key that tells JoypleMainActivity which screen to show. Both constants hold the
     * same string, so a value written under one is read under the other; this class writes through
     * JOYPLE_MAIN_UI_TYPE.
     */
    public static final String JOYPLE_MAIN_ANIM_TYPE = "joyple_main_ui_type";
    public static final String JOYPLE_MAIN_UI_TYPE = "joyple_main_ui_type";

    /**
     * Prefix for every log line here and for the names given to ServerResponseHandler instances,
     * such as TAG + "resetGuest".
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAuthService.class);

    /**
     * Holder idiom: the JVM initializes this nested class on the first access to INSTANCE, so the
     * singleton is created lazily and once without explicit locking.
     */
    private static final class JoypleAuthServiceHolder {
        static final JoypleAuthService INSTANCE = new JoypleAuthService();
    }

    public static JoypleAuthService GetInstance() {
        return JoypleAuthServiceHolder.INSTANCE;
    }

    /**
     * Set by each successful client lookup in the login and link methods, and by
     * needsSessionClient; it stays null until one of them runs. onlyIDPLogin and getIDPImageURL
     * use a local client and leave this field unchanged.
     */
    private AuthClient mCurrentAuthClient;
    /**
     * Guards mbAsyncJoypleUI so that the test-and-set in flagStartAsync and the reset in
     * flagEndAsync cannot interleave across threads.
     */
    private final Object mAsyncJoypleUILock = new Object();
    /**
     * True while a screen started through flagStartAsync is open. A second loginByUI or
     * showProfileByUI call fails with -612 until flagEndAsync clears it.
     */
    private boolean mbAsyncJoypleUI  = false;
    /**
     * Last list parsed by requestUserKeyByPGS. It stays null until the first fully parsed
     * response, and it is replaced only on a successful parse.
     */
    private List<PGSUserInfo> mGetPGSUserInfos;

    /**
     * Set once the ad-information notice has been acknowledged, so showKRAgreeAdPushUI skips the
     * dialog on later calls; logout resets it to false.
     */
    private boolean mbShowKRAdPush = false;

    /**
     * Copies the client secret held by JoypleGameInfoManager into the TokenManager singleton, so
     * that token handling reads the same value the customer service screen passes along.
     */
    public void initialize() {
        TokenManager.getInstance().setClientSecret(JoypleGameInfoManager.GetInstance().getClientSecret());
    }

    /**
     * 조이플 로그인(어카운트) 수행 여부
     *
     * @return boolean Active Session true/false
     */
    public boolean isLoggedIn() {
        // Reflects the in-memory session of this process. isAlreadyLogin reads a stored flag
        // instead, and hasAccessToken reads stored tokens, so the three can disagree, for example
        // before a session is restored from stored tokens.
        return JoypleSession.getActiveSession().isOpened();
    }

    /**
     * 조이플 로그인(어카운트) 수행 여부를 확인한다.
     *
     * @param activity
     * @return
     */
    public boolean isAlreadyLogin(Activity activity) {
        // Reads a persisted flag from shared preferences and does not consult JoypleSession.
        return JoypleSharedPreferenceManager.getAlreadyLoginStatus(activity);
    }

    /**
     * 조이플 로그인(어카운트)를 위한 토큰을 가지고 있는지 확인한다.
     *
     * @return boolean 토큰 저장 true/false
     */
    public boolean hasAccessToken(Activity activity) {
        String accessToken = JoypleSharedPreferenceManager.getAccessToken(activity);
        String refreshToken = JoypleSharedPreferenceManager.getRefreshToken(activity);

        // Both stored tokens must be non-empty. With an access token stored but an empty refresh
        // token, this returns false, and login then fails with -514.
        if (ObjectUtils.isEmpty(accessToken) || ObjectUtils.isEmpty(refreshToken))
            return false;
        else
            return true;
    }

    public String getAccessToken() {
        String accessToken = "";

        // Outside an open session this returns an empty string, never null. The value comes from
        // TokenManager memory, not from the stored preferences that hasAccessToken reads.
        if (isLoggedIn()) {
            accessToken = TokenManager.getInstance().getAccessToken();
        }

        return accessToken;
    }

    public String getRefreshToken() {
        String refreshToken = "";

        // Same rule as getAccessToken: an empty string unless the session is opened.
        if (isLoggedIn()) {
            refreshToken = TokenManager.getInstance().getRefreshToken();
        }

        return refreshToken;
    }

    /**
     * 조이플 로그인(어카운트)를 통해 저장된 계정이 게스트인지 확인한다.<br /><br />
     * 저장된 토큰 정보가 없는 계정은 게스트 여부를 false로 저장한 후 false값을 반환한다.
     *
     * @param activity
     * @return
     */
    public boolean isGuestUser(Activity activity) {
        boolean isGuest;

        // When no complete token pair is stored, the guest flag is overwritten with false as well
        // as returned. This clears a stale guest mark left over from an earlier account.
        if (!hasAccessToken(activity)) {
            isGuest = false;
            JoypleSharedPreferenceManager.setIsGuest(activity, isGuest);

        } else {
            // The stored flag is trusted only while both tokens exist.
            isGuest = JoypleSharedPreferenceManager.getIsGuest(activity);
        }

        return isGuest;
    }

    /**
     * 현재 활성화된 AuthService Type을 반환한다.(로그인 수행하지 않은경우 null)
     * @return
     */
    public AuthType getCurrentAuthType() {
        // Null signals that no login has taken place in this session; otherwise the session's
        // stored login type is returned.
        if (JoypleSession.getActiveSession().isOpened()) {
            return JoypleSession.getLoginType();
        }
        return null;
    }

    /**
     * 조이플 고객지원 Activity(Popup)에서 사용되는 파라미터 값
     *
     * @param userFields 정해지지 않는 파라미터, 임의로 사용할 값
     */
    public void setCustomerServiceInfo(String userName, String userServerName, String userFields) {
        // Stores the values on JoypleGameInfoManager for later use; nothing is sent or shown here.
        JoypleGameInfoManager.GetInstance().setCustomerValue(userName, userServerName, userFields);
    }

    public void showCustomerServiceByUI(final Activity activity, final String userName, final String userServerName, final String userFields, final IJoypleResultCallback<Void> callback) {
        // With no local user, the screen still opens but with an empty uid, and the method returns
        // before any crypto request. The callback then comes from the customer service screen.
        if (JoypleUserService.GetInstance().getLocalUser() == null) {
            showCustomerServiceView(activity, "", userName, userServerName, userFields, callback);
            JoypleLogger.e(TAG + "Do not call the requestProfile API yet. Must be called after requestProfile API call.");
            return;
        }

        // Fetches key material asynchronously. Its content becomes the key info for encrypting the
        // user key, and a failed fetch passes its error to the callback without opening the
        // screen.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(result -> {
            if (result.isSuccess() == false) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // The local user is read again inside the callback, after the asynchronous fetch,
            // rather than captured before it.
            String userKey = JoypleUserService.GetInstance().getLocalUser().getUserKey();

            // An empty user key fails with -540 and does not open the screen.
            if (ObjectUtils.isEmpty(userKey)) {
                JoypleLogger.e(TAG + "userkey is null... Call again after requestProfile API call");
                callback.onResult(JoypleResult.GetFailResult(-540, "userkey is null... Call again after requestProfile API call"));
                return;
            }

            try {
                // The encrypted user key is sent to the screen as its uid. Any exception during
                // encryption or opening the screen is reported as -610.
                final String cryptoUid = CryptoUtil.AesEncryptWithCryptoInfo(userKey, result.getContent());
                showCustomerServiceView(activity, cryptoUid, userName, userServerName, userFields, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(JoypleResult.GetFailResult(-610, "Crypto Info error."));
            }
        });
    }

    /**
     * 로그인 처리를 수행한다.<br/>
     * 마지막 접속플랫폼에 따른 로그인을 진행한다.
     *
     * @param activity 해당 API를 호출하는 액티비티
     */
    public void login(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Auto login depends on stored tokens. Without both of them, the call fails at once with
        // -514 and no client is created or stored.
        boolean hasToken = hasAccessToken(activity);

        if (!hasToken) {
            callback.onResult(JoypleResult.GetFailResult(-514, "CLIENT_AUTO_LOGIN_FAIL"));
            return;
        }

        // The AUTO_LOGIN client signs in from stored state, so no credential Bundle is attached
        // here, unlike the other login paths.
        AuthClient.getAuthClientByType(activity, AuthType.AUTO_LOGIN, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // The client is stored before authorize runs, so a later logout, withdraw or
                // verification call uses the client of this login even if authorize fails.
                mCurrentAuthClient = result.getContent();

                // The progress indicator is shown before authorize and hidden first in its
                // callback, whatever the result, so each show has a matching hide.
                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        if (!response.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(response));
                            return;
                        }

                        // After a successful login, the caller's callback may be handed to
                        // showFacebookRestrictionUI. That method reports success at once when the
                        // account is not restricted; otherwise the result comes from the linking
                        // screen.
                        if (JoypleGameInfoManager.GetInstance().isEnableFBRestrictionUI()) {
                            GetInstance().showFacebookRestrictionUI(activity, callback);

                        } else {
                            callback.onResult(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 인증서버 로그인 처리를 수행한다.<br/>
     * 전달받는 파라미터에 따라 로그인을 진행한다.
     *
     * @param activity
     * @param type 로그인 타입
     * @param callback
     */
    public void loginWithType(final Activity activity, final AuthType type, final IJoypleResultCallback<Void> callback) {
        // AUTO_LOGIN is sent through login, so the stored-token check and the restriction screen
        // apply. Every other type authorizes with AUTH_LOGIN_TYPE and passes the response on
        // unchanged.
        if (type == AuthType.AUTO_LOGIN){
            login(activity, callback);
            return;
        }

        AuthClient.getAuthClientByType(activity, type, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * LoginType과 SNS 전송을 위한 AccessToken을 파라미터로 로그인 수행한다.<br /><br />
     * SNS 연동 로그인을 사용하는 경우에 대한 API이다.
     *
     * @param activity
     * @param type
     * @param snsAccessToken
     * @param callback
     */
    public void loginWithType(final Activity activity, final AuthType type, final String snsAccessToken, final IJoypleResultCallback<Void> callback) {
        // AUTO_LOGIN ignores snsAccessToken and takes the stored-token path of login.
        if (type == AuthType.AUTO_LOGIN){
            login(activity, callback);
            return;
        }

        AuthClient.getAuthClientByType(activity, type, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                Bundle bundle = new Bundle();
                // The external token travels as extra data under "sns_access_token". Together with
                // the AUTH_LOGIN_ACCESS_TOKEN_TYPE mode, this lets the client sign in with that
                // token.
                bundle.putString("sns_access_token", snsAccessToken);
                mCurrentAuthClient.setExtraData(bundle);

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_ACCESS_TOKEN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * Credentials go to the EMAIL client as extra data under "email" and "pw" before authorize
     * runs; the client reads them from that Bundle.
     */
    public void loginWithEmail(final Activity activity, final String email, final String password, final IJoypleResultCallback<Void> callback) {
        AuthClient.getAuthClientByType(activity, AuthType.EMAIL, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("pw", password);
                mCurrentAuthClient.setExtraData(bundle);

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * Uses the same Bundle keys as loginWithEmail; only the client type, AuthType.JOIN, differs.
     */
    public void loginWithJoin(final Activity activity, final String email, final String password, final IJoypleResultCallback<Void> callback) {
        AuthClient.getAuthClientByType(activity, AuthType.JOIN, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("pw", password);
                mCurrentAuthClient.setExtraData(bundle);

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * SNS 전송을 위한 AccessToken, Kakao Player ID를 파라미터로 로그인 수행
     *
     * @param activity
     * @param snsAccessToken
     * @param kakaoPlayerId
     * @param callback
     */

    public void loginWithKakao(final Activity activity, final String snsAccessToken, final String kakaoPlayerId, final IJoypleResultCallback<Void> callback) {
        // The KAKAO client receives both "sns_access_token" and "kakao_player_id" in its extra
        // data.
        AuthClient.getAuthClientByType(activity, AuthType.KAKAO, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                Bundle bundle = new Bundle();
                bundle.putString("sns_access_token", snsAccessToken);
                bundle.putString("kakao_player_id", kakaoPlayerId);
                mCurrentAuthClient.setExtraData(bundle);

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        // Google purchases of a Kakao login carry the player id.
                        if (response.isSuccess()) JoypleGameInfoManager.GetInstance().setKakaoPlayerId(kakaoPlayerId);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * The GOOGLE_PLAY client receives the chosen key under "pgs_user_key" and then authorizes in
     * the plain login mode.
     */
    public void loginByPGS(final Activity activity, final String pgsUserKey, final IJoypleResultCallback<Void> callback) {
        AuthClient.getAuthClientByType(activity, AuthType.GOOGLE_PLAY, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                Bundle bundle = new Bundle();
                bundle.putString("pgs_user_key", pgsUserKey);
                mCurrentAuthClient.setExtraData(bundle);

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.authorize(activity, AUTH_LOGIN_TYPE, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * Passes the call straight to JoypleGooglePlayGameService; no client or progress indicator is
     * involved.
     */
    public void requestLoginStateByPGS(final Activity activity, final IJoypleResultCallback<Boolean> callback) {

        JoypleGooglePlayGameService.GetInstance().requestLoginStateByPGS(activity, callback);
    }

    public void requestUserKeyByPGS(final Activity activity, final IJoypleResultCallback<List<PGSUserInfo>> callback) {
        // Two steps: a server auth code is obtained, then it is sent to the server, which answers
        // with the list of matching user entries. A failure at the first step ends the call with
        // that step's error.
        JoypleGooglePlayGameService.GetInstance().requestServerAuthCode(activity, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // The auth code goes out as "auth_token", with the GOOGLE_PLAY login type as
                // "auth_type", on an AUTHORIZATION-type GET request.
                final JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.GET_PGS_USER_KEY_URI)
                        .method(HttpMethod.GET)
                        .requestType(HttpRequestType.AUTHORIZATION)
                        .addParameter("auth_type", AuthType.GOOGLE_PLAY.getLoginType())
                        .addParameter("auth_token", result.getContent())
                        .build();

                JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "requestUserKeyByPGS", new IJoypleResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JoypleResult<JSONObject> response) {
                        if (!response.isSuccess()) {
                            // Error code -5 also stores a false agreement status before the
                            // failure is passed on with the server's code and message.
                            if (response.getErrorCode() == -5) {
                                JoypleSharedPreferenceManager.setAgreementStatus(activity, false);
                            }
                            callback.onResult(JoypleResult.GetFailResult(response.getErrorCode(), response.getErrorMessage()));
                            return;
                        }

                        try {
                            List<PGSUserInfo> userInfos = new ArrayList<>();
                            // A missing "pgs_info" array, or any malformed element, throws inside
                            // this block and is reported as -611. The cached list then keeps its
                            // earlier value.
                            JSONArray array = response.getContent().getJSONArray("pgs_info");

                            // Entries keep server order. For example, an array of two objects
                            // yields a list of two PGSUserInfo items in the same order, and an
                            // empty array yields an empty list.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                userInfos.add(new PGSUserInfo(object));
                            }

                            // The cache is replaced only after the whole array has parsed, so
                            // getPGSUserInfoByUserKey never sees a partly built list.
                            mGetPGSUserInfos = userInfos;
                            callback.onResult(JoypleResult.GetSuccessResult(userInfos));
                        } catch (Exception e) {
                            callback.onResult(JoypleResult.GetFailResult(-611, "json parser Error"));
                        }
                    }
                }));
            }
        });
    }

    /**
     * 이미 로그인(어카운트)되어 있는 계정에 파라미터 타입으로 계정 연동을 수행한다.
     *
     * @param activity
     * @param type 연동할 타입
     * @param callback 결과 타입
     */
    public void linkServiceWithAuthType(final Activity activity, final AuthType type, final IJoypleResultCallback<Void> callback) {
        // Links a further sign-in method through the type's client, which also becomes the stored
        // current client. The client's linkService result is passed on unchanged.
        AuthClient.getAuthClientByType(activity, type, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.linkService(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * 이미 로그인(어카운트)되어 있는 계정에 파라미터 타입으로 계정 연동을 수행한다.
     * 토큰값으로 연동할 수 있는 타입의 경우 해당 API만 사용할 수 있다.
     *
     * @param activity
     * @param type 연동할 타입
     * @param snsAccessToken 타사 토큰값 스트링
     * @param callback
     */
    public void linkServiceWithAuthType(final Activity activity, final AuthType type, final String snsAccessToken, final IJoypleResultCallback<Void> callback) {
        // Same flow as the overload above, but the external token is passed directly to
        // linkServiceBySnsToken instead of through extra data.
        AuthClient.getAuthClientByType(activity, type, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(final JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                mCurrentAuthClient = result.getContent();

                JoypleLoadingManager.GetInstance().showProgress(activity);
                mCurrentAuthClient.linkServiceBySnsToken(activity, snsAccessToken, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> response) {
                        JoypleLoadingManager.GetInstance().hideProgress(activity);
                        callback.onResult(response);
                    }
                });
            }
        });
    }

    /**
     * 이메일, 비밀번호를 파라미터로 이메일 계정 등록을 수행한다.
     *
     * @param activity
     * @param email 이메일 스트링
     * @param password 비밀번호 스트링
     * @param callback
     */
    public void linkServiceWithEmail(final Activity activity, final String email, final String password, final IJoypleResultCallback<Void> callback) {
        // Uses no AuthClient; this does the same as managementEmailAccount with EMAIL_REGISTER.
        Profile.requestEnrollAccount(activity, email, password, callback);
    }

    public void linkServiceWithGuestByUI(final Activity activity, final IJoypleResultCallback<JProfileUIState> callback) {
        // Only guest accounts may open this screen; for any other account the call fails with -400
        // before the session is touched.
        if (!isGuestUser(activity)) {
            JoypleLogger.e(TAG + "linkServiceByUI API can be called only Guest");
            callback.onResult(JoypleResult.GetFailResult(-400, "Not found API resource path."));
            return;
        }

        // The session is reopened from stored token info before the profile request. Unlike
        // showProfileByUI, this path does not take the busy flag.
        JoypleSession.restoreSessionByTokenInfo();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        Joyple.User.RequestProfile(activity, result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);

            // On failure, the server's error code is kept, but the message is replaced by the
            // localized "ui_main_default_error" text.
            if (!result.isSuccess()) {
                String message = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s",
                        result.getErrorCode(), result.getErrorMessage(), message);
                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), message));
                return;
            }

            Intent intent = new Intent(activity, JoypleMainActivity.class);
            Bundle bundle = new Bundle();
            // Opens the same account-settings screen as showProfileByUI.
            bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
            intent.putExtras(bundle);

            JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                @Override
                public void onCreate(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    JProfileUIState profileState;

                    // Result mapping: 15009 gives DUPLICATE_ACCOUNT, with the user key taken from
                    // the "data" extra; 15004 gives WITHDRAW; any other code gives CLOSED.
                    switch (resultCode) {
                        case 15009:
                            profileState = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);
                            String userKey = data.getStringExtra("data");
                            profileState.setUiStateData(userKey);
                            break;

                        case 15004:
                            profileState = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                            break;

                        default:
                            profileState = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                    }

                    // An "error" bundle takes precedence over the mapped state. For example, code
                    // 15004 with an error bundle becomes a failure carrying errorCode and
                    // errorMsg, and the WITHDRAW state is dropped.
                    if (data != null && data.hasExtra("error")) {
                        Bundle bundle = data.getBundleExtra("error");

                        int errorCode = bundle.getInt("errorCode");
                        String errorMessage = bundle.getString("errorMsg");

                        callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));

                    } else {
                        callback.onResult(JoypleResult.GetSuccessResult(profileState));
                    }
                }
            });
        });
    }

    /**
     * Signs in only at the identity provider through a local client. Nothing is stored in
     * mCurrentAuthClient, and no progress indicator is shown.
     */
    public void onlyIDPLogin(final Activity activity, final AuthType type, final IJoypleResultCallback<Void> callback) {
        AuthClient.getAuthClientByType(activity, type, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                AuthClient authClient = result.getContent();

                authClient.onlyIDPLogin(activity, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Uses a local client as onlyIDPLogin does, and passes the URL result on unchanged.
     */
    public void getIDPImageURL(final Activity activity, final AuthType type, final IJoypleResultCallback<String> callback) {
        AuthClient.getAuthClientByType(activity, type, new IJoypleResultCallback<AuthClient>() {
            @Override
            public void onResult(JoypleResult<AuthClient> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                AuthClient authClient = result.getContent();

                authClient.getIDPImageURL(activity, new IJoypleResultCallback<String>() {
                    @Override
                    public void onResult(JoypleResult<String> result) {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * 이메일 로그인 회원가입시 사전 검증을 수행
     *
     * @param callback 성공, 실패, 오류시 결과
     */

    public void requestVerifyAccount(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        // Depends on the client stored by an earlier login or link call; with none stored, the
        // call fails with -540.
        if (null == mCurrentAuthClient) {
            callback.onResult(JoypleResult.GetFailResult(-540, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestVerityAccount(new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * 이메일 로그인 회원가입시 사전 검증 과정에서 병합을 요청한다.
     *
     * @param accountKey - eAccount
     * @param callback 성공, 실패, 오류시 결과
     */

    public void requestMergeAccount(final Activity activity, final String accountKey, final IJoypleResultCallback<Void> callback) {
        // Also needs the client stored by an earlier call. accountKey is passed to it as given.
        if (null == mCurrentAuthClient) {
            callback.onResult(JoypleResult.GetFailResult(-540, "authClient not connected yet!"));
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        mCurrentAuthClient.requestMergeAccount(accountKey, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * 이메일 로그인 회원가입, 비번 수정, 비번 찾기 등 활동을 수행하는 API
     *
     * @param operationType - 이메일 계정 등록, 수정, 비번 수정,찾기 등 작업
     * @param email - 이메일 주소
     * @param password - 비밀번호
     * @param callback 성공, 실패, 오류시 결과를 반환한다.
     */

    public void managementEmailAccount(final Activity activity, final EmailOperationType operationType, final String email, final String password,
                                       final IJoypleResultCallback<Void> callback) {
        // Each operation uses only some of the arguments. EMAIL_DUPLICATE and EMAIL_FIND_PASSWD
        // send only the email, EMAIL_CHANGE_PASSWORD and EMAIL_CHECK_PASSWORD send only the
        // password, and EMAIL_REGISTER sends both.
        switch (operationType) {
            case EMAIL_DUPLICATE:
                Profile.requestCheckExistAccount(activity, email, callback);
                break;

            case EMAIL_REGISTER:
                Profile.requestEnrollAccount(activity, email, password, callback);
                break;

            case EMAIL_CHANGE_PASSWORD:
                Profile.requestEditPassword(activity, password, callback);
                break;

            case EMAIL_CHECK_PASSWORD:
                Profile.requestCheckPassword(activity, password, callback);
                break;

            case EMAIL_FIND_PASSWD:
                Profile.requestFindPassword(activity, email, callback);
                break;
            default:
                break;
        }//end switch
    }

    /**
     * 로그아웃 수행<br/>
     * 로그인되어 있는 로그인 타입의 로그아웃을 수행
     *
     * @param activity 로그아웃 처리를 위한 액티비티
     */
    public void logout(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Logout requires an opened session; otherwise it fails with -540 before any client
        // lookup.
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        // When no client is stored, the method returns here and is entered again by the retry once
        // a client exists. The second pass finds the client and continues.
        if (needsSessionClient(activity, () -> logout(activity, callback), callback)) {
            return;
        }

        JoypleLogger.d(TAG + "%s ::::::" + "logout", JoypleSession.getState());

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The stored client's disconnect ends the sign-in. Its result goes to the caller after the
        // progress indicator is hidden and the ad-push flag is cleared.
        mCurrentAuthClient.disconnect(activity, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                // 광고성 푸시 수신 여부 팝업 (한국전용) - logout시 초기화
                mbShowKRAdPush = false;
                callback.onResult(result);
            }
        });
    }

    /**
     * 계정의 탈퇴를 수행한다.<br/>
     * 로그인되어 있는 로그인 타입의 탈퇴를 수행
     *
     * @param activity 탈퇴 처리를 위한 액티비티
     */
    public void withdraw(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Same gate as logout: an opened session is required, and -540 is reported otherwise.
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        if (needsSessionClient(activity, () -> withdraw(activity, callback), callback)) {
            return;
        }

        JoypleLoadingManager.GetInstance().showProgress(activity);
        // The stored client performs the withdrawal, and its result is passed on unchanged.
        mCurrentAuthClient.withdraw(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);
                callback.onResult(result);
            }
        });
    }

    /**
     * A session opened again from the kept tokens (restoreSessionByTokenInfo) has no client yet:
     * the client of the session's login type is made, then the call runs again.
     */
    private boolean needsSessionClient(Activity activity, Runnable retry, final IJoypleResultCallback<Void> callback) {
        // Returns false when a client is stored, so the caller goes on. Returns true once the
        // lookup has started; the caller must then return, because the retry or a failure callback
        // will report the outcome.
        if (mCurrentAuthClient != null) {
            return false;
        }
        // The retry runs only after the client is stored, so the re-entered caller sees a non-null
        // client and does not look it up again. A failed lookup goes straight to the callback and
        // skips the retry.
        AuthClient.getAuthClientByType(activity, JoypleSession.getLoginType(), result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            mCurrentAuthClient = result.getContent();
            retry.run();
        });
        return true;
    }

    /////////////// UI API /////////////////

    /**
     * JoypleUIType을 받아 해당 타입의 화면을 보여줍니다.
     *
     * @param activity 현재 Activity
     * @param uiType 화면 UI Type
     * @param callback
     */
    public void loginByUI(final Activity activity, final JoypleUIType uiType, final IJoypleResultCallback<Void> callback) {
        // AUTO_LOGIN with a stored token pair signs in silently without the busy flag. AUTO_LOGIN
        // without tokens falls through and shows the login screen.
        boolean hasToken = hasAccessToken(activity);

        if(uiType == JoypleUIType.AUTO_LOGIN && hasToken){
            login(activity, callback);
            return;
        }

        // The busy flag is taken before any screen opens. If a login or profile screen is already
        // open, the callback gets -612 at once and nothing else happens.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(result);
                    return;
                }

                JoypleStatusManager.GetInstance().notityStatus(JoypleStatusManager.Status.JOYPLE_AUTH_SHOW);

                Intent intent = new Intent(activity, JoypleMainActivity.class);
                Bundle bundle = new Bundle();
                // AUTO_LOGIN maps to the LOGIN_UI screen, and any other type is shown as itself.
                // For example, AUTO_LOGIN without tokens opens LOGIN_UI.
                if (uiType == JoypleUIType.AUTO_LOGIN) {
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.LOGIN_UI.getLoginUIType());
                }else {
                    bundle.putInt(JOYPLE_MAIN_UI_TYPE, uiType.getLoginUIType());
                }

                intent.putExtras(bundle);

                JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // The flag is released before the result is mapped, so the caller's
                        // callback may start a new screen right away.
                        flagEndAsync();

                        switch (resultCode) {
                            case 15010:
                            case 15011:
                                callback.onResult(JoypleResult.GetSuccessResult());
                                break;
                            case 15012:
                            default:
                                // Code 15012, or any other (such as a screen that ended with no
                                // result), is a failure. If the activity supplied "error_code",
                                // that code is used, with -1 when the value is absent and an empty
                                // message when "error_msg" is null. Without "error_code" it is
                                // reported as the -501 cancellation.
                                if (data != null && data.getExtras() != null && data.getExtras().containsKey("error_code")) {
                                    final int errorCode = data.getExtras().getInt("error_code", -1);
                                    String errorMessage = data.getExtras().getString("error_msg");
                                    if (errorMessage == null) {
                                        errorMessage = "";
                                    }
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                                }else {
                                   callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                }
                                break;

                            // This case comes after default in the code, but a switch matches by
                            // value, so 15018 still lands here and reports -517.
                            case 15018:
                                callback.onResult(JoypleResult.GetFailResult(-517, "MAINTENANCE_ERROR"));
                                break;
                        }
                    }

                    @Override
                    public void onCreate(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                    }
                });
            }
        });
    }

    /**
     * 계정 화면(프로필 화면)을 보여줍니다.
     *
     * @param activity 현재 Activity
     * @param callback
     */
    public void showProfileByUI(final Activity activity, final IJoypleResultCallback<JProfileUIState> callback) {
        // Takes the same busy flag as loginByUI, so the account screen and the login screen cannot
        // be open together; -612 is reported on a clash.
        flagStartAsync(new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                JoypleLoadingManager.GetInstance().showProgress(activity, true);
                // The current profile is loaded before the screen opens. The screen is only
                // launched after a successful response.
                JoypleUserService.GetInstance().requestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
                    @Override
                    public void onResult(JoypleResult<JoypleProfile> response) {
                        // The flag is held while the account screen is open: it is released on a
                        // failed profile response, or when the screen returns.
                        JoypleLoadingManager.GetInstance().hideProgress(activity, true);

                        if (!response.isSuccess()) {
                            flagEndAsync();
                            // The server's error code is kept, and the message is replaced by the
                            // localized default error text, as in linkServiceWithGuestByUI.
                            String message = LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error");
                            JoypleLogger.d(TAG + "Couldn't move to joyple main, session has been closed. errorCode = %d, errorType = %s, errorMessage = %s",
                                    response.getErrorCode(), response.getErrorMessage(), message);
                            callback.onResult(JoypleResult.GetFailResult(response.getErrorCode(), message));
                            return;
                        }

                        Intent intent = new Intent(activity, JoypleMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.ACCOUNT_SETTING_UI.getLoginUIType());
                        intent.putExtras(bundle);

                        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                            @Override
                            public void onCreate(Activity activity, Bundle savedInstanceState) {

                            }

                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                            }

                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                flagEndAsync();
                                JProfileUIState profileState;

                                // Uses the same mapping as linkServiceWithGuestByUI: 15009 with
                                // the user key from "data", 15004 for withdraw, and CLOSED for
                                // anything else; an "error" bundle overrides it.
                                switch (resultCode) {
                                    case 15009:
                                        profileState = new JProfileUIState(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT);

                                        String userKey = data.getStringExtra("data");
                                        profileState.setUiStateData(userKey);
                                        break;

                                    case 15004:
                                        profileState = new JProfileUIState(JProfileUIState.UIStateType.WITHDRAW);
                                        break;

                                    default:
                                        profileState = new JProfileUIState(JProfileUIState.UIStateType.CLOSED);
                                }

                                if (data != null && data.hasExtra("error")) {
                                    Bundle bundle = data.getBundleExtra("error");

                                    int errorCode = bundle.getInt("errorCode");
                                    String errorMessage = bundle.getString("errorMsg");

                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));

                                } else {
                                    callback.onResult(JoypleResult.GetSuccessResult(profileState));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 해당 API는 게스트계정 초기화를 수행한다.<br/>
     * 접속한 계정이 게스트일 경우 계정 정보를 초기화한다.
     *
     * @param activity
     * @param callback
     */
    public void resetGuest(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Asks the server to reset the guest account on an AUTHORIZATION-type POST. Local data
        // stays in place unless the server reports success.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.GUEST_RESET)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "resetGuest", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);

                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // Only after success are the local account data cleared and the session expired,
                // so later isLoggedIn calls return false.
                JoypleData.getInstance().clear();
                JoypleSession.expires();

                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    public void checkExistGuest(final Activity activity, final IJoypleResultCallback<Boolean> callback) {

        // A COMMON-type POST with the GUEST login type asks whether a guest account exists for
        // this game.
        JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.ACCOUNT_CHECK_URI)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.COMMON)
                .addParameter("login_type", AuthType.GUEST.getLoginType())
                .build();

        JoypleLoadingManager.GetInstance().showProgress(activity);
        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "checkExistGuest", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleLoadingManager.GetInstance().hideProgress(activity);

                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result));
                    return;
                }

                // optInt returns 0 for a missing field, so a reply without "game_exists" counts as
                // false. Only the value 1 gives true.
                boolean gameExists = result.getContent().optInt("game_exists") == 1;

                callback.onResult(JoypleResult.GetSuccessResult(gameExists));
            }
        }));
    }

    public void checkExistUserWithJdid(final IJoypleResultCallback<ExistUser> callback) {

        // Builds the URL from the common server address. The request carries the game code and the
        // device id, and shows no progress indicator because no activity is passed.
        final String url= JoypleServer.getInstance().getCommonServerUrl() + "/user/services";

        JoypleHttpRequest request =  new JoypleHttpRequest.Builder(url)
                .method(HttpMethod.GET)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("jdid", DeviceUtilsManager.GetInstance().getDeviceId())
                .build();

        JoypleHttpCall.call(request, new ServerResponseHandler(TAG + "CheckExistUserWithJdid", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // A failure with code -100 is not reported as a failure: it falls through and is
                // wrapped in an ExistUser built from the result's content. Any other failure is
                // passed on with its code and message.
                if (!result.isSuccess() && result.getErrorCode() != -100) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                callback.onResult(JoypleResult.GetSuccessResult(new ExistUser(result.getContent())));
            }
        }));
    }

    //  중국향 실명인증 Start
    public void checkExistChineseRealName(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        // These four methods pass straight through to JoypleChinaManager with the same arguments,
        // and its results reach the callback unchanged.
        JoypleChinaManager.GetInstance().CheckExistChineseRealName(activity, callback);
    }

    public void checkDuplicateExistChineseIDNumber(final Activity activity, final String idNumber, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().CheckDuplicateExistChineseIDNumber(activity, idNumber, callback);
    }

    public void addChineseRealName(final Activity activity, final String name, final String realNumber, final IJoypleResultCallback<String> callback) {
        JoypleChinaManager.GetInstance().AddChineseRealName(activity, name, realNumber, callback);
    }

    public void showChineseRealNameAuthByUI(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleChinaManager.GetInstance().showChineseRealNameAuthUI(activity, callback);
    }
    //  중국향 실명인증 End

    /**
     * 유저의 프로필 이미지를 변경을 실행한다. <br/>
     * 갤러리를 열고 이미지 선택 후 크롭 과정 이후, 변경 작업을 수행한다.<br />
     * 해당 작업은 프로필 변경 API를 호출한다.
     * 결과 반환값은 프로필 업데이트 결과 JSON 결과를 획득할 수 있다.
     *
     * @param activity 현재 Activity
     * @param callback
     */
    public void updateProfileImage(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        // Two preconditions, each failing with -699 and its own message: an opened session, and a
        // file provider declared for this package.
        if (!JoypleSession.getActiveSession().isOpened()) {
            callback.onResult(JoypleResult.GetFailResult(-699, "Session is not opened"));
            return;
        }

        if (!checkJoypleProvider(activity)) {
            callback.onResult(JoypleResult.GetFailResult(-699, "Joyple File Provider is not found"));
            return;
        }

        // Only on API level M (23) is READ_EXTERNAL_STORAGE requested before picking; on every
        // other level the picker opens directly.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            pickImageAndUpdateProfile(activity, callback);

        } else {
            Joyple.AndroidPermission.RequestPermission(activity, "android.permission.READ_EXTERNAL_STORAGE", new IJoypleResultCallback<JoyplePermissionInfo>() {
                @Override
                public void onResult(JoypleResult<JoyplePermissionInfo> result) {
                    // A failed request carries no permission info, so success is checked first.
                    if (result.isSuccess() && result.getContent().getPermissionStatus() == PermissionStatus.USER_ALLOWED) {
                        pickImageAndUpdateProfile(activity, callback);
                    } else if (result.isSuccess()) {
                        // A successful request whose status is anything other than USER_ALLOWED is
                        // reported as -604.
                        callback.onResult(JoypleResult.GetFailResult(-604, "The User Denied Android Permission"));
                    } else {
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    }
                }
            });
        }

    }

    private void pickImageAndUpdateProfile(final Activity activity, final IJoypleResultCallback<JSONObject> callback) {
        // Three chained steps: pick an image, crop it to a file, then upload that file. Each
        // failure is forwarded with its own code and message, and the upload result is returned
        // unchanged.
        JoypleMediaStore.GetInstance().pickImage(activity, new IJoypleResultCallback<Uri>() {
            @Override
            public void onResult(JoypleResult<Uri> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                final Uri imageUri = result.getContent();
                JoypleMediaStore.GetInstance().requestCrop(activity, imageUri, new IJoypleResultCallback<File>() {
                    @Override
                    public void onResult(JoypleResult<File> response) {
                        if (!response.isSuccess()) {
                            callback.onResult(JoypleResult.GetFailResult(response.getErrorCode(), response.getErrorMessage()));
                            return;
                        }

                        Profile.requestUpdateProfileImage(activity, response.getContent(), new IJoypleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JoypleResult<JSONObject> updateResult) {
                                callback.onResult(updateResult);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showCustomerServiceView(final Activity activity, final String uid, final String userName, final String userServerName, final String userFields, final IJoypleResultCallback<Void> callback) {
        Intent intent = new Intent(activity, JoypleCustomerServiceActivity.class);
        Bundle bundle = new Bundle();
        // The screen receives the client secret, the language and the mobile country code along
        // with the caller's values. "uid" is empty when no local user exists.
        bundle.putString("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret());
        bundle.putString("uid", uid);
        bundle.putString("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());
        bundle.putString("mcc", DeviceUtilsManager.GetInstance().getMcc());
        bundle.putString("nickname", userName);
        bundle.putString("server", userServerName);
        bundle.putString("user_fields", userFields);

        intent.putExtras(bundle);

        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Any return from the customer service screen counts as success, whatever its
                // result code.
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        });
    }

    public void showFacebookRestrictionUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        // Accounts that are not restricted get an immediate success, and no dialog is shown.
        if (!checkFacebookLoginRestriction()) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // The dialog cannot be dismissed with back and has only a confirm button. The caller's
        // callback is therefore invoked only from the result of the linking screen opened by that
        // button.
        JoypleDialog dialog = new JoypleDialog.Builder(activity)
                .setAllowBackPress(false)
                .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_notice"))
                .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_message"))
                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bundle bundle = new Bundle();
                        // The confirm button opens JoypleMainActivity on the
                        // FACEBOOK_RESTRICTION_LINK_UI screen so the user can link another sign-in
                        // method.
                        bundle.putInt(JOYPLE_MAIN_UI_TYPE, JoypleUIType.FACEBOOK_RESTRICTION_LINK_UI.getLoginUIType());

                        Intent intent = new Intent(activity, JoypleMainActivity.class);
                        intent.putExtras(bundle);

                        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
                            @Override
                            public void onCreate(Activity activity, Bundle savedInstanceState) {

                            }

                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                            }

                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                flagEndAsync();

                                switch (resultCode) {
                                    // Codes 15010 and 15011 mean success. Code 15012 and any
                                    // other code are mapped exactly as in loginByUI, and the
                                    // callback receives the outcome of the linking screen.
                                    case 15010:
                                    case 15011:
                                        callback.onResult(JoypleResult.GetSuccessResult());
                                        break;
                                    case 15012:
                                    default:
                                        if (data != null && data.getExtras() != null && data.getExtras().containsKey("error_code")) {
                                            final int errorCode = data.getExtras().getInt("error_code", -1);
                                            String errorMessage = data.getExtras().getString("error_msg");
                                            if (errorMessage == null) {
                                                errorMessage = "";
                                            }
                                            callback.onResult(JoypleResult.GetFailResult(errorCode, errorMessage));
                                        }else {
                                            callback.onResult(JoypleResult.GetFailResult(-501, "USER_LOGIN_CANCELED"));
                                        }
                                        break;
                                }//end switch
                            }//end onActivityResult
                        });
                    }
                })
                .create();

        // Shown on the calling thread; showKRAgreeAdPushUI posts its dialog with runOnUiThread
        // instead.
        dialog.show();
    }

    private boolean checkFacebookLoginRestriction() {
        // A null service list means not restricted.
        List<JoypleService> serviceInfos = Profile.getServices();
        boolean isRestrictionFacebookLoginUser = false;

        if (serviceInfos != null) {
            // The name of the FACEBOOK constant, lowercased, is compared with each service's type
            // string.
            String facebookServiceType = AuthType.FACEBOOK.name().toLowerCase();
            boolean isFacebookAccountLinked = false;
            boolean isOtherAccountLinked = false;

            for (JoypleService serviceElement : Profile.getServices()) {
                if (serviceElement.getServiceType().equals(facebookServiceType)) {
                    JoypleLogger.d(TAG + "Account linked to Facebook");
                    isFacebookAccountLinked = true;
                } else {
                    JoypleLogger.d(TAG + "Account linked to other authentication");
                    isOtherAccountLinked = true;
                }
            }

            // Restricted only when a FACEBOOK link exists and no other link does. For example, a
            // list with only FACEBOOK gives true, FACEBOOK plus GUEST gives false, and an empty
            // list gives false.
            if (isFacebookAccountLinked && !isOtherAccountLinked) {
                isRestrictionFacebookLoginUser = true;
            }
        }

        return isRestrictionFacebookLoginUser;
    }

    private String timeStampToDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA); // 나오는 방식
        // The input is in seconds. For example, 86400 becomes 86,400,000 milliseconds, and the
        // date is then formatted in the default time zone with the Korean pattern and
        // Locale.KOREA.
        Date date = new Date(timestamp * 1000L); // *1000 => 초를 밀리세컨드로 변환위해
        return sdf.format(date);
    }

    public void showKRAgreeAdPushUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleProfile profile = Profile.getProfile();

        // Needs a loaded profile; without one, the call fails with -540.
        if (profile == null) {
            callback.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        // Once the notice has been acknowledged during this login, further calls succeed without a
        // dialog until logout clears the flag.
        if (mbShowKRAdPush) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        JoypleAdInformaionPolicy adInformaionPolicy = profile.getAdInformaionPolicy();

        // A profile without ad-information policy data needs no notice, so the call succeeds
        // without a dialog.
        if (adInformaionPolicy == null) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }

        // The game name, the consent date and the withdrawal instructions from the policy are
        // placed into the notice text.
        String gameName = adInformaionPolicy.getGameName();
        String agreeDate = timeStampToDate(adInformaionPolicy.getAgreeDate());
        String withdrawalPosition = adInformaionPolicy.getWithdrawalPosition();

        final JoypleDialog.Builder builder = new JoypleDialog.Builder(activity)
                .setTitle("광고성 정보 수신 동의 확인 안내")
                .setMainContent("안녕하세요. " + gameName + "입니다.\n\n" +
                        "\"정보통신망 이용촉진 및 정보보호 등에 관한 법률 제 50조 제 8항\"에 의거하여 광고성 정보 수신 동의 사실을 매 2년마다 안내 드립니다.\n\n" +
                        "※수신동의 일자 : " + agreeDate + "\n\n" +
                        "※수신동의 철회 방법\n " + withdrawalPosition + "\n")

                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming updates the ad-push status, marks the notice as shown, clears
                        // the busy flag, and then reports success.
                        JoypleMessageService.getInstance().updateAdPushStatusByRegularly();
                        mbShowKRAdPush = true;
                        flagEndAsync();
                        callback.onResult(JoypleResult.GetSuccessResult());
                    }
                });

        final DialogInterface.OnKeyListener adPopupListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key's release marks the notice as shown and reports success in the same
                // way as the confirm button. Returning false leaves the key event unconsumed, so
                // the dialog's own back handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    JoypleMessageService.getInstance().updateAdPushStatusByRegularly();
                    mbShowKRAdPush = true;
                    callback.onResult(JoypleResult.GetSuccessResult());
                }

                return false;
            }
        };

        // The dialog is created and shown on the UI thread. The back-key listener is attached
        // after create, because it is set on the dialog rather than on the builder.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoypleDialog dialog = builder.create();
                dialog.setOnKeyListener(adPopupListener);
                dialog.show();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Internal API ///////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * API 외부에서 사용하지 않음
     *
     * @param value 현재값
     */
    public void setAsyncJoypleUI(boolean value) {
        // Writes the busy flag directly, outside mAsyncJoypleUILock. Setting true makes
        // flagStartAsync fail with -612, and setting false lets a new screen start.
        this.mbAsyncJoypleUI = value;
    }

    public PGSUserInfo getPGSUserInfoByUserKey(String userKey) {
        // Returns null when no list has been parsed yet, or when no entry matches.
        if (mGetPGSUserInfos == null) {
            return null;
        }

        PGSUserInfo userInfo = null;
        // Linear scan of the cached list in server order; the first entry whose user key equals
        // the argument is returned.
        for (PGSUserInfo pgsUserInfo : mGetPGSUserInfos) {
            if (pgsUserInfo.getUserKey().equals(userKey)) {
                userInfo = pgsUserInfo;
                break;
            }
        }

        return userInfo;
    }

    private boolean checkJoypleProvider(Activity activity) {
        try {
            // Reads the providers declared by this app's own package, which GET_PROVIDERS fills
            // in.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);

            if (packageInfo.providers == null) {
                return false;
            }

            for (ProviderInfo provider : packageInfo.providers) {
                // The wanted authority is the package name plus ".joyplefileprovider". For
                // example, package "com.example.game" needs a provider with authority
                // "com.example.game.joyplefileprovider".
                if (provider.authority.equals(activity.getPackageName() + ".joyplefileprovider")) {
                    return true;
                }
            }

            return false;

        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the result is false, which updateProfileImage
            // reports as -699.
            e.printStackTrace();
            return false;
        }
    }

    private void flagStartAsync(IJoypleResultCallback<Void> callback) {
        // Checking and setting the flag happen under one lock, so only one of two concurrent
        // callers gets through. The callback runs while the lock is still held.
        synchronized (mAsyncJoypleUILock) {
            if (mbAsyncJoypleUI) {
                callback.onResult(JoypleResult.GetFailResult(-612, "Joyple UI is already open!!!"));
                return;
            }

            mbAsyncJoypleUI = true;
            JoypleLogger.d(TAG + "Staring async Joyple UI");
            callback.onResult(JoypleResult.GetSuccessResult());
        }
    }

    private void flagEndAsync() {
        // Clears the flag without checking it, so calling this when no screen was started has no
        // effect beyond the log line.
        synchronized (mAsyncJoypleUILock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI");
            mbAsyncJoypleUI = false;
        }
    }
}
