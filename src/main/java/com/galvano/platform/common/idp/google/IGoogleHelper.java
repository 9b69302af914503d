package com.galvano.platform.common.idp.google;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;

/**
 * Implemented by a class that JoypleGooglePlayGameService loads by name at runtime. The service calls the
 * callback-style methods only after init has reported success.
 */
public interface IGoogleHelper {
    /**
     * ignoreUpdate comes from JoypleGooglePlayGameService.setIgnoreGoogleUpdate, as it stood at the first
     * successful helper construction.
     */
    void init(Activity activity, boolean ignoreUpdate, IJoypleResultCallback<Void> callback);
    void googleAutoLogin(Activity activity, IJoypleResultCallback<Void> callback);
    void goolgeLogIn(Activity activity, IJoypleResultCallback<Void> callback);
    void expires();
    String getUserId();
    String getIdToken();
    boolean isPlayGmaeLoginIn();
    void playGameAutoLogin(Activity activity, IJoypleResultCallback<Void> callback);
    void playGameLogIn(Activity activity, IJoypleResultCallback<Void> callback);
    void playGameLogOut(IJoypleResultCallback<Void> callback);
    void showAchievements(Activity activity, IJoypleResultCallback<Void> callback);
    void reportProgress(Activity activity, String achId, double pValue, IJoypleResultCallback<Void> callback);
    void showLeaderBoardById(Activity activity, String leaderBordId, IJoypleResultCallback<Void> callback);
    void submitScore(Activity activity, long score, String leaderBoardId);
    void videoRecording(Activity activity, IJoypleResultCallback<Void> callback);
}
