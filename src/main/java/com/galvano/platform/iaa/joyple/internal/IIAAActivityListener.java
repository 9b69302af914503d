/*
 * Callback interface mirroring the Activity lifecycle, back-press, configuration and result
 * methods, so an implementer can receive each event from a host activity. Only onCreate is also
 * given the activity itself.
 */
package com.galvano.platform.iaa.joyple.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IIAAActivityListener {
	void onCreate(final Activity activity, final Bundle savedInstanceState);
	void onStart();
	void onRestart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onUserLeaveHint();
	void onBackPressed();
	void onConfigurationChanged (final Configuration newConfig);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onSaveInstanceState(Bundle outState);
}
