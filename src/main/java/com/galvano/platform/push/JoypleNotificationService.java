package com.galvano.platform.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.RequestRunner;
import com.galvano.android.utils.ApplicationUtils;
import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.android.utils.JoypleLogger;
import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.GalvanoService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that gets a push token from ADM on Amazon devices or from GCM elsewhere. It registers
 * that token, the user key and the on/off state with the Galvano push API.
 */
public class JoypleNotificationService implements GalvanoService {
	private static final String TAG = "[GalvanoNotificationService]";
	private static final int API_ERROR = -1;
	private static final String GCM_SENDER_ID_META_INFO_KEY = "com.galvano.platform.push.gcm_id";
	
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * The only values requestUpdatePushStatus accepts.
	 */
	public static final int PUSH_ON = 1;
	public static final int PUSH_OFF = 0;
	
	private GoogleCloudMessaging _gcm;
	private ADM _adm;
	private String regId;
	private Context context;
	private String senderId;
	
	private boolean isReady = false;
	
	/**
	 * Created lazily on the first call through the holder class; class initialisation makes this
	 * thread-safe.
	 */
	public static JoypleNotificationService getInstance() {
		return GalvanoNotificationHolder.instance;
	}
	
	public static boolean isAvailableService() {
		return getInstance().isReady();
	}

	@Override
	public void receiveEvent(GalvanoEvent event, JSONObject response) {
		JoypleLogger.d(TAG + " event = %s, response = %s", event.name(), response);
	}
	
	public void init(Context context) {
		this.context = context;
		// Must come after the context assignment, because the meta-data lookup uses this.context.
		this.senderId = getGcmSenderId();
		
		// The manufacturer string alone chooses ADM over GCM. The same test later picks the token
		// source and the "device" code.
		if(Build.MANUFACTURER.equals("Amazon")) {
			boolean ADMAvailable = false;
			try {  
				// Probes the classpath so that ADM classes are only touched when the Amazon
				// library is packaged.
				Class.forName( "com.amazon.device.messaging.ADM" );  
				ADMAvailable = true;  
			} catch( ClassNotFoundException e ) {  
				JoypleLogger.e(e, TAG + ", ADM Not Found %s", e.getMessage());  
			} 
			
			if(ADMAvailable) {
				if(_adm == null) {
					_adm = new ADM(context);	
				}
				
				if (_adm.isSupported()) {
					this.regId = _adm.getRegistrationId();
					
					// Register with ADM, if there isn't already a registration ID associated
					// with the device.
					if (this.regId == null) {
						// Asynchronous; the result arrives in
						// JoypleADMMessageHandler.onRegistered.
						_adm.startRegister();
					}
				}
			} 
			
			// Set even when ADM is missing or unsupported; the empty token is caught later by
			// requestRegisterPushToken.
			isReady = true;
		
		} else {
			if(checkPlayServices()) {
				_gcm = GoogleCloudMessaging.getInstance(context);
				// Cached ID from preferences. It is empty if never stored or if stored under
				// another app version.
				regId = getRegistrationId(context);

				if (ObjectUtils.isEmpty(regId)) {
					registerInBackground();
				}
				// Marked ready before background registration finishes, so the token can be empty
				// until onPostExecute stores it.
				isReady = true;
			} else {
				JoypleLogger.d(TAG + "%s", "Google play service has been not installed.");
			}
		}
	}
	
	/**
	 * Only stores the context and sender ID; it registers nothing and leaves isReady unchanged.
	 */
	public void init (Context context, String senderId) {
		this.context = context;
		this.senderId = senderId;
	}
	
