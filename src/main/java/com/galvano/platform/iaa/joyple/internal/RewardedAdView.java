/*
 * Plays a rewarded video ad inside a host activity, with an HTML template drawn in a transparent
 * WebView over a SurfaceView that shows the MediaPlayer output. render prepares the player and
 * reports loading success or failure through the callback; a shared lock and flag arbitrate
 * between a 15-second timeout, the error listener and the buffering and prepared listeners. The
 * activity lifecycle calls onCreate to build the views and load the template. When the page
 * finishes loading, playback starts and a one-second timer pushes the play position into the page.
 * The page talks back through a JavaScript bridge to close, toggle mute, grant the reward or open
 * the landing URL.
 */
package com.galvano.platform.iaa.joyple.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebClient;
import com.galvano.platform.iaa.EAdEventType;
import com.galvano.platform.iaa.JoypleIAAServerApi;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleIAAJoypleData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one ad's playback state for a single activity lifetime; the fields below are shared
 * between the main thread, the timer threads and the JavaScript bridge thread.
 */
@SuppressLint("StaticFieldLeak")
public class RewardedAdView implements IIAAActivityListener {

    private static final String TAG = JoypleUtil.GetClassTagName(RewardedAdView.class);
    /**
     * Loading deadline in milliseconds (15 000), after which render reports failure -5011 if no
     * other path has answered.
     */
    private static final int VIDEO_TIME_OUT_VALUE = 15 * 1000;
    private final String mUniqId;
    private final boolean mbIsDefaultAd;
    private final String mVideoUrl;
    private final String mAdTemplateHtml;
    private final String mLandingUrl;
    /**
     * Seconds of play after which the page treats the reward as due; sent to the page in
     * onPageFinished and again as the final play time on completion.
     */
    private final int mTimeToReward;
    /**
     * Volume taken from the game settings at construction; a value of zero starts the ad muted.
     */
    private final float mVolume;
    private WebView mWebView;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private Activity mActivity;
    /**
     * Keeps the CLICKED event to the first store visit, however many times the page asks for one.
     */
    private boolean mbIsSendClickEvent;
    private boolean mbIsMute;
    /**
     * Volatile because it is written on the JavaScript bridge thread and read inside a task posted
     * to the main thread when the page closes.
     */
    private volatile boolean mbRewarded;
    private final JoypleIAAData mJoypleIAAData;

    /**
     * Set once the loading callback has answered; listeners that run later see it under
     * mLoadingCallbackLock and return without answering again.
     */
    private boolean mbCallbackFinish;
    /**
     * Set by the completion listener; it stops the play-time timer and keeps onResume from
     * restarting playback.
     */
    private boolean mbVideoFinish;
    /**
     * Set when the template page has loaded; onResume restarts playback only after this, since
     * playback first starts from onPageFinished.
     */
    private boolean mbWebViewLoadingFinish;
    /**
     * Set by the prepared listener; buffering updates before preparation cannot read a usable
     * duration, so they are ignored until then.
     */
    private boolean mbVideoPrepared;

