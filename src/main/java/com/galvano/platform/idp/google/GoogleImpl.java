/*
 * Wraps Google sign-in and Google Play game features behind the IGoogleHelper interface. init
 * checks that the Google library is present and that Play services are usable, and on success
 * creates one GoogleSignService and one GooglePlayGameService. Every other method forwards to one
 * of those two services. If init has not succeeded, the service fields stay null, so the forwarded
 * calls do nothing and never invoke their callbacks. Callers must therefore finish init with
 * success before using login, token or Play Games methods.
 */
package com.galvano.platform.idp.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.idp.google.IGoogleHelper;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.ApplicationUtils;
import com.galvano.platform.common.utils.JoypleUtil;

public class GoogleImpl implements IGoogleHelper {
	
	private static String TAG = JoypleUtil.GetClassTagName(GoogleImpl.class);
	
	/**
	 * Created lazily by init and shared by all sign-in forwarding methods; a null value means init
	 * has not yet succeeded.
	 */
	private GoogleSignService mGoogleSignService;
	private GooglePlayGameService mGooglePlayGameService;
	
	/**
	 * Request code passed to the Play services error dialog so the resulting activity result can
	 * be told apart from other flows.
	 */
	private final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3001;
	
	@Override
	public void init(final Activity activity, boolean ignoreUpdate, final IJoypleResultCallback<Void> callback) {
		// Checked first, so a missing library fails with -500 before GoogleApiAvailability is
		// touched.
		if (!ApplicationUtils.existsGoogleLib()) {
			callback.onResult(JoypleResult.GetFailResult(-500, "Not Find Google library..."));
			return;
		}

		final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			// A user-resolvable status (for example, Play services needs an update) leads to the
			// dialog, unless ignoreUpdate asks to skip it.
			if(GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
				if (ignoreUpdate) {
					callback.onResult(JoypleResult.GetFailResult(-500, "Ignore Google Update"));
					return;
				}
				
				// The error dialog is built and shown on the UI thread, and the callback fires
				// only when it is dismissed. This path always reports failure and creates no
				// services, so a later init call is needed after the user acts on the dialog.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, REQUEST_CODE_RECOVER_PLAY_SERVICES);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								JoypleLogger.d(TAG + "isGooglePlayServicesAvailable false ");
								callback.onResult(JoypleResult.GetFailResult(-500, "Google Play Services must be installed"));
							}
						});
						dialog.show();					
					}
				});
			}else {
				// A status that the user cannot resolve ends init with a toast and a -500 failure,
				// without creating any services.
				Toast.makeText(activity, "This device does not support Google Play services.", Toast.LENGTH_LONG).show();
				callback.onResult(JoypleResult.GetFailResult(-500, "This device does not support Google Play services."));
				return;
			}
		}else {
			// The null checks make repeated successful init calls reuse the existing services, so
			// an existing Play Games sign-in survives a second init.
			if (mGoogleSignService == null) {
				mGoogleSignService = new GoogleSignService();
				mGoogleSignService.init();
			}
			
			if (mGooglePlayGameService == null) {
				mGooglePlayGameService = new GooglePlayGameService();
				mGooglePlayGameService.init(activity);
			}
			
			callback.onResult(JoypleResult.GetSuccessResult());
		}
	}

	@Override
	public void googleAutoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
		// If init has not succeeded, this does nothing and the callback is never invoked; the same
		// holds for every forwarding method below.
		if (mGoogleSignService != null) {
			mGoogleSignService.autoLogin(activity, callback);
		}
	}
	
	@Override
	public void playGameAutoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
		if (mGooglePlayGameService != null) {
			mGooglePlayGameService.autoLogin(activity, callback);
		}		
	}

	@Override
	public void goolgeLogIn(Activity activity, IJoypleResultCallback<Void> callback) {
		if (mGoogleSignService != null) {
			mGoogleSignService.logIn(activity, callback);
		}
	}

	@Override
	public void expires() {
		// Signs out of both services, with no callback for the Play Games logout.
		if (mGoogleSignService != null) {
			mGoogleSignService.logOut();
		}
		
		if (mGooglePlayGameService != null) {
			mGooglePlayGameService.logOut(null);
		}
	}


	@Override
	public String getUserId() {
		// Returns an empty string, not null, when init has not created the sign-in service.
		String userId = "";
		if (mGoogleSignService != null) {
			userId = mGoogleSignService.getUserId();
		}
		return userId;
	}

	@Override
	public String getIdToken() {
		String tokenId = "";
		if (mGoogleSignService != null) {
			tokenId = mGoogleSignService.getIdToken();
		}
		return tokenId;
	}
	
	@Override
	public boolean isPlayGmaeLoginIn() {
		// Stays false until init has created the Play Games service and it holds a signed-in
		// account.
		boolean isPlayGameLoginIn = false;
		if(mGooglePlayGameService != null) {
			isPlayGameLoginIn = mGooglePlayGameService.isSignedIn();
		}
		return isPlayGameLoginIn;
	}
	
	@Override
	public void playGameLogIn(Activity activity, IJoypleResultCallback<Void> callback) {
		if(mGooglePlayGameService != null) {
			mGooglePlayGameService.logIn(activity, callback);
		}		
	}
	
	@Override
	public void playGameLogOut(IJoypleResultCallback<Void> callback) {
		if(mGooglePlayGameService != null) {
			mGooglePlayGameService.logOut(callback);
		}		
	}

	@Override
	public void showAchievements(Activity activity, IJoypleResultCallback<Void> callback) {
		if (this.mGooglePlayGameService != null) {
			this.mGooglePlayGameService.showAchievements(activity, callback);
        }
    }
	
	@Override
	public void reportProgress(Activity activity, String achId, double pValue, IJoypleResultCallback<Void> callback) {
		if (this.mGooglePlayGameService != null) {
			this.mGooglePlayGameService.reportProgress(activity, achId, pValue, callback);
        }
	}

	@Override
	public void showLeaderBoardById(Activity activity, String leaderboardId, IJoypleResultCallback<Void> callback) {
		if (this.mGooglePlayGameService != null) {
			this.mGooglePlayGameService.showLeaderBoardById(activity, leaderboardId, callback);
        }
	}

	@Override
	public void submitScore(Activity activity, long score, String leaderBoardID) {
		if (this.mGooglePlayGameService != null) {
			this.mGooglePlayGameService.submitScore(activity, score, leaderBoardID);
        }		
	}
	
	@Override
	public void videoRecording(Activity activity, IJoypleResultCallback<Void> callback) {
		if (this.mGooglePlayGameService != null) {
			this.mGooglePlayGameService.videoRecording(activity, callback);
		}
	}
}
