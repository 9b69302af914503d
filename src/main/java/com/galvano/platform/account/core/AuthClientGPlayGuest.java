/*
 * Signs a user in through Google Play services and hands the signed-in account name on for server
 * authorization. googlePlayGuestLogin builds a new client, checks that Play services are
 * available, asks for GET_ACCOUNTS on Marshmallow and connects. The connection listeners then
 * either start a resolution activity or pass the account name to the shared instance's authorize.
 * Resolution, error-dialog and permission results come back only through onActivityResult and
 * onRequestPermissionsResult, so the host activity must forward them. Every failure path reports
 * ACCESS_FAILED with a GOOGLE_PLAY_ERROR to the status callback stored by thirdPartyLogin, so that
 * callback must be set before a login starts.
 */
package com.galvano.platform.account.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.galvano.platform.Galvano;
import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.util.Map;

public class AuthClientGPlayGuest extends AuthClient {
	private final String TAG = "[AuthClientGPlayGuest]";

	private boolean isAccountGranted;

	/**
	 * Request code for the resolution activity started in onConnectionFailed; onActivityResult
	 * matches it to pick the sign-in branch.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 2;

	/**
	 * Static, so the one client is shared through the singleton; googlePlayGuestLogin disconnects
	 * and replaces it on each login.
	 */
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * Last failed connection result, kept so its resolution can be started on the host activity.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Account name read on connect; expires sets it to an empty string, not null.
	 */
	private String mCurrentAccount;
	/**
	 * Activity of the latest login, used for the resolution, dialogs, toasts and permission
	 * requests.
	 */
	private Activity mActivity;