    private Timer mMovieTimer;
    private Timer mLoadingTimer;
    /**
     * Serializes the timeout task, which runs on the Timer thread, with the player listeners, so
     * their checks and sets of mbCallbackFinish do not interleave.
     */
    private final Object mLoadingCallbackLock = new Object();
    /**
     * Main-thread handler; bridge calls that touch the player and WebView are posted here because
     * JavaScript interface methods run off the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            JoypleLogger.d(TAG + "mSurfaceView surfaceCreated");

            // Fits the video into the surface's current size while keeping its aspect ratio.
            // Example: a 1080x1920 surface and a 1280x720 video give wr 0.84, hr 2.67 and ar 1.78;
            // since wr is smaller, the width stays 1080 and the height becomes 1080 / 1.78 = 607.
            int nWidth = mSurfaceView.getWidth();
            int nHeight = mSurfaceView.getHeight();

            float boxWidth = nWidth;
            float boxHeight = nHeight;
            float videoWidth = mMediaPlayer.getVideoWidth();
            float videoHeight = mMediaPlayer.getVideoHeight();

            float wr = boxWidth / videoWidth;
            float hr = boxHeight / videoHeight;
            float ar = videoWidth / videoHeight;

            // The side with the larger ratio has room to spare, so that side is recomputed from
            // the other through the aspect ratio.
            if (wr > hr) {
                nWidth = (int) (nHeight * ar);
            } else{
                nHeight = (int) (nWidth / ar);
            }

            // The fixed size is one pixel taller than the computed height, and the player is
            // attached to the surface only here, once that size is known.
            holder.setFixedSize(nWidth, nHeight + 1);
            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            JoypleLogger.d(TAG + "mSurfaceView surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            JoypleLogger.d(TAG + "mSurfaceView surfaceDestroyed");
        }
    };

    private final JoypleWebClient.WebEventListener mWebEventListener = new JoypleWebClient.WebEventListener() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            JoypleLogger.d(TAG + "setWebViewClient onPageStarted() : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JoypleLogger.d(TAG + "setWebViewClient onPageFinished(), url : " + url);

            // Hands the page the reward threshold, a zero play time and the current mute state
            // before playback begins, so the page's counter and sound icon start in step with the
            // player.
            mWebView.loadUrl("javascript:setRewardTime('" + mTimeToReward + "')");
            mWebView.loadUrl("javascript:setPlayTime('0')");
            if (mbIsMute) {
                mWebView.loadUrl("javascript:videoSoundToggle(true)");
            } else {
                mWebView.loadUrl("javascript:videoSoundToggle(false)");
            }

            mbWebViewLoadingFinish = true;
            // Playback starts only here, after the page is ready; under MediaPlayer's state rules,
            // start needs the player to have been prepared by render.
            mMediaPlayer.start();
            JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.SHOWED);
            startCheckTime();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String errorMsg, String url) {
            JoypleLogger.d(TAG + "onReceivedError, errorCode : %d, errorMsg : %s, url : %s", errorCode, errorMsg, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            JoypleLogger.d(TAG + "onReceivedError2, errorCode : " + error.getErrorCode() + ", msg : " + error.getDescription());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            JoypleLogger.d(TAG + "Webview Http Error : %d, url : %s", errorResponse.getStatusCode(), request.getUrl().toString());
        }
    };

    /**
     * Picks the video, template, landing URL and reward time either from the default-ad fields or
     * from the data cast to JoypleIAAJoypleData. A default ad has an empty landing URL. The player
     * is created here but gets its source only in render.
     */
    public RewardedAdView(String uniqId, JoypleIAAData joypleIAAData) {
        mUniqId = uniqId;
        mJoypleIAAData = joypleIAAData;
        mbIsDefaultAd = joypleIAAData.isDefaultVideo();
        if(mbIsDefaultAd)
        {
            mVideoUrl = joypleIAAData.getDefaultAdVideoFilePath();
            mAdTemplateHtml = joypleIAAData.getDefaultAdTemplateHtml();
            mLandingUrl = "";
            mTimeToReward = joypleIAAData.getDefaultTimeToReward();
        }
        else
        {
            JoypleIAAJoypleData joypleData = (JoypleIAAJoypleData) joypleIAAData;
            mVideoUrl = joypleData.getVideoUrl();
            mAdTemplateHtml = joypleData.getAdTemplateHtml();
            mLandingUrl = joypleData.getLandingUrl();
            mTimeToReward = joypleData.getTimeToReward();
        }

        mVolume = JoypleGameInfoManager.GetInstance().getIAAVolume();
        // A zero volume starts the ad muted; the mute toggle later uses full volume instead of
        // zero when unmuting.
        if (mVolume == 0) {
            mbIsMute = true;
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setVolume(mVolume, mVolume);
    }

    /**
     * Reports the outcome through callback. Success carries mUniqId once the video is buffered
     * enough. Failure is -5011 on timeout, the player's extra code on a media error, or -5103 with
     * the exception's class name if setup throws.
     */
    public void render(final IJoypleResultCallback<String> callback) {
        try {
            JoypleLogger.d(TAG + "Video Loading Start!!");
            JoypleLogger.d(TAG + "Video Reward Time : " + mTimeToReward);

            // The timeout runs on the Timer's own thread; if it fires first, it stops and releases
            // the player before reporting the failure.
            mLoadingTimer = new Timer();
            mLoadingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (mLoadingCallbackLock) {
                        JoypleLogger.d(TAG + "Video Loading TimeOut!!!");

                        if (mbCallbackFinish) {
                            return;
                        }
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mbCallbackFinish = true;
                        callback.onResult(JoypleResult.GetFailResult(-5011, "Video Loading TimeOut!!!"));
                    }
                }
            }, VIDEO_TIME_OUT_VALUE);

