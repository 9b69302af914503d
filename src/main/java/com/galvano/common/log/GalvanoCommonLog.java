/*
 * Collects game telemetry for an Android app through one lazily created instance. initialize
 * records ids and device data in GalvanoCommonLogProperties, picks the target server, sets up
 * optional analytics clients, wraps the main window's callback and registers activity lifecycle
 * callbacks. Funnel, user-info and access methods build parameter maps and hand them to the
 * private trackerEvent. That method drops an event when the device is offline or the ids are
 * unrecognized, and otherwise posts it as JSON over HTTPS to a live or non-live endpoint. A
 * dedicated looper thread ticks once a second while play runs, sending an access heartbeat every
 * five minutes and the remainder when play ends.
 */
package com.galvano.common.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galvano.common.log.analytics.IAnalytics;
import com.galvano.common.log.analytics.firebase.TrackerFirebaseAnalytics;
import com.galvano.common.log.code.LOG_ID;
import com.galvano.common.log.code.LOG_SUB_ID;
import com.galvano.common.log.extra.ExtraLogInfo;
import com.galvano.common.log.extra.ExtraLogManager;
import com.galvano.common.log.net.RequestHttpsTask;
import com.galvano.common.log.touchevent.TouchEventManager;
import com.galvano.common.log.touchevent.WindowsCallback;
import com.galvano.common.log.utils.DeviceInfoUtils;
import com.galvano.common.log.utils.LocalLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * accessTimeSec, timerChain and isTimerEventStart are shared between the caller's thread and the
 * timer thread. They are only changed while this object's monitor is held: by the synchronized
 * start and end methods, or by a tick inside dispatchMessage.
 */
public class GalvanoCommonLog {

    /**
     * Each constant builds its own analytics client. initialize calls getAnalyticsClient at most
     * once per constant and keeps the result in mAnalytics.
     */
    public enum SUPPORTS {
        FIREBASE {
            IAnalytics getAnalyticsClient() {
                return new TrackerFirebaseAnalytics();
            }
        };

        abstract IAnalytics getAnalyticsClient();
    }

    /**
     * setLogServer treats QA and REVIEW as non-live, and only QA turns on PowerDebug alerts; LIVE
     * falls to the default branch.
     */
    public enum LOG_SERVER {
        QA, REVIEW, LIVE
    }

    // URL
    private static final String JOYPLE_TRACKER_QA_SERVER_URI = "https://atom-log-api-qa.joycityglobal.com/collect/v2/logs";
    /**
     * Chosen by the private trackerEvent: this endpoint when isLiveServer is true, the QA one for
     * both QA and REVIEW.
     */
    private static final String JOYPLE_TRACKER_LIVE_SERVER_URI = "https://atom-log-api.joycityglobal.com/collect/v2/logs";

    /**
     * Count of activities started and not yet stopped. initialize sets it to 1 to count the main
     * activity, and when onActivityStopped brings it to 0, play ends.
     */
    private int mRunning;
    /**
     * Seconds counted since the last heartbeat. Ticks raise it, and it returns to 0 when it
     * reaches INTERVAL_TIME_SEC and whenever the timer ends, so between ticks it stays in 0..299.
     */
    private int accessTimeSec;
    private int timerChain;     // the live tick chain; each start and stop begins a new one

    /**
     * Compared with getLocalClassName() in onActivityDestroyed to recognise the main activity
     * being torn down.
     */
    private String mainActivityName;
    private Activity mainActivity;

    /**
     * Starts true, so events go to the live endpoint until setLogServer runs.
     */
    private boolean isLiveServer = true;
    /**
     * True means the next initialize must register the lifecycle callbacks and wrap the window.
     * initialize clears it; destroying the main activity sets it again.
     */
    private boolean isAppStartRequest = true;
    /**
     * True while a tick chain is running, that is, between a successful trackerAccessStart and the
     * matching trackerAccessEnd.
     */
    private boolean isTimerEventStart = false;
    /**
     * Gate for the access timer: trackerAccessStart and trackerAccessEnd both do nothing while
     * this is false. Only trackerEventGamePlayStart sets it and only trackerEventGamePlayEnd
     * clears it.
     */
    private boolean isEnableTimerEvent  = false;

    // 접속 시간 체크
    private int mMarketId;
    /**
     * Sent as access_type_id in every trackerAccess call: the 0-second start mark, each
     * five-minute heartbeat and the final remainder.
     */
    private final static int ACCESS_HEART_BEAT = 2;
    private static GalvanoCommonLog INSTANCE = null;
    /**
     * Created on timeThread and bound to its looper; it stays null until that thread has run its
     * setup.
     */
    private Handler mFiveMinTimerHandler;
    private final CountDownLatch timerReady = new CountDownLatch(1);    // counted down once the handler exists
    /**
     * Five minutes expressed as a count of one-second ticks.
     */
    private final static int INTERVAL_TIME_SEC = 5 * 60;
    /**
     * Both stay null until setTracker accepts an id; getMMPType and getTrackerID return them as
     * they are.
     */
    private Integer mMmpType = null;
    private String mMmpId = null;

