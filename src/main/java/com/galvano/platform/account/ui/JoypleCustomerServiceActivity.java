/*
 * Shows a customer-service web page in a WebView, with its URL built from the common server
 * address and the launching intent's extras. onCreate hides the soft home key, binds the views,
 * then calls init, which builds the URL, sets up the title bar, loads the page and wires the close
 * buttons, back key, web client and chrome client. The web client shows a progress dialog until
 * the first page finishes or gets an HTTP error, recorded in isViewOpened, and refreshes the back
 * button after each page. Image picks go out through ActivityResultHelper, come back through
 * onActivityResult, and reach the page's callback through startFileUpload.
 */
package com.galvano.platform.account.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebClient;

/**
 * The customer-service page: the common server's CUSTOMER_SERVICE_PATH with the intent's extras
 * (client_secret, uid, lan, mcc, nickname, server, user_fields) in its query, and an optional title
 * from the extras. The back key and both close buttons finish the activity.
 */
public class JoypleCustomerServiceActivity extends FragmentActivity{

    /** The page's path on the common server. */
    public static final String CUSTOMER_SERVICE_PATH = "/customer-service";
    /**
     * Extras copied into the query string, in this order; an extra that is missing or not a String
     * is left out.
     */
    private static final String[] PAGE_PARAMETERS = {"client_secret", "uid", "lan", "mcc", "nickname", "server", "user_fields"};

    private ProgressDialog pd;
    /**
     * Prefix for this class's debug log lines.
     */
    private String TAG = "[JoypleCustomerServiceActivity] ";

    private RelativeLayout _layoutTopNavigation;
    private RelativeLayout _layoutTop;
    private RelativeLayout _btnBack;
    private RelativeLayout _btnClose;
    private RelativeLayout _btnNavigationClose;
    private WebView _joypleWebView;
    private TextView _txtTitle;
    private String _title;

    /**
     * Turns true once the first page finishes or gets an HTTP error; after that, later navigations
     * neither show the progress dialog nor change the top bar.
     */
    private boolean isViewOpened;

    private View _decorView;
    /**
     * System UI flags read once at creation and passed again to hideSoftHomeKey whenever focus
     * returns, so every call starts from the same base flags.
     */
    private int _uiOption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _decorView = getWindow().getDecorView();
        _uiOption = getWindow().getDecorView().getSystemUiVisibility();
        JoypleUtil.hideSoftHomeKey(_decorView, _uiOption);

        // Must come before the findViewById calls below, or they find no views.
        setContentView(JR.layout("joyple_notice_webview"));