            mMediaPlayer.setDataSource(mVideoUrl);
            // A default ad is reported ready as soon as it is prepared; other ads wait for enough
            // buffering in the listener below.
            mMediaPlayer.setOnPreparedListener(mp -> {
                JoypleLogger.d(TAG + "Video Prepared Success!!!");

                mbVideoPrepared = true;

                synchronized (mLoadingCallbackLock) {
                    if (mbCallbackFinish) {
                        return;
                    }

                    if (mbIsDefaultAd) {
                        JoypleLogger.d(TAG + "Loading Callback Call!");
                        mbCallbackFinish = true;
                        if (mLoadingTimer != null) {
                            mLoadingTimer.cancel();
                            mLoadingTimer.purge();
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(mUniqId));
                    }
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                JoypleLogger.d(TAG + "onBufferingUpdate start, percent : " + percent);

                synchronized (mLoadingCallbackLock) {
                    if (mbCallbackFinish) {
                        return;
                    }

                    // A fully buffered video is ready whatever the reward time is.
                    if (percent == 100) {
                        JoypleLogger.d(TAG + "Loading Callback Call!");
                        mbCallbackFinish = true;
                        if (mLoadingTimer != null) {
                            mLoadingTimer.cancel();
                            mLoadingTimer.purge();
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(mUniqId));
                        return;
                    }

                    if (!mbVideoPrepared) {
                        return;
                    }

                    // A negative duration means none is known yet, so no threshold can be computed
                    // from it.
                    if (mp.getDuration() < 0) {
                        return;
                    }

                    // Turns the reward time into a percentage of the duration, taken in whole
                    // seconds. Example: a 15-second reward time and a 30 000 ms duration give 1500
                    // / 30 = 50, so loading succeeds once 50 percent is buffered.
                    double videoPercent = (float) (mTimeToReward * 100);
                    videoPercent = (float) videoPercent / (mp.getDuration() / 1000);
                    videoPercent = Math.ceil(videoPercent);

                    JoypleLogger.d(TAG + "onBufferingUpdate : mp:" + mp.getDuration() + ", percent:" + percent + ", timePercent : " + videoPercent);

                    if (percent >= videoPercent) {
                        JoypleLogger.d(TAG + "Loading Callback Call!");
                        mbCallbackFinish = true;
                        if (mLoadingTimer != null) {
                            mLoadingTimer.cancel();
                            mLoadingTimer.purge();
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(mUniqId));
                    }
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener. The extra code becomes both the failure code and the source of
            // its message.
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                JoypleLogger.d(TAG + "Video Loading setOnErrorListener : " + what);

                synchronized (mLoadingCallbackLock) {
                    if (mbCallbackFinish) {
                        return true;
                    }
                    JoypleLogger.d(TAG + "Loading Callback Call!");
                    mbCallbackFinish = true;
                    if (mLoadingTimer != null) {
                        mLoadingTimer.cancel();
                        mLoadingTimer.purge();
                    }
                    callback.onResult(JoypleResult.GetFailResult(extra, getMediaErrorMessage(extra)));
                }
                return true;
            });

            // Guarded by mbVideoFinish, so repeated completions do nothing. At the end, the page
            // is shown the full reward time as the play time, on the UI thread where the WebView
            // must be touched.
            mMediaPlayer.setOnCompletionListener(mp -> {
                JoypleLogger.d(TAG + "MediaPlayer Finish!!!");
                if (mbVideoFinish) {
                    return;
                }
                mbVideoFinish = true;
                stopTimeTask();

                if (null != mActivity) {
                    mActivity.runOnUiThread(() -> {
                        if (mWebView != null) {
                            mWebView.loadUrl("javascript:setPlayTime('" + mTimeToReward + "')");
                        }
                    });
                }
            });

            // Preparation is asynchronous; its results arrive through the listeners set above.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Setup failures, such as a bad data source, end loading at once; the flag is set and
            // the timer cancelled so a later timeout does not report a second time.
            e.printStackTrace();
            synchronized (mLoadingCallbackLock) {
                mbCallbackFinish = true;
                if (mLoadingTimer != null) {
                    mLoadingTimer.cancel();
                    mLoadingTimer.purge();
                }
            }
            callback.onResult(JoypleResult.GetFailResult(-5103, e.getClass().getSimpleName()));
        }
    }

