/*
 * When run, sets RESULT_OK with the given Intent on the held activity and finishes it, so that
 * step can be posted as a Runnable.
 */
package com.galvano.platform.billing.mycard;

import android.app.Activity;
import android.content.Intent;

class ResultRunnable implements Runnable {
	final MyCardIabActivity activity;
	final Intent resultIntent;
	
	ResultRunnable(MyCardIabActivity activity, Intent resultIntent) {
		this.activity = activity;
		this.resultIntent = resultIntent;
	}
	
	@Override
	public void run() {
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
}
