/*
 * Acts as one entry point over the SDK's manager singletons: initialization, server info,
 * maintenance, policy, notices, web views, device data, sharing, clipboard and coupons. Most
 * methods only forward to a manager. requestCountryCode, collectThirdPartyInfo and registerCoupon
 * send HTTP requests themselves through JoypleHttpCall and ServerResponseHandler. Results reach
 * callers as JoypleResult success or fail values, and a failed upstream result is usually passed
 * on unchanged. The configuration getters read from the same JoypleGameInfoManager that initialize
 * sets up with the client secret, game code and market. Both coupon flows first fetch crypto info,
 * then encrypt the logged-in user key with it.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.JoypleNoticeManager;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceManager;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.JoyplePolicyManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.JoypleServerService;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.EmulatorDetector;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.common.webview.JoypleWebViewManager;
import com.galvano.platform.user.JoypleGameCharacter;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleCommonService {

	/**
	 * Prefix for log lines and for the names given to each ServerResponseHandler below.
	 */
	private final static String TAG = JoypleUtil.GetClassTagName(JoypleCommonService.class);

	/**
	 * The holder class is loaded only on the first call, so the single instance is created lazily,
	 * and class-initialization rules make that creation thread-safe.
	 */
	public static JoypleCommonService GetInstance(){
		return JoypleCommonService.CommonImplHolder.INSTANCE;
	}

	private static final class CommonImplHolder {
		static final JoypleCommonService INSTANCE = new JoypleCommonService();
	}

	public void initialize(Activity activity, String clientSecret, int gameCode, Market market, LogLevel logLevel) {
		Log.i(TAG, "JOYPLE AOS SDK VERSION : 2.53.0, LogLevel :" + logLevel);
		// The secret is checked before any manager is touched, so a rejected secret throws
		// JoypleRuntimeException with nothing partly initialized.
		if (ObjectUtils.isEmpty(clientSecret)) {
			throw new JoypleRuntimeException("Joyple Init Error! Confirm Galvano SDK client secret.");
		}
		// The log level is applied before the other managers are initialized, and the closing log
		// line reports it together with the app's key hash.
		JoypleLogger.SetLogLevel(activity, logLevel);
		JoypleLogManager.getInstance().initialize(activity);
		JoypleGameInfoManager.GetInstance().initialize(activity, clientSecret, gameCode, market);
		JoypleLifeCycleManager.getInstance().init(activity);
		DeviceUtilsManager.GetInstance().initialize(activity);
		LanguageDataAdapter.GetInstance().initialize();
		JoypleLoadingManager.GetInstance().initialize(activity);
		JoypleLogger.i(TAG + "Joyple instance has been initialized, LogLevel:%s, hashkey:%s", logLevel, ApplicationUtils.getKeyHash(activity));

	}

	public void setLogLevel(Context context, LogLevel logLevel) {
		JoypleLogger.SetLogLevel(context, logLevel);
	}

	public void setAuthProviders(IIdpAuthInfo... authInfo) {
		JoypleGameInfoManager.GetInstance().registerAuthProviders(authInfo);
	}


	public void setNativeEventReceiver(final IJoypleResultCallback<JoypleStatusManager.Status> callback) {
		// Each status the status manager reports reaches the caller wrapped as a success result;
		// no fail result is ever produced on this path.
		JoypleStatusManager.GetInstance().addStatusCallback(new JoypleStatusManager.IStatusCallback() {
			@Override
			public void notityStatus(JoypleStatusManager.Status status) {
				callback.onResult(JoypleResult.GetSuccessResult(status));
			}
		});
	}

	public void requestJoypleServiceUrl(Server server, final IJoypleResultCallback<JSONObject> callback) {
		// With no server given, the caller gets -500 "BRANCH_TYPE_NULL" and no request is sent.
		if (ObjectUtils.isEmpty(server)) {
			callback.onResult(JoypleResult.GetFailResult(-500, "BRANCH_TYPE_NULL"));
			return;
		}
		// Asks for the "domain" and "sdk" sections in one request; a failed result goes to the
		// caller as it is.
		JoypleServerService.RequestGlobalServerInfo(server, "domain,sdk", result -> {
			if (!result.isSuccess()) {
				callback.onResult(result);
				return;
			}
			try {
				// Order matters. The "sdk" object feeds the key info first, then the country code
				// is set, and only then does the caller get the "domain" object. If "domain" alone
				// is missing, the first two steps have already run before the -611 result.
				JoypleGameInfoManager.GetInstance().requestKeyInfo(result.getContent().getJSONObject("sdk"));
				JoypleGameInfoManager.GetInstance().settingCountryCode();
				callback.onResult(JoypleResult.GetSuccessResult(result.getContent().getJSONObject("domain")));
			} catch (JSONException e) {
				// Thrown by getJSONObject when "sdk" or "domain" is absent or is not an object.
				callback.onResult(JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
                e.printStackTrace();
            }
		});
	}

	/**
	 * The URL getters return whatever the JoypleServer singleton holds at the moment; none of them
	 * requests or refreshes anything.
	 */
	public String getAccountServiceURL() {
		return JoypleServer.getInstance().getAccountServerUrl();
	}

	public String getConentsServiceURL() {
		return JoypleServer.getInstance().getContentServerUrl();
	}

	public String getBillingServiceURL() {
		return JoypleServer.getInstance().getBillServerUrl();
	}

	public String getSystemServiceURL() {
		return JoypleServer.getInstance().getCommonServerUrl();
	}

	public String getMessageServiceURL() {
		return JoypleServer.getInstance().getPushServerUrl();
	}

	public String getIAAServiceURL() {
		return JoypleServer.getInstance().getIAAServerUrl();
	}

	public void requestMaintenanceInfo(IJoypleResultCallback<MaintenanceInfo> callback){
		MaintenanceManager.GetInstance().requestMaintenanceInfo(callback);
	}

	public MaintenanceInfo getMaintenanceInfo(){
		return MaintenanceManager.GetInstance().getMaintenanceInfo();
	}

	public void showMaintenanceInfoByUi(Activity activity, IJoypleResultCallback<Void> callback){
		MaintenanceManager.GetInstance().showMaintenanceInfoDialog(activity, callback);
	}

	public void setIgnoreEura(boolean ignoreEula) {
		JoypleGameInfoManager.GetInstance().setIgnoreEula(ignoreEula);
	}

    public void requestPolicyInfo(Activity activity, IJoypleResultCallback<List<JoyplePolicyInfo>> callback){
        JoyplePolicyManager.GetInstance().requestPopUpPolicyInfo(activity, callback);
    }

	public void showPolicyUI(Activity activity, IJoypleResultCallback<List<JoypleUserPolicyInfo>> callback){
		JoyplePolicyManager.GetInstance().showPolicyUI(activity, callback);
	}

	public void checkUserPolicy(Activity activity, IJoypleResultCallback<JoypleCheckUserPolicyResult> callback){
		// The agreement flag is saved to shared preferences only on success, and before the caller
		// is told, so a caller reading preferences in its callback sees the new value. A failure
		// leaves the saved flag as it was.
		JoyplePolicyManager.GetInstance().checkUserPolicy(activity, userPolicyResult -> {
			if(userPolicyResult.isSuccess()) {
				JoypleSharedPreferenceManager.setAgreementStatus(activity, userPolicyResult.getContent().isAgreedRequirePolicy());
			}
			callback.onResult(userPolicyResult);
		});
	}

	public void updateUserPolicy(Activity activity, List<JoypleUserPolicyInfo> userPolicyList, IJoypleResultCallback<Void> callback) {
		JoyplePolicyManager.GetInstance().updateUserPolicy(activity, userPolicyList, callback);
	}

	public void checkExistGoogleUser(final IJoypleResultCallback<Boolean> callback) {
		JoypleServerService.requestExistGoogleUser(callback);
	}

	public void requestNoticeInfos(Activity activity, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
		JoypleNoticeManager.GetInstance().RequestNoticeInfos(activity, callback);
	}

	public void requestNoticeInfosWithUserData(Activity activity, int rowLimitNum, int pageNum, final IJoypleResultCallback<JoypleNoticeInfos> callback) {
		JoypleNoticeManager.GetInstance().RequestNoticeInfosWithUserData(activity, rowLimitNum, pageNum, callback);
	}

	public void showWebview(Activity activity, boolean isToken, String url, IJoypleResultCallback<Void> callback) {
		// Passes an empty string as the manager's fourth argument; the caller chooses whether the
		// page is opened with a token.
		JoypleWebViewManager.GetInstance().showWebView(activity, isToken, url, "", callback);
	}

	public void requestCountryCode(String mcc, IJoypleResultCallback<String> callback) {
		// The mcc is sent as a query parameter. The callback may be null. A successful response
		// gives the "code" field, which is empty when that field is absent; a failure is passed on.
		JoypleHttpCall.call(new JoypleHttpRequest.Builder("https://branch.sdk-platform.example/code/country").method(HttpMethod.GET).addParameter("mcc", mcc).build(), new ServerResponseHandler(TAG+"requestIpToNation", result -> {
			// optString here yields "" when the server omits "code", so success can carry an empty
			// country code.
			if (result.isSuccess()) {
				String countryCode = result.getContent().optString("code");
				if (callback != null) {
					callback.onResult(JoypleResult.GetSuccessResult(countryCode));
				}
			} else if (callback != null) {
				callback.onResult(JoypleResult.GetFailResult(result));
			}
		}));
	}

	/* 시스템 데이터 */
	public void setJoypleLanguage(String language) {
		JoypleGameInfoManager.GetInstance().setJoypleLanguage(language);
	}

	public String getJoypleLanguage(){
		return JoypleGameInfoManager.GetInstance().getJoypleLanguage();
	}

	public void setVTCEnabled(boolean isEnabled) {
		JoypleGameInfoManager.GetInstance().setVTCEnabled(isEnabled);
	}

	public boolean getVTCEnabled() {
		return JoypleGameInfoManager.GetInstance().getVTCEnabled();
	}

	public String getClientSecret(){
		return JoypleGameInfoManager.GetInstance().getClientSecret();
	}
	public int getGameCode(){
		return JoypleGameInfoManager.GetInstance().getGameCode();
	}
	public Market getMarket(){
		return JoypleGameInfoManager.GetInstance().getMarket();
	}
	public boolean getEnableFacebookRestrictionUI(){
		return JoypleGameInfoManager.GetInstance().isEnableFBRestrictionUI();
	}

	public void setOneStoreIapReleaseMode(boolean isOneStoreIapRelease) {
		JoypleGameInfoManager.GetInstance().setOneStoreIapRelease(isOneStoreIapRelease);
	}

	public boolean isOneStoreIapReleaseMode() {
		return JoypleGameInfoManager.GetInstance().isOneStoreIapRelease();
	}

	public void setGalaxyStoreIapReleaseMode(boolean isGalaxyStoreIapRelease) {
		JoypleGameInfoManager.GetInstance().setGalaxyStoreIapRelease(isGalaxyStoreIapRelease);
	}

	public void setChinaBuild(boolean isCnBuild) {
		JoypleGameInfoManager.GetInstance().setChinaBuild(isCnBuild);
	}

	public boolean isChinaBuild() {
		return JoypleGameInfoManager.GetInstance().isChinaBuild();
	}

	public void setUseChineseRealNameDuplicate(boolean isUseChineseRealNameDuplicate) {
		JoypleGameInfoManager.GetInstance().setUseChineseRealNameDuplicate(isUseChineseRealNameDuplicate);
	}

	public void setActiveGuestTypeInLoginUI(boolean isActiveGuestType) {
		JoypleGameInfoManager.GetInstance().setActiveGuestTypeInLoginUI(isActiveGuestType);
	}

	public String getDeviceMcc(Context context) {
		return DeviceUtilsManager.getMcc(context);
	}

	public String getDeviceLanguage(Context context) {
		return DeviceUtilsManager.getDeviceLanguage(context);
	}

	public String getDeviceId(Context context) {
		return DeviceUtilsManager.getJoypleDeviceId(context);
	}

	public String getDeviceModel() {
		// Read from a static field, so unlike the other device getters it needs no Context.
		return DeviceUtilsManager.DEVICE_MODEL;
	}

	public void setEnableFBRestrictionUI(boolean isEnable) {
		JoypleGameInfoManager.GetInstance().setEnableFBRestrictionUI(isEnable);
	}

	public void showShareUI(Activity activity, String url, final IJoypleResultCallback<Void> callback) {
		// Shares the text through an ACTION_SEND chooser with an empty title, started via the
		// proxy activity so the result comes back to this listener.
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		intent.setType("text/plain");

		JoypleProxyActivity.RunJoypleActivity(activity, Intent.createChooser(intent, ""), new JoypleProxyActivity.JoypleActivityListener() {
			@Override
			public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				callback.onResult(JoypleResult.GetSuccessResult());
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			}
		});
	}

	public void CopyText(Activity activity, String msg, final IJoypleResultCallback<Void> callback) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is used as both the clip label and its content; the callback gets success right
		// after the clip is set, and is called without a null check.
		ClipData clip = ClipData.newPlainText(msg, msg);
		clipboard.setPrimaryClip(clip);
		callback.onResult(JoypleResult.GetSuccessResult());
	}


	public void collectThirdPartyInfo(String tid) {
		// TextUtils.isEmpty also treats a null token as absent; without a login the method only
		// logs and returns, sending no request.
		if(TextUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
			JoypleLogger.d("%s collectThirdPartyInfo fail : Not Joyple Login", TAG);
			return;
		}

		String serverUrlWithRouteUri = JoypleServer.getInstance().getAccountServerUrl() + "/v2/thirdparty/collect";

		// Sends tid as auth_token, with the login type of a fixed AuthType constant, using an
		// authorized POST to the account server.
		JoypleHttpCall.call(new JoypleHttpRequest.Builder(serverUrlWithRouteUri)
				.method(HttpMethod.POST)
				.requestType(HttpRequestType.AUTHORIZATION)
				.addParameter("auth_type", AuthType.GOOGLE_PLAY.getLoginType())
				.addParameter("auth_token", tid)
				.build(), new ServerResponseHandler(TAG + "collectThirdPartyInfo", result -> {
			// No callback exists, so the outcome is only written to the debug log with the error
			// code and message.
			if (!result.isSuccess()) {
				Integer errorCode = result.getErrorCode();
				String errorMesg = result.getErrorMessage();
				JoypleLogger.d("%s collectThirdPartyInfo fail : [ %d, %s]", TAG, errorCode, errorMesg);
				return;
			}
			JoypleLogger.d("collectThirdPartyInfo success!!");
		}));
	}

	/* #####_checkEmulator_##### */
	public void checkEmulator(Context context, IJoypleResultCallback<Boolean> callback) {
		EmulatorDetector.with(context).detect(callback);
	}

	/* #####_registerCoupon_coupon 조회_##### */
	public void registerCoupon(String couponCode, IJoypleResultCallback<Void> callback) {
		// Step one fetches the crypto info needed to encrypt the user key; if that fails, its
		// result goes to the caller and no coupon request is made.
		JoypleGameInfoManager.GetInstance().requestCrytInfo(cryptResult -> {
			if (!cryptResult.isSuccess()) {
				callback.onResult(JoypleResult.GetFailResult(cryptResult));
				return;
			}

			try {
				JoypleGameCharacter character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
				// A missing character or field becomes an empty string; otherwise the value is
				// URL-encoded as UTF-8, so a name "A B" is sent as "A+B".
				String charID = (character != null && character.getCharacterId() != null) ? URLEncoder.encode(character.getCharacterId(), "UTF-8") : "";
				String charName = (character != null && character.getName() != null) ? URLEncoder.encode(character.getName(), "UTF-8") : "";

				// uid is the logged-in user key encrypted with the crypto info just received, not
				// the plain key.
				String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), cryptResult.getContent());
				String serverUrlWithRouteUri = JoypleServer.getInstance().getCommonServerUrl() + "/coupon/check";

				// Posts the coupon with game code, encrypted uid, mcc, language and character
				// fields, using an authorized request. A server failure goes to the caller as it
				// is; otherwise the caller gets an empty success.
				JoypleHttpCall.call(new JoypleHttpRequest.Builder(serverUrlWithRouteUri)
						.method(HttpMethod.POST)
						.requestType(HttpRequestType.AUTHORIZATION)
						.addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
						.addParameter("uid", uid)
						.addParameter("coupon", couponCode)
						.addParameter("mcc", DeviceUtilsManager.GetInstance().getMcc())
						.addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
						.addParameter("game_character_id", charID)
						.addParameter("game_character_name", charName)
						.build(), new ServerResponseHandler(TAG+"registerCoupon", result -> {
					if (!result.isSuccess()) {
						callback.onResult(JoypleResult.GetFailResult(result));
						return;
					}
					callback.onResult(JoypleResult.GetSuccessResult());
				}));
			} catch (Exception e) {
				e.printStackTrace();
				callback.onResult(JoypleResult.GetFailResult(-500, "Coupon Register Error"));
			}
		});
	}

	public void showCouponByUI(Activity activity, IJoypleResultCallback<Void> callback) {
		// Follows the same crypto-info and character steps as registerCoupon, but opens a page
		// instead of posting a request.
		JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<CryptoInfo>() {
			@Override
			public void onResult(JoypleResult<CryptoInfo> cryptResult) {
				if (!cryptResult.isSuccess()) {
					callback.onResult(JoypleResult.GetFailResult(cryptResult));
					return;
				}

				try {
					JoypleGameCharacter character = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
					String charID = (character != null && character.getCharacterId() != null) ? URLEncoder.encode(character.getCharacterId(), "UTF-8") : "";
					String charName = (character != null && character.getName() != null) ? URLEncoder.encode(character.getName(), "UTF-8") : "";

					String uid = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), cryptResult.getContent());

					// The parameters are put straight into the query string, which is why the
					// character id and name are URL-encoded first. An id "x/1" becomes "x%2F1".
					String serverUrlWithParameter = JoypleServer.getInstance().getCommonServerUrl() + "/coupon/event?"
							+ "gcode=" + JoypleGameInfoManager.GetInstance().getGameCode()
							+ "&uid=" + uid
							+ "&lan=" + JoypleGameInfoManager.GetInstance().getJoypleLanguage()
							+ "&game_character_id=" + charID
							+ "&game_character_name=" + charName;
					// Opened without a token flag, and the caller's callback is handed straight to
					// the web view, so it fires when that flow ends rather than here.
					showWebview(activity, false, serverUrlWithParameter, callback);
				} catch (Exception e) {
					e.printStackTrace();
					// Reached only when something thrown during preparation stops the web view
					// from opening.
					callback.onResult(JoypleResult.GetFailResult(-500, "showCouponByUI Error"));
				}
			}
		});
	}
}
