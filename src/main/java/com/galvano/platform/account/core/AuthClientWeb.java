/*
 * Signs a user in with a web-based provider by opening the SDK web view on that provider's sign-in
 * page through a proxy activity, then keeps the returned token for getToken. idpLogin answers its
 * callback once the web view closes, and getToken stays "" until a login has succeeded.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

/**
 * Apple and VTC login through the web view's sign-in page: the page hands the web view its token
 * ("code:id token"), and the web view closes with result code APPLE's login type and the extra
 * "Token". Any other close is a cancel.
 */
final class AuthClientWeb extends AuthClient {
    private final AuthType mAuthType;
    private String mToken = "";

    /**
     * The type decides both the page that is loaded and what getAuthType reports.
     */
    AuthClientWeb(AuthType authType) {
        mAuthType = authType;
    }

    @Override
    public void idpLogin(Activity activity, final IJoypleResultCallback<Void> callback) {
        // The page URL ends in the provider name in lower case, so APPLE loads WEB_LOGIN_URI +
        // "apple".
        Intent intent = new Intent(activity, JoypleWebViewActivity.class)
                .putExtra("joyple_webview_url", JoypleAccountAPI.WEB_LOGIN_URI + mAuthType.name().toLowerCase())
                .putExtra("joyple_webview_apple_login", true);
        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxy, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("Token");
                // A matching result code alone is not enough: a null intent or a missing Token
                // extra also fails, and every failure reports -501. A failed attempt leaves mToken
                // as it was.
                if (resultCode != AuthType.APPLE.getLoginType() || token == null) {
                    callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
                    return;
                }
                mToken = token;
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    @Override
    protected AuthType getAuthType() {
        return mAuthType;
    }

    @Override
    protected String getToken() {
        return mToken;
    }
}