	/**
     * Register PUSH TOKEN to Galvano service
     * 
     * @param userKey
     */
	public void requestRegisterPushToken(String userKey, final GalvanoEventReceiver receiver) {
		// An empty token fails with API_ERROR (-1) and clears isReady. Unregister and status
		// updates then return silently until init succeeds again.
		if(ObjectUtils.isEmpty(getRegistrationId())) {
			receiver.onFailedEvent(GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED, API_ERROR, "GCM regId is NULL.");
			JoypleLogger.d(TAG + "%s", "GCM RegId is NULL!");
			isReady = false;
			return;
		}
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("uid", userKey);
			params.put("gcode", Galvano.getGameCode());
			
			// device type: 22 for Amazon ADM, 1 for GCM
			if(Build.MANUFACTURER.equals("Amazon")) {
				params.put("device", 22);
			} else {
				params.put("device", 1);
			}
			params.put("token", getRegistrationId());
			params.put("mcc", DeviceUtilsManager.getMcc(context));
			params.put("lan", DeviceUtilsManager.getLanguage(context));
			
		} catch (JSONException e) {}
		
		GalvanoEventReceiver recieverProxy = new GalvanoEventReceiver() {
			
			@Override
			public void onSuccessEvent(GalvanoEvent event, JSONObject response) {
				receiver.onSuccessEvent(event, response);
			}
			
			@Override
			public void onFailedEvent(GalvanoEvent event, int errorCode,
					String message) {
				receiver.onFailedEvent(event, errorCode, message);		
			}
		};

		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_SETTING_API).method(HttpMethod.POST).params(params);
		RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new JoypleNotificationResponseHandler(new GalvanoEvent[]{GalvanoEvent.REGISTER_PUSH_TOKEN, GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED}, recieverProxy));
	}
	
	/**
     * Unregister PUSH TOKEN to Galvano service
     * 
     * @param userKey
     */
	public void requestUnregisterPushToken(String userKey, GalvanoEventReceiver receiver) {
		// Returns without calling the receiver when not ready.
		if(!isReady) {JoypleLogger.d(TAG + "Push is not ready!!!"); return;}
		
		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_LOGOUT_API).method(HttpMethod.POST)
				.addParameters("uid", userKey).addParameters("gcode", Galvano.getGameCode()).addParameters("token", getRegistrationId());
		
		RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new JoypleNotificationResponseHandler(new GalvanoEvent[]{GalvanoEvent.UNREGISTER_PUSH_TOKEN, GalvanoEvent.UNREGISTER_PUSH_TOKEN_FAILED}, receiver));
	}
	
	public void requestUpdatePushStatus(String userKey, int status, GalvanoEventReceiver receiver) {
		if(!isReady) { JoypleLogger.d(TAG + "Push is not ready!!!"); return;}
		
		// Any value other than PUSH_ON (1) or PUSH_OFF (0) fails with error code 0 and sends no
		// request.
		if(status != PUSH_ON && status != PUSH_OFF) {
			receiver.onFailedEvent(GalvanoEvent.UPDATE_PUSH_STATUS_FAILED, 0, status + " status values is not valid.");
			return;
		}
		
		AbstractRequest.Builder builder = new AbstractRequest.Builder((status == PUSH_ON) ? 
				JoyplePushAPI.GALVANO_PUSH_ON_API : JoyplePushAPI.GALVANO_PUSH_OFF_API).method(HttpMethod.POST)
				.addParameters("uid", userKey).addParameters("gcode", Galvano.getGameCode()).addParameters("token", getRegistrationId());
		
		RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new JoypleNotificationResponseHandler(new GalvanoEvent[]{GalvanoEvent.UPDATE_PUSH_STATUS, GalvanoEvent.UPDATE_PUSH_STATUS_FAILED}, receiver));
	}
	
	/**
	 * Addresses the user by UID and gcode only; it needs neither isReady nor a local token.
	 */
	public void requestSendMessage(String userKey, String title, String message, GalvanoEventReceiver receiver) {	
		JSONObject params = new JSONObject();
		
		try {
			params.put("uid", userKey);
			params.put("gcode", Galvano.getGameCode());
			params.put("title", title);
			params.put("msg", message);
		} catch (JSONException e) {}
		
		AbstractRequest.Builder builder = new AbstractRequest.Builder(JoyplePushAPI.GALVANO_PUSH_EACH_SEND_API).method(HttpMethod.POST).params(params);
		RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
		runner.call(new JoypleNotificationResponseHandler(new GalvanoEvent[]{GalvanoEvent.SEND_PUSH_MESSAGE, GalvanoEvent.SEND_PUSH_MESSAGE_FAILED}, receiver));
	}
	
	public boolean isReady() {
		return isReady;
	}
	
	/**
	 * Gets the current registration ID for application on ADM (Amazon devices)
	 * or GCM service.
	 * 
	 * @return registration ID, or null/empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId() {
		// On Amazon the ID is read from ADM on every call; the cached regId field is used only for
		// GCM.
		return Build.MANUFACTURER.equals("Amazon") ? ((_adm != null && _adm.isSupported()) ? _adm.getRegistrationId() : null) : this.regId;
	}
	
	public RegistrationID getRegistrationID() {
		// Returns null instead of wrapping an empty ID.
		return ObjectUtils.isEmpty(getRegistrationId()) ? null : new RegistrationID(getRegistrationId());
	}
	
	/**
	 * Checks that the Google library exists and Google Play Services is
	 * available on the device.
	 */
	private boolean checkPlayServices() {
		// The library check comes first, so GoogleApiAvailability is only touched when the Google
		// classes are present.
		return ApplicationUtils.existsGoogleLib() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}
	
	private boolean isGooglePlayServicesAvailableState() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		SharedPreferences prefs = Galvano.getCommonPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		
		if (ObjectUtils.isEmpty(registrationId)) {
			JoypleLogger.d(TAG + "%s","Registration not found in prefences.");
			return "";
		}
		
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		
		// An ID stored without a version reads Integer.MIN_VALUE and counts as stale. Stale IDs
		// are reported as empty but stay in preferences until the next registration overwrites
		// them.
		if (registeredVersion != currentVersion) {
			JoypleLogger.d(TAG + "%s","App version changed.");
			return "";
		}
		
		return registrationId;
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String regId = null;

				try {
					if (_gcm == null) {
						_gcm = GoogleCloudMessaging.getInstance(context);
					}
					
					if (senderId == null) {
						// A sender ID missing from meta-data is passed to register as an empty
						// string.
						senderId = "";
					}
						
					regId = _gcm.register(senderId);
					JoypleLogger.d(TAG + "GCM registerInBackground() = %s", regId);
				
				} catch (IOException ex) {
					// On IOException null is returned and still stored, so the next init finds no
					// ID and registers again.
					JoypleLogger.e(ex, TAG + ", %s", ex.getMessage());
				}

				return regId;
			}

			@Override
			protected void onPostExecute(String regId) {
				// Runs on the main thread, so the regId field and the preferences are updated
				// there.
				storeRegistrationId(context, regId);
			}
		}.execute(null, null, null);
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context 
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		this.regId = regId;
		SharedPreferences prefs = Galvano.getCommonPreferences(context);
		int appVersion = getAppVersion();
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// Synchronous write, so the ID and version are in preferences before the next
		// getRegistrationId(Context) read.
		editor.commit();
		
		JoypleLogger.d(TAG + "storeRegistrationId(), regId = %s", this.regId);
	}
	
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Stored next to the ID so that getRegistrationId(Context) can detect an app update.
			return packageInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Reads the GCM sender id from the application's meta-data.
	 */
	private String getGcmSenderId () {
		try {
			ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			String gcmSenderId = "";
			
			if (ai.metaData != null) {
				// Null if the key is absent; an empty string if the app has no meta-data at all.
				gcmSenderId = ai.metaData.getString(GCM_SENDER_ID_META_INFO_KEY);
				JoypleLogger.i(TAG + " getGcmSenderId in meta-data = %s", gcmSenderId);
			}
			
			return gcmSenderId;

		} catch (PackageManager.NameNotFoundException e) {
			// if it cannot find package name, it's totally impossible to run game.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private static final class GalvanoNotificationHolder {
		public static final JoypleNotificationService instance = new JoypleNotificationService();
	}
	
}
