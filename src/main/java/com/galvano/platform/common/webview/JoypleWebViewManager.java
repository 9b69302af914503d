package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;

/**
 * Opens a page in JoypleWebViewActivity and tells the caller when the web view closes (by its
 * close button, Back, or the page's webview_close action).
 */
public class JoypleWebViewManager {

    /** The query parameter that carries the signed-in user's access token to the page. */
    static final String ACCESS_TOKEN_PARAMETER = "access_token";

    private JoypleWebViewManager() {
    }

    private static final class Holder {
        static final JoypleWebViewManager INSTANCE = new JoypleWebViewManager();
    }

    public static JoypleWebViewManager GetInstance() {
        return Holder.INSTANCE;
    }

    /**
     * With isToken the page gets the access token of the signed-in user in its query; an empty
     * title leaves only the close bar. The callback may be null.
     */
    public void showWebView(Activity activity, boolean isToken, String url, String title, final IJoypleResultCallback<Void> callback) {
        String accessToken = TokenManager.getInstance().getAccessToken();
        if (isToken && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(url)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter(ACCESS_TOKEN_PARAMETER, accessToken).build().toString();
        }
        Intent intent = new Intent(activity, JoypleWebViewActivity.class);
        intent.putExtra("joyple_webview_url", url);
        intent.putExtra("joyple_webview_title", title);

        JoypleProxyActivity.RunJoypleActivity(activity, intent, new JoypleProxyActivity.JoypleActivityListener() {
            @Override
            public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (callback != null) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }
}
