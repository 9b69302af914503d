/*
 * Stores the game's ad user data in JoypleGameInfoManager, forwards ad calls to JoypleIAAImpl and
 * sends skip logs to the ad server. Each Kotlin callback is wrapped by onMain, so every
 * asynchronous result reaches the game on the main thread; the consent checks and the debugger
 * pass straight through on the calling thread.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The service behind Joyple.IAA. The ad work is JoypleIAAImpl's, whose results come on worker
 * threads; this hands them to the game's callbacks on the main thread.
 */
public class JoypleIAAService {
    /** SetUserInfo's keys: the user key and the character that ad requests are for. */
    public static final String USER_INFO_USER_KEY = "userkey";
    /**
     * Compared by exact match in setUserInfo; any other key is only logged.
     */
    public static final String USER_INFO_CHARACTER_ID = "character_id";

    /**
     * One handler, bound to the main looper when the class loads, serves every wrapped callback.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static final class Holder {
        static final JoypleIAAService INSTANCE = new JoypleIAAService();
    }

    public static JoypleIAAService getInstance() {
        return Holder.INSTANCE;
    }

    private JoypleIAAService() {
    }

    /**
     * The statuses come back on the main thread, posted through onMain.
     */
    public void init(Activity activity, Function1<? super JoypleResult<List<AdNetworkAdapterStatus>>, Unit> callback) {
        JoypleIAAImpl.GetInstance().init(activity, onMain(callback));
    }

    /**
     * The user key is stored as given; a character id is wrapped in a JoypleGameCharacter before
     * it is stored.
     */
    public void setUserInfo(String key, String value) {
        if (USER_INFO_USER_KEY.equals(key)) {
            JoypleGameInfoManager.GetInstance().setIAAUserKey(value);
        } else if (USER_INFO_CHARACTER_ID.equals(key)) {
            JoypleGameInfoManager.GetInstance().setIAAGameCharacterInfo(new JoypleGameCharacter(value));
        } else {
            // An unknown key changes no stored value.
            JoypleLogger.w("IAA user info key not known: %s", key);
        }
    }

    /**
     * Only stored here; no ad is touched directly.
     */
    public void setVolume(float volume) {
        JoypleGameInfoManager.GetInstance().setIAAVolume(volume);
    }

    public void showMediationDebugger(Context context, AdNetworkType adNetworkType) {
        JoypleIAAImpl.GetInstance().showMediationDebugger(context, adNetworkType);
    }

    public void loadRewardedAd(Activity activity, String adUnitId, Function1<? super JoypleResult<JoypleRewardedAd>, Unit> callback) {
        JoypleIAAImpl.GetInstance().loadRewardedAd(activity, adUnitId, onMain(callback));
    }

    public void loadInterstitialAd(Activity activity, String adUnitId, Function1<? super JoypleResult<JoypleInterstitialAd>, Unit> callback) {
        JoypleIAAImpl.GetInstance().loadInterstitialAd(activity, adUnitId, onMain(callback));
    }

    /**
     * No thread hop: both consent checks answer on the calling thread.
     */
    public boolean isPrivacyOptionsRequirement() {
        return JoypleIAAImpl.GetInstance().isPrivacyOptionsRequirement();
    }

    public boolean canRequestAds() {
        return JoypleIAAImpl.GetInstance().canRequestAds();
    }

    public void showPrivacyOptionsForm(Activity activity, Function1<? super JoypleResult<Void>, Unit> callback) {
        JoypleIAAImpl.GetInstance().showPrivacyOptionsForm(activity, onMain(callback));
    }

    public void logAdSkipEvent(AdSkipEventType eventType, String adUnitId) {
        // Sends the user key that setUserInfo last stored, together with the skip reason and ad
        // unit.
        JoypleIAAServerApi.LogAdSkipEvent(eventType, adUnitId, JoypleGameInfoManager.GetInstance().getIAAUserKey());
    }

    private static <T> IJoypleResultCallback<T> onMain(Function1<? super JoypleResult<T>, Unit> callback) {
        // Results are always posted to the main queue, even when they arrive on the main thread,
        // so the game's callback runs after the current task ends; the Kotlin Unit it returns is
        // ignored.
        return result -> sMainHandler.post(() -> callback.invoke(result));
    }
}
