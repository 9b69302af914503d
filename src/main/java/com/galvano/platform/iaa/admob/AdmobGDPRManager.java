/*
 * Wraps the Google User Messaging Platform consent flow in one lazily created instance that the ad
 * adapter and the rewarded ads share. init requests a consent-information update and, when ads
 * cannot yet be requested, waits on a lock that the update listeners release. The
 * ConsentInformation it stores backs canRequestAds and isPrivacyOptionsRequirement, which answer
 * true and false before init runs. show and showPrivacyOptionsForm present consent forms and
 * record any error-free close in mbOpenGDPRPopup. They keep the last form error in mShowError,
 * which checkCanLoadAd reports ahead of the live consent status.
 */
package com.galvano.platform.iaa.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.MutexLock;

public class AdmobGDPRManager
{
    /**
     * Null until init runs; canRequestAds and isPrivacyOptionsRequirement both check for that
     * before using it.
     */
    private ConsentInformation mConsentInformation;
    /**
     * Set on any error-free form close and never cleared; the adapter's init reads it to decide
     * whether to wait for MobileAds initialization.
     */
    private boolean mbOpenGDPRPopup;
    /**
     * Reset to null at the start of show and showPrivacyOptionsForm, so checkCanLoadAd only ever
     * sees the latest form's error.
     */
    private JoypleResult<Void> mShowError;
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * The nested holder class is initialized by the JVM only on the first GetInstance call, which
     * gives lazy creation of the single instance without explicit locking.
     */
    private static final class AdmobGDPRManagerHolder
    {
        static final AdmobGDPRManager INSTANCE = new AdmobGDPRManager();
    }

    public static AdmobGDPRManager GetInstance()
    {
        return AdmobGDPRManagerHolder.INSTANCE;
    }

    public JoypleResult<Void> init(final Activity pActivity)
    {
        final MutexLock mutex = MutexLock.CreateLock();

        final ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        mConsentInformation = UserMessagingPlatform.getConsentInformation(pActivity);
        mConsentInformation.requestConsentInfoUpdate(pActivity, params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        mutex.setContent(JoypleResult.GetSuccessResult());
                        mutex.unlock();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        mutex.setContent(JoypleResult.GetFailResult(formError.getErrorCode(), formError.getMessage()));
                        mutex.unlock();
                    }
                });

        // UMP SDK로부터 광고를 요청하기 전에 동의 정보 갱신이 끝날 때까지 기다립니다.
        if (!mConsentInformation.canRequestAds()) {
            // When cached consent already allows ads, init returns without waiting. Otherwise the
            // calling thread waits here until one of the two update listeners unlocks.
            mutex.lock();
        }

        return JoypleResult.GetSuccessResult();
    }

    /**
     * The caller waits on the lock until the dismiss listener unlocks it. The form is loaded
     * through a post to the main looper, so callers run this on a background thread, as
     * gdprAndShow does.
     */
    public JoypleResult<Void> show(final Activity pActivity)
    {
        mShowError = null;
        final MutexLock mutex = MutexLock.CreateLock();
        // UMP form calls are made on the main thread, so the load is posted to the main looper.
        mUiThreadHandler.post(() ->
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(pActivity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    // A form error is returned and also kept in mShowError, so later
                    // checkCanLoadAd calls fail with the same code and message.
                    if (formError != null) {
                        mutex.setContent(mShowError = JoypleResult.GetFailResult(formError.getErrorCode(), formError.getMessage()));
                        mutex.unlock();
                        return;
                    }

                    // Set on any error-free close, whatever consent the user gave.
                    mbOpenGDPRPopup = true;
                    if (canRequestAds()) {
                        mutex.setContent(JoypleResult.GetSuccessResult());
                    } else {
                        // A close that still leaves ads blocked is stored in mShowError as well.
                        // Because checkCanLoadAd returns mShowError first, later loads fail with
                        // this result rather than with the -5200 consent code.
                        mutex.setContent(mShowError = JoypleResult.GetFailResult(JoypleResult.GetFailResult(-5105, "Admob Not Request Ads!")));
                    }
                    mutex.unlock();
                }
            }));

        mutex.lock();

        // Holds whichever result the listener stored before unlocking.
        return (JoypleResult<Void>) mutex.getContent();
    }

    public boolean isPrivacyOptionsRequirement()
    {
        if (mConsentInformation == null) {
            return false;
        }

        // Only REQUIRED counts; any other status gives false.
        return mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Unlike show, this returns at once and reports through pCallback; the adapter posts this call
     * to the main thread.
     */
    public void showPrivacyOptionsForm(final Activity pActivity, final IJoypleResultCallback<Void> pCallback)
    {
        mShowError = null;
        UserMessagingPlatform.showPrivacyOptionsForm(
                pActivity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            mShowError = JoypleResult.GetFailResult(formError.getErrorCode(), formError.getMessage());
                            pCallback.onResult(JoypleResult.GetFailResult(formError.getErrorCode(), formError.getMessage()));
                            return;
                        }

                        mbOpenGDPRPopup = true;
                        pCallback.onResult(JoypleResult.GetSuccessResult());
                    }
                });
    }

    /**
     * A stored form error wins over the live consent check. Example: after show stores the -5105
     * result, this keeps returning it even if consent later allows ads, until the next form call
     * clears mShowError.
     */
    public JoypleResult<Void> checkCanLoadAd()
    {
        if (mShowError != null) {
            return mShowError;
        }

        if (!canRequestAds()) {
            // -5200 is the code the adapter's rewarded load answers with a delayed placeholder ad
            // instead of a failure.
            return JoypleResult.GetFailResult(-5200, "GDPR ");
        }

        return JoypleResult.GetSuccessResult();
    }

    public boolean canRequestAds()
    {
        // With no consent information yet, ads are treated as allowed.
        if (mConsentInformation == null) {
            return true;
        }

        return mConsentInformation.canRequestAds();
    }

    public boolean isOpenGDPRPopup()
    {
        return mbOpenGDPRPopup;
    }
}
