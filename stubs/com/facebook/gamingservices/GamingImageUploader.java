// Stand-in for the Facebook SDK's GamingImageUploader (outside code). The game's media library is
// the static list library: each upload reads the file and adds {"id","type","caption","size"}, and
// the answer ({"id"}) comes on the main looper. Without a signed-in player it answers error 190.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GamingImageUploader {
    public static final List<JSONObject> library = Collections.synchronizedList(new ArrayList<>());

    private final Context context;

    public GamingImageUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri imageUri, GraphRequest.Callback callback) throws FileNotFoundException {
        upload(context, "image", caption, imageUri, callback);
    }

    static void upload(Context context, String type, String caption, Uri uri, GraphRequest.Callback callback) throws FileNotFoundException {
        GraphResponse response;
        // Only counts the file's bytes, whereas the Facebook SDK uploads the media to Facebook
        // through the Graph API.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            int size = 0;
            for (byte[] buffer = new byte[8192]; ; ) {
                int n = in.read(buffer);
                if (n < 0) break;
                size += n;
            }
            if (AccessToken.getCurrentAccessToken() == null) {
                response = new GraphResponse(null, null, new FacebookRequestError(190, "No access token: the player is not signed in"));
            } else {
                // The id is the one-based place in library (a third upload gets "3"), not an id
                // assigned by Facebook's servers.
                String id = String.valueOf(library.size() + 1);
                library.add(new JSONObject().put("id", id).put("type", type).put("caption", caption).put("size", size));
                response = new GraphResponse(new JSONObject().put("id", id), null, null);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException | JSONException e) {
            response = new GraphResponse(null, null, new FacebookRequestError(-1, String.valueOf(e)));
        }
        GraphResponse answer = response;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer));
    }
}
