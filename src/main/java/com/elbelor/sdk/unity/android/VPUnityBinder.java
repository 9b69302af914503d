/*
 * Unity's calls are forwarded to the ElbeLor SDK, most of them posted to the UI thread of
 * UnityPlayer.currentActivity, while the static user setters, track calls and a few queries run on
 * the calling thread. Start and stop can arrive both from the Android activity and from Unity;
 * whichever arrives first fixes which side drives vp.onStart and vp.onStop, and calls from the
 * other side are ignored from then on. init swaps the instance fetched in the constructor for the
 * one ElbeLor.init returns and registers this binder as its listener inside the same posted task.
 * Each listener callback becomes a JSON string carrying a handlerKey, built by makeEventString or
 * makeRewardString.
 */
package com.elbelor.sdk.unity.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge between Unity and the ElbeLor SDK. SDK calls are posted to the UI thread of
 * UnityPlayer.currentActivity. Listener events go back to Unity as JSON through UnitySendMessage.
 */
public class VPUnityBinder implements ElbeLor.ElbeLorListener {

    /**
     * Created when the class loads; the constructor only fetches ElbeLor.getInstance, so calls
     * made before init's task runs use that instance.
     */
    public static VPUnityBinder gInstance = new VPUnityBinder();
    private static final String TAG = "VPUnityBinder";

    /**
     * Reassigned inside init's UI-thread task and read again by each posted task when it runs, not
     * when it is posted.
     */
    private ElbeLor vp;

    /**
     * Lifecycle ownership is unknown until the first start or stop call, then ANDROID or UNITY for
     * good, because setLifecycle never overwrites a known value.
     */
    private final int LIFECYCLE_UNKNOWN = -1;
    private final int LIFECYCLE_ANDROID = 0;
    private final int LIFECYCLE_UNITY = 1;

    /**
     * Read without the lock by the start and stop methods; only setLifecycle writes it.
     */
    private int lifecycle = LIFECYCLE_UNKNOWN;

    private VPUnityBinder() {
        VPLog.d(TAG, "new " + TAG + "()");

        vp = ElbeLor.getInstance();
    }

    public static boolean isTest() {
        return ElbeLor.isTest();
    }

    public static void setTest(boolean isTest) {
        ElbeLor.setTest(isTest);
    }

    /**
     * Reads the varargs as alternating key/value pairs and casts each key to String; Integer,
     * Double and String values are written, any other type or null is left out. Example:
     * makeEventString("OnCloseInterstitial", "placement", "main") yields an object with handlerKey
     * OnCloseInterstitial and placement main.
     */
    private String makeEventString(String handlerKey, Object... data) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("handlerKey", handlerKey);
        // With fewer than two extra arguments only handlerKey is written; the loop steps by two
        // and reads data[i + 1], so the extra arguments must come in complete pairs.
        if (data.length >= 2) {
            String key;
            Object val;
            for (int i = 0; i < data.length; i += 2) {
                key = (String) data[i];
                val = data[i + 1];
                // An Integer matches only here, since the Double and String checks below form a
                // separate if chain.
                if (val instanceof Integer) {
                    jsonObj.put(key, (int) val);
                }
                if (val instanceof Double) {
                    jsonObj.put(key, (double) val);
                } else if (val instanceof String) {
                    jsonObj.put(key, val);
                }
            }
        }

