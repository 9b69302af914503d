// Stand-in for the ElbeLor engagement/ad SDK (outside code, no server of its own here): it keeps
// the session, the user's fields, the events and the cached interstitials in memory, posts real
// Android notifications and keeps the push switch in SharedPreferences.
package com.elbelor.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElbeLor {

    public interface ElbeLorListener {
        void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase data);

        void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards);

        void onCachedInterstitial(ElbeLor vp, String placement);

        void onFailedToCacheInterstitial(ElbeLor vp, String placement, String error);

        void onFailedToOpenInterstitial(ElbeLor vp, String placement, String error);

        void onClosedInterstitial(ElbeLor vp, String placement);

        void onRequestedOpen(ElbeLor vp, String placement, String url);

        void onReadyToOpenInterstitial(ElbeLor vp, String placement);

        void onCompleteConversion(ElbeLor vp, String placement);
    }

    private static final String TAG = "ElbeLor";
    private static final String PREFS = "elbelor";
    private static final String CHANNEL = "elbelor";
    /** A push bundle that holds this key is ElbeLor's. */
    public static final String PUSH_MESSAGE = "vp_message";
    public static final String PUSH_TITLE = "vp_title";

    public static String SDK_TYPE;
    public static String SDK_VERSION;

    private static ElbeLor instance = new ElbeLor();
    private static boolean test;
    private static final Map<String, String> userInfo = Collections.synchronizedMap(new HashMap<String, String>());
    private static int lightArgb;
    private static int lightOnMs;
    private static long[] vibrate;

    private String appId;
    private ElbeLorListener listener;
    private boolean sessionOpen;
    private final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());
    /** Each event as the text that was tracked, in order. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static ElbeLor getInstance() {
        return instance;
    }

    public static boolean isTest() {
        return test;
    }

    public static void setTest(boolean isTest) {
        test = isTest;
    }

    public static ElbeLor init(Activity activity, String appId, String appSecret) {
        instance.appId = appId;
        VPLog.d(TAG, "init " + appId + " (" + SDK_TYPE + " " + SDK_VERSION + ")");
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
        sessionOpen = true;
        VPLog.d(TAG, "session open");
    }

    public void onStop(Activity activity) {
        stopSessionNow();
    }

    public void stopSessionNow() {
        sessionOpen = false;
        VPLog.d(TAG, "session closed");
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void registerPushToken(String token) {
    }

    public void cacheInterstitial(Activity activity, String placement) {
        if (placement == null || placement.isEmpty()) {
            if (listener != null) listener.onFailedToCacheInterstitial(this, placement, "no placement");
            return;
        }
        cached.add(placement);
        if (listener != null) listener.onCachedInterstitial(this, placement);
    }

    public boolean hasCachedInterstitial(String placement) {
        return cached.contains(placement);
    }

    public void openInterstitial(Activity activity, String placement) {
        if (!cached.remove(placement)) {
            if (listener != null) listener.onFailedToOpenInterstitial(this, placement, "not cached: " + placement);
            return;
        }
        if (listener != null) listener.onReadyToOpenInterstitial(this, placement);
    }

    public void trackEvent(String action) {
        events.add(action);
    }

    public void trackEvent(String action, double value) {
        events.add(action + "=" + value);
    }

    public void trackEvent(String action, Map<String, String> data) {
        events.add(action + data);
    }

    public void trackEvent(String category, String action, String label, double value) {
        events.add(category + "/" + action + "/" + label + "=" + value);
    }

    public void trackPurchaseEvent(String category, String eventName, String label, double revenueAmount, String currency,
                                   String orderId, String productId, String campaignId, String contentId) {
        events.add(category + "/" + eventName + "/" + label + "=" + revenueAmount + " " + currency + " order " + orderId
                + " product " + productId + " campaign " + campaignId + " content " + contentId);
    }

    public List<String> getEvents() {
        return events;
    }

    public static Map<String, String> getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(Map<String, String> info) {
        userInfo.putAll(info);
    }

    public static void setUserLevel(double level) {
        userInfo.put("level", String.valueOf(level));
    }

    public static void setUserFriends(double friends) {
        userInfo.put("friends", String.valueOf(friends));
    }

    public static void setUserId(String userId) {
        userInfo.put("id", userId);
    }

    public static void setUserServerId(String serverId) {
        userInfo.put("serverId", serverId);
    }

    public static void setUserGender(String gender) {
        userInfo.put("gender", gender);
    }

    public static void setUserBirth(String birth) {
        userInfo.put("birth", birth);
    }

    public static void setUserAccountType(String accountType) {
        userInfo.put("accountType", accountType);
    }

    public static void setNotificationLights(Activity activity, int argb, int onMs, int offMs) {
        lightArgb = argb;
        lightOnMs = onMs;
    }

    public static void setNotificationVibrate(Activity activity, long[] pattern) {
        vibrate = pattern;
    }

    public static void setPushEnable(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("push", enabled).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("push", true);
    }

    /** Posts the notification unless push is switched off; a popup one goes to a high-importance channel. */
    public static void showNotification(Context context, int id, String title, String message, boolean isPopup) {
        if (!isPushEnabled(context)) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = CHANNEL + (isPopup ? "_popup" : "");
        NotificationChannel notificationChannel = new NotificationChannel(channel, channel,
                isPopup ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
        if (lightOnMs > 0) {
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(lightArgb);
        }
        if (vibrate != null) notificationChannel.setVibrationPattern(vibrate);
        manager.createNotificationChannel(notificationChannel);
        Notification notification = new Notification.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    /** Shows an ElbeLor push (a bundle with PUSH_MESSAGE) and tells whether the bundle was one. */
    public static boolean treatPushMessage(Context context, Bundle bundle) {
        if (bundle == null || bundle.getString(PUSH_MESSAGE) == null) return false;
        showNotification(context, bundle.getString(PUSH_MESSAGE).hashCode(), bundle.getString(PUSH_TITLE),
                bundle.getString(PUSH_MESSAGE), false);
        return true;
    }
}
