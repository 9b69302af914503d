package com.galvano.tracker;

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
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galvano.tracker.cache.CacheManager;
import com.galvano.tracker.model.JoypleTrackerAccessType;
import com.galvano.tracker.model.JoypleTrackerAuthType;
import com.galvano.tracker.model.JoypleTrackerDWLogSubID;
import com.galvano.tracker.model.JoypleTrackerJTLogSubID;
import com.galvano.tracker.model.JoypleTrackerLogID;
import com.galvano.common.log.code.MARKET;
import com.galvano.common.log.code.OS_ID;
import com.galvano.tracker.net.InitRequestHttpsAsyncTask;
import com.galvano.tracker.net.RequestHttpsAsyncTask;
import com.galvano.tracker.net.SSLConnect;
import com.galvano.tracker.utils.DeviceInfoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleTrackerLib {
	public static boolean isVisibleLog = false;							// 트래커 로그(Logcat) 출력 여부

	private static final String JOYPLE_TRACKER_VERSION_CODE = "1.5.0";	// 트래커 버전코드
	
	private static final String JOYPLE_TRACKER_QA_SERVER_URI = "https://log-api-qa.example/collect/v1/logs";
	private static final String JOYPLE_TRACKER_LIVE_SERVER_URI = "https://log-api.example/collect/v1/logs";
	
	private static final String JOYPLE_TRACKER_QA_LOG_INIT_URI = "https://log-api-qa.example/collect/init";
	private static final String JOYPLE_TRACKER_LIVE_LOG_INIT_URI = "https://log-api.example/collect/init";

	private static final int INTERVAL_TIME_SEC					= 300;	// 허트비트 5분 인터벌
	/**
	 * 1 × 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day.
	 */
	private static final long MAX_PAY_CACHE_TIME_MILLSEC = 1 * 1000 * 60 * 60 * 24;	// 결제 로그 최대 캐시 시간 (1일)
	/**
	 * 1 × 1000 × 60 × 15 = 900,000 ms, which is 15 minutes.
	 */
	private static final long MAX_OTHER_CACHE_TIME_MILLSEC = 1 * 1000 * 60 * 15;	// 결제 제외 로그 최대 캐시 시간 (15분)

	/**
	 * The instance is created eagerly. Because the constructor is private, getInstance is the only
	 * way to reach it.
	 */
	private static JoypleTrackerLib instance = new JoypleTrackerLib();
	public static JoypleTrackerLib getInstance() {
		return instance;
	}

	public enum JOYPLE_TRACKER_LOG_SERVER{
		QA,				// QA 서버
		REVIEW,			// 심사 서버
		LIVE			// 라이브 서버
	}

	private boolean isLiveServer = true;					// 라이브/QA 서버 사용 여부
	private boolean isAlert = false;							// 파라미터 오류 알림 팝업 출력 여부 (QA 서버 설정시 true)
	private boolean isCollectAllEvent = false;				// false일 경우 로그를 전송하지 않는다.
	private boolean isCollectFiveMinEvent = false;			// 5분 허트비트 로그 수집 여부
	private boolean isInitAPIRequesting = false;			// 게임 초기화 관련된 API 콜이 진행 중인가
	private boolean isAppStartRequest = true;				// 앱 실행 최초 여부
	private boolean isTimerEventStart = false;			// 허트비트 시작
	private int accessTimeSec = 0;
	private int timerChain = 0;						// the live tick chain; each start and stop begins a new one

	private static Application mApplication = null;
	private static Activity mainActivity = null;
	private static String mainActivityName;
	
	private String androidAdID = null;
	private Handler mFiveMinTimerHandler;
	private final CountDownLatch timerReady = new CountDownLatch(1);	// counted down once the handler exists
	
	/**
	 * 생성자
	 */
	private JoypleTrackerLib(){
	}
	
	/**
	 * 내부적으로 허트비트 (Access) 를 쌓을 Thread
	 */
	private Thread timeThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Looper.prepare must run before the Handler is created, so the Handler binds to this
			// thread and handleMessage runs here, not on the UI thread. mFiveMinTimerHandler stays
			// null until this thread reaches the next line; initialize waits for it, since the timer
			// methods post to it.
			Looper.prepare();
			mFiveMinTimerHandler = new Handler(){
				// A tick takes the lock that the timer's starts and stops hold. A tick of a chain
				// that was stopped or replaced while it waited does nothing and posts no next tick.
				@Override
				public void dispatchMessage(Message msg) {
					synchronized (JoypleTrackerLib.this) {
						if (msg.arg1 == timerChain) super.dispatchMessage(msg);
					}
				}

				@Override
				public void handleMessage(Message msg) {
					
					// Each message is one tick of about one second. Ticks are counted only while
					// the timer flag is set.
					if(isTimerEventStart){
						accessTimeSec++;		// 플레이 시간 카운트 (초단위)
					}
				
					// A periodic heartbeat always carries a2 = 300, and the counter resets at each
					// one. The end heartbeat carries only the remainder. For example, 12 min 40 s
					// of play gives two heartbeats of 300, then an end heartbeat of 160.
					if(isTimerEventStart && accessTimeSec == INTERVAL_TIME_SEC){
						Map<Object,Object> map = new HashMap<>();
						map.put("a1", JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID());
						map.put("a2", INTERVAL_TIME_SEC);			// 인터벌 타임 300초 -> 5분당 access 이벤트를 발송하는 시스템
						trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), map);

						// 5분 인터벌마다 로그 재발송 시도
						retryRequestLogs();
						
						accessTimeSec = 0;
					}
					if(isVisibleLog)
						Log.i("JoypleTracker", "ACCESS TIMER::" + accessTimeSec);
					// The tick re-posts itself every 1000 ms, even while isTimerEventStart is
					// false. The chain stops when removeMessages(0) removes the pending tick or a
					// new chain begins.
					mFiveMinTimerHandler.sendMessageDelayed(mFiveMinTimerHandler.obtainMessage(0, timerChain, 0), 1000);
				}
			};
			timerReady.countDown();
			// loop() blocks for the rest of this thread's life and serves the tick messages.
			Looper.loop();
			
		}
	});

	/**
	 * 트래커 초기화 함수
	 *
	 * @param gameID
	 *            - 게임ID
	 * @param marketID
	 *            - 마켓ID (JoypleTrackerMarket의 ID값)
	 * @param authTypeID
	 *            - 인증타입ID (JoypleTrackerAuthType의 ID값)
	 * @param gcode
	 * 			- 게임매치아이디
	 * @param context
	 *            - 안드로이드 Application
	 * @param mainActivity
	 *            - 게임안드로이드 런처 클래스<br>
	 *            (Activity를 상속받고, android.intent.category.launcher 인 클래스)<br>
	 */
	public void initialize(int gameID, int marketID, int authTypeID, int gcode, Application context, Activity mainActivity){
		
		// initialize may be called more than once. A Thread can start only once, so it is started
		// only while NEW.
		if(this.timeThread.getState() == Thread.State.NEW){
			this.timeThread.start();
		}
		// The timer methods post to mFiveMinTimerHandler, which the thread creates.
		try {
			timerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		
		// 감지된 Activity로 상태 변화 감지
		JoypleTrackerLib.mainActivity = mainActivity;

		// 예외처리
		if(null == JoypleTrackerLib.mainActivity){
			// Returning here leaves mApplication unset on a first call, and collection stays off.
			// Later trackerEvent calls then only log "application null".
			Log.i("JoypleTracker", "Game mainActivity is NULL");
			return;
		}


		// Activity Lifecycle을 감지하기 위함
		mainActivityName = JoypleTrackerLib.mainActivity.getLocalClassName();

		// 초기화 시작 로그
		Log.i("JoypleTracker", "JOYPLE_TRACKER_VERSION_CODE = " + JOYPLE_TRACKER_VERSION_CODE);
		Log.i("JoypleTracker", "JoypleTracker Initialize");

		// 파라미터 확인용
		if(isVisibleLog){
			Log.i("JoypleTracker", "initialize::game_id=" + gameID
					+ ", market_id=" + marketID
					+ ", auth_type_id=" + authTypeID
					+ ", gcode=" + gcode
					+ ", context=" + context.getBaseContext()
					+ ", mainActivityName="+mainActivityName
					);
		}

		// 전역 application 인스턴스 값 셋팅
		mApplication = context;


		// 앱 시작시 딱 한번만 activity 생명주기 감지 인터페이스 등록
		if (isAppStartRequest) {
			// The callbacks are registered once. They are re-registered only after the main
			// activity is destroyed, which resets isAppStartRequest.
			mApplication.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

			isAppStartRequest = false;
		}

		
		// 공통정보 셋팅
		// 서비스 게임 고유키
		JoypleTrackerProperties.getInstance().set("c1", gameID);

		// 마켓아이디
		JoypleTrackerProperties.getInstance().set("c6", MARKET.valueOf(marketID).getMarketID());

		// 인증타입아이디
		JoypleTrackerProperties.getInstance().set("c9", JoypleTrackerAuthType.valueOf(authTypeID).getAuthTypeID());

		// 게임매치아이디
		JoypleTrackerProperties.getInstance().set("c3", gcode);

		// 기기고유번호
		JoypleTrackerProperties.getInstance().set("c12", DeviceInfoUtils.getAndroidID(mApplication.getBaseContext()));


		
		// The ADID is fetched only when Play Services reports SUCCESS. Otherwise it stays null.
		if (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainActivity)) {
			// 구글 광고 아이디 추출을 위한 ASYNC 실행
			new GoogleAdvertisingInfoAsyncTask(mApplication.getBaseContext()).execute();
		} else {
			getInstance().androidAdID = null;
		}



		// 캐시매니저 초기화
		CacheManager.getInstance().init(mApplication.getBaseContext());
		
		// 유저정보 설정 호출이 완료되었는지 확인용
		setIsInitAPIRequesting(false);

		// 로그 수집 및 5분 허트비트 수집 활성화
		setIsAllCollect(true);
		setIsFiveMinCollect(true);
	}

	public void alert(final Activity activity, final String message){
		// Dialogs must be shown on the UI thread. This posts through mainActivity, which must be
		// non-null, and builds the dialog on the activity that was passed in.
		mainActivity.runOnUiThread(new Runnable(){
			public void run() {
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
	
	/**
	 * 게임 빌드버전을 설정하는 함수<br>
	 * 
	 * @param gameBuildVersion
	 */
	public void setGameBuildVersion(String gameBuildVersion){
		Log.i("JoypleTracker", "setGameBuildVersion:" + gameBuildVersion);
		JoypleTrackerProperties.getInstance().set("c4", gameBuildVersion);
	}
	
	/**
	 * 트래커아이디를 설정해주는 함수<br>
	 * 
	 * @param trackerid
	 */
	public void setTrackerID(String trackerid){
		if(isVisibleLog){
			Log.i("JoypleTracker","setTrackerID:" + trackerid);
		}
		JoypleTrackerProperties.getInstance().set("c14", trackerid);
	}

	/**
	 * 트래커 디버그 로그 출력 활성화<br>
	 * 
	 * @param _isVisibleLog
	 * true : 트래커 로그 출력
	 */
	public void setIsDebug(boolean _isVisibleLog){
		isVisibleLog = _isVisibleLog;
	}

	/**
	 * 트래커 라이브서버 사용상태 설정 (항상 라이브 서버로 설정됨, setLogServer 함수 사용)<br>
	 */
	@Deprecated
	public void setIsLive(boolean _isLive) {
		isLiveServer = _isLive;
	
		// 항상 라이브 서버로 고정
		isLiveServer = true;
		isAlert = false;
	}
	
	/**
	 * 로그 발송할 서버 설정
	 * 
	 * @param server
	 * QA : QA서버 (알림 팝업 사용)
	 * REVIEW : 심사 서버
	 * LIVE : 서비스 서버
	 */
	public void setLogServer(JOYPLE_TRACKER_LOG_SERVER server) {
		// QA turns on alert popups. REVIEW also posts to the QA URIs but shows no popups.
		if (server == JOYPLE_TRACKER_LOG_SERVER.QA) {
			isLiveServer = false;
			isAlert = true;
		} else if (server == JOYPLE_TRACKER_LOG_SERVER.REVIEW) {
			isLiveServer = false;
			isAlert = false;
		} else if (server == JOYPLE_TRACKER_LOG_SERVER.LIVE) {
			isLiveServer = true;
			isAlert = false;
		} else {
			// 예외 처리
			isLiveServer = true;
			isAlert = false;
		}
		
		if(isVisibleLog){
			Log.i("JoypleTracker","isLiveServer : " + isLiveServer);
			Log.i("JoypleTracker","isAlert : " + isAlert);
		}
	}

	/**
	 * 트래커 라이브서버 사용여부 리턴<br>
	 * 
	 * @return
	 * true : 사용
	 */
	public boolean getIsLive(){
		return isLiveServer;
	}
	
	public void setIsAllCollect(boolean _isCollectAllEvent){
		this.isCollectAllEvent = _isCollectAllEvent;
	}
	
	public void setIsFiveMinCollect(boolean _isCollectFiveMinEvent){
		this.isCollectFiveMinEvent = _isCollectFiveMinEvent;
	}
	
	public void setIsInitAPIRequesting(boolean _isInitAPIRequesting){
		this.isInitAPIRequesting = _isInitAPIRequesting;
	}
	
	public Application getApplication(){
		return mApplication;
	}

	/**
	 * Activity Lifecycle 감지<br>
	 * 메인 Activity의 onActivityResumed : 포그라운드 처리<br>
	 * 메인 Activity의 onActivityPaused : 허트비트 종료<br>
	 * 메인 Activity의 onActivityDestroyed : 허트비트 종료 및 감지 해제<br>
	 */
	Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
			new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Log.i("JoypleTracker", "onActivityCreated");
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Log.i("JoypleTracker", "onActivityStarted");
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i("JoypleTracker", "onActivityResumed");

				// 메인 엑티비티일 경우에만 시간 처리 트랜지션 동작
				if (activity.getLocalClassName().equals(mainActivityName)) {
					appStateForeground();
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.i("JoypleTracker", "onActivityPaused");

				// 메인 엑티비티일 경우에만 시간 처리 트랜지션 동작
				if (activity.getLocalClassName().equals(mainActivityName)) {
					// A pause sends the seconds counted so far and cancels ticks, but leaves
					// isTimerEventStart set. The next resume clears the flag at
					// appStateForeground, so ticks start again only on the next
					// trackerEventGamePlayStart.
					stopTimerAndCallHeartbeatEvent();
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.i("JoypleTracker", "onActivityStopped");
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				Log.i("JoypleTracker", "onActivitySaveInstanceState");
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.i("JoypleTracker", "onActivityDestroyed");

				if (activity.getLocalClassName().equals(mainActivityName)) {
					stopTimerAndCallHeartbeatEvent();
					// Unregistering here and resetting the flag lets the next initialize register
					// the callbacks again.
					mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
					isAppStartRequest = true;
				}
			}
		};

	/**
	 * 접속 시작 함수, 허트비트 로그 전송 후 타이머 시작<br>
	 * 
	 */
	private synchronized void trackerAccessStart(){

		// 허트비트 이벤트 호출
		Map<Object,Object> map = new HashMap<>();
		// The start heartbeat with a2 = 0 is sent before the collection checks. trackerEvent
		// applies its own filtering.
		map.put("a1", JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID());
		map.put("a2", 0);
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), map);

		if(!isCollectAllEvent)
			return;

		if(!isCollectFiveMinEvent){
			return;
		}
		
		// This guard keeps a second tick chain from starting. Two chains would count every second
		// twice.
		if(!isTimerEventStart){
			// 보관된 로그 재발송 시도
			retryRequestLogs();

			isTimerEventStart = true;
			mFiveMinTimerHandler.sendMessage(mFiveMinTimerHandler.obtainMessage(0, ++timerChain, 0));
		}
	}

	/**
	 * 접속 종료 함수, 타이머 중지 후 접속 시간을 담은 허트비트 로그 전송
	 */
	private synchronized void trackerAccessEnd(){

		if(!isCollectAllEvent)
			return;

		if(!isCollectFiveMinEvent){
			return;
		}
		
		// The pending tick is cancelled first, so accessTimeSec stops growing before it is
		// reported.
		if(isTimerEventStart){
			mFiveMinTimerHandler.removeMessages(0);
			timerChain++;
			
			// 허트비트 이벤트 호출 및 타이머 종료
			Map<Object,Object> map = new HashMap<>();
			map.put("a1", JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID());
			map.put("a2", accessTimeSec);
			trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), map);
		}
		isTimerEventStart = false;

		if(isVisibleLog) Log.i("JoypleTracker", "PlayEnd::accessTimeSec=" + accessTimeSec);
		
		// The counter is cleared even when no timer was running.
		accessTimeSec = 0;
		
	}

	/**
	 * 접속시간 카운트 중지하고 허트비트 로그 전송<br>
	 */
	private synchronized void stopTimerAndCallHeartbeatEvent(){

		// Unlike trackerAccessEnd, this ignores the collection flags and keeps isTimerEventStart
		// set.
		if (isTimerEventStart) {
			mFiveMinTimerHandler.removeMessages(0);
			timerChain++;

			// 허트비트 이벤트 호출 및 타이머 종료
			Map<Object, Object> map = new HashMap<>();
			map.put("a1", JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID());
			map.put("a2", accessTimeSec);
			trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), map);

			accessTimeSec = 0;
		}
	}

	/**
	 * 허트비트 로그 전송하고 접속시간 카운트 재개<br>
	 */
	private synchronized void callHeartbeatEventAndStartTimer(){

		if(isTimerEventStart){

			// 허트비트 이벤트 호출
			Map<Object,Object> map = new HashMap<>();
			map.put("a1", JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID());
			map.put("a2", 0);
			trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), map);

			isTimerEventStart = false;

			if(!isCollectAllEvent)
				return;

			if(!isCollectFiveMinEvent){
				return;
			}

			if(!isTimerEventStart){
				isTimerEventStart = true;
				mFiveMinTimerHandler.sendMessage(mFiveMinTimerHandler.obtainMessage(0, ++timerChain, 0));
			}
		}
	}

	/**
	 * 포그라운드로 돌아왔을 때 보관된 로그 재발송 시도<br>
	 */
	private synchronized void appStateForeground(){
		Log.i("JoypleTracker", "appStateForeground");

		if (isTimerEventStart) {
			if (!isCollectAllEvent){
				return;
			}
			if (!isCollectFiveMinEvent){
				return;
			}
			// 보관된 로그 재발송 시도
			retryRequestLogs();

			// Ticks are not restarted here. Clearing the flag lets trackerAccessStart start a
			// fresh chain.
			isTimerEventStart = false;
		}
	}

	/**
	 * 누락된 로그 재발송<br>
	 * When online, the logs cached while offline and still within their cache time are sent again.
	 */
	public void retryRequestLogs() {
		Log.i("JoypleTracker", "retryRequestLogs");
		if (null == mApplication || !isConnectedNetwork(mApplication.getBaseContext()))
			return;
		for (String cached : CacheManager.getInstance().takeCachedRequests(MAX_PAY_CACHE_TIME_MILLSEC, MAX_OTHER_CACHE_TIME_MILLSEC)) {
			new RequestHttpsAsyncTask().execute(isLiveServer ? JOYPLE_TRACKER_LIVE_SERVER_URI : JOYPLE_TRACKER_QA_SERVER_URI, cached, "5000", "5000", null);
		}
	}

	public void trackerEventFunnelInstallGame() {
		// 1000 : 게임 설치
		Map<Object, Object> map = new HashMap<>();
		// Funnel codes are passed as strings, and getFunnelJSONObject parses them as ints. New
		// codes must be decimal integer text.
		map.put("f1", "1000");
		map.put("f2", "install game");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelInitializeStart() {
		// 2000 : 초기화 시작
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "2000");
		map.put("f2", "initialize start");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	public void trackerEventFunnelDownloadStart() {
		// 2100 : 다운로드 시작
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "2100");
		map.put("f2", "download start");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	public void trackerEventFunnelDownloadEnd() {
		// 2200 : 다운로드 종료
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "2200");
		map.put("f2", "download end");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);		
	}
	public void trackerEventFunnelInitializeEnd() {
		// 3000 : 초기화 종료
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "3000");
		map.put("f2", "initialize end");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelPolicyStart() {
		// 3700 : 정책 동의 시작
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "3700");
		map.put("f2", "policy start");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelPolicyEnd() {
		// 3800 : 정책 동의 종료
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "3800");
		map.put("f2", "policy end");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelAuthStart() {
		// 3900 : 인증 시작
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "3900");
		map.put("f2", "auth start");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelAuthEnd() {
		// 4000 : 인증 완료
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "4000");
		map.put("f2", "auth end");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelInGame() {
		// 4500 : 인게임 진입
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "4500");
		map.put("f2", "access");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelTutorialStart() {
		// 5000 : 튜토리얼 시작
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "5000");
		map.put("f2", "tutorial start");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelTutorialEnd() {
		// 6000 : 튜토리얼 종료
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "6000");
		map.put("f2", "tutorial end");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	public void trackerEventFunnelPay() {
		// 8000 : 결제
		Map<Object, Object> map = new HashMap<>();
		map.put("f1", "8000");
		map.put("f2", "pay");
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	/**
	 * 임의의 퍼널 이벤트를 전송하는 함수<br>
	 *
	 * @param eventId
	 *            - 이벤트 아이디
	 * @param eventName
	 *            - 이벤트 이름
	 */
	public void trackerEventFunnelKpi(int eventId, String eventName) {
		Map<Object, Object> map = new HashMap<>();
		// eventName must not be null, because the builder calls toString on f2.
		map.put("f1", eventId);
		map.put("f2", eventName);
		trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.FUNNEL.getLogSubID(), map);
	}
	
	/**
	 * 게임 유저정보를 갱신하기 위한 함수<br>
	 * 게임유저 정보가 정상적으로 들어오는 곳에서 실행해야함!<br> 
	 * 
	 * @param gameUserID
	 * @param serverInfo
	 * @param userLevel
	 * @param authKey
	 * @param gameUserKey1
	 * @param gameUserKey2
	 */
	public void trackerEventChangeUserInfo(int gameUserID, String serverInfo, int userLevel, String authKey, String gameUserKey1, String gameUserKey2){



		Log.i("JoypleTracker", "trackerEventChangeUserInfo");
		
		// This sends the time counted so far under the old user fields before they are
		// overwritten.
		stopTimerAndCallHeartbeatEvent();

		// 게임 유저 고유키
		JoypleTrackerProperties.getInstance().set("c2", gameUserID);
		
		// 서버정보
		if(serverInfo == null){
			JoypleTrackerProperties.getInstance().set("c5", JSONObject.NULL);
		}else{
			JoypleTrackerProperties.getInstance().set("c5", serverInfo);
		}
		
		// 유저 대표 레벨
		JoypleTrackerProperties.getInstance().set("c15", userLevel);
		
		// 인증식별키
		JoypleTrackerProperties.getInstance().set("c10", authKey);

		// 게임 유저 고유키 1
		JoypleTrackerProperties.getInstance().set("c11", gameUserKey1);

		// 게임 유저 고유키 2
		JoypleTrackerProperties.getInstance().set("c18", gameUserKey2);

		// This does nothing unless the timer was running. Otherwise it sends an a2 = 0 heartbeat,
		// which carries the new user fields in common.
		callHeartbeatEventAndStartTimer();

		
	}

	public void trackerEventPay(int pgID, String currencyCode, String productID, String productName, double price, String orderID, String customParam1, String customParam2) {


		// pgID가 0 이하이면 1을 paygate id 로 사용
		Map<Object, Object> map = new HashMap<>();
		map.put("p4", customParam1);
		map.put("p3", customParam2);
		map.put("p1", productID);
		map.put("p5", currencyCode);
		// Any pgID of 0 or below becomes 1. The builder later replaces p8 with the market id.
		map.put("p8", (pgID <= 0 ? 1 : pgID));
		map.put("p7", orderID);
		// A zero or negative price is sent as 0.0.
		map.put("p6", (price <= 0 ? 0d : price));
		map.put("p2", productName);
		getInstance().trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.PAYMENT.getLogSubID(), map);
	}

	public void trackerEventGoods(int goodsActionID, String goodsActionName, int gameMoneyID, String gameMoneyName, int gameMoneyChangeValue, String custom1, String custom2, String custom3) {



		Map<Object, Object> map = new HashMap<>();
		map.put("g4", custom2);
		map.put("g3", custom3);
		// Any value of 0 or below is sent as 0. For example, a change of -50 is reported as 0.
		map.put("g1", (goodsActionID <= 0 ? 0 : goodsActionID));
		map.put("g5", (gameMoneyID <= 0 ? 0 : gameMoneyID));
		map.put("g7", custom1);
		map.put("g6", gameMoneyName);
		map.put("g8", (gameMoneyChangeValue <= 0 ? 0 : gameMoneyChangeValue));
		map.put("g2", goodsActionName);
		getInstance().trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.GOODS.getLogSubID(), map);
	}

	public void trackerEventContents(int contentID, String contentName, int contentSuccess, int contentScore, int contentPlayTime, String custom1, String custom2) {
		

		Map<Object, Object> map = new HashMap<>();

		// custom1 and custom2 must not be null. The builder calls toString on c4 and c3 without a
		// null check.
		map.put("c4", custom1);
		map.put("c3", custom2);
		map.put("c1", (contentID <= 0 ? 0 : contentID));
		map.put("c5", (contentSuccess <= 0 ? 0 : contentSuccess));
		map.put("c6", (contentScore <= 0 ? 0 : contentScore));
		map.put("c7", (contentPlayTime <= 0 ? 0 : contentPlayTime));
		map.put("c2", contentName);
		getInstance().trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.CONTENTS.getLogSubID(), map);
	}

	public void trackerEventLevelUp(int userLevel) {
		// 유저 대표 레벨 업데이트
		JoypleTrackerProperties.getInstance().set("c15", userLevel);

		getInstance().trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.LEVELUP.getLogSubID(), null);
	}


	public void trackerEventItem(int itemActionID, String itemActionName, int gameItemID, String gameItemName, int gameItemChangeValue, String custom1, String custom2, String custom3, String custom4) {
		

		Map<Object, Object> map = new HashMap<>();
		map.put("i4", custom1);
		map.put("i3", custom2);
		map.put("i2", itemActionName);
		map.put("i1", (itemActionID <= 0 ? 0 : itemActionID));
		map.put("i8", custom3);
		map.put("i7", custom4);
		map.put("i5", (gameItemID <= 0 ? 0 : gameItemID));
		map.put("i9", (gameItemChangeValue <= 0 ? 0 : gameItemChangeValue));
		map.put("i6", gameItemName);
		getInstance().trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ITEM.getLogSubID(), map);
	}

	public void trackerEventInGame() {
		

		// 로그인 접속 로그
		Map<Object, Object> map = new HashMap<>();
		map.put("a1", JoypleTrackerAccessType.LOGIN.getAccessTypeID());
		// For LOGIN, getAccessJSONObject sends a2 as 0 whatever value is given here.
		map.put("a2", 0);
		getInstance().trackerEvent(JoypleTrackerLogID.DW.getLogID(), JoypleTrackerDWLogSubID.ACCESS.getLogSubID(), map);
	}

	public void trackerEventLogout(){
		// 플레이 종료 로그 발송
		trackerEventGamePlayEnd();
		
		// 게임 유저 고유키
		JoypleTrackerProperties.getInstance().set("c2", null);
		
		// 서버정보
		JoypleTrackerProperties.getInstance().set("c5", null);
		
		// 유저 대표 레벨
		JoypleTrackerProperties.getInstance().set("c15", null);
		
		// 인증식별키
		JoypleTrackerProperties.getInstance().set("c10", null);

		// 게임 유저 고유키 1
		JoypleTrackerProperties.getInstance().set("c11", null);

		// 게임 유저 고유키 2
		JoypleTrackerProperties.getInstance().set("c18", null);
	}

	public void trackerEventGamePlayStart() {

		/* 플레이 시작 로그 호출 예외처리 시작 */
		
		// 로그 실행 전 받은 파라미터 예외처리
		// 서비스 게임 고유키
		Log.i("JoypleTracker", "JoypleTracker PlayStart");


		// These are popup checks only. The play start goes ahead whether or not they pass.
		if(isAlert && null != mainActivity){
			if (JoypleTrackerProperties.getInstance().getObject("c1") == null || JoypleTrackerProperties.getInstance().getInt("c1", 0) <= 0) {
				alert(mainActivity, "GAME_ID 정보가 없거나 잘못 설정했습니다. 초기화 메서드를 호출 해주세요!");
			}
			
			// 마켓 ID
			if (JoypleTrackerProperties.getInstance().getObject("c6") == null || JoypleTrackerProperties.getInstance().getInt("c6", 0) <= 0) {
				alert(mainActivity, "MARKET_ID 정보가 없거나 잘못 설정했습니다. 초기화 메서드를 호출 해주세요!");
			}
			
			// 게임 유저 고유키
			if (JoypleTrackerProperties.getInstance().getObject("c2") == null || JoypleTrackerProperties.getInstance().getInt("c2", 0) <= 0) {
				alert(mainActivity, "월드 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
			}
			
			// 서버정보
			if (JoypleTrackerProperties.getInstance().getObject("c5") == null) {
				alert(mainActivity, "서버 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
			}
			
			// 유저 대표 레벨
			if (JoypleTrackerProperties.getInstance().getObject("c15") == null || JoypleTrackerProperties.getInstance().getInt("c15", 0) <= 0) {
				alert(mainActivity, "유저 대표 레벨 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
			}
			
			// 인증식별키
			if (JoypleTrackerProperties.getInstance().getObject("c10") == null) {
				alert(mainActivity, "인증 고유키 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
			}

			// 게임 유저 고유키 1
			if (JoypleTrackerProperties.getInstance().getObject("c11") == null) {
				alert(mainActivity, "게임 유저 고유키 1 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
			}

			// 게임 유저 고유키 2
			if (JoypleTrackerProperties.getInstance().getObject("c18") == null) {
				alert(mainActivity, "게임 유저 고유키 2 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
			}
		}
		
		trackerAccessStart();
	}

	public void trackerEventGamePlayEnd() {
		// 플레이 종료 로그 호출
		Log.i("JoypleTracker", "JoypleTracker PlayEnd");
		
		trackerAccessEnd();
	}

	public void trackerEvent(int LogID, int LogSubID, Map<Object,Object> logData){
		trackerEvent(LogID, LogSubID, logData, null);
	}
	/**
	 * 트래커 로그를 전송하는 함수
	 * 
	 * @param LogID
	 * 			- 로그 아이디<br>
	 * 			  (JoypleTrackerLogID의 ID값)
	 * 
	 * @param LogSubID
	 * 			- 로그서브 아이디<br>
	 * 			  (JoypleTrackerDWLogSubID의 ID값)<br>
	 * 			  (JoypleTrackerJTLogSubID의 ID값)<br>
	 *
	 * @param logData
	 *            - 로그데이터
	 *
	 * @param descData
	 *            - 게임 개발사 정의 데이터 (desc)
	 */
	public void trackerEvent(int LogID, int LogSubID, Map<Object,Object> logData, Map<Object, Object> descData) {

		// 로그 실행 전 받은 파라미터 예외처리
		if (isAlert) {
			// Alerts are advisory only. The log is still built and sent after them.
			if (null != mainActivity) {
				if (LogID <= 0) {
					alert(mainActivity, "logid 정보가 없습니다.");
				}
	
				if (LogSubID <= 0) {
					alert(mainActivity, "subid 정보가 없습니다.");
				}
	
				if (JoypleTrackerProperties.getInstance().getObject("c1") == null || JoypleTrackerProperties.getInstance().getInt("c1", 0) <= 0) {
					alert(mainActivity, "GAME_ID 정보가 없거나 잘못 설정했습니다. 초기화 메서드를 호출 해주세요!");
				}
				
				// 마켓 ID
				if (JoypleTrackerProperties.getInstance().getObject("c6") == null || JoypleTrackerProperties.getInstance().getInt("c6", 0) <= 0) {
					alert(mainActivity, "MARKET_ID 정보가 없거나 잘못 설정했습니다. 초기화 메서드를 호출 해주세요!");
				}
	
	
				// 유저 정보가 필요한 로그만 유저 정보 설정 여부 확인
				if (LogSubID == JoypleTrackerDWLogSubID.ACCESS.getLogSubID() || LogSubID == JoypleTrackerDWLogSubID.PAYMENT.getLogSubID()
						|| LogSubID == JoypleTrackerDWLogSubID.GOODS.getLogSubID() || LogSubID == JoypleTrackerDWLogSubID.CONTENTS.getLogSubID()
						|| LogSubID == JoypleTrackerDWLogSubID.LEVELUP.getLogSubID() || LogSubID == JoypleTrackerDWLogSubID.ITEM.getLogSubID()) {
	
					// 게임 유저 고유키
					if (JoypleTrackerProperties.getInstance().getObject("c2") == null || JoypleTrackerProperties.getInstance().getInt("c2", 0) <= 0) {
						alert(mainActivity, "월드 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
					}
					
					// 서버정보
					if (JoypleTrackerProperties.getInstance().getObject("c5") == null) {
						alert(mainActivity, "서버 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
					}
					
					// 유저 대표 레벨
					if (JoypleTrackerProperties.getInstance().getObject("c15") == null || JoypleTrackerProperties.getInstance().getInt("c15", 0) <= 0) {
						alert(mainActivity, "유저 대표 레벨 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
					}
					
					// 인증식별키
					if (JoypleTrackerProperties.getInstance().getObject("c10") == null) {
						alert(mainActivity, "인증 고유키 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
					}

					// 게임 유저 고유키 1
					if (JoypleTrackerProperties.getInstance().getObject("c11") == null) {
						alert(mainActivity, "게임 유저 고유키 1 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
					}

					// 게임 유저 고유키 2
					if (JoypleTrackerProperties.getInstance().getObject("c18") == null) {
						alert(mainActivity, "게임 유저 고유키 2 정보가 없습니다. trackerEventChangeUserInfo 메서드를 호출해주세요!");
					}
				}
	
			}
		} // 예외처리 끝
		
		// Payload shape: {"logs":[{"logid","subid","key","common","game"?,"desc"?}]}. The array
		// always holds one entry.
		JSONObject paramData = new JSONObject();
		JSONArray paramArrayData = new JSONArray();
		JSONObject logKey = new JSONObject();
		JSONObject targetJSONObject = new JSONObject();
		JSONObject descJESONObject = null;
		
		if(descData != null)
			descJESONObject = new JSONObject(descData);

		try {
			if(LogID == JoypleTrackerLogID.DW.getLogID()) {
				if(LogSubID == JoypleTrackerDWLogSubID.ACCESS.getLogSubID()) {
					targetJSONObject.put("access", getAccessJSONObject(logData));
				}else if(LogSubID == JoypleTrackerDWLogSubID.FUNNEL.getLogSubID()) {
					targetJSONObject.put("funnel", getFunnelJSONObject(logData));
				}else if(LogSubID == JoypleTrackerDWLogSubID.CONTENTS.getLogSubID()) {
					targetJSONObject.put("conts", getContentsJSONObject(logData));
				}else if(LogSubID == JoypleTrackerDWLogSubID.GOODS.getLogSubID()) {
					targetJSONObject.put("goods", getGoodsJSONObject(logData));
				}else if(LogSubID == JoypleTrackerDWLogSubID.ITEM.getLogSubID()) {
					targetJSONObject.put("item", getItemJSONObject(logData));
				}else if(LogSubID == JoypleTrackerDWLogSubID.LEVELUP.getLogSubID()) {
					// LEVELUP has no game block, so "game" is omitted at the payload stage. The
					// new level travels only in common c15.
					targetJSONObject = null;
				}else if(LogSubID == JoypleTrackerDWLogSubID.PAYMENT.getLogSubID()) {
					targetJSONObject.put("pay", getPaymentJSONObject(logData));
				}else if(LogSubID == JoypleTrackerDWLogSubID.MEDIUM.getLogSubID()) {
					targetJSONObject.put("medium", getMEDIUMJSONObject(logData));
				}else {
					// An unknown sub id still sends the log, with "game" as an empty object.
					Log.i("JoypleTracker", "DW에 정의되지 않은 log sub id 사용.");
				}
			}else if(LogID == JoypleTrackerLogID.JOYPLE_TRACKER.getLogID()) {
				if(LogSubID == JoypleTrackerJTLogSubID.APPSFLYER_CALLBACK_FAIL.getLogSubID()) {
					targetJSONObject.put("medium", getMEDIUMJSONObject(logData));
				}else if(LogSubID == JoypleTrackerJTLogSubID.APPSFLYER_CALLBACK_DATAERROR.getLogSubID()) {
					targetJSONObject.put("medium", getMEDIUMJSONObject(logData));
				}else {											
					Log.i("JoypleTracker", "앱스플라이어 유입경로 조회 실패 (초기화 설정에 따른 영향을 받음)");
				}
			}else {
				// An unknown log id still sends the log, with an empty "game" object.
				Log.i("JoypleTracker", "정의되지 않은 log id 사용.");
			}
			
			paramData.put("logid", LogID);
			paramData.put("subid", LogSubID);
			paramData.put("key", getLogKey());
			paramData.put("common", getCommonInfoJSONObject());
			if(targetJSONObject != null) {
				paramData.put("game", targetJSONObject);
			}
			// 게임 개발사 custom 정의 object
			if(descJESONObject != null) {
				paramData.put("desc", descJESONObject);
			}
			
			paramArrayData.put(0, paramData);
			logKey.put("logs", paramArrayData);

			if(isVisibleLog)
				Log.i("JoypleTracker", "extend trackEvent::logs=" + logKey.toString());
			
		} catch (JSONException e) {
			if (isVisibleLog)
				Log.i("JoypleTracker", "extend trackEvent::JSONException=" + e.toString());
		}
		
		// Routing rules. When online with collection on and heartbeat collection on, every log is
		// sent. When online with heartbeat collection off, heartbeat access logs are dropped and
		// all others are sent. When online with collection off, nothing is sent. When offline, the
		// log is cached whatever the flags are.
		if (null != mApplication) {
			if (isConnectedNetwork(mApplication.getBaseContext())) {				
				if(isCollectAllEvent){
					if(isCollectFiveMinEvent){
						// 5분 허트비트 수집 중이면 그대로 전송
					}else{
						// 로그를 보내려고 시도하는게 허트비트 로그인지 검증함.
						if(LogSubID == JoypleTrackerDWLogSubID.ACCESS.getLogSubID()){
							// 허트비트 로그는 전송하지 않음.
							JSONObject accessJSONObject = targetJSONObject.optJSONObject("access");
							// The a1 field tells a heartbeat from a login. optInt returns 0 when
							// a1 is absent, so a missing access block is never treated as a
							// heartbeat.
							int rawValue = accessJSONObject != null ? accessJSONObject.optInt("a1") : 0;
							if(JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID() == rawValue){
								return;
							}
						}
					}

				}else{
					// 수집 비활성화 시 전송하지 않음
					return;
				}

				
				int timeout = 5000;
				
				RequestHttpsAsyncTask requestTask = new RequestHttpsAsyncTask();
				SSLConnect sslConnection = new SSLConnect();
				if (isLiveServer) {
					sslConnection.postHttps(JOYPLE_TRACKER_LIVE_SERVER_URI, timeout, timeout);
				}  else {
					sslConnection.postHttps(JOYPLE_TRACKER_QA_SERVER_URI, timeout, timeout);
				}

				if (isLiveServer) {
					// An AsyncTask instance can run only once, so each log gets a new task. The
					// post runs off the caller's thread.
					requestTask.execute(JOYPLE_TRACKER_LIVE_SERVER_URI, logKey.toString(), String.valueOf(timeout), String.valueOf(timeout), null);
				}  else {
					requestTask.execute(JOYPLE_TRACKER_QA_SERVER_URI, logKey.toString(), String.valueOf(timeout), String.valueOf(timeout), null);
				}
			}else {
				// 네트워크 미연결시 캐싱 (결제 로그와 그 외 로그를 나누어 저장)
				if (LogSubID == JoypleTrackerDWLogSubID.PAYMENT.getLogSubID()) {
					CacheManager.getInstance().setPaymentCachedRequest(logKey.toString());
				} else {
					if(LogSubID == JoypleTrackerDWLogSubID.ACCESS.getLogSubID()){
						// 허트비트 로그는 제외하고 저장
						JSONObject accessJSONObject = targetJSONObject.optJSONObject("access");
						int rawValue = accessJSONObject != null ? accessJSONObject.optInt("a1") : 0;
						if(JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID() == rawValue) {
							// 허트비트 데이터는 저장하지 않음.

						} else {
							CacheManager.getInstance().setOtherCachedRequest(logKey.toString());
						}
					} else {
						CacheManager.getInstance().setOtherCachedRequest(logKey.toString());
					}
				}
			}
		}else {
			Log.i("JoypleTracker", "application null");
		}
	}

	/**
	 * 디바이스 osversion 가져오기
	 * @return
	 * os version
	 */
	public String getDeviceOsVersion(){
		return DeviceInfoUtils.getDeviceOSVersion();
	}
	
	/**
	 * 디바이스 model 가져오기
	 * @return
	 * device model
	 */
	public String getDeviceModel(){
		return DeviceInfoUtils.getDeviceModel();
	}

	/**
	 * 디바이스 UDID 가져오기
	 * @return 디바이스 UDID
	 */
	public String getDeviceUDID() {
		// This requires initialize to have set mApplication.
		return DeviceInfoUtils.getAndroidID(mApplication.getBaseContext());
	}

	/**
	 * 디바이스 ADID 가져오기
	 * @return 디바이스 ADID
	 */
	public String getDeviceADID() {
		// This is null until the ADID task finishes, and stays null when Play Services is
		// unavailable.
		return getInstance().androidAdID;
	}

	/**
	 * 트래커 서버 초기화 요청 함수
	 * 
	 * @param game_id
	 * @param gcode
	 */
	 private void trackerServerInit(int game_id, int gcode) {
	 		
	 	// Body shape: {"game_id":…, "gcode":…}, posted to the init URI of the selected server.
	 	JSONObject initData = new JSONObject();


		try {
			initData.put("game_id", game_id);
			initData.put("gcode", gcode);
	
			if(isVisibleLog)
				Log.i("JoypleTracker", "trackerServerInit::initInfo=" + initData.toString());
			
		} catch (JSONException e) {
			if (isVisibleLog)
				Log.i("JoypleTracker", "trackerServerInit::JSONException=" + e.toString());
		}
		
		int timeout = 5000;
		
	 	InitRequestHttpsAsyncTask requestTask = new InitRequestHttpsAsyncTask();
	 	SSLConnect sslConnection = new SSLConnect();
		if (isLiveServer) {
			sslConnection.postHttps(JOYPLE_TRACKER_LIVE_LOG_INIT_URI, timeout, timeout);
		}  else {
			sslConnection.postHttps(JOYPLE_TRACKER_QA_LOG_INIT_URI, timeout, timeout);
		}

		if (isLiveServer) {
			requestTask.execute(JOYPLE_TRACKER_LIVE_LOG_INIT_URI, initData.toString(), String.valueOf(timeout), String.valueOf(timeout));
		}  else {
			requestTask.execute(JOYPLE_TRACKER_QA_LOG_INIT_URI, initData.toString(), String.valueOf(timeout), String.valueOf(timeout));
		}
	 }

	private String getLogKey(){
		String strKey = "";
		// The key is the current millis with a random 0 to 999 appended, with no padding. For
		// example, millis 1000 with 7 gives "10007", and with 70 gives "100070".
		strKey = ""+System.currentTimeMillis()+(int)(Math.random()*1000);

		if(isVisibleLog)
			Log.i("JoypleTracker", "getLogKey::" + strKey);
		return strKey;
	}
	
	private JSONObject getCommonInfoJSONObject() {
		JSONObject commonJSONObject = new JSONObject();
				
		try {
			// 1. 서비스 게임 고유키
			commonJSONObject.put("c1", JoypleTrackerProperties.getInstance().getInt("c1", 1));
			
			// 2. 게임 유저 고유키
			Object c2_raw = JoypleTrackerProperties.getInstance().getObject("c2");
			if(null == c2_raw){
				commonJSONObject.put("c2", JSONObject.NULL);
			}else{
				// c2 is parsed from its text. It must hold an int value, and a
				// NumberFormatException is not caught here.
				commonJSONObject.put("c2", Integer.parseInt(c2_raw.toString()));
			}
			
			// 3. 게임 매치 고유키
			commonJSONObject.put("c3", JoypleTrackerProperties.getInstance().getInt("c3", 1));
			
			// 4. 게임 빌드 버전
			Object c4_raw = JoypleTrackerProperties.getInstance().getObject("c4");
			if(null == c4_raw){
				commonJSONObject.put("c4", JSONObject.NULL);
			}else{
				commonJSONObject.put("c4", c4_raw.toString());
			}
			
			// 5. 서버 정보
			Object c5_raw = JoypleTrackerProperties.getInstance().getObject("c5");
			if(null == c5_raw){
				commonJSONObject.put("c5", JSONObject.NULL);
			}else{
				// c5 and c18 are written as stored, not through toString. A JSONObject.NULL kept
				// in properties stays a JSON null.
				commonJSONObject.put("c5", c5_raw);
			}
			
			// 6. 마켓 아이디
			commonJSONObject.put("c6", JoypleTrackerProperties.getInstance().getInt("c6", 90));
			
			// 7. 플랫폼 정보
			commonJSONObject.put("c7", OS_ID.AOS.getOS());
			
			// 8. os 버전
			commonJSONObject.put("c8", DeviceInfoUtils.getDeviceOSVersion());
			
			// 9. 인증 타입 아이디
			commonJSONObject.put("c9", JoypleTrackerProperties.getInstance().getInt("c9", 1));
			
			// 10. 인증 고유키
			Object c10_raw = JoypleTrackerProperties.getInstance().getObject("c10");
			if(null == c10_raw){
				commonJSONObject.put("c10", JSONObject.NULL);
			}else{
				commonJSONObject.put("c10", c10_raw.toString());
			}
			
			// 11. 게임 유저 고유키 1
			Object c11_raw = JoypleTrackerProperties.getInstance().getObject("c11");
			if(null == c11_raw){
				commonJSONObject.put("c11", JSONObject.NULL);
			}else{
				commonJSONObject.put("c11", c11_raw.toString());
			}
			// 12. 기기 고유번호
			commonJSONObject.put("c12", JoypleTrackerProperties.getInstance().getString("c12"));
			
			// 13. 기기 모델
			commonJSONObject.put("c13", DeviceInfoUtils.getDeviceModel());
			
			// 14. 트래커 아이디
			Object c14_raw = JoypleTrackerProperties.getInstance().getObject("c14");
			if(null == c14_raw){
				commonJSONObject.put("c14", JSONObject.NULL);
			}else{
				commonJSONObject.put("c14", c14_raw.toString());
			}
			
			// 15. 유저 대표 레벨
			Object c15_raw = JoypleTrackerProperties.getInstance().getObject("c15");
			if(null == c15_raw){
				commonJSONObject.put("c15", JSONObject.NULL);
			}else{
				// c15 is parsed the same way as c2, so it must hold an int value.
				commonJSONObject.put("c15", Integer.parseInt(c15_raw.toString()));
			}
			
			// 16. ADID
			commonJSONObject.put("c16", androidAdID);
			
			// 17. 기기 현재시간
			commonJSONObject.put("c17", DeviceInfoUtils.getCurrentLocalDate());

			// 18. 게임 유저 고유키 2
			Object c18_raw = JoypleTrackerProperties.getInstance().getObject("c18");
			if(null == c18_raw){
				commonJSONObject.put("c18", JSONObject.NULL);
			}else{
				commonJSONObject.put("c18", c18_raw);
			}
		} catch (JSONException e) {
			if (isVisibleLog)
				Log.i("JoypleTracker", "getCommonInfoJSONObject::JSONException=" + e);
		}
		
		// This line logs even when isVisibleLog is false.
		Log.i("JoypleTracker", "JoypleTracker commonInfo:" + commonJSONObject.toString());
		
		return commonJSONObject;
	}
	
		private JSONObject getFunnelJSONObject(Map<Object,Object> data) {
			
			// With null data this returns null. JSONObject.put with a null value removes the key,
			// so the log goes out with an empty "game" object.
			if(data == null)
				return null;
			
			JSONObject funnelJSONObject = new JSONObject();
			
			try {					
				
				if(isAlert){
					// f1 : 이벤트 아이디
					if(data.get("f1") == null)
						alert(mainActivity, "FUNNEL\nEVENT_ID 파라미터 정보가 없습니다.");
						
					// f2 : 이벤트 이름
					if(data.get("f2") == null)
						alert(mainActivity, "FUNNEL\nEVENT_NAME 파라미터 정보가 없습니다.");
				}
				
				// f1 : 이벤트 아이디
				String f1_parsing_data = Objects.toString(data.get("f1"), null);
				int f1_value = 0;
				if(f1_parsing_data != null)
					f1_value = Integer.parseInt(f1_parsing_data);
				
				funnelJSONObject.put("f1", f1_value);
				
				// f2 : 이벤트 이름
				Object f2_parsing_data = data.get("f2");
				funnelJSONObject.put("f2", f2_parsing_data.toString());
							
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getFunnelJSONObject::JSONException=" + e);
			}
			
			return funnelJSONObject;
		}
	
		private JSONObject getMEDIUMJSONObject(Map<Object,Object> data){
			
			if(data == null)
				return null;
			
			JSONObject MEDIUMJSONObject = new JSONObject();
			
			try {
				// m3 : 매체 그룹 아이디
				String m3_parsing_data = Objects.toString(data.get("m3"), null);
				int m3_value = 0;
				if(m3_parsing_data != null)
					m3_value = Integer.parseInt(m3_parsing_data);
				
				MEDIUMJSONObject.put("m3", m3_value);
				
				// m1 : 매체^아이디
				Object m1_raw = data.get("m1");
				if(null == m1_raw){
					MEDIUMJSONObject.put("m1", JSONObject.NULL);
				}else{
					MEDIUMJSONObject.put("m1", m1_raw.toString());
				}
				
				// m2 : 캠페인 아이디
				Object m2_raw = data.get("m2");
				if(null == m2_raw){
					MEDIUMJSONObject.put("m2", JSONObject.NULL);
				}else{
					MEDIUMJSONObject.put("m2", m2_raw.toString());
				}
											
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getMEDIUMJSONObject::JSONException=" + e);
			}
			
			return MEDIUMJSONObject;
		}
		
		private JSONObject getAccessJSONObject(Map<Object,Object> data) {
			
			if(data == null)
				return null;
			
			JSONObject accessJSONObject = new JSONObject();
			
			try {
				// a1 : 사용자 접속 유형
				String a1_parsing_data = Objects.toString(data.get("a1"), null);
				int a1_value = 0;
				if(a1_parsing_data != null)
					a1_value = Integer.parseInt(a1_parsing_data);
				
				accessJSONObject.put("a1", a1_value);
				
				// a2 : 접속 시간
				String a2_parsing_data = Objects.toString(data.get("a2"), null);
				int a2_value = 0;
				if(a2_parsing_data != null)
					a2_value = Integer.parseInt(a2_parsing_data);
	
				// a2 is forced to 0 for LOGIN and passed through for HEARTBEAT. For any other a1,
				// a2 is left out.
				if(a1_value == JoypleTrackerAccessType.LOGIN.getAccessTypeID())
					accessJSONObject.put("a2", 0);
				else if(a1_value == JoypleTrackerAccessType.HEARTBEAT.getAccessTypeID())
					accessJSONObject.put("a2", a2_value);
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getAccessJSONObject::JSONException=" + e);
			}
			
			return  accessJSONObject;
		}
	
		private JSONObject getPaymentJSONObject(Map<Object,Object> data) {
			
			if(data == null)
				return null;

			JSONObject paymentJSONObject = new JSONObject();
			
			try {
				if(isAlert){
					// p2 : 결제 상품명
					if(data.get("p2") == null)
						alert(mainActivity, "PAYMENT\nPAY_PRODUCT_NAME 파라미터 정보가 없습니다.");
					
					// p1 : 결제 상품 코드
					if(data.get("p1") == null)
						alert(mainActivity, "PAYMENT\nPAY_PRODUCT_CODE 파라미터 정보가 없습니다.");
	
					// p5 : 결제 통화
					if(data.get("p5") == null)
						alert(mainActivity, "PAYMENT\nPAY_CURRENCY_CODE 파라미터 정보가 없습니다.");
					
					// p8 : pay gate id
					if(data.get("p8") == null)
						alert(mainActivity, "PAYMENT\nPAY_PG_ID 파라미터 정보가 없습니다.");					
					
					// p7 : 거래번호
					if(data.get("p7") == null)
						alert(mainActivity, "PAYMENT\nPAY_ORDER_ID 파라미터 정보가 없습니다.");
					
					// p6 : 결제 가격
					if(data.get("p6") == null)
						alert(mainActivity, "PAYMENT\nPAY_PRICE 파라미터 정보가 없습니다.");
				}
				
				// p4 : 제품^제품 분류 명칭
				Object p4_raw = data.get("p4");
				if(null == p4_raw){
					paymentJSONObject.put("p4", JSONObject.NULL);
				}else{
					paymentJSONObject.put("p4", p4_raw.toString());
				}
	
				// p3 : 제품^제품 분류
				Object p3_raw = data.get("p3");
				if(null == p3_raw){
					paymentJSONObject.put("p3", JSONObject.NULL);
				}else{
					paymentJSONObject.put("p3", p3_raw.toString());
				}
				
				// p2 : 결제 상품명
				paymentJSONObject.put("p2", data.get("p2").toString());
				
				// p1 : 결제 상품 코드
				paymentJSONObject.put("p1", data.get("p1").toString());
				
				// p5 : 결제 통화
				paymentJSONObject.put("p5", data.get("p5").toString());
				
				// p8 : pay gate id (마켓 아이디 값을 사용)
				paymentJSONObject.put("p8", JoypleTrackerProperties.getInstance().getInt("c6", 90));
					
				// p7 : 거래번호
				paymentJSONObject.put("p7", data.get("p7").toString());
				
				// p6 : 결제 가격
				String p6_parsing_data = Objects.toString(data.get("p6"), null);
				double price_value = 0;
				if(p6_parsing_data != null)
					price_value = Double.parseDouble(p6_parsing_data);
				
				paymentJSONObject.put("p6", price_value);
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getPaymentJSONObject::JSONException=" + e);
			}
			
			return paymentJSONObject;
		}
		
		private JSONObject getGoodsJSONObject(Map<Object,Object> data) {
			
			if(data == null)
				return null;
			
			JSONObject goodsJSONObject = new JSONObject();
			
			try {
				if(isAlert){
					// g2 : 재화^상세 액션 명
					if(data.get("g2") == null)
						alert(mainActivity, "GOODS\nGOODS_ACTION_NAME 파라미터 정보가 없습니다.");
					
					// g1 : 재화^액션 아이디
					if(data.get("g1") == null)
						alert(mainActivity, "GOODS\nGOODS_ACTION_ID 파라미터 정보가 없습니다.");
					
					// g5 : 인게임^재화 아이디
					if(data.get("g5") == null)
						alert(mainActivity, "GOODS\nGAME_MONEY_ID 파라미터 정보가 없습니다.");
	
					// g6 : 인게임^재화명
					if(data.get("g6") == null)
						alert(mainActivity, "GOODS\nGAME_MONEY_NAME 파라미터 정보가 없습니다.");
	
					// g8 : 인게임^재화 변화량
					if(data.get("g8") == null)
						alert(mainActivity, "GOODS\nGAME_MONEY_CHANGE_VALUE 파라미터 정보가 없습니다.");
				}
				
				// g4 : 재화^변경 사유 값
				Object g4_raw = data.get("g4");
				if(null == g4_raw){
					goodsJSONObject.put("g4", JSONObject.NULL);
				}else{
					goodsJSONObject.put("g4", g4_raw.toString());
				}
	
				// g3 : 재화^구매 값
				Object g3_raw = data.get("g3");
				if(null == g3_raw){
					goodsJSONObject.put("g3", JSONObject.NULL);
				}else{
					goodsJSONObject.put("g3", g3_raw.toString());
				}
	
				// g2 : 재화^상세 액션 명
				goodsJSONObject.put("g2", data.get("g2").toString());
	
				// g1 : 재화^액션 아이디
				String g1_parsing_data = Objects.toString(data.get("g1"), null);
				int gold_action_value = 0;
				if(g1_parsing_data != null)
					gold_action_value = Integer.parseInt(g1_parsing_data);
				
				goodsJSONObject.put("g1", gold_action_value);
	
				// g5 : 인게임^재화 아이디
				String g5_parsing_data = Objects.toString(data.get("g5"), null);
				int in_game_gold_id = 0;
				if(g5_parsing_data != null)
					in_game_gold_id = Integer.parseInt(g5_parsing_data);
				
				goodsJSONObject.put("g5", in_game_gold_id);
	
				// g6 : 인게임^재화명
				goodsJSONObject.put("g6", data.get("g6").toString());
	
				// g7 : 인게임^재화 특이사항^(VALUE)
				Object custom1_raw = data.get("g7");
				if(null == custom1_raw){
					goodsJSONObject.put("g7", JSONObject.NULL);
				}else{
					goodsJSONObject.put("g7", custom1_raw.toString());
				}
				
				// g8 : 인게임^재화 변화량
				String g8_parsing_data = Objects.toString(data.get("g8"), null);
				int goods_change_value = 0;
				if(g8_parsing_data != null)
					goods_change_value = Integer.parseInt(g8_parsing_data);
				
				goodsJSONObject.put("g8", goods_change_value);
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getGoodsJSONObject::JSONException=" + e);
			}
			
			return goodsJSONObject;
		}
		
		private JSONObject getContentsJSONObject(Map<Object,Object> data) {
			
			if(data == null)
				return null;
			
			JSONObject contentsJSONObject = new JSONObject();
			
			try {
				if(isAlert){
					// c1 : 컨텐츠^ID
					if(data.get("c1") == null)
						alert(mainActivity, "CONTENTS\nGAME_CONTENT_ID 파라미터 정보가 없습니다.");
					
					// c5 : 컨텐츠^성공 구분
					if(data.get("c5") == null)
						alert(mainActivity, "CONTENTS\nGAME_CONTENT_SUCCESS 파라미터 정보가 없습니다.");
	
					// c6 : 컨텐츠^양
					if(data.get("c6") == null)
						alert(mainActivity, "CONTENTS\nGAME_CONTENT_SCORE 파라미터 정보가 없습니다.");
	
					// c7 : 컨텐츠^플레이시간
					if(data.get("c7") == null)
						alert(mainActivity, "CONTENTS\nGAME_CONTENT_PLAY_TIME 파라미터 정보가 없습니다.");
	
					// c2 : 컨텐츠^이름
					if(data.get("c2") == null)
						alert(mainActivity, "CONTENTS\nGAME_CONTENT_NAME 파라미터 정보가 없습니다.");
				}
				
				// c4 : 컨텐츠^미분류
				contentsJSONObject.put("c4", data.get("c4").toString());
				
				// c3 : 컨텐츠^그룹 구분
				contentsJSONObject.put("c3", data.get("c3").toString());
				
				// c2 : 컨텐츠^이름
				contentsJSONObject.put("c2", data.get("c2").toString());
				
				// c1 : 컨텐츠^ID
				String c1_parsing_data = Objects.toString(data.get("c1"), null);
				int contents_id = 0;
				if(c1_parsing_data != null)
					contents_id = Integer.parseInt(c1_parsing_data);
				
				contentsJSONObject.put("c1", contents_id);
	
				// c5 : 컨텐츠^성공 구분
				String c5_parsing_data = Objects.toString(data.get("c5"), null);
				int content_success = 0;
				if(c5_parsing_data != null)
					content_success = Integer.parseInt(c5_parsing_data);
				
				contentsJSONObject.put("c5", content_success);
	
				// c6 : 컨텐츠^양
				String c6_parsing_data = Objects.toString(data.get("c6"), null);
				int content_score = 0;
				if(c6_parsing_data != null)
					content_score = Integer.parseInt(c6_parsing_data);
				
				contentsJSONObject.put("c6", content_score);
	
				// c7 : 컨텐츠^플레이 시간
				String c7_parsing_data = Objects.toString(data.get("c7"), null);
				int play_time_value = 0;
				if(c7_parsing_data != null)
					play_time_value = Integer.parseInt(c7_parsing_data);
				
				contentsJSONObject.put("c7", play_time_value);
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getContentsJSONObject::JSONException=" + e);
			}
			
			return contentsJSONObject;
		}
		
		private JSONObject getItemJSONObject(Map<Object,Object> data) {
			
			if(data == null)
				return null;
			
			JSONObject itemJSONObject = new JSONObject();
			
			try {
				if(isAlert){
					// i2 : 아이템^아이템 액션명
					if(data.get("i2") == null)
						alert(mainActivity, "ITEM\nITEM_ACTION_NAME 파라미터 정보가 없습니다.");
					
					// i1 : 아이템 액션 아이디
					if(data.get("i1") == null)
						alert(mainActivity, "ITEM\nITEM_ACTION_ID 파라미터 정보가 없습니다.");
					
					// i6 : 아이템^대분류명
					if(data.get("i6") == null)
						alert(mainActivity, "ITEM\nGAME_ITEM_NAME 파라미터 정보가 없습니다.");
	
					// i5 : 아이템^대분류
					if(data.get("i5") == null)
						alert(mainActivity, "ITEM\nGAME_ITEM_ID 파라미터 정보가 없습니다.");
	
					// i9 : 아이템^변경 값
					if(data.get("i9") == null)
						alert(mainActivity, "ITEM\nGAME_ITEM_CHANGE_VALUE 파라미터 정보가 없습니다.");
				}
				
				// i4 : 아이템^세부 사유 값
				Object i4_raw = data.get("i4");
				if(null == i4_raw){
					itemJSONObject.put("i4", JSONObject.NULL);
				}else{
					itemJSONObject.put("i4", i4_raw.toString());
				}
	
				// i3 : 아이템^변경 타입
				Object i3_raw = data.get("i3");
				if(null == i3_raw){
					itemJSONObject.put("i3", JSONObject.NULL);
				}else{
					itemJSONObject.put("i3", i3_raw.toString());
				}
				
				// i2 : 아이템^아이템 액션 명
				itemJSONObject.put("i2", data.get("i2").toString());
				
				// i1 : 아이템^액션 아이디
				String i1_parsing_data = Objects.toString(data.get("i1"), null);
				int item_action_id = 0;
				if(i1_parsing_data != null)
					item_action_id = Integer.parseInt(i1_parsing_data);
				
				itemJSONObject.put("i1", item_action_id);
	
				// i8 : 아이템^대분류명2
				Object i8_raw = data.get("i8");
				if(null == i8_raw){
					itemJSONObject.put("i8", JSONObject.NULL);
				}else{
					itemJSONObject.put("i8", i8_raw.toString());
				}
							
				// i7 : 아이템^대분류2
				Object i7_raw = data.get("i7");
				if(null == i7_raw){
					itemJSONObject.put("i7", JSONObject.NULL);
				}else{
					itemJSONObject.put("i7", i7_raw.toString());
				}
				
				// i6 : 아이템^대분류명
				itemJSONObject.put("i6", data.get("i6").toString());
									
				// i5 : 아이템^대분류
				String i5_parsing_data = Objects.toString(data.get("i5"), null);
				int item_id = 0;
				if(i5_parsing_data != null)
					item_id = Integer.parseInt(i5_parsing_data);
				 
				itemJSONObject.put("i5", item_id);
				
				// i9 : 아이템^변경 값
				String i9_parsing_data = Objects.toString(data.get("i9"), null);
				int item_change_value = 0;
				if(i9_parsing_data != null)
					item_change_value = Integer.parseInt(i9_parsing_data);

				itemJSONObject.put("i9", item_change_value);				
			} catch (JSONException e) {
				
				if (isVisibleLog)
					Log.i("JoypleTracker", "getItemJSONObject::JSONException=" + e);
			}
			
			return itemJSONObject;
		}
		
		// 인터넷 접속가능 여부 확인
		private boolean isConnectedNetwork(Context context) {
	    	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	// getActiveNetworkInfo returns null when no network is active, and that case counts as
	    	// offline.
	    	NetworkInfo ni = manager.getActiveNetworkInfo();
	    	if(ni != null && (ni.getState() == NetworkInfo.State.CONNECTED || ni.getState() == NetworkInfo.State.CONNECTING))
	    	{
	    		return true;
	    	}
			return false;
	    }
	    	
	    /**
	     * getAdvertisingIdInfo must not run on the main thread, so it runs in doInBackground.
	     */
	    class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {

			private Context mContext = null;
	    	
	    	GoogleAdvertisingInfoAsyncTask(Context context) {
				mContext = context;
			}

			@Override
			protected AdvertisingIdClient.Info doInBackground(Object... params) {
				AdvertisingIdClient.Info adInfo = null;
			
        		try {
        			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            		// The shared field is written from the background thread. Readers see null
            		// until this assignment happens.
            		getInstance().androidAdID = adInfo.getId();
    				
            		Log.i("JoypleTracker","ADID 2 : "+getInstance().androidAdID);
					if(isVisibleLog)
	        			Log.i("JoypleTracker","initialize::GoogleAdvertisingInfoAsyncTask adid="+getInstance().androidAdID);
					
				} catch (IOException e) {
					if(isVisibleLog)
	        			Log.i("JoypleTracker","initialize::GoogleAdvertisingInfoAsyncTask Exception="+e);
				} catch (GooglePlayServicesNotAvailableException e) {
					if(isVisibleLog)
	        			Log.i("JoypleTracker","initialize::GoogleAdvertisingInfoAsyncTask Exception="+e);
				} catch (GooglePlayServicesRepairableException e) {
					if(isVisibleLog)
	        			Log.i("JoypleTracker","initialize::GoogleAdvertisingInfoAsyncTask Exception="+e);
				} 
					
				return adInfo;
			}    		
	    }
}
