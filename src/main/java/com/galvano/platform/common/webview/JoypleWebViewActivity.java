/*
 * Shows one URL full-screen in a WebView and reports what the page decides back to the caller
 * through setResult. init reads the URL, optional title and mode flags from the intent extras,
 * wires the close buttons and both WebView clients, then either loads the URL with GET or posts a
 * form body, depending on whether the web-market or mbAppleLogin flag is set. Page callbacks drive
 * a loading dialog guarded by mbViewOpened and a 5-second timer, and switch to the not-found
 * layout when the starting URL fails. JavaScript calls reach a bridge object and are re-posted to
 * the main thread through mWebViewHandler.
 */
package com.galvano.platform.common.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class JoypleWebViewActivity extends FragmentActivity {
    private static String TAG = JoypleUtil.GetClassTagName(JoypleWebViewActivity.class);

    private RelativeLayout mLayoutTop;
    private RelativeLayout mLayoutTopNavigation;
    private RelativeLayout mLayoutNotFound;
    private TextView mTxtTitle;
    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnClose;
    private RelativeLayout mBtnNavigationClose;
    private WebView mJoypleWebView;
    /**
     * Gates showProgress, hideProgress and startTimeTask; init sets it true, but any intent that
     * carries extras without this key turns it false.
     */
    private boolean mbEnableLoadingBar;

    /**
     * Set true by the first page-finished or error callback; after that, page starts no longer
     * show the loader or start the timer, so the dialog only covers the first load.
     */
    private boolean mbViewOpened = false;
    /**
     * The starting URL; error callbacks compare the failing URL against it, so only a failure of
     * this exact URL, not a sub-resource or a later page, shows the not-found layout.
     */
    private String mUrl = "";
    private String mTitle;
    private int mUiOption;
    /**
     * Kept with mUiOption so onWindowFocusChanged can reapply the same flags captured in onCreate.
     */
    private View mDecorView;

    boolean mbAppleLogin = false;
    /**
     * Created with the activity, so posting to it moves bridge calls, which WebView runs on its
     * own JavaScript thread, onto the thread that built the activity.
     */
    Handler mWebViewHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before any view is touched when the shared game info has no main context; the
        // return keeps init from running on a finishing activity.
        if(JoypleGameInfoManager.GetInstance().getMainContext() == null){
            Log.d(TAG, "Galvano.getStaticContext() is null");
            finish();
            return;
        }

        //UI 가리기
        mDecorView = getWindow().getDecorView();
        // The flags are read before setContentView and passed to hideSoftHomeKey together with the
        // decor view.
        mUiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);

        setContentView(JR.layout("joyple_notice_webview"));

        // Only on API 26 exactly is the orientation sensor-driven; every other level uses the
        // configured webview orientation.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(JoypleGameInfoManager.GetInstance().getWebviewOrientation().getAndroidScreenValue());
        }

        mLayoutTopNavigation = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_navigation_layout"));
        mLayoutTop = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_layout"));
        mLayoutNotFound = (RelativeLayout) findViewById(JR.id("joyple_webview_not_found"));
        mTxtTitle = (TextView) findViewById(JR.id("joyple_webview_topbar_navigation_title"));
        mBtnNavigationClose = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_navigation_close_btn"));
        mBtnBack = (RelativeLayout) findViewById(JR.id("webview_back_iv"));
        mBtnClose = (RelativeLayout) findViewById(JR.id("webview_close_iv"));
        mJoypleWebView = (WebView) findViewById(JR.id("joyple_webview_content"));

        // init dereferences every view looked up above, so each id must exist in the layout.
        init();
    }

    /**
     * UI 가리기를 위해..
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only on gaining focus; losing focus leaves the current flags alone.
        if (hasFocus)
            JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results the helper handles, such as the file chooser's request 15003, stop here; only
        // unhandled ones reach the request-code check, where 15019 closes the view.
        if (!ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data)) {
            JoypleLogger.d(TAG + "requestCode : " + requestCode);
            if(requestCode == 15019) {
                doWebviewClose();
            }
        }
    }

    @Override
    protected void onDestroy() {
        JoypleLogger.d(TAG + " destroyWebView");

        // The view is detached from its parent before destroy and then nulled, so late page
        // callbacks and click handlers that null-check it skip their work.
        if(mJoypleWebView != null) {
            mJoypleWebView.removeAllViews();
            mJoypleWebView.clearHistory();
            mJoypleWebView.clearCache(true);
            mJoypleWebView.destroyDrawingCache();
            ((ViewGroup) mJoypleWebView.getParent()).removeView(mJoypleWebView);
            mJoypleWebView.destroy();

            mJoypleWebView = null;
        }

        // The dialog is dismissed only while still showing.
        if(mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing()) {
            JoypleLogger.d(TAG + "Dialog destroy");
            mJoypleLoadingDialog.dismiss();
            mJoypleLoadingDialog = null;
        }

        // Cancels a pending 5-second hide so it cannot fire after teardown.
        stopTimeTask();

        super.onDestroy();
    }


    //---------------------------------------------------------------------------
    // PRIVATE
    //---------------------------------------------------------------------------

    private Timer mTimer;

    private void init() {

        // This default only survives when the intent has no extras at all.
        mbEnableLoadingBar = true;

        Bundle intentExtras = getIntent().getExtras();

        // Without extras mUrl stays empty, isValidURL rejects it and the not-found layout is
        // shown.
        if (null != intentExtras) {
            mUrl = intentExtras.getString("joyple_webview_url", "");
            mTitle = intentExtras.getString("joyple_webview_title", "");
            mbEnableLoadingBar = intentExtras.getBoolean("joyple_webview_enable_loading_bar", false);
            mbAppleLogin = intentExtras.getBoolean("joyple_webview_apple_login", false);
            JoypleLogger.d(TAG+ "isAppleLogin : " + mbAppleLogin);
            mbWebMarket = intentExtras.getBoolean("is_web_market" , false);
        }

        // Both start hidden. With an empty title and the loading bar off, the top close bar shows
        // at once; with an empty title and the loading bar on, it appears when hideProgress runs.
        mLayoutTop.setVisibility(View.GONE);
        mBtnBack.setVisibility(View.GONE);

        if (TextUtils.isEmpty(mTitle)) {
            mLayoutTopNavigation.setVisibility(View.GONE);
            if (!mbEnableLoadingBar) mLayoutTop.setVisibility(View.VISIBLE);
        } else {
            mLayoutTopNavigation.setVisibility(View.VISIBLE);
            mTxtTitle.setText(mTitle);
        }

        // Navigates WebView history; onPageFinished shows this button only when there is history
        // to go back to.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJoypleWebView.goBack();
            }
        });

        // Stops any load in progress before closing so no further page callbacks run against a
        // finishing activity.
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mJoypleWebView != null) {
                    mJoypleWebView.stopLoading();
                }
                doWebviewClose();
            }
        });

        // Same close path as the top-bar button, used when the titled navigation bar is shown.
        mBtnNavigationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mJoypleWebView != null) {
                    mJoypleWebView.stopLoading();
                }
                doWebviewClose();
            }
        });

        //노출될 웹뷰 스크롤 탭 스타일 지정
        mJoypleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Hardware back while the WebView has focus closes the whole activity instead of going
        // back in history; only the key-up event is handled and consumed.
        mJoypleWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mJoypleWebView != null) {
                        mJoypleWebView.stopLoading();
                    }

                    doWebviewClose();
                    result = true;
                }
                return result;
            }
        });

        // JavaScript and DOM storage are on for page scripts and the bridge, scripts may open
        // windows, and from Lollipop on mixed HTTP content is never loaded on HTTPS pages.
        WebSettings webSettings = mJoypleWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The client receives this activity and the listener below; the listener methods are where
        // page events arrive.
        mJoypleWebView.setWebViewClient(new JoypleWebClient(this, new JoypleWebClient.WebEventListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                JoypleLogger.d(TAG + "setWebViewClient onPageStarted() ");
                Log.d("onPageStarted URL : ", url);
                // Loader and timer only before the first load settles; redirects that start again
                // while the dialog is showing are ignored by showProgress.
                if(!mbViewOpened) {
                    showProgress();
                    startTimeTask();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                JoypleLogger.d(TAG + "setWebViewClient onPageFinished(), url : " + url);
                if (!mbViewOpened) {
                    hideProgress();
                    stopTimeTask();
                    mbViewOpened = true;
                }

                // The page may finish after onDestroy has nulled the view.
                if (mJoypleWebView == null) return;

                // 웹 히스토리 존재시 하단버튼 show
                if (mJoypleWebView.canGoBack()) {
                    // In web-market mode the back button stays hidden even when history exists.
                    if(!mbWebMarket) {
                        mBtnBack.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String errorMsg, String url) {
                JoypleLogger.d(TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, errorMsg, url);
                // Both loaders are settled because in web-market mode the dialog is shown before
                // posting, not from onPageStarted.
                if(!mbViewOpened) {
                    hideProgress();
                    hideProgressWithWebMarket();
                    stopTimeTask();
                    mbViewOpened = true;
                }

                // Failures of other URLs only settle the loader; for example a failing image whose
                // URL differs from mUrl returns here and the page stays visible.
                if (!mUrl.equals(url)) {
                    return;
                }

                if(mJoypleWebView != null) {
                    mJoypleWebView.setVisibility(View.GONE);
                }

                if(mLayoutNotFound != null) {
                    mLayoutNotFound.setVisibility(View.VISIBLE);
                }

                if (mLayoutTop != null) {
                    mLayoutTop.setVisibility(View.VISIBLE);
                }
            }

            // This overload only logs; it changes neither the loader nor the layout.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                JoypleLogger.d(TAG + "onReceivedError2, errorCode : " + rerr.getErrorCode() + ", msg : " + rerr.getDescription());

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                JoypleLogger.d(TAG + "setWebViewClient onReceivedHttpError");
                if(!mbViewOpened) {
                    hideProgress();
                    hideProgressWithWebMarket();
                    stopTimeTask();
                    mbViewOpened = true;
                }

                // In mbAppleLogin mode HTTP errors only settle the loader and never swap the
                // layout.
                if(mbAppleLogin){
                    return;
                }
                if (mUrl.equals(request.getUrl().toString())) {
                    JoypleLogger.d(TAG+ "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString());
                    // Only 404 and 500 on the starting URL show the not-found layout; a 403 on
                    // mUrl, for example, leaves the page visible.
                    if(errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500) {
                        if(mJoypleWebView != null) {
                            mJoypleWebView.setVisibility(View.GONE);
                        }

                        if(mLayoutNotFound != null) {
                            mLayoutNotFound.setVisibility(View.VISIBLE);
                        }

                        if (mLayoutTop != null) {
                            mLayoutTop.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }));

        mJoypleWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts and confirms keep the default WebChromeClient handling.
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // Opens a content picker limited to images; the result comes back through
                // ActivityResultHelper under request 15003, and returning true tells WebView the
                // callback will be invoked later.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                ActivityResultHelper.startActivityForResult(JoypleWebViewActivity.this,
                        15003,
                        Intent.createChooser(intent, "Northwind"),
                        new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                // Passes only the array callback, so startFileUpload answers with
                                // a Uri array.
                                startFileUpload(resultCode, data, null, filePathCallback);
                            }
                        });

                return true;
            }

            // Not marked as overrides; both these signatures drop the accept type and capture hint
            // and always pick images through the single-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(final ValueCallback<Uri> fileUploadMessage) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                ActivityResultHelper.startActivityForResult(JoypleWebViewActivity.this,
                        15003,
                        Intent.createChooser(intent, "Northwind"),
                        new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                // Passes only the single-Uri callback, so startFileUpload answers
                                // with one Uri or null.
                                startFileUpload(resultCode, data, fileUploadMessage, null);
                            }
                        });

            }
        });

        // An invalid URL shows the not-found layout, but execution continues to the load below
        // either way.
        if (!isValidURL(mUrl)) {
            Log.d(TAG, "url empty or not valid!!");
            if(mJoypleWebView != null) {
                mJoypleWebView.setVisibility(View.GONE);
            }

            if(mLayoutNotFound != null) {
                mLayoutNotFound.setVisibility(View.VISIBLE);
            }
        }

        // Web-market mode posts the "parmas" bundle as a form body. For example {a: "x y", b: "1"}
        // becomes "a=x+y&b=1", with pairs in the bundle's key iteration order; values are
        // URL-encoded, keys are appended as they are.
        if(mbWebMarket){
            String postData = "";
            try {
                Bundle params = intentExtras.getBundle("parmas");
                if(params != null){
                    Iterator<String> iter = params.keySet().iterator();
                    StringBuilder webMarketPostData = new StringBuilder();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        webMarketPostData.append(key);
                        webMarketPostData.append("=");
                        webMarketPostData.append(URLEncoder.encode(params.getString(key), "UTF-8"));
                        webMarketPostData.append("&");
                    }
                    // drop the trailing "&"
                    if (webMarketPostData.length() > 0) {
                        // An empty or missing bundle leaves postData as an empty string, so an
                        // empty body is posted.
                        postData = webMarketPostData.substring(0, webMarketPostData.length() - 1);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Shown regardless of mbEnableLoadingBar and not hidden by onPageFinished; only the
            // error callbacks or the page's webview_loading_close action dismiss it.
            showProgressWithWebMarket();
            JoypleLogger.d(TAG + "webMarket post Data : " + postData);
            mJoypleWebView.postUrl(mUrl, postData.getBytes());
            // In web-market mode the bridge is exposed to page scripts under the name JoypleData.
            mJoypleWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");
        } else if (mbAppleLogin) {
            String postData = "";
            try {
                // The body carries login_type and client_secret, each URL-encoded; on an encoding
                // failure postData stays empty and the empty body is still posted.
                postData =  "login_type=" + URLEncoder.encode(String.valueOf(AuthType.APPLE.getLoginType()), "UTF-8") + "&" +
                        "client_secret=" + URLEncoder.encode(JoypleGameInfoManager.GetInstance().getClientSecret(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mJoypleWebView.postUrl(mUrl, postData.getBytes());
            // In this mode the bridge is exposed as Signinwithapple, and the page answers through
            // setMessage.
            mJoypleWebView.addJavascriptInterface(new JoypleAndroidBridge(), "Signinwithapple");
        } else {
            // In the default mode the bridge is registered before the GET load, so it is present
            // from the first page.
            mJoypleWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");
            mJoypleWebView.loadUrl(mUrl);
        }
    }


    /**
     * Both the URL parse and toURI must succeed. An empty string or one without a scheme fails the
     * parse; a string with a space in its path parses as a URL but fails toURI, and both cases
     * return false.
     */
    public boolean isValidURL(String urlStr) {
        //지정된 url의 포멧이 맞지 않을 경우 예외가 발생하기 전에 체크해줌
        try {
            URL url = new URL(urlStr);
            url.toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }

    /**
     * File Upload
     *
     * @param resultCode
     * @param intent
     * @param uploadMsg
     * @param uploadMsgForLollipop
     */
    private void startFileUpload(int resultCode, Intent intent, ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgForLollipop) {
        // Exactly one callback is passed per call. A cancelled pick or missing data delivers null,
        // and answering even then lets WebView open the chooser again later.
        if (null != uploadMsg) {
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            uploadMsg.onReceiveValue(result);
        } else if (null != uploadMsgForLollipop) {
            Uri[] results = (intent == null || resultCode != RESULT_OK || intent.getData() == null) ? null : new Uri[]{intent.getData()};
            uploadMsgForLollipop.onReceiveValue(results);
        }
    }

    /**
     * Only when the loading bar is enabled and no timer exists yet. After 5000 ms the task hides
     * the dialog even if the page has not finished; it runs on the Timer's thread, so hideProgress
     * posts its layout change with runOnUiThread.
     */
    private void startTimeTask() {
        if (!mbEnableLoadingBar)
            return;

        if (mTimer != null)
            return;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                hideProgress();
            }
        };

        mTimer = new Timer();
        mTimer.schedule(task, 5000L);
    }

    private void stopTimeTask() {
        if(mTimer != null) {
            JoypleLogger.d(TAG+ "stopTimeTask");
            // Cancelling drops any pending hide; the mTimer reference is kept.
            mTimer.cancel();
        }
    }

    /**
     * Clears the cache and finishes; the full WebView teardown happens later in onDestroy.
     */
    private void doWebviewClose() {
        if(mJoypleWebView != null) {
            mJoypleWebView.clearCache(true);
        }
        finish();
    }

    /**
     * Shared by the normal and web-market loaders; whichever is showing makes the other show call
     * return early.
     */
    private JoypleLoadingManager.JoypleLoadingDialog mJoypleLoadingDialog;
    private boolean mbWebMarket;

    /**
     * 프로그래스바 보여주는 함수
     */
    private void showProgress() {
        // 로딩중
        if (!mbEnableLoadingBar)
            return;

        if (mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing()) {
            return;
        }

        // No dialog is created for an activity that is already finishing.
        if (!isFinishing()) {
            mJoypleLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog(this, false);
            mJoypleLoadingDialog.show();
        }
    }

    /**
     * Unlike showProgress, this depends only on mbWebMarket, not on mbEnableLoadingBar.
     */
    private void showProgressWithWebMarket() {
        // 로딩중
        if (!mbWebMarket)
            return;

        if (mJoypleLoadingDialog != null && mJoypleLoadingDialog.isShowing()) {
            return;
        }

        if (!isFinishing()) {
            mJoypleLoadingDialog = JoypleLoadingManager.GetInstance().createJoypleLoadingDialog(this, false);
            mJoypleLoadingDialog.show();
        }
    }

    private void hideProgress() {
        JoypleLogger.d(TAG+" hideProgress");
        // Does nothing until a dialog exists and the loading bar is enabled. With an empty title
        // the top close bar is revealed, since the titled bar is hidden in that case.
        if (mJoypleLoadingDialog != null && mbEnableLoadingBar) {
            if (TextUtils.isEmpty(mTitle))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            mLayoutTop.setVisibility(View.VISIBLE);
                    }
                });

            try {
                if (mJoypleLoadingDialog.isShowing()) {
                    mJoypleLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                JoypleLogger.d(TAG+ "dismiss error : " + e);
            }
        }
    }

    private void hideProgressWithWebMarket() {
        JoypleLogger.d(TAG+" hideProgress");
        // Same as hideProgress but gated by mbWebMarket; it runs from the error callbacks and the
        // webview_loading_close action.
        if (mJoypleLoadingDialog != null && mbWebMarket) {
            if (TextUtils.isEmpty(mTitle))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            mLayoutTop.setVisibility(View.VISIBLE);
                    }
                });

            try {
                if (mJoypleLoadingDialog.isShowing()) {
                    mJoypleLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                JoypleLogger.d(TAG+ "dismiss error : " + e);
            }
        }
    }

    /**
     * Its methods run on WebView's JavaScript thread, so each hands its work to mWebViewHandler
     * instead of touching views directly.
     */
    private class JoypleAndroidBridge {
        @JavascriptInterface
        public void joypleResponse(String actionData) {
            Log.d(TAG, "Android Bridge : " + actionData);
            // The raw string is wrapped in JoypleWebActionData and dispatched by actionRun.
            actionRun(new JoypleWebActionData(actionData));
        }

        @JavascriptInterface
        public void setMessage(String appleTokenValue) {
            mWebViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (appleTokenValue == null) {
                        doWebviewClose();
                    } else {
                        // A value is used only when it splits into exactly two non-empty parts.
                        // For example, "abc:def" sets a result; "abc", "abc:" (the trailing empty
                        // part is dropped, leaving one), ":def" and "a:b:c" just close with no
                        // result.
                        String[] splitStringValue = appleTokenValue.split(":");
                        if (splitStringValue.length == 2) {
                            if (TextUtils.isEmpty(splitStringValue[0]) || TextUtils.isEmpty(splitStringValue[1])) {
                                doWebviewClose();
                            } else {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("Token", appleTokenValue);
                                // The result code is the login type value itself rather than
                                // RESULT_OK, and the whole unsplit string goes into the Token
                                // extra.
                                setResult(AuthType.APPLE.getLoginType(), resultIntent);
                                doWebviewClose();
                            }
                        } else {
                            doWebviewClose();
                        }
                    }
                }
            });
        }
    }


    private void actionRun(JoypleWebActionData webActionData) {

        mWebViewHandler.post(new Runnable() {
            @Override
            public void run() {

                // A missing or unrecognised action type does nothing; unrecognised types fall
                // through to default.
                if (webActionData.getActionType() == null) return;

                switch (webActionData.getActionType()) {

                    case webview_close:
                        doWebviewClose();
                        break;
                    case webview_loading_close:
                        hideProgressWithWebMarket();
                        break;
                    case change_auth_type:
                        // A missing auth_type reads as -1, so nothing is stored.
                        int authType = webActionData.getParam().optInt("auth_type", -1);
                        if (authType >= 0) {
                            JoypleSharedPreferenceManager.setLoginType(JoypleGameInfoManager.GetInstance().getMainContext(), AuthType.valueOf(authType));
                        }
                        break;
                    case pg_complete:
                        // Returns RESULT_FIRST_USER with success true; a missing payment_key reads
                        // as an empty string.
                        String paymentkey = webActionData.getParam().optString("payment_key");
                        Intent completeIntent = new Intent();
                        completeIntent.putExtra("success", true);
                        completeIntent.putExtra("payment_key", paymentkey);
                        setResult(RESULT_FIRST_USER, completeIntent);
                        doWebviewClose();
                        break;
                    case pg_fail:
                        // A missing error_code reads as 0 and a missing error_type as an empty
                        // string; the result still uses RESULT_FIRST_USER, with success false.
                        int errorCode = webActionData.getParam().optInt("error_code");
                        String errorType = webActionData.getParam().optString("error_type");
                        Intent failIntent = new Intent();
                        failIntent.putExtra("success", false);
                        failIntent.putExtra("error_code", errorCode);
                        failIntent.putExtra("error_type", errorType);
                        setResult(RESULT_FIRST_USER, failIntent);
                        doWebviewClose();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