    /**
     * Maps a player extra code to a name for the failure message. The server-died, track-lagging
     * and unknown codes, and any other value, all give the generic MEDIA_ERROR.
     */
    private String getMediaErrorMessage(int nCode) {
        switch (nCode) {
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "MEDIA_ERROR_TIMED_OUT";
            case MediaPlayer.MEDIA_ERROR_IO:
                return "MEDIA_ERROR_IO";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "MEDIA_ERROR_MALFORMED";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "MEDIA_ERROR_UNSUPPORTED";
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            default:
                return "MEDIA_ERROR";
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The activity is stored for the bridge, the ticker and the completion listener; onDestroy
        // clears it.
        mActivity = activity;

        // Locks the activity to the sensor variant of the device's current orientation, so the ad
        // can flip but not switch between portrait and landscape. An IllegalStateException from
        // the request is ignored, and the layout is still built.
        Configuration conf = Resources.getSystem().getConfiguration();
        try {
            if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                JoypleLogger.d(TAG + "ORIENTATION_PORTRAIT");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                JoypleLogger.d(TAG + "ORIENTATION_LANDSCAPE");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (IllegalStateException e) {
        }

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);

        // The video surface is centred and wraps its content; the surface callback sizes its
        // buffer to the video's aspect ratio.
        mSurfaceView = new SurfaceView(mActivity);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(params);
        mSurfaceView.getHolder().addCallback(mSurfaceViewCallback);
        layout.addView(mSurfaceView);

        // The WebView fills the layout on top of the surface with a transparent background, so the
        // template's controls are drawn over the video.
        mWebView = new WebView(mActivity);
        mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        SettingWebView();
        layout.addView(mWebView);
        activity.setContentView(layout);

        // The template is loaded as inline HTML with no base URL; onPageFinished fires when it is
        // done and starts playback.
        mWebView.loadDataWithBaseURL(null, mAdTemplateHtml, "text/html; charset=utf-8", "utf-8", null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void SettingWebView() {
        //Scroll 막기.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Consumes only move events so the page cannot be dragged, while taps still reach the
        // template.
        mWebView.setOnTouchListener((v, event) -> (event.getAction() == MotionEvent.ACTION_MOVE));

        WebSettings settings = mWebView.getSettings();
        // JavaScript carries both the setRewardTime, setPlayTime and videoSoundToggle calls made
        // from this class and the page's calls back through the bridge.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // The client needs the activity, which is known from onCreate on.
        mWebView.setWebViewClient(new JoypleWebClient(mActivity, mWebEventListener));
        // Exposes the bridge to the page as the JavaScript object JoypleData.
        mWebView.addJavascriptInterface(new JoypleAndroidBridge(), "JoypleData");
    }

    /**
     * Returns early if a ticker already runs, so onPageFinished and onResume may both call this.
     * The task fires at once and then every second on the Timer thread. It stops itself once the
     * activity, player or WebView is gone or the video has finished, and it skips ticks while
     * paused. Otherwise it posts the position in whole seconds to the page on the UI thread; for
     * example, 7 450 ms is sent as 7.
     */
    private void startCheckTime() {
        if (mMovieTimer != null) {
            return;
        }

        mMovieTimer = new Timer();
        TimerTask movieTimerTask = new TimerTask() {
            @Override
            public void run() {
                JoypleLogger.d(TAG + "startCheckTime!!!");

                if (mMediaPlayer == null || mWebView == null || mActivity == null || mbVideoFinish) {
                    stopTimeTask();
                    return;
                }

                if (!mMediaPlayer.isPlaying()) {
                    return;
                }

                mActivity.runOnUiThread(() -> {
                    int playTime = mMediaPlayer.getCurrentPosition() / 1000;
                    mWebView.loadUrl("javascript:setPlayTime('" + playTime + "')");
                });
            }
        };

        mMovieTimer.schedule(movieTimerTask, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared to let startCheckTime
     * build a new one.
     */
    private void stopTimeTask() {
        if (mMovieTimer == null) {
            return;
        }

        mMovieTimer.cancel();
        mMovieTimer = null;
    }

    /**
     * Clears the WebView cache, disk files included, then finishes the activity, which leads to
     * onDestroy releasing the player and views.
     */
    private void doWebviewClose() {
        if (mWebView != null) {
            mWebView.clearCache(true);
        }
        mActivity.finish();
    }

    /**
     * Matches messages from the page by substring, tested in order, so a message holding both
     * Close and Reward only closes. Close and Mute are posted to the main thread, while Reward and
     * StoreView run on the bridge thread.
     */
    private class JoypleAndroidBridge {
        @JavascriptInterface
        public void joypleResponse(final String msg) {
            JoypleLogger.d(TAG + "Android Bridge : " + msg);
            // Close acts only while the player still exists, and logs COMPLETED or STOPPED
            // depending on whether a Reward message arrived first.
            if (msg.contains("Close")) {
                mHandler.post(() -> {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        // Closed before the page granted the reward: the ad was stopped.
                        JoypleIAAServerApi.LogEvent(mJoypleIAAData, mbRewarded ? EAdEventType.COMPLETED : EAdEventType.STOPPED);
                        doWebviewClose();
                    }
                });
            } else if (msg.contains("Mute")) {
                mHandler.post(() -> {
                    // Unmuting restores the configured volume, or full volume if the ad started at
                    // zero; the page's sound icon is updated to match.
                    if (mbIsMute) {
                        mbIsMute = false;

                        if (mVolume > 0) {
                            mMediaPlayer.setVolume(mVolume, mVolume);
                        } else {
                            mMediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        mWebView.loadUrl("javascript:videoSoundToggle(false)");
                    } else {
                        mbIsMute = true;
                        mMediaPlayer.setVolume(0, 0);
                        mWebView.loadUrl("javascript:videoSoundToggle(true)");
                    }
                });
            } else if (msg.contains("Reward")) {
                // The reward reaches the caller as the activity result RESULT_FIRST_USER with a
                // Reward extra set to true.
                Intent data = new Intent();
                data.putExtra("Reward", true);
                mbRewarded = true;
                mActivity.setResult(Activity.RESULT_FIRST_USER, data);
            } else if (msg.contains("StoreView")) {
                // Pauses the video and opens the landing URL in a viewing activity; playback
                // resumes through onResume when the user returns.
                mMediaPlayer.pause();
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                marketLaunch.setData(Uri.parse(mLandingUrl));
                mActivity.startActivity(marketLaunch);

                if (!mbIsSendClickEvent) {
                    mbIsSendClickEvent = true;
                    JoypleIAAServerApi.LogEvent(mJoypleIAAData, EAdEventType.CLICKED);
                }
            }
        }
    }

    @Override
    public void onRestart() {
        JoypleLogger.d(TAG + "onRestart");
    }

    @Override
    public void onStart() {
        JoypleLogger.d(TAG + "onStart");
    }

    @Override
    public void onResume() {
        JoypleLogger.d(TAG + "onResume");

        // Restarts playback when the activity returns, but only once the page has loaded and the
        // video has not finished; before the page loads, onPageFinished starts it instead.
        if (mMediaPlayer != null && !mbVideoFinish && mbWebViewLoadingFinish) {
            mMediaPlayer.start();
            startCheckTime();
        }
    }

    @Override
    public void onPause() {
        JoypleLogger.d(TAG + "onPause");
        // Pausing also stops the ticker, so no positions are pushed while the activity is hidden.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        stopTimeTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        JoypleLogger.d(TAG + "onSaveInstanceState");
    }

    @Override
    public void onStop() {
        JoypleLogger.d(TAG + "onStop");
    }

    @Override
    public void onDestroy() {
        JoypleLogger.d(TAG + "onDestroy");

        // Releases the player and destroys the WebView; clearing the fields makes a still-running
        // ticker stop itself on its next tick.
        mActivity = null;
        mMediaPlayer.release();
        mMediaPlayer = null;
        mWebView.destroy();
        mWebView = null;
        mSurfaceView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JoypleLogger.d(TAG + "onConfigurationChanged");
    }

    @Override
    public void onUserLeaveHint() {
        JoypleLogger.d(TAG + "onUserLeaveHint");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult");
    }

    @Override
    public void onBackPressed() {
        JoypleLogger.d(TAG + "onBackPressed");
    }
}
