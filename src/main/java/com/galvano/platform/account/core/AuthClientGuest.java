/*
 * Guest-login variant of AuthClient, held as a lazily created singleton. authorizeByType refuses
 * Google PC and devices without a device id, then either goes straight to joypleAuthorize when the
 * EULA is ignored, or asks the server through checkAccount, records the returned policy agreement,
 * shows the policy UI and only then calls joypleAuthorize. The account check sends just the login
 * type from getAuthType, and guests carry no token or email. Linking, IDP image and IDP login
 * calls report -699, while autoIdpLogin reports success without doing any work.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 게스트 로그인 인증정보 처리하기 위한 클래스
 */
final class AuthClientGuest extends AuthClient {
    private static final String TAG = JoypleUtil.GetClassTagName(AuthClientGuest.class );

    public static AuthClientGuest GetInstance() {
        return AuthClientHolder.instance;
    }

    /**
     * The nested holder class is loaded on the first GetInstance call, so the instance is built
     * lazily, and JVM class initialization makes that creation happen once.
     */
    private static final class AuthClientHolder {
        public static final AuthClientGuest instance = new AuthClientGuest();
    }

    /**
     * Nothing to set up for guests; a null callback is tolerated here, unlike the other methods,
     * which call it without a check.
     */
    @Override
    public void init(final Activity activity, final IJoypleResultCallback<AuthClient> callback) {
        if(callback != null) {
            callback.onResult(JoypleResult.GetSuccessResult(GetInstance()));
        }
    }

    /**
     * The type argument is unused. The checks run in order and each failure returns early: Google
     * PC gives -539, an empty device id gives -511.
     */
    @Override
    public void authorizeByType(final Activity activity, int type, final IJoypleResultCallback<Void> callback) {
       if(JoypleGooglePlayGameService.GetInstance().isGooglePC(activity)) {
           callback.onResult(JoypleResult.GetFailResult(-539, "There is no guest login on Google PC!"));

           return;
       }

        if(TextUtils.isEmpty(DeviceUtilsManager.GetInstance().getJoypleDeviceId())) {
            callback.onResult(JoypleResult.GetFailResult(-511, "Unable to get device unique id. (Guest login requires device unique id."));

            return;
        }

        //Eula 동의 무시일 경우 동의절차 없이 조이풀 로그인을 진행한다.
        if(JoypleGameInfoManager.GetInstance().isIgnoreEula() == true) {
            joypleAuthorize(activity, callback);

            return;
        }

        // getAcountInfo supplies only login_type, here the GUEST login type.
        checkAccount(HttpRequestType.COMMON, getAcountInfo() , new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // Server or network failures are passed to handleError, which reports them to the
                // callback.
                if(result.isSuccess() == false) {
                    handleError(result, callback);

                    return;
                }

                // A missing policy field counts as 0, so only an explicit 1 stores the agreement
                // as true.
                final int is_agreed = result.getContent().optInt("policy", 0);

                JoypleSharedPreferenceManager.setAgreementStatus(activity, is_agreed == 1);

                // The agreement flag is saved before the policy UI opens, and the UI is shown
                // whatever that flag is.
                JoyplePolicyManager.GetInstance().showPolicyUI(activity, new IJoypleResultCallback<List<JoypleUserPolicyInfo>>() {
                    @Override
                    public void onResult(JoypleResult<List<JoypleUserPolicyInfo>> result) {
                        if(result.isSuccess() == false) {
                            // A failed policy step expires the session and reports -521 with the
                            // UI's own message instead of logging in.
                            doExpiresSession();

                            callback.onResult(JoypleResult.GetFailResult(-521, result.getErrorMessage()));

                            return;
                        }

                        joypleAuthorize(activity, callback);
                    }
                });
            }
        });
    }

    @Override
    public void linkService(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void linkServiceBySnsToken(Activity activity, String snsToken, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void getIDPImageURL(Activity activity, IJoypleResultCallback<String> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void onlyIDPLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    public void autoIdpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        // Reports success immediately, with no IDP work for guests.
        callback.onResult(JoypleResult.GetSuccessResult());
    }

    @Override
    public void idpLogin(Activity activity, IJoypleResultCallback<Void> callback) {
        callback.onResult(JoypleResult.GetFailResult(-699, "Not Supported API"));
    }

    @Override
    protected Map<String, Object> getAcountInfo() {
        Map<String, Object> accountInfo = new HashMap<>();

        accountInfo.put("login_type", getAuthType().getLoginType());

       return accountInfo;
    }

    @Override
    public void setExtraData(Bundle data) {

    }

    @Override
    protected AuthType getAuthType() {
        return AuthType.GUEST;
    }

    @Override
    protected void notifySessionStatus() {
        // Persists GUEST as the login type in shared preferences, using the main context from
        // JoypleGameInfoManager.
        JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), getAuthType());
    }

    @Override
    protected String getToken() {
        // Guest logins carry no token, so the empty string is returned; getEmail does the same.
        return "";
    }

    @Override
    protected String getEmail() {
        return "";
    }
}
