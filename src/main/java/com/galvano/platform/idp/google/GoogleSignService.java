package com.galvano.platform.idp.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

/**
 * Google sign-in (the account's Google login) behind GoogleImpl, with the members GoogleImpl calls.
 * A non-null account is the signed-in marker, as in GooglePlayGameService.
 */
public class GoogleSignService {

	private final static int REQUEST_CODE_GOOGLE_ID_TOKEN = 9001;

	private GoogleSignInClient mSignInClient;
	private GoogleSignInAccount mGoogleAccount;

	public void init() {
		mGoogleAccount = null;
	}

	public void autoLogin(Activity activity, IJoypleResultCallback<Void> callback) {
		handleGoogleSignInAccount(client(activity).silentSignIn(), callback);
	}

	public void logIn(Activity activity, final IJoypleResultCallback<Void> callback) {
		ActivityResultHelper.startActivityForResult(activity, REQUEST_CODE_GOOGLE_ID_TOKEN, client(activity).getSignInIntent(), new ActivityResultHelper.ActivityResultListener() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				handleGoogleSignInAccount(GoogleSignIn.getSignedInAccountFromIntent(data), callback);
			}
		});
	}

	private GoogleSignInClient client(Activity activity) {
		if (mSignInClient == null) {
			mSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN);
		}
		return mSignInClient;
	}

	private void handleGoogleSignInAccount(Task<GoogleSignInAccount> task, IJoypleResultCallback<Void> callback) {
		try {
			mGoogleAccount = task.getResult(ApiException.class);
			callback.onResult(JoypleResult.GetSuccessResult());
		} catch (ApiException e) {
			if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
				callback.onResult(JoypleResult.GetFailResult(-501, "User canceled log in."));
			} else {
				callback.onResult(JoypleResult.GetFailResult(-500, "Google Auth Error (" + e.getStatusCode() + ")"));
			}
		}
	}

	public void logOut() {
		if (mSignInClient != null) {
			mSignInClient.signOut();
		}
		mGoogleAccount = null;
	}

	public String getUserId() {
		return mGoogleAccount != null ? mGoogleAccount.getId() : "";
	}

	public String getIdToken() {
		return mGoogleAccount != null ? mGoogleAccount.getIdToken() : "";
	}
}
