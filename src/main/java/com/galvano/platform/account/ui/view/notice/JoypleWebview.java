/*
 * A RelativeLayout that inflates a WebView with a close button, loads the given URL, and shows a
 * progress dialog until the first page finishes or an HTTP error arrives, then reveals the close
 * button. The isViewOpened flag limits that progress and close-button handling to the first load,
 * so later navigations inside the page leave them alone. Clicking close stops any load and reports
 * CLOSE_VIEW to the listener set through setOnGalvanoViewEvent. Page file pickers open a system
 * image chooser through ActivityResultHelper under request code 15003, and the pick is handed back
 * to the WebView's callback.
 */
package com.galvano.platform.account.ui.view.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galvano.platform.JR;
import com.galvano.platform.account.internal.JoypleWebClient;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;
import com.galvano.platform.common.core.ActivityResultHelper;

public class JoypleWebview extends RelativeLayout {
    private WebView joypleWebView;

    private String mUrl;
    private Activity mActivity;
    private Context mContext;

    /**
     * Holds the latest legacy chooser callback and array chooser callback; the results themselves
     * go through the callbacks captured by each listener.
     */
    private ValueCallback<Uri> fileUploadMessage;
    private ValueCallback<Uri[]> fileUploadMessageWithLollipop;

    /**
     * False until the first onPageFinished or onReceivedHttpError; once true, page events no
     * longer touch the progress dialog or the close button.
     */
    private boolean isViewOpened;

    private ProgressDialog pd;

    /**
     * Runtime class name plus a colon, used as a prefix for every Logger message here.
     */
    private String TAG = getClass().getName() + ":";

    private RelativeLayout webviewCloseBtn;
    private GalvanoViewEventListener mGalvanoViewEventListener;

    /**
     * createView runs here and posts the first load, so the URL must be given now; the event
     * listener can only be attached afterwards.
     */
    public JoypleWebview(Context context, Activity activity, String url) {
        super(context);
        mContext = context;
        mActivity = activity;
        mUrl = url;
        isViewOpened = false;
        createView();
    }

    public void setOnGalvanoViewEvent(GalvanoViewEventListener eventListener) {
        mGalvanoViewEventListener = eventListener;
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById on this view finds them.
        inflater.inflate(JR.layout("joyple_notice_webview"), this, true);

        webviewCloseBtn = (RelativeLayout) findViewById(JR.id("webview_close_ly"));
        // Stays hidden while the first page loads and appears once it finishes or fails.
        webviewCloseBtn.setVisibility(View.GONE);
        webviewCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts any load still in progress before the close is reported.
                if (joypleWebView != null)
                    joypleWebView.stopLoading();
                doWebviewClose();
            }
        });

        joypleWebView = (WebView) findViewById(JR.id("joyple_webview_content"));
        // Passing true also drops the cache files on disk, so the page is fetched fresh.
        joypleWebView.clearCache(true);
        joypleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Posting defers loadUrl until after this method returns, so the settings and both clients
        // set below are in place before the first page starts.
        joypleWebView.post(new Runnable() {
            @Override
            public void run() {
                joypleWebView.loadUrl(mUrl);
            }
        });

        // WebView의 설정
        WebSettings webSettings = joypleWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Lets page scripts call window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        joypleWebView.setWebViewClient(new JoypleWebClient(mActivity,
                new JoypleWebClient.WebEventListener() {
                    @Override
                    public void onPageStarted() {
                        Logger.d(TAG + ", setWebViewClient onPageStarted() ");
                        // On later navigations the flag is already true, so no new progress dialog
                        // appears.
                        if (!isViewOpened) {
                            showProgress();
                            webviewCloseBtn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageFinished() {
                        Logger.d(TAG + ", setWebViewClient onPageFinished()");
                        if (!isViewOpened) {
                            hideProgress();
                            webviewCloseBtn.setVisibility(View.VISIBLE);
                            isViewOpened = true;
                        }
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                            WebResourceResponse errorResponse) {
                        Logger.d(TAG + ", setWebViewClient onReceivedHttpError");
                        // An HTTP error ends the first load like a finished page, so the user can
                        // still close the view when the page fails.
                        if (!isViewOpened) {
                            hideProgress();
                            webviewCloseBtn.setVisibility(View.VISIBLE);
                            isViewOpened = true;
                        }
                    }

                }
                )
        );

        joypleWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // Not an override; this and the three-argument overload both funnel into the
            // single-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            // File chooser callback taking an array of URIs
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                // Returning true makes this view own the callback; the activity hands its result
                // for request 15003 to ActivityResultHelper, which answers it, null when nothing
                // was picked.
                fileUploadMessageWithLollipop = filePathCallback;
                ActivityResultHelper.startActivityForResult(mActivity, 15003, Intent.createChooser(intent, "Galvano"),
                        new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                // parseResult turns the result code and intent into a Uri array,
                                // or null when nothing usable came back, which ends the WebView's
                                // pending pick.
                                filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
                            }
                        });
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            // Legacy file chooser callback taking a single URI
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                // Shares request code 15003 with the array chooser; each start leaves its own
                // listener with ActivityResultHelper.
                fileUploadMessage = uploadMsg;
                ActivityResultHelper.startActivityForResult(mActivity, 15003, Intent.createChooser(intent, "Galvano"),
                        new ActivityResultHelper.ActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                // RESULT_OK with an intent delivers data.getData(); a cancel or a
                                // null intent delivers null.
                                uploadMsg.onReceiveValue(data != null && resultCode == Activity.RESULT_OK ? data.getData() : null);
                            }
                        });
            }

        });
    }


    private void doWebviewClose() {
        // The listener must be set through setOnGalvanoViewEvent before the close button can be
        // clicked.
        mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.CLOSE_VIEW);
    }

    private void showProgress() {
        // Equivalent to pd == null || !pd.isShowing(): a new dialog is built whenever none is on
        // screen, and a showing one is left as is.
        if (pd == null || (pd != null && !pd.isShowing())) {
            pd = new ProgressDialog(mActivity);
            // Back presses cannot dismiss it; only hideProgress does.
            pd.setCancelable(false);
            // A transparent window background leaves only the custom layout visible.
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.show();
            // Replaces the dialog's default content once it is shown, so custom_progress is what
            // appears.
            pd.setContentView(JR.layout("custom_progress"));
        }
    }

    private void hideProgress() {
        if (pd != null) {
            // Any exception from dismiss is logged and swallowed, so a page callback never throws
            // because of it.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                Logger.d(TAG + " dismiss error : "+ e);
            }
        }
    }
}
