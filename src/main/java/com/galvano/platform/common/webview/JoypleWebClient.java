/*
 * Routes every URL a WebView tries to load into one of three kinds. Web links on a service domain
 * stay in this WebView. Other web links are opened with ACTION_VIEW in another activity. Non-web
 * URLs are turned into app or store intents. Page start, page finish and error callbacks are
 * forwarded to the WebEventListener, except a page start for an outer link, which stops the load
 * and launches a browser for a result instead. The activity and listener given at construction are
 * used without null checks by every callback.
 */
package com.galvano.platform.common.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.net.URISyntaxException;

public class JoypleWebClient extends WebViewClient {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleWebClient.class);
    /**
     * getAppIntent uses these two prefixes to choose how a non-web URL is turned into an Intent.
     */
    private static final String INTENT_LINK = "intent://";
    private static final String MARKET_LINK = "market://";

    private Activity mActivity;
    private WebEventListener mWebEventListener;

    // 링크 타입 0) 내부 웹링크, 1) 외부 웹링크, 2) 앱 실행
    enum LinkType {
        INNER_WEB_LINK,
        OUTER_WEB_LINK,
        APP
    }

    public JoypleWebClient(Activity activity, WebEventListener listener) {
        mActivity = activity;
        mWebEventListener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        JoypleLogger.d(TAG + "onPageStarted");
        // shouldOverrideUrlLoading is not called for loads started by loadUrl, so outer links are
        // also caught here when a page starts.
        if (getLinkType(url) == LinkType.OUTER_WEB_LINK) {
            // 외부 브라우저가 자동으로 열림으로 인해 WebView를 청소
            view.stopLoading();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // web에서 성공하고 다시 돌아 왔을 때 결과값을 받기위해
            mActivity.startActivityForResult(intent, 15019);
        } else {
            mWebEventListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        JoypleLogger.d(TAG + "onPageFinished");
        mWebEventListener.onPageFinished(view, url);
        // The listener is notified before the base class handles the event.
        super.onPageFinished(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Both error overloads forward to the matching listener method, so the listener must
        // implement both.
        mWebEventListener.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest resq, WebResourceError error) {
        super.onReceivedError(view, resq, error);

        mWebEventListener.onReceivedError(view, resq, error);
    }

    // HTTP request에 대한 client error 처리
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        JoypleLogger.d(TAG + "onReceivedHttpError");
        super.onReceivedHttpError(view, request, errorResponse);
        mWebEventListener.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Only the String overload is overridden, and the base WebResourceRequest overload
        // delegates to it.
        LinkType type = getLinkType(url);

        // Returning false lets this WebView load the URL. Returning true means it was handed to
        // another activity, or could not be and is not loaded.
        if (type == LinkType.INNER_WEB_LINK) {
            return false; // 해당 WebView 사용
        } else if (type == LinkType.OUTER_WEB_LINK) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        } else {
            // Any exception here, such as no intent for the scheme or no activity to handle it, is
            // swallowed: this WebView cannot load a non-web link either.
            try {
                Intent intent = getAppIntent(url);
                mActivity.startActivity(intent);

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached only after launching an app intent failed, and returning true still keeps the
        // WebView from loading the URL.
        return true;
    }

    private LinkType getLinkType(String url) {
        if (!isWebLink(url))
            return LinkType.APP;
        else {
            if (JoypleUtil.isServiceDomain(url))
                return LinkType.INNER_WEB_LINK;
            else
                return LinkType.OUTER_WEB_LINK;
        }
    }

    private boolean isWebLink(String url) {
        return url.startsWith("http");
    }

    private Intent getAppIntent(String url) throws URISyntaxException {
        // If the package named in the intent has no launch intent on the device, a market details
        // link for that package is returned instead of the parsed intent.
        if (url.startsWith(INTENT_LINK)) {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent == null)
                return null;
            restrictToBrowsable(intent);
            Intent existPackage = mActivity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
            if (existPackage != null)
                return intent;

            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));

            return marketIntent;
        } else if (url.startsWith(MARKET_LINK)) {
            // For a URI that is not intent:, parseUri with URI_INTENT_SCHEME yields an ACTION_VIEW
            // intent whose data is the URI itself.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null)
                restrictToBrowsable(intent);
            return intent;
        } else
            return null;
    }

    /**
     * Adds the BROWSABLE category and clears any explicit component and selector, so the intent
     * resolves only through normal matching against activities that declare the browsable
     * category.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
    }

    /**
     * Implemented by the WebView's owner to receive forwarded page and error events. Outer-link
     * page starts are never delivered here.
     */
    public interface WebEventListener {
        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void onPageFinished(WebView webView, String url);
    }

}
