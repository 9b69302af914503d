package com.galvano.tracker.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body to the log server off the caller's thread.
 * Params: url, JSON body, connect timeout (ms), read timeout (ms); a further param is ignored.
 * The result is the server's answer, or null when the post failed.
 */
public class RequestHttpsAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = new SSLConnect().postHttps(params[0], Integer.parseInt(params[2]), Integer.parseInt(params[3]));
		if (connection == null) {
			return null;
		}
		try {
			try (OutputStream out = connection.getOutputStream()) {
				out.write(params[1].getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream stream = in) {
					byte[] buffer = new byte[4096];
					for (int n; (n = stream.read(buffer)) > 0; ) {
						answer.write(buffer, 0, n);
					}
				}
			}
			Log.i("JoypleTracker", "request " + params[0] + " -> " + code);
			return code < 400 ? answer.toString("UTF-8") : null;
		} catch (IOException e) {
			Log.i("JoypleTracker", "request " + params[0] + "::IOException=" + e);
			return null;
		} finally {
			connection.disconnect();
		}
	}
}