	/**
	 * Request code for the Play services error dialog, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 2001;

	/**
	 * Turns a failed connect into a resolution activity when one is offered, or into a failure
	 * callback when none is.
	 */
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {

			Logger.d(TAG + " GoogleApiClient.OnConnectionFailedListener onConnectionFailed() ");

			mConnectionResult = result;
			// A result without a resolution (a network error, for one) has nothing to start: it fails.
			if (!mConnectionResult.hasResolution()) {
				Joyple.getInstance().hideProgress();
				joypleStatusCallback.callback(JoypleSession.getActiveSession(),
						JoypleSession.State.ACCESS_FAILED,
						JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
				return;
			}
			try {
				// The user's choice returns through onActivityResult with REQUEST_CODE_SIGN_IN,
				// which reconnects on RESULT_OK.
				mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				Logger.d(TAG + " mConnectionResult.startResolutionForResult exception !!!!!");

				// If the resolution intent cannot be sent, it falls back to connecting again.
				// Below Marshmallow granted stays true because there are no runtime permissions to
				// ask for.
				boolean granted = true;

				if (Galvano.isMarshmallow()) {
					// False means a permission request was shown; the flow then resumes in
					// onRequestPermissionsResult instead of here.
					granted = notifyPermission();
				}

				if (granted) {
					if (mGoogleApiClient != null) {
						// A connect already in progress is restarted with the default account
						// cleared; otherwise a plain connect is started.
						if (mGoogleApiClient.isConnecting()) {
							mGoogleApiClient.clearDefaultAccountAndReconnect();
						} else {
							mGoogleApiClient.connect();
						}

					} else {
						Logger.d(TAG + "mGoogleClient is null");
						Joyple.getInstance().hideProgress();
						// 실패
						joypleStatusCallback.callback(JoypleSession.getActiveSession(),
								JoypleSession.State.ACCESS_FAILED,
								JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
					}
				}
			}
		}

	};

	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {


		@Override
		public void onConnectionSuspended(int cause) {
			Logger.d(TAG + " GoogleApiClient.ConnectionCallbacks onConnectionSuspended() ");

			// A suspended connection is reported as a login failure.
			joypleStatusCallback.callback(JoypleSession.getActiveSession(),
					JoypleSession.State.ACCESS_FAILED,
					JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			Logger.d(TAG + " GoogleApiClient.ConnectionCallbacks onConnected() ");

			// The account name is what gets authorized; GET_ACCOUNTS was requested earlier so it
			// can be read.
			mCurrentAccount = Plus.AccountApi.getAccountName(mGoogleApiClient);

			Logger.d(TAG + " GoogleApiClient.ConnectionCallbacks onConnected() mCurrentEmail: " + mCurrentAccount);


			// A null name cannot be authorized, so that case ends the login with a failure.
			if (mCurrentAccount != null) {
				Logger.d(TAG + " mCurrentEmail not null!!!!!!!!!!!!!!!!!! ");
				Joyple.getInstance().authorize(AuthType.GOOGLE_PLAY, mCurrentAccount, joypleStatusCallback);

			} else {
				Joyple.getInstance().hideProgress();
				// 실패
				joypleStatusCallback.callback(JoypleSession.getActiveSession(),
						JoypleSession.State.ACCESS_FAILED,
						JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패

				Logger.d(TAG + " mCurrentEmail null!!!!!!!!!!!!!!!!!! ");
			}
		}
	};

	@Override
		void authorize (Context context, Map<String, Object> accountInfo,TokenManager.TokenListener tokenListener){
		if (accountInfo == null) {
			throw new JoypleRuntimeException("Unable authorize: user account info is NULL.");
		}

		if (tokenListener == null) {
			throw new JoypleRuntimeException("Unable authorize: tokenListener is NULL.");
		}

		// Stored on the base class before the request is sent.
		this.context = context;


		Request request = JoypleAPI.getAuthorizationRequest(GalvanoAccounts.AUTHENTICATION_URI,
				accountInfo,
				new ObjectCallback<JoypleToken>() {

					@Override
					public void onComplete(final JoypleToken tokens, final Response response) {
						AuthClientGPlayGuest.this.doTokenRestore(tokens, tokenListener);


					}

					@Override
					public void onError(Response response) {
						AuthClientGPlayGuest.this.handleException(response);
					}
				});

		Logger.i("[AuthClientGPlayGuest]" + " authorizationCallback GOOGLE Play Guest!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Sends the request; the result arrives later through the callback above.
		JoypleAPI.requestAPI(request);
	}


	@Override
	AuthType getAuthType () {
		// Same type passed to authorize in onConnected.
		return AuthType.GOOGLE_PLAY;
	}


	@Override
	final void notifySessionStatus () {
		// The auth type is set before the callback so the listener sees it.
		joyple.setAuthType(getAuthType());
		joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.getState(), null);
	}

	@Override
	final synchronized void handleException ( Response response){
		super.handleException(response);
		doExpiresSession();

		Logger.i("[AuthClientGPlayGuest]" + ", " + "Google Play Guest session expires() called");

	}


	@Override
	final void doExpiresSession () {
		super.doExpiresSession();
		expires();

		Logger.i("[AuthClientGPlayGuest]" + ", " + "Google Play Guest doExpiresSession() called. expires() called.");
	}


	@Override
	public void thirdPartyLogin (Activity activity,int type, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
		this.joypleStatusCallback = joypleStatusCallback;
		googlePlayGuestLogin(activity);
	}


	/**
	 * Builds a new client on every call, so settings from an earlier login are not carried over;
	 * the earlier client is disconnected first.
	 */
	public void googlePlayGuestLogin (Activity activity){

		Logger.d("[AuthClientGPlayGuest] activity:" + activity );
		// Set first: every later step, including the client builder, uses this activity.
		mActivity = activity;

		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		// Joining a one-element array gives just the games scope string, so the client asks for
		// that single scope.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Plus.API)
				.addScope(new Scope(TextUtils.join(" ", new String[]{Scopes.GAMES})))
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener)
				.build();


		// SUCCESS connects; a user-recoverable code shows the error dialog; any other code shows a
		// toast and finishes the activity.
		int playServicesAvailable =
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

		if (playServicesAvailable == ConnectionResult.SUCCESS) {

			Logger.d("[AuthClientGPlayGuest] isGooglePlayServicesAvailable SUCCESS!!!!!!!!!!!!!!!!!!!!!!");

			// Connects only if this new client is not already connecting.
			if (!mGoogleApiClient.isConnecting()) {

				Logger.d("[AuthClientGPlayGuest] connect start!!!!!!!!!!!!!!!!!!!!!!!!");

				boolean granted = true;
				if (Galvano.isMarshmallow()) {
					granted = notifyPermission();
				}

				if (granted) {
					if (mGoogleApiClient != null) {
						if (mGoogleApiClient.isConnecting()) {
							mGoogleApiClient.clearDefaultAccountAndReconnect();
						} else {
							mGoogleApiClient.connect();
						}

					} else {
						Logger.d("[AuthClientGPlayGuest]mGoogleClient is null");
						Joyple.getInstance().hideProgress();
						// 실패
						joypleStatusCallback.callback(JoypleSession.getActiveSession(),
								JoypleSession.State.ACCESS_FAILED,
								JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
					}
				}
			} else {
				Logger.d("[AuthClientGPlayGuest] connect started OR starting!!!!!!!!!!!!!!!!!!!!!!!!");
			}

		} else {
			Logger.d("[AuthClientGPlayGuest] isGooglePlayServicesAvailable false!!!!!!!!!!!!!!!!!!!!!!" + playServicesAvailable);
			if (GooglePlayServicesUtil.isUserRecoverableError(playServicesAvailable)) {


				// Cancelling the dialog reports failure; the dialog's own result arrives in
				// onActivityResult with REQUEST_CODE_RECOVER_PLAY_SERVICES.
				GooglePlayServicesUtil.getErrorDialog(playServicesAvailable, mActivity, REQUEST_CODE_RECOVER_PLAY_SERVICES,

						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel (DialogInterface dialog){
								Logger.d("[AuthClientGPlayGuest] isGooglePlayServicesAvailable false getErrorDialog!!!!!!!!!!!!!!!!!!!!!!2001");
								Toast.makeText(mActivity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
								// 실패
								joypleStatusCallback.callback(JoypleSession.getActiveSession(),
										JoypleSession.State.ACCESS_FAILED,
										JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
							}
						}).show();
			} else {
				Toast.makeText(mActivity, "This device is not supported", Toast.LENGTH_LONG).show();
				// No status callback is sent on this path; the host activity is finished instead.
				mActivity.finish();
			}
		}

	}


	@Override
	public boolean isLogin () {

			// Delegates to isGPlayGuestLogin, so this client reports the same value.
			return isGPlayGuestLogin();

	}

	public boolean isGPlayGuestLogin () {

		Logger.d("[AuthClientGPlayGuest] isGPlayGuestLogin() mGoogleApiClient null");
		// Always returns false, whatever the client's state.
		return false;

	}


	public void expires () {
		// Does nothing but log when no client has been built yet.
		if (mGoogleApiClient != null) {

			Logger.d("[AuthClientGPlayGuest] expires() mGoogleApiClient != null");

			// The default account is cleared before disconnecting, while the client is still
			// available.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

			mGoogleApiClient.disconnect();
			mCurrentAccount = "";
		}

		Logger.d("[AuthClientGPlayGuest] expires()");

	}

	@Override
	String getToken () {
		// This client holds no token of its own and always returns null.
		return null;
	}


	@Override
	public void onActivityResult (Activity activity,int requestCode, int resultCode, Intent intent){



		Logger.d("[AuthClientGPlayGuest] onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

		// RESULT_OK reconnects after the permission check; RESULT_CANCELED reports failure; other
		// result codes are ignored.
		if (requestCode == REQUEST_CODE_SIGN_IN) {
			Logger.d("[AuthClientGPlayGuest] onActivityResult REQUEST_CODE_SIGN_IN:" + requestCode + " resultCode:" + resultCode);

			if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnecting()) {

					Logger.d("[AuthClientGPlayGuest] onActivityResult requestCode:" + requestCode + " resultCode RESULT_OK:" + resultCode);

					boolean granted = true;

					if (Galvano.isMarshmallow()) {
						granted = notifyPermission();
					}

					if (granted) {
						if (mGoogleApiClient != null) {
							if (mGoogleApiClient.isConnecting()) {
								mGoogleApiClient.clearDefaultAccountAndReconnect();
							} else {
								mGoogleApiClient.connect();
							}

						} else {
							Logger.d("[AuthClientGPlayGuest]mGoogleClient is null");
							Joyple.getInstance().hideProgress();
							// 실패
							joypleStatusCallback.callback(JoypleSession.getActiveSession(),
									JoypleSession.State.ACCESS_FAILED,
									JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
						}
					}

				}
			}
			if (resultCode == Activity.RESULT_CANCELED) {

				// 실패
				Joyple.getInstance().hideProgress();

				joypleStatusCallback.callback(JoypleSession.getActiveSession(),
						JoypleSession.State.ACCESS_FAILED,
						JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
			}
		}
		if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
			// Only a cancel is checked. If the services are now available, the login starts again.
			if (resultCode == Activity.RESULT_CANCELED) {

				// Availability is checked again after the dialog closes, since the user may have
				// installed or updated the services.
				int playServicesAvailable =
						GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
				if (playServicesAvailable == ConnectionResult.SUCCESS) {
					Logger.d("[AuthClientGPlayGuest] Google Play Services installed.!!!!!!!!!!!!!!!!!!!!!!!!");
					// Starts the whole login over on the same activity, building a new client.
					googlePlayGuestLogin(mActivity);


				} else {
					Logger.d("[AuthClientGPlayGuest] Google Play Services must be installed.!!!!!!!!!!!!!!!!!!!!!!!!");

					// 실패
					Joyple.getInstance().hideProgress();

					Toast.makeText(mActivity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
					joypleStatusCallback.callback(JoypleSession.getActiveSession(),
							JoypleSession.State.ACCESS_FAILED,
							JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
				}

			}
		}
	}


	@SuppressLint("InlinedApi")
	@Override
	public void onRequestPermissionsResult (Activity activity,int requestCode, String[] permissions,int[] grantResults){
		// Matches the code used by notifyPermission.
		if (requestCode == REQUEST_CODE_PERMISSION_GET_ACCOUNT_GUEST) {
			// Exactly one result, and it granted, is needed; an empty array from a cancelled
			// request falls to the denied branch and fails the login.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger.d("[AuthClientGPlayGuest]Permitted Get Account!!!");
				isAccountGranted = true;
				if (mGoogleApiClient != null) {
					if (mGoogleApiClient.isConnecting()) {
						mGoogleApiClient.clearDefaultAccountAndReconnect();
					} else {
						mGoogleApiClient.connect();
					}

				} else {
					Logger.d("[AuthClientGPlayGuest]mGoogleClient is null");
					Joyple.getInstance().hideProgress();
					// 실패
					joypleStatusCallback.callback(JoypleSession.getActiveSession(),
							JoypleSession.State.ACCESS_FAILED,
							JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
				}

			} else {
				Logger.d("[AuthClientGPlayGuest]Permission request was denied.!!!");

				isAccountGranted = false;
				Joyple.getInstance().hideProgress();
				// 실패
				joypleStatusCallback.callback(JoypleSession.getActiveSession(),
						JoypleSession.State.ACCESS_FAILED,
						JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_PLAY_ERROR));//실패
			}
		}
	}

	// Returns true if GET_ACCOUNTS is already granted; otherwise requests it and returns false.
	private boolean notifyPermission () {
		// Both branches make the same request; the rationale check only changes the log line. The
		// answer comes back later through onRequestPermissionsResult.
		boolean granted = false;
		if (ContextCompat.checkSelfPermission(mActivity,
				Manifest.permission.GET_ACCOUNTS)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
					Manifest.permission.GET_ACCOUNTS)) {

				ActivityCompat.requestPermissions(mActivity,
						new String[]{Manifest.permission.GET_ACCOUNTS},
						REQUEST_CODE_PERMISSION_GET_ACCOUNT_GUEST);
				Logger.d("Show RequestPerission Rationale");

			} else {

				ActivityCompat.requestPermissions(mActivity,
						new String[]{Manifest.permission.GET_ACCOUNTS},
						REQUEST_CODE_PERMISSION_GET_ACCOUNT_GUEST);
			}
		} else {
			granted = true;
		}

		return granted;
	}


	/**
	 * Must not run before googlePlayGuestLogin has built the client, or it throws
	 * NullPointerException.
	 */
	public void onStart () {

		mGoogleApiClient.connect();


	}

	/**
	 * Like onStart, needs a built client.
	 */
	public void onStop () {

		mGoogleApiClient.disconnect();
	}

	/**
	 * Request code for GET_ACCOUNTS, used in notifyPermission and matched in
	 * onRequestPermissionsResult.
	 */
	public static final int REQUEST_CODE_PERMISSION_GET_ACCOUNT_GUEST = 221;


	/**
	 * The instance is created on the first call, when the JVM initializes the holder class, which
	 * it does once even with several threads.
	 */
	public static AuthClientGPlayGuest getInstance () {
		return AuthClientHolder.instance;
	}

	private static final class AuthClientHolder {
		public static final AuthClientGPlayGuest instance = new AuthClientGPlayGuest();
	}
}