    // 5분 증가 Access Timer
    private Thread timeThread = new Thread(new Runnable() {

        // Runs once, started by the first initialize. It creates the handler, releases initialize
        // through timerReady, then stays in Looper.loop() dispatching ticks.
        @Override
        public void run() {

            // The Handler below is built inside run() after Looper.prepare(), so it is bound to
            // this thread's looper. mFiveMinTimerHandler stays null until this thread has run this
            // far; initialize waits for it.
            Looper.prepare();

            /*setup*/
            mFiveMinTimerHandler = new Handler() {

                // A tick takes the lock that the timer's start and end hold. A tick of a chain that
                // was ended while it waited does nothing and posts no next tick.
                @Override
                public void dispatchMessage(Message msg) {
                    // Holding the outer instance's monitor means a tick never interleaves with
                    // trackerAccessStart or trackerAccessEnd. Example: start moves timerChain to 1
                    // and posts a tick with arg1 1. End bumps timerChain to 2, so a tick carrying
                    // 1 that was already dequeued and waiting here is discarded.
                    synchronized (GalvanoCommonLog.this) {
                        if (msg.arg1 == timerChain) super.dispatchMessage(msg);
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    // The handler re-posts itself every second whether or not a session is
                    // running, so ticks continue until trackerAccessEnd ends the chain.
                    // accessTimeSec only grows while isTimerEventStart is true.
                    if (isTimerEventStart) {

                        accessTimeSec++;

                        // Example: after 300 ticks the count is 300, so a heartbeat with
                        // play_seconds 300 goes out and counting restarts at 0. If the session
                        // ends 130 ticks later, trackerAccessEnd reports 130.
                        if (accessTimeSec == INTERVAL_TIME_SEC) {
                            trackerAccess(accessTimeSec);
                            accessTimeSec = 0;

                            // 터치 이벤트 클리어
                            TouchEventManager.getInstance().clear();
                        }

                    }

                    // After this, the next tick is posted with the current timerChain, which keeps
                    // it in the same chain. That read happens under the lock taken in
                    // dispatchMessage, so trackerAccessEnd cannot change timerChain in between.
                    LocalLog.i("ACCESS TIMER::" + accessTimeSec);

                    // 1초 마다 한번씩 랩핑
                    mFiveMinTimerHandler.sendMessageDelayed(mFiveMinTimerHandler.obtainMessage(0, timerChain, 0), 1000);
                }

            };
            // Counted down only after the field is assigned, so any thread returning from
            // timerReady.await() sees a non-null handler.
            timerReady.countDown();

            // Blocks this thread for as long as the looper runs, dispatching every tick posted to
            // mFiveMinTimerHandler.
            Looper.loop();

        }

    });

    /**
     * Registered on the Application, so these callbacks fire for every activity of the app, not
     * just the main one. Each sends an ExtraLog record with id 0, tagged with the callback name,
     * and always passes mainActivity rather than the activity in the callback.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LocalLog.i("onActivityCreated");
            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivityCreated").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }

        public void onActivityStarted(Activity activity) {
            LocalLog.i("onActivityStarted");
            // Counted here and lowered in onActivityStopped, so moving between the app's
            // activities keeps the count above 0.
            mRunning++;

            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivityStarted").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }
        public void onActivityResumed(Activity activity) {
            LocalLog.i("onActivityResumed");

            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivityResumed").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }
        public void onActivityPaused(Activity activity) {
            LocalLog.i("onActivityPaused");

            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivityPaused").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }


        public void onActivityStopped(Activity activity) {
            LocalLog.i("onActivityStopped");
            mRunning--;

            LocalLog.i("mRunning : " + mRunning);

            // Example: with one visible activity the count is 1; stopping it gives 0 and ends
            // play. trackerEventGamePlayEnd clears isEnableTimerEvent, so nothing here restarts
            // the timer on return; trackerEventGamePlayStart has to be called again.
            if(mRunning == 0) {
                LocalLog.i("Background Send PlayEnd Log !!!");
                trackerEventGamePlayEnd();
            }

            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivityStopped").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LocalLog.i("onActivitySaveInstanceState");

            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivitySaveInstanceState").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }
        public void onActivityDestroyed(Activity activity) {

            LocalLog.i("onActivityDestroyed");

            String destroyActivityName = activity.getLocalClassName();

            // Matched by local class name. Destroying the main activity ends play and unregisters
            // these callbacks until initialize runs again for the next main activity.
            if(destroyActivityName.equals(mainActivityName)){
                trackerEventGamePlayEnd();
                mainActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
                // Lets the next initialize register the callbacks and wrap the window again for a
                // new main activity.
                isAppStartRequest = true;
            }

            ExtraLogInfo extraLogInfo = new ExtraLogInfo.Builder(0, "onActivityDestroyed").build();
            ExtraLogManager.getInstance().sendLog(mainActivity, extraLogInfo);
        }

    };


    /**
     * Keyed by SUPPORTS so a constant is initialised once. HashMap iteration order is unspecified,
     * so clients receive events in no fixed order.
     */
    private HashMap<SUPPORTS, IAnalytics> mAnalytics = new HashMap<>();
    //-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    //=-------------------------- Initialize method. ---------------------------
    /*-
     * 초기화 관련 메소드
     */

    public static GalvanoCommonLog getInstance() {
        // Creates the instance on first use. That builds timeThread but does not start it;
        // initialize starts it.
        if (INSTANCE == null) {
            INSTANCE = new GalvanoCommonLog();
        }

        return INSTANCE;
    }

    /**
     * 조이플 트래커 초기화.
     *
     * @param mainActivity   main 액티비티
     * @param game_id        게임 ID
     * @param market_id      store id
     * @param auth_method_id GalvaNoAuthMethodId
     * @param joyple_game_code joyple game code
     * @param supports       사용하는 solution
     * @param server_flag 	 설정 서버 (QA, REVIEW, LIVE)
     * @param show_console_log 콘솔 로그 출력 여부
     */
    public void initialize(Activity mainActivity,int game_id,int market_id, int auth_method_id,int joyple_game_code, List<SUPPORTS> supports,LOG_SERVER server_flag,boolean show_console_log) {
        // Written with android.util.Log, so it appears even when show_console_log is false.
        Log.i("GalvanoCommonLog", "JOYPLE_TRACKER_VERSION_CODE : 2.2.3");

        // Id of the ExtraLog record sent at the end of initialize.
        int log_id = 100;

        // Set before the null check, so the console setting takes effect even when initialization
        // stops early.
        LocalLog.isVisibleLog = show_console_log;
        this.mainActivity = mainActivity;

        // A null activity ends initialization here. The field has already been overwritten with
        // null, so later ExtraLog sends and network checks run without an activity.
        if(this.mainActivity == null) {
            LocalLog.i("Game mainActivity is NULL");

            return;
        }

        this.mainActivityName = this.mainActivity.getLocalClassName();
        // Counts the main activity so that the first onActivityStopped of the last visible
        // activity brings the count to 0. setLogServer runs next and needs mainActivity already
        // set for its ExtraLog send.
        this.mRunning = 1;

        //server
        setLogServer(server_flag);

        // analytics setting
        if (supports != null) {
            for (SUPPORTS support : supports) {
                // On repeat initialize calls, constants already present are skipped, so each
                // client is built and init'ed once, with the first activity passed.
                if (!mAnalytics.containsKey(support)) {
                    IAnalytics analytics = support.getAnalyticsClient();
                    analytics.init(mainActivity);
                    mAnalytics.put(support, analytics);
                }
            }
        }

        // Runs once per main activity: setting isAppStartRequest to false below stops a second
        // initialize from wrapping the window twice or registering the callbacks again.
        if (isAppStartRequest) {

            RequestHttpsTask.HttpsDefaultInit();

            Window window = this.mainActivity.getWindow();
            // Wraps only when the window already has a callback; that existing callback is handed
            // to WindowsCallback together with the application context.
            if (window != null && window.getCallback() != null)  //방어코드
                window.setCallback(new WindowsCallback(this.mainActivity.getApplicationContext(),window.getCallback()));

            // Registered after mRunning is set, so the counter starts from the main activity's 1.
            this.mainActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            isAppStartRequest = false;
        }

        // A Thread can be started only once; getState() is NEW only before the first start, so
        // later initialize calls reuse the running thread.
        if (timeThread.getState() == Thread.State.NEW) {
            timeThread.start();
        }
        // The play timer posts to mFiveMinTimerHandler, which the thread creates.
        try {
            // Blocks the caller until the timer thread has created mFiveMinTimerHandler; after the
            // single countDown, later calls return at once. trackerAccessStart posts to that
            // handler directly, so this wait has to finish before play starts.
            timerReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on with initialization without waiting
            // further.
            Thread.currentThread().interrupt();
        }
        LocalLog.i("initialize::game_id=" + game_id);
        LocalLog.i("initialize::market_id=" + market_id);
        LocalLog.i("initialize::auth_method_id=" + auth_method_id);
        LocalLog.i("initialize::joyple_game_code=" + joyple_game_code);
        LocalLog.i("initialize::target_server=" + server_flag);
        LocalLog.i("initialize::show_console_log=" + show_console_log);
        LocalLog.i("initialize::show_console_log=" + this.mainActivity);

        // Kept on the instance for getMarketId as well as stored in the shared properties below.
        mMarketId = market_id;


        // These properties are read when events are built; trackerEventGamePlayStart checks
        // game_id and market_id under PowerDebug.
        GalvanoCommonLogProperties.getInstance().set("package_name",this.mainActivity.getPackageName());
        GalvanoCommonLogProperties.getInstance().set("game_id", game_id);
        GalvanoCommonLogProperties.getInstance().set("market_id", market_id);
        GalvanoCommonLogProperties.getInstance().set("auth_method_id", auth_method_id);
        GalvanoCommonLogProperties.getInstance().set("joyple_game_code", joyple_game_code);


        // 디바이스 ID 설정
        GalvanoCommonLogProperties.getInstance().set("device_id", DeviceInfoUtils.getAndroidID(this.mainActivity.getApplicationContext()));
        // Both device values are read through the application context rather than the activity.
        GalvanoCommonLogProperties.getInstance().set("platform_device_type", DeviceInfoUtils.getPlatformDeviceType(this.mainActivity.getApplicationContext()));

        // google play service 가 available 한 상태인지 확인하여 ad_id 를 가져온다
        if (isGooglePlayServicesAvailable(this.mainActivity)) {
            // The advertising id is looked up off the main thread, so ad_id stays unset until the
            // task finishes and getDeviceADID returns an empty string until then.
            new GoogleAdvertisingInfoAsyncTask(this.mainActivity.getApplicationContext()).execute();
        }else{
            // Stored explicitly as null when Play services are absent, so getDeviceADID returns an
            // empty string.
            GalvanoCommonLogProperties.getInstance().set("ad_id", null);
        }

        // Debug copy of the initialization inputs, sent through ExtraLogManager rather than to the
        // tracker endpoint.
        Map<String, Object> param = new HashMap<>();
        param.put("game_id", game_id);
        param.put("market_id", market_id);
        param.put("joyple_game_code", joyple_game_code);
        param.put("show_console_log", show_console_log);
        param.put("application", this.mainActivity.getPackageName());
        param.put("activity",mainActivity.getClass().getName());

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(log_id, "initialize").data(param);

        ExtraLogManager.getInstance().sendLog(this.mainActivity, builder.build());
    }

    /**
     * 로그 서버 설정
     * @param server_flag
     */
    public void setLogServer(LOG_SERVER server_flag) {

        LocalLog.i("server : " + server_flag);

        // Any value other than QA or REVIEW takes the default branch and counts as live. A null
        // server_flag makes the enum switch throw NullPointerException before anything is stored.
        switch (server_flag) {
            case QA:
                isLiveServer = false;
                // PowerDebug true turns on the alert dialogs in trackerEventGamePlayStart and in
                // the private trackerEvent.
                GalvanoCommonLogProperties.getInstance().set("PowerDebug", true);
                break;
            case REVIEW:
                isLiveServer = false;
                GalvanoCommonLogProperties.getInstance().set("PowerDebug", false);
                break;
            default:
                isLiveServer = true;
                GalvanoCommonLogProperties.getInstance().set("PowerDebug", false);
                break;
        }

        LocalLog.i("isLiveServer : " + isLiveServer);

        Map<String, Object> param = new HashMap<>();
        param.put("server", server_flag);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(400, "setLogServer").data(param);
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // MMP 설정
    public void setTracker(int mmpType, String mmpId) {
        LocalLog.i("setTracker : mmpType : %d, mmpId : %s", mmpType,mmpId);

        // The first non-empty id wins. Example: setTracker(1, "a") then setTracker(2, "b") keeps
        // "a" and type 1. A first call with null or "" leaves mMmpId empty, so a later call still
        // applies.
        if (!TextUtils.isEmpty(mMmpId)) {
            return;
        }

        this.mMmpId = mmpId;
        this.mMmpType = mmpType;
        GalvanoCommonLogProperties.getInstance().set("mmp_type", mmpType);
        GalvanoCommonLogProperties.getInstance().set("tracker_account_id", mmpId);

        Map<String, Object> param = new HashMap<>();
        param.put("mmpId", mmpId);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(500, "setTrackerID").data(param);
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // MMP 설정
    public void setSecondTracker(int mmpType,String mmpId) {
        LocalLog.i("setSecondTracker : mmpType : %d, mmpId : %s", mmpType,mmpId);
        // Overwrites third_party_mmp_id on every call and leaves mMmpId and mMmpType untouched.
        // The debug record reuses id 500 and the name setTrackerID.
        GalvanoCommonLogProperties.getInstance().set("third_party_mmp_id", mmpId);
        Map<String, Object> param = new HashMap<>();
        param.put("mmpId", mmpId);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(500, "setTrackerID").data(param);
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    //게임 빌드 버전 설정
    public void setGameBuildVersion(String version) {
        LocalLog.i("setGameBuildVersion : " + version);

        // Stored unconditionally; a later call replaces the earlier version.
        GalvanoCommonLogProperties.getInstance().set("game_build_version", version);
        Map<String, Object> param = new HashMap<>();
        param.put("game_build_version", version);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(600, "setGameBuildVersion").data(param);
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    //=====================
    // Device Information API
    //=====================

    /*-
     * Device 관련 메소드
     */

    public int getPlatformDeviceType()
    {
        // Sends no debug record, and it needs initialize to have stored a non-null mainActivity.
        return DeviceInfoUtils.getPlatformDeviceType(mainActivity.getApplicationContext());
    }

    public String getDeviceOsVersion()
    {
        ExtraLogInfo.Builder builder= new ExtraLogInfo.Builder(3200, "getDeviceOsVersion");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
        // The debug record is sent before the value is read; the same holds for getDeviceModel.
        return DeviceInfoUtils.getDeviceOSVersion();
    }

    public String getDeviceModel()
    {
        ExtraLogInfo.Builder builder= new ExtraLogInfo.Builder(3300, "getDeviceModel");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
        return DeviceInfoUtils.getDeviceModel();
    }

    public String getDeviceUDID(Activity activity)
    {
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(3400, "getDeviceUDID");
        ExtraLogManager.getInstance().sendLog(activity, builder.build());
        // Uses the activity passed in rather than mainActivity, so it also works before
        // initialize.
        return DeviceInfoUtils.getAndroidID(activity.getApplicationContext());
    }

    public String getDeviceADID()
    {
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(3500, "getDeviceADID");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
        // Reads what the advertising-id task or initialize stored.
        Object ad_id = GalvanoCommonLogProperties.getInstance().getObject("ad_id");

        // Java null and JSONObject.NULL are both reported as an empty string, so callers never
        // receive null.
        if (ad_id == null || JSONObject.NULL.equals(ad_id)) {
            return "";
        }
        else {
            return ad_id.toString();
        }
    }


    //=====================
    // Funnel
    //=====================
    // 펀넬 설치 게임
    public void trackerEventFunnelInstallGame() {
        LocalLog.i("trackerEventFunnelInstallGame");

        final int step_id = 1000;
        final String step_name = "install game";

        // Every funnel method follows this pattern: a fixed step_id and step_name go to the
        // tracker as a DW FUNNEL event, then an ExtraLog record with the method's own id and no
        // data goes out.
        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(700, "trackerEventFunnelInstallGame");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 앱 초기화 시작
    public void trackerEventFunnelInitializeStart() {
        LocalLog.i("trackerEventFunnelInitializeStart");

        final int step_id = 2000;
        final String step_name = "initialize start";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(800, "trackerEventFunnelInitializeStart");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 패치 시작
    public void trackerEventFunnelDownloadStart() {
        LocalLog.i("trackerEventFunnelDownloadStart");

        final int step_id = 2100;
        final String step_name = "download start";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(900, "trackerEventFunnelDownloadStart");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 패치 끝
    public void trackerEventFunnelDownloadEnd() {
        LocalLog.i("trackerEventFunnelDownloadEnd");

        final int step_id = 2200;
        final String step_name = "download end";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1000, "trackerEventFunnelDownloadEnd");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 앱 초기화 끝
    public void trackerEventFunnelInitializeEnd() {
        LocalLog.i("trackerEventFunnelInitializeEnd");

        final int step_id = 3000;
        final String step_name = "initialize end";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1100, "trackerEventFunnelInitializeEnd");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 정책 동의 로딩 시작
    public void trackerEventFunnelPolicyStart() {
        LocalLog.i("trackerEventFunnelPolicyStart");

        final int step_id = 3700;
        final String step_name = "policy start";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1200, "trackerEventFunnelPolicyStart");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 정책 동의 노출
    public void trackerEventFunnelPolicyShowUI() {
        LocalLog.i("trackerEventFunnelPolicyShowUI");

        final int step_id = 900000;
        final String step_name = "policy ui show";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1250, "trackerEventFunnelPolicyShowUI");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 정책 동의 로딩 끝
    public void trackerEventFunnelPolicyEnd() {
        LocalLog.i("trackerEventFunnelPolicyEnd");

        final int step_id = 3800;
        final String step_name = "policy end";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1300, "trackerEventFunnelPolicyEnd");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 인증 시작
    public void trackerEventFunnelAuthStart() {
        LocalLog.i("trackerEventFunnelAuthStart");

        final int step_id = 3900;
        final String step_name = "auth start";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1400, "trackerEventFunnelAuthStart");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 인증 화면 노출
    public void trackerEventFunnelAuthShowUI() {
        LocalLog.i("trackerEventFunnelAuthShowUI");

        final int step_id = 900001;
        final String step_name = "login ui show";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1450, "trackerEventFunnelAuthShowUI");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 인증 종료
    public void trackerEventFunnelAuthEnd() {
        LocalLog.i("trackerEventFunnelAuthEnd");

        final int step_id = 4000;
        final String step_name = "auth end";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        // Also reports a login event, with no parameters, to each registered analytics client.
        trackerEvent("login", null);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1500, "trackerEventFunnelAuthEnd");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 인게임 진입
    public void trackerEventFunnelInGame() {
        LocalLog.i("trackerEventFunnelInGame");

        final int step_id = 4500;
        final String step_name = "access";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1600, "trackerEventFunnelInGame");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 튜토리얼 시작
    public void trackerEventFunnelTutorialStart() {
        LocalLog.i("trackerEventFunnelTutorialStart");

        final int step_id = 5000;
        final String step_name = "tutorial start";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        // Also reports tutorial_begin, with no parameters, to each registered analytics client.
        trackerEvent("tutorial_begin", null);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1700, "trackerEventFunnelTutorialStart");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 펀넬 튜토리얼 종료
    public void trackerEventFunnelTutorialEnd() {
        LocalLog.i("trackerEventFunnelTutorialEnd");

        final int step_id = 6000;
        final String step_name = "tutorial end";

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        // Also reports tutorial_complete, with no parameters, to each registered analytics client.
        trackerEvent("tutorial_complete", null);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1800, "trackerEventFunnelTutorialEnd");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 필요 단계가 더 있을 경우
    public void trackerEventFunnelKpi(int step_id, String step_name) {
        LocalLog.i("trackerEventFunnelKpi");
        LocalLog.i("step_id : + " + step_id);
        LocalLog.i("step_name : + " + step_name);

        Map<Object, Object> param = new HashMap<>();
        param.put("step_id", step_id);
        param.put("step_name", step_name);
        // Same event shape as the fixed funnel steps, with the caller's step_id and step_name.
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.FUNNEL.getLogSubID(), param);

        // A separate map with String keys, because the ExtraLog builder's data takes that key type
        // while the tracker map uses Object keys.
        Map<String, Object> debugparam = new HashMap<>();
        debugparam.put("step_id", step_id);
        debugparam.put("step_name", step_name);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(1900, "trackerEventFunnelKpi").data(debugparam);
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    ////////////////////////////

    //==---------------------------- Tracker API. -------------------------------

    /*-
     * 조이플 트래킹 메소드
     */
    /***
     * 인증 성공 후 유저 정보 변경을 알리는 이벤트(연동 계정 변경 포함)
     * @param world_id 실제 플레이 월드
     * @param server_name 자신이 속한 서버명
     * @param game_user_level 유저의 게임 레벨
     * @param auth_account_name 인증 계정명(고객에게 키 값으로 보여지는 아이디)
     * @param game_account_name 게임 계정명(고객에게 표시되는 통신사 이름등)
     * @param game_sub_user_name 서브 게임 유저명(고객에게 표시되는 닉네임)
     */
    public void trackerEventChangeUserInfo(int world_id, String server_name, Integer game_user_level, String auth_account_name, String game_account_name, String game_sub_user_name) {
        LocalLog.i("trackerEventChangeUserInfo");

        // Ending the running period first sends its remaining play_seconds while the old user
        // properties are still set. The restart below then opens a new period under the new user.
        // Both calls do nothing unless play has been started.
        trackerAccessEnd();

        GalvanoCommonLogProperties.getInstance().set("world_id", world_id);
        GalvanoCommonLogProperties.getInstance().set("server_name", server_name);
        GalvanoCommonLogProperties.getInstance().set("game_user_level", game_user_level);
        GalvanoCommonLogProperties.getInstance().set("auth_account_name", auth_account_name);
        GalvanoCommonLogProperties.getInstance().set("game_account_name", game_account_name);
        GalvanoCommonLogProperties.getInstance().set("game_sub_user_name", game_sub_user_name);

        // Only restarts if isEnableTimerEvent is still true, so calling this before
        // trackerEventGamePlayStart starts no timer.
        trackerAccessStart();

        Map<String, Object> param = new HashMap<>();
        param.put("world_id", world_id);
        param.put("server_name", server_name);
        param.put("game_user_level", game_user_level);
        param.put("auth_account_name", auth_account_name);
        param.put("game_account_name", game_account_name);
        param.put("game_sub_user_name", game_sub_user_name);
        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(2000, "trackerEventChangeUserInfo").data(param);
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    /**
     * 로그 아웃
     */
    public void trackerEventLogout() {
        LocalLog.i("trackerEventLogout");

        // Play ends before the user fields are cleared, so the final access record still carries
        // the departing user. It also clears isEnableTimerEvent, so play must be started again
        // after the next login.
        trackerEventGamePlayEnd();

        GalvanoCommonLogProperties.getInstance().set("world_id", null);
        GalvanoCommonLogProperties.getInstance().set("server_name", null);
        GalvanoCommonLogProperties.getInstance().set("game_user_level", null);
        GalvanoCommonLogProperties.getInstance().set("auth_account_name", null);
        GalvanoCommonLogProperties.getInstance().set("game_account_name", null);
        GalvanoCommonLogProperties.getInstance().set("game_sub_user_name", null);

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(2700, "trackerEventLogout");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    /**
     *  실제 게임플레이 시작 Access Timer Start
     */
    public void trackerEventGamePlayStart() {
        LocalLog.i("trackerEventGamePlayStart");

        // 디버그 모드 체크.
        if(Boolean.valueOf(GalvanoCommonLogProperties.getInstance().getBoolean("PowerDebug")) == true) {
            if (GalvanoCommonLogProperties.getInstance().isNull("game_id")) {
                alert(mainActivity, "not found game id. you must call initialize API");
            }

            if (GalvanoCommonLogProperties.getInstance().isNull("market_id")) {
                alert(mainActivity, "not found market id. you must call initialize API");
            }

            if (GalvanoCommonLogProperties.getInstance().isNull("world_id")) {
                alert(mainActivity, "not found world id. you must call trackerEventChangeUserInfo API");
            }

            if (GalvanoCommonLogProperties.getInstance().isNull("server_name")) {
                alert(mainActivity, "not found server name. you must call trackerEventChangeUserInfo API");
            }

            if (GalvanoCommonLogProperties.getInstance().isNull("auth_account_name")) {
                alert(mainActivity, "not found auth account name. you must call trackerEventChangeUserInfo API");
            }

            if (GalvanoCommonLogProperties.getInstance().isNull("game_account_name")) {
                alert(mainActivity, "not found game account name. you must call trackerEventChangeUserInfo API");
            }

            if (GalvanoCommonLogProperties.getInstance().isNull("game_sub_user_name")) {
                alert(mainActivity, "not found game sub user name. you must call trackerEventChangeUserInfo API");
            }
        }

        // Set before trackerAccessStart, which does nothing while this is false. A second call
        // while running is a no-op because isTimerEventStart is already true.
        isEnableTimerEvent = true;

        trackerAccessStart();

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(3000, "trackerEventGamePlayStart");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    /**
     * 실제 게임플레이 종료
     */
    public void trackerEventGamePlayEnd() {
        LocalLog.i("trackerEventGamePlayEnd");

        // Access End 로그 요청 전의 로그
        trackerAccessEnd();
        // Cleared only after trackerAccessEnd, because that method does nothing once this is false
        // and would skip the final play_seconds record.
        isEnableTimerEvent = false;

        ExtraLogInfo.Builder builder = new ExtraLogInfo.Builder(3100, "trackerEventGamePlayEnd");
        ExtraLogManager.getInstance().sendLog(mainActivity, builder.build());
    }

    // 트래커 ID 가져오는 함수
    public String getTrackerID() {
        // Null until setTracker accepts an id.
        return mMmpId;
    }

    public Integer getMMPType() { return mMmpType; }

    // 마켓 ID 가져오는 함수
    public int getMarketId(){
        return mMarketId;
    }

    public Activity getMainActivity(){
        return mainActivity;
    }

    //서버 플래그 반환 .isLive -> true -> 라이브/논라이브 서버
    public boolean getIsLive(){
        return isLiveServer;
    }

    //=----------------------------------- Trackers. --------------------------------------------

    /**
     * @param event_name 트래킹 이벤트 명
     * @param param_map 기타 dictionary.
     */
    public void trackerEvent(String event_name, Map<String, Object> param_map) {
        // Forwards the name and map unchanged to every client created by initialize; with no
        // supports configured this does nothing.
        for (SUPPORTS support : mAnalytics.keySet()) {
            IAnalytics analytics = mAnalytics.get(support);
            if (analytics != null)
                analytics.logEvent(event_name, param_map);
        }
    }

    /**
     * 로그 전송
     *
     * @param log_id     로컬 로그 아이디
     * @param log_sub_id 로컬 로그 서브 아이디
     * @param param_map  기타 dictionary
     */
    private void trackerEvent(int log_id, int log_sub_id, Map<Object, Object> param_map) {
        // 디버그 모드 체크
        if(Boolean.valueOf(GalvanoCommonLogProperties.getInstance().getBoolean("PowerDebug")) == true) {

            // 디버그 메소드 체크 시에 Properties 설정 전에 Activity 가 있는 상태에서만 검사
            if (mainActivity != null) {
                // Non-positive ids only raise a dialog under PowerDebug; they are still filtered
                // by the checks below.
                if (log_id <= 0) {
                    alert(mainActivity, "no log_id");
                }

                if (log_sub_id <= 0) {
                    alert(mainActivity, "no log_sub_id");
                }
            }
        }

        // 망체크 할 컨텍스트 정하기
        if (isConnectedNetwork(mainActivity) == false) {
            // mainActivity is null before initialize, so events sent then are dropped here too;
            // nothing is queued for later.
            LocalLog.i("isConnectedNetwork False");
            return;
        }


        // 상수 할당된 LOG_ID 로 DW 에 정의되지 않은 값 거르기
        if(log_id != LOG_ID.DW.getLogID()) {
            // Only the DW log id passes; every caller in this class supplies DW, so this filter
            // applies only if that changes.
            LocalLog.i("정의되지 않은 log id 사용.");
            return;
        }

        try {
            // The JSON body is built from the sub id's constant together with the parameter map.
            JSONObject jsonObj = LOG_SUB_ID.valueOf(log_sub_id).getTrackerLog(log_id, param_map);

            // getTrackerLog 에서 null 이 리턴된다면 DW 에 정의되지 않은 log sub id 를 사용한 경우
            if(jsonObj == null) {
                LocalLog.i("DW에 정의되지 않은 log sub id 사용.");
                return;
            }

            // isLiveServer is false for both QA and REVIEW, so those two share the QA endpoint.
            if(isLiveServer) {
                RequestHttpsTask.Request(mainActivity, JOYPLE_TRACKER_LIVE_SERVER_URI,true, jsonObj);
            } else {
                RequestHttpsTask.Request(mainActivity, JOYPLE_TRACKER_QA_SERVER_URI,true, jsonObj);
            }

        } catch (JSONException e) {
            // A JSON failure drops just this event after logging it.
            LocalLog.i("extend trackEvent::JSONException=" + e.toString());
        }
    }

    /**
     * 인터넷 연결 상태 점검
     *
     * @param mContext
     * @return
     */
    private boolean isConnectedNetwork(Context mContext) {
        // A null context counts as offline, so events are dropped rather than failing.
        if(mContext == null) {
            return false;
        }

        boolean bIsConnected = false;

        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any non-null active NetworkInfo is treated as connected; its detailed state is not
        // checked.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null) {
            bIsConnected = true;
        }

        return bIsConnected;
    }

    /**
     * 접속 시간 로그
     *
     * @param after_start_time
     */
    private void trackerAccess(int after_start_time) {
        // Called with 0 when a period starts, with 300 at each five-minute mark and with the
        // leftover seconds when a period ends.
        Map<Object, Object> param = new HashMap<>();
        param.put("access_type_id", ACCESS_HEART_BEAT);
        param.put("play_seconds", after_start_time);
        trackerEvent(LOG_ID.DW.getLogID(), LOG_SUB_ID.ACCESS.getLogSubID(), param);
    }

    /**
     * Access Timer start
     */
    private synchronized void trackerAccessStart() {
        // Runs only while play is enabled and no chain is running, so repeated calls cannot post a
        // second tick chain.
        if (isEnableTimerEvent && !isTimerEventStart) {
            isTimerEventStart = true;

            // 터치 이벤트 저장 ON
            TouchEventManager.getInstance().setCollectTouch(true);

            // 터치 이벤트 클리어
            TouchEventManager.getInstance().clear();

            // The 0-second record marks the start of a period before the first tick.
            trackerAccess(0);
            // Incrementing timerChain before posting starts a fresh chain; ticks left over from
            // any earlier chain no longer match and are discarded in dispatchMessage.
            mFiveMinTimerHandler.sendMessageDelayed(mFiveMinTimerHandler.obtainMessage(0, ++timerChain, 0), 1000);

        }
    }

    /**
     * Access Timer end
     */
    private synchronized void trackerAccessEnd() {
        if (isEnableTimerEvent && isTimerEventStart) {
            LocalLog.i("PlayEnd::accessTimeSec=" + accessTimeSec);

            // 터치 이벤트 저장 OFF
            TouchEventManager.getInstance().setCollectTouch(false);

            // removeMessages(0) clears queued ticks. Raising timerChain also voids a tick that was
            // already dequeued and is waiting for this lock.
            mFiveMinTimerHandler.removeMessages(0);
            timerChain++;

            // A period that ends with 0 leftover seconds, such as one ending right at a
            // five-minute mark, sends no extra record.
            if (accessTimeSec > 0) {
                trackerAccess(accessTimeSec);

                // 터치 이벤트 클리어
                TouchEventManager.getInstance().clear();
            }

            // Reset so the next period counts from zero.
            accessTimeSec = 0;
            isTimerEventStart = false;
        }
    }

    //=======================
    // Internal Function.
    //=======================

    /**
     * 개발자 및 테스터가 실수를 해놓을 겨우를 감안하여 정의..
     *
     * @param message
     */
    private void alert(final Activity activity, final String message) {
        // A null activity means no dialog can be shown, so the warning is skipped.
        if(activity == null)
            return;

        // Posted to the UI thread because alerts can come from the timer thread, through
        // trackerAccess and trackerEvent.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so only the OK button dismisses it.
                new AlertDialog.Builder(activity)
                        .setTitle("JoypleTracker")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });
    }

    /* GoogleAdvertisingInfoAsyncTask */
    private static class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {

        /**
         * Held weakly so the task does not keep the context alive while the lookup runs.
         */
        private WeakReference<Context> mContext;

        GoogleAdvertisingInfoAsyncTask(Context context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected AdvertisingIdClient.Info doInBackground(Object... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                // If the context has been collected, the lookup is skipped and ad_id is left
                // unchanged.
                if(mContext.get() == null) return null;
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.get());

                String adid = adInfo.getId();

                // Written from the background thread as soon as it is known; getDeviceADID reads
                // it from whichever thread calls it.
                GalvanoCommonLogProperties.getInstance().set("ad_id", adid);

                LocalLog.i("initialize::GoogleAdvertisingInfoAsyncTask adid=" + adid);
            } catch (IOException e) {
                // On any of these failures ad_id keeps whatever value it had before, and the
                // method returns null.
                LocalLog.i("initialize::GoogleAdvertisingInfoAsyncTask Exception=" + e);
            } catch (GooglePlayServicesNotAvailableException e) {
                LocalLog.i("initialize::GoogleAdvertisingInfoAsyncTask Exception=" + e);
            } catch (GooglePlayServicesRepairableException e) {
                LocalLog.i("initialize::GoogleAdvertisingInfoAsyncTask Exception=" + e);
            }

            // The returned Info is only the AsyncTask result; the id has already been stored
            // above.
            return adInfo;
        }
    }

    // 구글 서비스의 사용이 가능하지 체크한다.
    private boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Loading the class first means a missing Play services library yields false instead
            // of an error from the call below.
            Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
