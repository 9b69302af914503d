/*
 * Runs a MyCard payment page in a WebView and hands the outcome back to the activity that started
 * this one. onCreate builds the start URL from the launching Intent's extras and loads it.
 * JoypleMyCardWebClient watches URLs under the custom redirect scheme. An auth redirect stores
 * tradeSeq and opens the login page with the auth code. A finished page that carries msgNo is
 * turned into a success Intent holding JSON, or into an error code. Because mTradeSeq is written
 * in the auth step and read in the result step, tradeSeq reaches the result only if the auth
 * redirect came first.
 */
package com.galvano.platform.billing.mycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.billing.R;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.log.JoypleLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardIabActivity extends Activity {

	// Log Tag
	final private static String TAG = "[MyCardIabActivity]";

	final private static String WEB_CLIENT_BUY_API_PATH = "http://dev-mycard.example/god";
	final private static String JOYPLE_REDIRECT_URI = "joypleconnect://";
	final private static String JOYPLE_WEB_AUTH_RESPONSE = "mycardauth";
	final private static String JOYPLE_WEB_RESULT_RESPONSE = "mycardresult";
	final private static String JOYPLE_WEB_SCRIPT_INTERFACE = "joypleWeb";
	
	final private static int MY_CARD_SUCCESS = 1;

	private ProgressDialog progressDialog;
	private String mProductId;
	private String mPaymentKey;
	private String mTradeSeq;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joyple_webview);

		// All extras come from the launching Intent. productId is kept in a field because the
		// success JSON reports it again later.
		final String webClientURL = getIntent().getExtras().getString("webUrl");
		final String price = getIntent().getExtras().getString("price");
		this.mProductId = getIntent().getExtras().getString("productId");
		final String itemName = getIntent().getExtras().getString("itemName");
		this.mPaymentKey = getIntent().getExtras().getString("paymentKey");
		final String userKey = getIntent().getExtras().getString("userKey");

		final WebView wv = this.findViewById(R.id.joyple_wv);
		// Web Setting
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page script can call joypleWeb.back() to close this activity with RESULT_CANCELED.
		wv.addJavascriptInterface(new WebAppInterface(), JOYPLE_WEB_SCRIPT_INTERFACE);
		wv.setWebViewClient(new JoypleMyCardWebClient());

		// A '?' is always appended, so webUrl is expected to carry no query of its own. The page
		// receives paymentKey, itemName, productId, price and userKey in that order.
		StringBuffer sb = new StringBuffer(webClientURL);
		sb.append("?paymentKey=" + this.mPaymentKey);
		sb.append("&itemName=" + itemName);
		sb.append("&productId=" + this.mProductId);
		sb.append("&price=" + price);
		sb.append("&userKey=" + userKey);

		wv.loadUrl(sb.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only marks the result as cancelled here; the key event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			setResult(Activity.RESULT_CANCELED, resultIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JoypleLogger.d(TAG + "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JoypleLogger.d(TAG + "onDestroy");
	}

	/**
	 * Exposed to page JavaScript under JOYPLE_WEB_SCRIPT_INTERFACE; back() ends the flow as a
	 * cancel.
	 */
	private class WebAppInterface {
		@JavascriptInterface
		public void back() {
			JoypleLogger.d(TAG + "Web pressed back");
			setResultIabActivity();
		}
	}

	/**
	 * Builds one non-cancellable, title-less dialog with a transparent background on first use and
	 * reshows the same dialog afterwards. onPageStarted calls this; onPageFinished and
	 * onReceivedError hide it.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(MyCardIabActivity.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCancelable(false);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.show();
			progressDialog.setContentView(JR.layout("custom_progress"));
		} else {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog has been built yet or it is already hidden.
	 */
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// Closes the activity with RESULT_CANCELED.
	private void setResultIabActivity() {
		Intent resultIntent = new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}

	/**
	 * Errors are returned with RESULT_OK as well, so the caller tells them apart by errorCode,
	 * which is 0 only on the success path.
	 */
	private void sendErrorResult(int errCode, String errMsg) {
		Intent resultIntent = new Intent();
		Bundle extra = new Bundle();
		extra.putInt("errorCode", errCode);
		extra.putString("errorMsg", errMsg);
		resultIntent.putExtras(extra);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void sendResult(int resultCode, Intent resultIntent) {
	}

	class JoypleMyCardWebClient extends WebViewClient {
		
		private static final String UTF8 = "UTF-8";

		/**
		 * Returns false for custom-scheme URLs, so the WebView goes on with them itself and
		 * onPageFinished later sees them. Any other URL is loaded explicitly into the same view
		 * and true is returned.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if (url != null && url.startsWith(JOYPLE_REDIRECT_URI)) {
				// Auth에 대해서...
				String responsePath = url.split("\\?")[0];
				if (responsePath.contains(JOYPLE_WEB_AUTH_RESPONSE)) {
					String authCode = "";
					String loginUrl = "";
					Bundle authParams = parseResponseUri(url);
					authCode = authParams.getString("authCode");
					loginUrl = authParams.getString("loginUrl");
					// Kept for the result page, whose own parameters do not include tradeSeq.
					mTradeSeq = authParams.getString("tradeSeq");
					JoypleLogger.d(TAG+"authCode = %s, loginUrl = %s", authCode, loginUrl);
					
					StringBuffer sb = new StringBuffer(loginUrl);
					sb.append("?Authcode=");
					sb.append(authCode);
					
					view.loadUrl(sb.toString());
				}
			} else {
				view.loadUrl(url);
				result = true;
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);
			JoypleLogger.d(TAG+"onPageStarted!!! url = %s", url);
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();
			JoypleLogger.d(TAG+"finished url = %s", url);
			super.onPageFinished(view, url);

			// Only the result page carries msgNo; the auth redirect is handled when it is loaded.
			if (url != null && url.startsWith(JOYPLE_REDIRECT_URI) && parseResponseUri(url).getString("msgNo") != null) {
				Bundle authParams = parseResponseUri(url);
				
				// msgNo must be an integer string; any other value makes valueOf throw.
				int statusCode = Integer.valueOf(authParams.getString("msgNo")); 
				
				// 상태 코드가 1로 반환 될 경우 정상 처리(트레드 완료 혹은 트레드 중)
				// 그 외는 모두 에러
				if(statusCode == MY_CARD_SUCCESS) {
					String responsePath = url.split("\\?")[0];
					if (responsePath.contains(JOYPLE_WEB_RESULT_RESPONSE)) {
						
						JSONObject joData = new JSONObject();
						try {
							
							// paymentKey in the JSON comes from the page's factorySeq, not from
							// the paymentKey extra; paymentType is fixed at 2.
							joData.put("authCode", authParams.getString("authCode"));
							joData.put("oneTimePW", authParams.getString("oneTimePassword"));
							joData.put("paymentKey", authParams.getString("factorySeq"));
							joData.put("tradeSeq", mTradeSeq);
							joData.put("productId", mProductId);
						
							joData.put("paymentType", 2);
						} catch (JSONException e) {
							JoypleLogger.d(TAG+"error message = %s", e.getMessage());
						}
						JoypleLogger.d(TAG+"prams = %s", joData.toString());
						
						Intent resultIntent = new Intent();
						Bundle extra = new Bundle();
						extra.putString("Result", joData.toString());
						// errorCode 0 together with the Result JSON marks success for the caller.
						extra.putInt("errorCode", 0);
						resultIntent.putExtras(extra);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				}
				else if((statusCode <= -801 && statusCode >= -805)){ // 트랙잭션 에러 처리
					String errorMsg = authParams.getString("msg");
					sendErrorResult(statusCode, errorMsg);
				}
				else if((statusCode <= -11 && statusCode >= -19)){
					sendErrorResult(12, "");
				}
				else if((statusCode <= -21 && statusCode >= -24) || statusCode == -31 
						|| statusCode == -39 || statusCode == -41 || statusCode <= -99) {
					sendErrorResult(13, "");
				}
				else {
					sendErrorResult(6, "");
				}
			}
		};

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			hideProgress();

			JoypleLogger.d(TAG + "onReceivedError : errorCode : %d, desc = %s",  errorCode, description);

			// Only host lookup and connection failures end the activity, with error 10. Other load
			// errors just hide the progress dialog and are logged.
			switch (errorCode) {
			case ERROR_HOST_LOOKUP: // ERROR_HOST_LOOKUP (-8)
			case ERROR_CONNECT: // ERROR_CONNECT (-6)
				sendErrorResult(10, "");
				break;
			default:
				break;
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		/**
		 * Fragment parameters are merged after query parameters, so a key present in both takes
		 * the fragment's value: "?a=1#a=2" yields a="2".
		 */
		private Bundle parseResponseUri(String urlString) {
	        Uri u = Uri.parse(urlString);
	        
	        // Query 부분을 포함한다.
	        Bundle b = parseUrlQueryString(u.getQuery());
	            
	        // Fragment 데이터를 결과 정보에 포함한다.
	        b.putAll(parseUrlQueryString(u.getFragment()));
	        
	        return b;
		}
		
		/**
		 * Splits on '&' and then on '='. For "a=1&b&c=x=y" the result is a="1" and b="" (a lone
		 * key, or "key=", maps to the empty string), while c is dropped because it splits into
		 * three pieces. A null or empty input gives an empty Bundle.
		 */
		private Bundle parseUrlQueryString(String queryString) {
            Bundle params = new Bundle();
            if (!isNullOrEmpty(queryString)) {

                // Get the individual parameters
                String[] parts = queryString.split("&");

                // Put the parts in a bundle
                for (String part : parts) {
                    try {
                        String[] keyValuePair = part.split("=");
                        
                        if (keyValuePair.length == 2) {
                            params.putString(
                            		URLDecoder.decode(keyValuePair[0], UTF8),
                            		URLDecoder.decode(keyValuePair[1], UTF8));
                        }
                        else if (keyValuePair.length == 1) {
                        	params.putString(URLDecoder.decode(keyValuePair[0], UTF8), "");
                        }
                    }
                    catch (UnsupportedEncodingException e) {
                    	JoypleLogger.d(TAG+"exception = %s", e.getMessage());
                    }
                }
            }
            return params;
        }
		
		private boolean isNullOrEmpty(String s) {
	        return (s == null || s.length() == 0);
	    }
	}
}