        _layoutTopNavigation = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_navigation_layout"));
        _layoutTop = (RelativeLayout) findViewById(JR.id("joyple_webview_topbar_layout"));
        _txtTitle = (TextView)findViewById(JR.id("joyple_webview_topbar_navigation_title"));
        _btnNavigationClose = (RelativeLayout)findViewById(JR.id("joyple_webview_topbar_navigation_close_btn"));
        _btnBack = (RelativeLayout) findViewById(JR.id("webview_back_iv"));
        _btnClose = (RelativeLayout) findViewById(JR.id("webview_close_iv"));
        _joypleWebView = (WebView) findViewById(JR.id("joyple_webview_content"));

        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Applied again on every focus gain, because the first call in onCreate is not relied on
        // to last after the window loses focus.
        if(hasFocus) {
            JoypleUtil.hideSoftHomeKey(_decorView, _uiOption);
        }
    }

    private void init()
    {
        // Stays "" when there are no extras or no common server URL yet.
        String url = "";
        Bundle customerInfo = getIntent().getExtras();
        if (customerInfo != null) {
            url = customerServiceUrl(customerInfo);
            // A missing title defaults to "", so the isEmpty checks below treat missing and empty
            // titles alike.
            _title = customerInfo.getString("joyple_webview_title", "");
        }

        // finish() does not return from init; the setup below still runs.
        if(TextUtils.isEmpty(url))
            finish();

        // Both start hidden; onPageFinished shows the back button only when the WebView has
        // history.
        _layoutTop.setVisibility(View.GONE);
        _btnBack.setVisibility(View.GONE);

        // With a title, the navigation bar shows it and the other top bar stays hidden; without
        // one, the other top bar appears after the first page load instead.
        if(TextUtils.isEmpty(_title))
        {
            _layoutTopNavigation.setVisibility(View.GONE);
        }
        else
        {
            _layoutTopNavigation.setVisibility(View.VISIBLE);
            _txtTitle.setText(_title);
        }

        _joypleWebView.loadUrl(url);

        _btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through web history; the button is shown only when canGoBack() was
                // true after the last page.
                _joypleWebView.goBack();
            }
        });

        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_joypleWebView != null)
                {
                    // Loading is stopped before finishing so no page callbacks keep running.
                    _joypleWebView.stopLoading();
                }
                doWebviewClose();
            }
        });

        _btnNavigationClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_joypleWebView != null)
                {
                    _joypleWebView.stopLoading();
                }
                doWebviewClose();
            }
        });

        // true also clears the disk cache, so each open fetches the page again.
        _joypleWebView.clearCache(true);
        _joypleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        _joypleWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only ACTION_DOWN of the back key and closes the activity instead of
                // going back in web history; the matching ACTION_UP and other keys return false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if(_joypleWebView != null)
                    {
                        _joypleWebView.stopLoading();
                    }
                    doWebviewClose();
                    return true;
                }
                return false;
            }
        });

        WebSettings webSettings = _joypleWebView.getSettings();
        // The page needs JavaScript, pop-up windows and DOM storage; zoom is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        _joypleWebView.setWebViewClient(new JoypleWebClient(this, new JoypleWebClient.WebEventListener() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                JoypleLogger.d(TAG + "setWebViewClient onPageStarted() ");

                // The progress dialog and top-bar hiding apply to the first load only.
                if(!isViewOpened) {
                    showProgress();
                    if(TextUtils.isEmpty(_title)) {
                        _layoutTop.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url)
            {
                JoypleLogger.d(TAG + "setWebViewClient onPageFinished()");
                if(!isViewOpened) {
                    hideProgress();
                    if(TextUtils.isEmpty(_title)) {
                        _layoutTop.setVisibility(View.VISIBLE);
                    }
                    // Set here so later page loads skip the progress dialog.
                    isViewOpened = true;
                }
                // Checked after every page, not just the first, so the back button follows the
                // history.
                if (_joypleWebView.canGoBack())
                    _btnBack.setVisibility(View.VISIBLE);
                else
                    _btnBack.setVisibility(View.GONE);

            }

            // Network errors are not handled here; only onPageFinished and onReceivedHttpError
            // dismiss the progress dialog.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                JoypleLogger.d(TAG + "setWebViewClient onReceivedHttpError");
                // An HTTP error on the first load ends the loading state just as a finished page
                // does.
                if(!isViewOpened) {
                    hideProgress();
                    if(TextUtils.isEmpty(_title)) {
                        _layoutTop.setVisibility(View.VISIBLE);
                    }
                    isViewOpened = true;
                }
            }
        }));

        _joypleWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }


            // These overloads carry no @Override; both pass the callback to the single-argument
            // form.
            public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
                openFileChooser(uploadMessage);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
                openFileChooser(uploadMessage);
            }

            public void openFileChooser(final ValueCallback<Uri> fileUploadMessage) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Only images are offered; the system chooser is titled "Galvano".
                intent.setType("image/*");
                Intent pickIntent = Intent.createChooser(intent, "Galvano");
                // Both chooser paths use request code 15003; the listener runs when
                // onActivityResult forwards that result to ActivityResultHelper.
                ActivityResultHelper.startActivityForResult(JoypleCustomerServiceActivity.this, 15003,
                        pickIntent, new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent intent) {
                                startFileUpload(resultCode, intent, fileUploadMessage, null);
                            }
                        });
            }

            // Returning true means the WebView waits for this callback, which startFileUpload
            // always calls, with null on cancel.
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> fileUploadMessageWithLollipop, WebChromeClient.FileChooserParams fileChooserParams) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                Intent pickIntent = Intent.createChooser(intent, "Galvano");
                ActivityResultHelper.startActivityForResult(JoypleCustomerServiceActivity.this, 15003,
                        pickIntent, new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent intent) {
                                startFileUpload(resultCode, intent, null, fileUploadMessageWithLollipop);
                            }
                        });

                return true;
            }

        });
    }

    /**
     * Exactly one of the two callbacks is non-null. For example, RESULT_OK with a picked content
     * URI gives that URI, or new Uri[]{uri} for the array callback; RESULT_CANCELED or a null
     * intent gives null to either.
     */
    private void startFileUpload(int resultCode, Intent data, ValueCallback<Uri> fileUploadMessage, ValueCallback<Uri[]> fileUploadMessageWithLollipop) {
        Uri result = null;
        if (fileUploadMessage != null) {
            result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            fileUploadMessage.onReceiveValue(result);
        } else if (fileUploadMessageWithLollipop != null) {
            result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            fileUploadMessageWithLollipop.onReceiveValue(result != null ? new Uri[]{result} : null);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first; the helper then looks up the listener registered under requestCode and
        // passes it the result.
        ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data);
    }

    /** The page's URL with the extras that are set; "" while the server URLs are not known. */
    private static String customerServiceUrl(Bundle extras) {
        // An empty server URL makes init close the activity.
        String server = JoypleServer.getInstance().getCommonServerUrl();
        if (TextUtils.isEmpty(server)) {
            return "";
        }
        // With server S and the extras uid=7 and lan=ko, the result is
        // S/customer-service?uid=7&lan=ko, with values URL-encoded and ordered as in
        // PAGE_PARAMETERS.
        Uri.Builder page = Uri.parse(server + CUSTOMER_SERVICE_PATH).buildUpon();
        for (String name : PAGE_PARAMETERS) {
            // Only null values are skipped; an empty string still adds "name=" to the query.
            if (extras.getString(name) != null) {
                page.appendQueryParameter(name, extras.getString(name));
            }
        }
        return page.build().toString();
    }

    private void doWebviewClose(){
        finish();
    }

    private void showProgress() {
        // A new dialog is made only when none is showing, so repeated page starts do not stack
        // dialogs.
        if (pd == null || !pd.isShowing()) {
            pd = new ProgressDialog(this);
            pd.setCancelable(false);
            // A transparent window background, so only the custom layout set after show() is
            // visible.
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.show();
            pd.setContentView(JR.layout( "custom_progress"));
        }
    }

    private void hideProgress() {
        if (pd != null) {
            // Errors from dismissing are only logged, never thrown to the web client.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                JoypleLogger.d(TAG + "dismiss error : " + e);
            }
        }
    }
}
