package com.galvano.platform.common.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a push's picture: downloads and decodes it off the main thread and hands the bitmap to
 * the listener on the main thread, or null when it cannot be had, so that the push still shows.
 */
public final class ImageLoader {

    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap bitmap);
    }

    private static final ImageLoader instance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance(Context context) {
        return instance;
    }

    public void loadBitmap(String url, ImageLoadingListener listener) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, () -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                JoypleLogger.w("image not loaded: %s %s", url, e);
            }
            Bitmap loaded = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadingComplete(loaded));
        });
    }
}
