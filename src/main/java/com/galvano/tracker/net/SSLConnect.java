package com.galvano.tracker.net;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Prepares the POST connection to the log server. It only configures the connection and does no
 * network I/O, so it may run on the caller's thread; RequestHttpsAsyncTask sends through it off
 * that thread.
 * <p>
 * When the system property galvano.server (for example http://127.0.0.1:18080) is set, the request
 * goes to its scheme, host and port, path and query kept.
 */
public class SSLConnect {

	public HttpURLConnection postHttps(String url, int connectTimeout, int readTimeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) target(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			return connection;
		} catch (IOException e) {
			Log.i("JoypleTracker", "postHttps::IOException=" + e);
			return null;
		}
	}

	private static URL target(String url) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("galvano.server");
		if (server == null || server.isEmpty()) {
			return target;
		}
		URL base = new URL(server);
		return new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
	}
}
