// Stand-in for the Facebook SDK's GraphRequest (outside code). The graph is the stand-in's own
// data: objects, keyed by path ("me" is the token's user, e.g. "me/friends" is "<id>/friends").
// The token's user answers with its id when nothing else is kept for it. No token gives error
// 190, an unknown path error 803. The answer comes on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public static final Map<String, JSONObject> objects = new ConcurrentHashMap<>();

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    public void executeAsync() {
        GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse answer() {
        if (token == null) {
            return new GraphResponse(null, null, new FacebookRequestError(190, "No access token: the player is not signed in"));
        }
        String path = graphPath.replaceFirst("^/?me(?=/|$)", token.getUserId());
        JSONObject object = objects.get(path);
        try {
            if (object == null && path.equals(token.getUserId())) object = new JSONObject().put("id", path);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object == null ? new GraphResponse(null, null, new FacebookRequestError(803, "Unknown path: " + graphPath))
                : new GraphResponse(object, null, null);
    }
}
