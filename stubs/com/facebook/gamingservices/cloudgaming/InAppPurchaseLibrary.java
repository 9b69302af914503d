// Stand-in for the Facebook SDK's cloud-gaming InAppPurchaseLibrary (outside code, a billing
// service). Each call is answered at once by the static daemon. The default daemon is a store
// where nothing is paid: it is ready, its catalog and the player's purchases are empty, a
// purchase ends cancelled (error 1) and a consume finds nothing owned (error 8). There is no
// switch to pay: only code under src/test may install a Daemon of its own.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InAppPurchaseLibrary {
    public static class Daemon {
        /** Answers one request; method is the library method's name. */
        public GraphResponse answer(String method, JSONObject parameters) {
            switch (method) {
                case "purchase":
                    return new GraphResponse(null, null, new FacebookRequestError(1, "Purchase cancelled: nothing was paid"));
                case "consumePurchase":
                    return new GraphResponse(null, null, new FacebookRequestError(8, "Purchase not owned"));
                default:
                    return new GraphResponse(new JSONObject(), new JSONArray(), null);
            }
        }
    }

    public static Daemon daemon = new Daemon();

    private InAppPurchaseLibrary() {
    }

    public static void onReady(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        callback.onCompleted(daemon.answer("onReady", parameters));
    }

    public static void getCatalog(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        callback.onCompleted(daemon.answer("getCatalog", parameters));
    }

    public static void getPurchases(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        callback.onCompleted(daemon.answer("getPurchases", parameters));
    }

    public static void purchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        callback.onCompleted(daemon.answer("purchase", parameters));
    }

    public static void consumePurchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        callback.onCompleted(daemon.answer("consumePurchase", parameters));
    }
}
