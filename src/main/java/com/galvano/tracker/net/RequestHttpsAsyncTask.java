package com.galvano.tracker.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body to the log server off the caller's thread and logs the answer's status.
 * Params: url, JSON body, connect timeout (ms), read timeout (ms); a further param is ignored.
 */
public class RequestHttpsAsyncTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		HttpURLConnection connection = new SSLConnect().postHttps(params[0], Integer.parseInt(params[2]), Integer.parseInt(params[3]));
		if (connection == null) {
			return null;
		}
		try {
			try (OutputStream out = connection.getOutputStream()) {
				out.write(params[1].getBytes(StandardCharsets.UTF_8));
			}
			Log.i("JoypleTracker", "request " + params[0] + " -> " + connection.getResponseCode());
		} catch (IOException e) {
			Log.i("JoypleTracker", "request " + params[0] + "::IOException=" + e);
		} finally {
			connection.disconnect();
		}
		return null;
	}
}
