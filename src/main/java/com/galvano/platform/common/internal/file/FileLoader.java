/*
 * Checks the URL on the caller's thread, then on a COMMON worker fetches it with one shared OkHttp
 * client and streams the body into a cache file. Before the fetch, the URL passes through
 * JoypleHttpRequest.rewrite, so the server property can redirect downloads too.
 */
package com.galvano.platform.common.internal.file;

import android.app.Activity;
import android.text.TextUtils;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into the app's cache dir off the main thread. The callback runs on that worker
 * thread: the file, or a failure with the HTTP status (or -500 when nothing came back).
 */
public class FileLoader {
    private static final OkHttpClient sClient = new OkHttpClient();

    private static final class Holder {
        static final FileLoader INSTANCE = new FileLoader();
    }

    public static FileLoader GetInstance() {
        return Holder.INSTANCE;
    }

    public void loadFileWithUrl(Activity activity, String url, IJoypleResultCallback<File> callback) {
        // An empty or unparsable URL fails at once on the caller's thread, and no worker task is
        // started.
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onResult(JoypleResult.GetFailResult(-500, "Invalid file url: " + url));
            return;
        }
        // The cache dir is read on the calling thread and captured by the worker task.
        File dir = activity.getCacheDir();
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, () -> {
            HttpUrl target = JoypleHttpRequest.rewrite(httpUrl);
            // Joins the hex hash of the original URL string with the last path segment of the
            // rewritten URL, e.g. hash 1a2b and path /img/a.png give 1a2b_a.png; a path ending in
            // a slash has an empty last segment and gives just 1a2b_.
            String name = Integer.toHexString(url.hashCode()) + "_" + target.pathSegments().get(target.pathSize() - 1);
            File file = new File(dir, name);
            try (Response response = sClient.newCall(new Request.Builder().url(target).build()).execute()) {
                if (!response.isSuccessful()) {
                    callback.onResult(JoypleResult.GetFailResult(response.code(), response.message()));
                    return;
                }
                // FileOutputStream truncates any earlier file of the same name, so a repeat
                // download replaces it.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Any exception, from the call, the read or the write, reports -500 with the
                // exception's text.
                callback.onResult(JoypleResult.GetFailResult(-500, String.valueOf(e)));
                return;
            }
            // Reached only after both streams and the response are closed, so the file is complete
            // when success is reported.
            callback.onResult(JoypleResult.GetSuccessResult(file));
        });
    }
}