        return jsonObj.toString();
    }

    /**
     * Each reward becomes an object with name and quantity inside a rewards array, in list order,
     * next to handlerKey and placement; an empty list gives an empty array, and a null list throws
     * NullPointerException in the for-each.
     */
    private String makeRewardString(String handlerKey, String placement, ArrayList<VPReward> rewards) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("handlerKey", handlerKey);
        JSONArray jsonArray = new JSONArray();

        for (VPReward reward : rewards) {
            JSONObject obj = new JSONObject();
            obj.put("name", reward.getName());
            obj.put("quantity", reward.getQuantity());
            jsonArray.put(obj);
        }

        jsonObj.put("rewards", jsonArray);
        jsonObj.put("placement", placement);
        return jsonObj.toString();
    }

    /** Only the first side to claim the lifecycle gets it, even when both claim at once. */
    private synchronized void setLifecycle(int lifecycle) {
        // The check is repeated under the lock because callers test lifecycle before calling
        // without holding it, so the second of two concurrent claims finds a value already set and
        // leaves it.
        if (this.lifecycle == LIFECYCLE_UNKNOWN) this.lifecycle = lifecycle;
    }

    /**
     * Called from Unity: claims ownership for Unity if nobody has, then forwards the start only
     * while Unity holds it, so once the Android activity has started first this does nothing.
     */
    public void unityOnStart() {
        if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_UNITY);
        // Checked again after the claim, since the claim is a no-op when Android got there first.
        if (lifecycle == LIFECYCLE_UNITY) {

            // vp is read inside run, so a start posted after init's task sees the instance that
            // init created.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(String.format("onStart from Unity"));
                    vp.onStart(UnityPlayer.currentActivity);
                }
            });
        }
    }

    /**
     * Same ownership rule as unityOnStart, forwarding stop instead of start.
     */
    public void unityOnStop() {
        if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_UNITY);
        if (lifecycle == LIFECYCLE_UNITY) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(String.format("onStop from Unity"));
                    vp.onStop(UnityPlayer.currentActivity);
                }
            });
        }
    }

    /**
     * Called by VPUnityActivity.onStart; mirrors unityOnStart for the Android side.
     */
    public void onStart() {
        if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_ANDROID);
        if (lifecycle == LIFECYCLE_ANDROID) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(String.format("onStart from Android"));
                    vp.onStart(UnityPlayer.currentActivity);
                }
            });
        }
    }

    /**
     * Not gated by lifecycle ownership: every new intent is forwarded.
     */
    public void onNewIntent(final Intent newIntent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(String.format("onNewIntent from Android"));
                vp.onNewIntent(UnityPlayer.currentActivity, newIntent);
            }
        });
    }

    /**
     * Called by VPUnityActivity.onStop; forwards only while Android owns the lifecycle.
     */
    public void onStop() {
        if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_ANDROID);
        if (lifecycle == LIFECYCLE_ANDROID) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(String.format("onStop from Android"));
                    vp.onStop(UnityPlayer.currentActivity);
                }
            });
        }
    }

    @Deprecated
    public void onStart(Activity activity) {
        onStart();
    }

    @Deprecated
    public void onStop(Activity activity) {
        onStop();
    }

    @Deprecated
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        showToast(String.format("onActivityResult"));
        return false;
    }

    /**
     * Always logs; the toast, prefixed with VP and a newline, appears only while ElbeLor reports
     * test mode, and it is posted to the UI thread so this can be called from any thread.
     */
    public static void showToast(final String text) {
        VPLog.d(TAG, text);

        if (isTest()) {
            final Activity act = UnityPlayer.currentActivity;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(act, "VP\n" + text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Unlike showToast, shows the toast whatever the test mode, without the prefix.
     */
    public void showToastForce(final String text) {
        VPLog.d(TAG, text);

        final Activity act = UnityPlayer.currentActivity;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns before the SDK instance exists; the init toast is posted after the init task, so it
     * shows once that task has run.
     */
    protected void init(final String appId, final String appSecret) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the constructor's instance; tasks and direct calls from here on use
                // this one.
                vp = ElbeLor.init(UnityPlayer.currentActivity, appId, appSecret);
                // Until this runs, the callbacks below send nothing to Unity from this instance.
                vp.setListener(VPUnityBinder.this);
            }
        });
        showToast("init");
    }

    public void init(String appId, String appSecret, String type, String version) {
        // Set before init posts its work, so they are in place when ElbeLor.init runs.
        ElbeLor.SDK_TYPE = "Android " + type;
        ElbeLor.SDK_VERSION = version;
        init(appId, appSecret);
    }

    /**
     * Runs on the calling thread with the current Unity activity, not posted like most SDK calls
     * here.
     */
    public void showNotification(int id, String title, String message, boolean isPopup) {
        ElbeLor.showNotification(UnityPlayer.currentActivity, id, title, message, isPopup);
    }

    /**
     * Ends the SDK session on the UI thread; vp and the lifecycle owner stay as they are.
     */
    public void destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.stopSessionNow();
            }
        });
    }

    /**
     * Static and independent of UnityPlayer.currentActivity; the caller supplies the Context.
     */
    public static boolean treatPushMessage(Context context, Bundle bundle) {
        return ElbeLor.treatPushMessage(context, bundle);
    }

    public void registerPushToken(final String pushToken) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.registerPushToken(pushToken);
            }
        });
    }

    public void openInterstitial(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.openInterstitial(UnityPlayer.currentActivity, placement);
            }
        });
    }

    public void cacheInterstitial(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.cacheInterstitial(UnityPlayer.currentActivity, placement);
            }
        });
    }

    /**
     * Answered on the calling thread from whichever instance vp holds at that moment.
     */
    public boolean hasCachedInterstitial(String placement) {
        return vp.hasCachedInterstitial(placement);
    }

    /**
     * A value that SdkUtils.isSerializedData rejects is dropped; only the log line records it.
     */
    public void setUserInfo(String value) {
        VPLog.v(TAG, "setUserInfo(" + value + ")");
        if (SdkUtils.isSerializedData(value)) {
            ElbeLor.setUserInfo(SdkUtils.parseSerializedData(value));
        }
    }

    /**
     * The static user setters do not go through vp, so they do not depend on init's posted task.
     */
    public void setUserLevel(double level) {
        ElbeLor.setUserLevel(level);
    }

    public void setUserFriends(double friends) {
        ElbeLor.setUserFriends(friends);
    }

    public void setUserId(String userId) {
        ElbeLor.setUserId(userId);
    }

    public void setUserServerId(String serverId) {
        ElbeLor.setUserServerId(serverId);
    }

    public void setUserGender(String gender) {
        ElbeLor.setUserGender(gender);
    }

    public void setUserBirth(String birth) {
        ElbeLor.setUserBirth(birth);
    }

    public void setUserAccountType(String accountType) {
        ElbeLor.setUserAccountType(accountType);
    }

    /**
     * Track calls reach vp on the calling thread, so before init's task runs they go to the
     * constructor's instance.
     */
    public void trackEvent(String action) {
        vp.trackEvent(action);
    }

    public void trackEventDouble(String action, double value) {
        vp.trackEvent(action, value);
    }

    @Deprecated
    public void trackEventDict(String action, String value) {
        VPLog.v(TAG, "trackEventDict(" + action + "," + value + ")");
        // Parsed without the isSerializedData check that setUserInfo applies.
        Map<String, String> data = SdkUtils.parseSerializedData(value);
        vp.trackEvent(action, data);
    }

    public void trackEventDouble(String category, String action, String label, double value) {
        vp.trackEvent(category, action, label, value);
    }

    public void setNotificationLights(int argb, int onMs, int offMs) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElbeLor.setNotificationLights(UnityPlayer.currentActivity, argb, onMs, offMs);
            }
        });
    }

    /**
     * The array is captured by reference, so changes the caller makes before the task runs are
     * seen by it.
     */
    public void setNotificationVibrate(final long[] pattern) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElbeLor.setNotificationVibrate(UnityPlayer.currentActivity, pattern);
            }
        });
    }

    /**
     * Passed straight through on the calling thread, not posted.
     */
    public void trackPurchaseEvent(final String category, final String eventName, final String label, final double revenueAmount, final String currency, final String orderId, final String productId, final String campaignId, final String contentId) {
        vp.trackPurchaseEvent(category, eventName, label, revenueAmount, currency, orderId, productId, campaignId, contentId);
    }

    /**
     * Each listener callback shows a toast in test mode, then sends a JSON event to the
     * HandleNativeEvent method of the ElbeLorManager object. A JSONException is only logged.
     */
    @Override
    public void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase data) {
        showToast(String.format("onRequestedPurchase"));
        try {
            // Fields follow placement with name, productId, quantity, campaignId and contentId; a
            // getter result that is null or of a type other than Integer, Double or String is left
            // out of the JSON.
            String jsondata = makeEventString("OnRequestPurchase"
                    , "placement", placement
                    , "name", data.getName()
                    , "productId", data.getProductId()
                    , "quantity", data.getQuantity()
                    , "campaignId", data.getCampaignId()
                    , "contentId", data.getContentId());
            // Every callback here uses the same object and method; handlerKey is the field that
            // tells the events apart.
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onRequestedPurchase " + jsondata);
        } catch (JSONException e) {
            // Only logged at verbose level; Unity receives no event for this callback.
            VPLog.v(TAG, "onRequestedPurchase " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards) {
        showToast(String.format("onRequestedReward"));
        try {
            // Rewards travel as an array rather than flat pairs, so they need makeRewardString
            // instead of makeEventString.
            String jsondata = makeRewardString("OnRequestRewards", placement, rewards);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onRequestedReward " + jsondata);
        } catch (JSONException e) {
            // This log line carries no exception message, unlike the other callbacks.
            VPLog.v(TAG, "onRequestedReward");
        }
    }

    @Override
    public void onCachedInterstitial(ElbeLor vp, String placement) {
        showToast(String.format("onCachedInterstitial"));
        try {
            String jsondata = makeEventString("OnCacheInterstitial", "placement", placement);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onCachedInterstitial " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onCachedInterstitial " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onFailedToCacheInterstitial(ElbeLor vp, String placement, String error) {
        showToast(String.format("onFailedToCacheInterstitial"));
        try {
            // The error text travels in its own field next to placement.
            String jsondata = makeEventString("OnFailToCacheInterstitial", "placement", placement, "error", error);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onFailedToCacheInterstitial " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onFailedToCacheInterstitial " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onFailedToOpenInterstitial(ElbeLor vp, String placement, String error) {
        showToast(String.format("onFailedToOpenInterstitial"));
        try {
            String jsondata = makeEventString("OnFailToOpenInterstitial", "placement", placement, "error", error);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onFailedToOpenInterstitial " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onFailedToOpenInterstitial " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onClosedInterstitial(ElbeLor vp, String placement) {
        showToast(String.format("onClosedInterstitial"));
        try {
            String jsondata = makeEventString("OnCloseInterstitial", "placement", placement);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onClosedInterstitial " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onClosedInterstitial " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestedOpen(ElbeLor vp, String placement, String url) {
        showToast(String.format("onRequestedOpen"));
        // makeEventString would drop a null url, so an empty string keeps the url field present.
        url = (url == null) ? "" : url;
        try {
            String jsondata = makeEventString("OnRequestOpenUrl", "placement", placement, "url", url);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onRequestedOpen " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onRequestedOpen " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onReadyToOpenInterstitial(ElbeLor vp, String placement) {
        showToast(String.format("onReadyToOpenInterstitial"));
        try {
            // This ready callback is reported under the handlerKey OnOpenInterstitial.
            String jsondata = makeEventString("OnOpenInterstitial", "placement", placement);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onReadyToOpenInterstitial " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onReadyToOpenInterstitial " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onCompleteConversion(ElbeLor vp, String placement) {
        showToast(String.format("onCompleteConversion"));
        try {
            String jsondata = makeEventString("OnCompleteConversion", "placement", placement);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", jsondata);
            VPLog.d(TAG, "onCompleteConversion " + jsondata);
        } catch (JSONException e) {
            VPLog.v(TAG, "onCompleteConversion " + e.getLocalizedMessage());
        }
    }

    /**
     * Both push settings run on the calling thread with the current Unity activity as context.
     */
    public void setPushEnable(boolean enabled) {
        ElbeLor.setPushEnable(UnityPlayer.currentActivity, enabled);
    }

    public boolean isPushEnabled() {
        return ElbeLor.isPushEnabled(UnityPlayer.currentActivity);
    }

}
