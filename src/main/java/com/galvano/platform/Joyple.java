package com.galvano.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvano.platform.account.ExistUser;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.core.EmailOperationType;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.PGSUserInfo;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.RestoreItemInfo;
import com.galvano.platform.billing.model.SubscriptionInfo;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleStatusManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.LogLevel;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.permission.JoyplePermissionInfo;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.facebook.JoypleFacebookService;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.AdSkipEventType;
import com.galvano.platform.iaa.JoypleIAAService;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.message.JoypleMessageService;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushSettingInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.PushStatusInfo;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.playgame.GoogleInputGroup;
import com.galvano.platform.playgame.JoypleGooglePlayGameService;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.JoypleRecommendService;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;
import com.galvano.platform.referral.JoypleReferralService;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;
import com.galvano.platform.user.JoypleGameCharacter;
import com.galvano.platform.user.JoypleUserService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is the static entry point of the SDK, grouped by feature into nested classes. Each
 * method fetches the service singleton at call time and forwards to it, so this class itself keeps
 * no state between calls.
 */
public final class Joyple {

    /**
     * The constructor is private so the class cannot be instantiated. Only the static members of
     * the nested classes are meant to be used.
     */
    private Joyple() {
    }

    /** Common 공통 초기화 및 설정 관리 서비스 */
    public static final class Common {

        /**
         * Common holds setup and shared settings. Init here is the only place in this class where
         * the client key, game code and market are passed in.
         */
        private Common() {
        }

        /**
         * Joyple SDK를 초기화합니다.
         *
         * gameCd는 Joyple에서 발급받은 고유한 게임 식별자를 설정합니다.
         *
         * Joyple log의 Level를 설정할 수 있습니다.
         *
         * @param context    초기화에 사용할 Android Activity
         * @param clientSecretKey Joyple 서버와 통신할 클라이언트 시크릿 키
         * @param gameCode       게임 식별 코드
         * @param market     게임이 배포된 마켓 타입
         * @param logLevel   로그 레벨 설정
         *
         * @see Market
         * @see LogLevel
         */
        public static void Init(@NonNull Activity context, @NonNull String clientSecretKey, int gameCode,
                @NonNull Market market, @NonNull LogLevel logLevel) {
            // The common service is the only one given the client key, game code, market and log
            // level, so it runs first. The auth and message services are started after it and
            // receive none of these values.
            JoypleCommonService.GetInstance().initialize(context, clientSecretKey, gameCode, market, logLevel);
            JoypleAuthService.GetInstance().initialize();
            // Besides the common service, the message service is the only one here that is handed
            // the Activity.
            JoypleMessageService.getInstance().initialize(context);
        }

        /**
         * Joyple SDK의 초기화 이후 로그 레벨을 설정합니다.
         *
         * @param context    로그를 출력하거나 시스템 리소스를 사용할 Android Context
         * @param logLevel 적용할 로그 레벨
         *
         * @see LogLevel
         */
        public static void SetLogLevel(@NonNull Context context, @NonNull LogLevel logLevel) {
            // This changes the level after Init. The first level is the one passed to Init.
            JoypleCommonService.GetInstance().setLogLevel(context, logLevel);
        }

        /**
         * 사용할 인증 정보를 설정합니다.
         *
         * @param idpAuthInfoList 인증 제공자 정보
         *
         * @see IIdpAuthInfo
         */
        public static void SetAuthProviders(@NonNull IIdpAuthInfo... idpAuthInfoList) {
            // Called with no arguments, Java passes a zero-length array, not null, so the service
            // may receive an empty provider list.
            JoypleCommonService.GetInstance().setAuthProviders(idpAuthInfoList);
        }

        /**
         * SDK 내부에서 발생하는 이벤트를 수신할 콜백을 등록합니다.
         *
         * @param joypleResultCallback 네이티브 이벤트 결과 처리를 위한 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see JoypleStatusManager.Status
         */
        public static void SetNativeEventReceiver(@NonNull IJoypleResultCallback<JoypleStatusManager.Status> joypleResultCallback) {
            JoypleCommonService.GetInstance().setNativeEventReceiver(joypleResultCallback);
        }

        /**
         * 서버 타입에 따른 Joyple 서비스 URL 요청
         *
         * @param server 요청할 서버 타입
         * @param joypleResultCallback URL 요청 결과를 받을 콜백
         *
         * @see IJoypleResultCallback
         * @see Server
         */
        public static void RequestJoypleServiceURL(@NonNull Server server, @NonNull IJoypleResultCallback<JSONObject> joypleResultCallback) {
            // The server argument picks the environment. The answer comes back as raw JSON through
            // the callback rather than as a return value.
            JoypleCommonService.GetInstance().requestJoypleServiceUrl(server, joypleResultCallback);
        }

        /** 현재 서버 사용 환경에 따른 계정 서버 주소를 반환합니다. */
        @NonNull
        public static String GetAccountServiceURL() {
            // Each URL getter asks the common service for its current value on every call. Nothing
            // is cached in this class.
            return JoypleCommonService.GetInstance().getAccountServiceURL();
        }

        /** 현재 서버 사용 환경에 따른 컨텐츠 서버 주소를 반환합니다. */
        @NonNull
        public static String GetConentsServiceURL() {
            return JoypleCommonService.GetInstance().getConentsServiceURL();
        }

        /** 현재 서버 사용 환경에 따른 과금 서버 주소를 반환합니다. */
        @NonNull
        public static String GetBillingServiceURL() {
            return JoypleCommonService.GetInstance().getBillingServiceURL();
        }

        /** 현재 서버 사용 환경에 따른 시스템 서버 주소를 반환합니다. */
        @NonNull
        public static String GetSystemServiceURL() {
            return JoypleCommonService.GetInstance().getSystemServiceURL();
        }

        /** 현재 서버 사용 환경에 따른 메시지 서버 주소를 반환합니다. */
        @NonNull
        public static String GetMessageServiceURL() {
            return JoypleCommonService.GetInstance().getMessageServiceURL();
        }

        /** 현재 서버 사용 환경에 따른 IAA 서버 주소를 반환합니다. */
        @NonNull
        public static String GetIAAServiceURL() {
            return JoypleCommonService.GetInstance().getIAAServiceURL();
        }

        /**
         * gamecode에 대한 점검 여부값 호출 함수
         *
         * @param joypleResultCallback 점검 여부 결과를 받을 콜백
         *
         * @see IJoypleResultCallback
         * @see MaintenanceInfo
         */
        public static void RequestMaintenanceInfo(@NonNull IJoypleResultCallback<MaintenanceInfo> joypleResultCallback) {
            // This is the callback-based query of the maintenance state.
            JoypleCommonService.GetInstance().requestMaintenanceInfo(joypleResultCallback);
        }

        /**
         * gamecode에 대한 점검 정보를 반환하는 함수
         *
         * @see MaintenanceInfo
         */
        @NonNull
        public static MaintenanceInfo GetMaintenanceInfo() {
            // This returns the value the service currently holds and makes no request.
            // RequestMaintenanceInfo is the callback-based query.
            return JoypleCommonService.GetInstance().getMaintenanceInfo();
        }

        /**
         * gamecode에 대한 점검 안내 표시를 UI로 표시하는 함수
         *
         * @param activity 안내 메시지를 표시할 UI Activity
         * @param joypleResultCallback 점검 안내 표시 결과를 받을 콜백
         *
         * @see IJoypleResultCallback
         */
        public static void ShowMaintenanceInfoByUi(@NonNull Activity activity, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // The notice UI is shown on the given Activity. The callback carries no result value.
            JoypleCommonService.GetInstance().showMaintenanceInfoByUi(activity, joypleResultCallback);
        }

        /**
         * EURA 예외를 처리할 것인지 설정하는 함수
         *
         * @param enabled EURA 동작 여부 (true: EURA  비활성화)
         */
        public static void SetIgnoreEura(boolean enabled) {
            // The flag follows the method name: true means EURA handling is ignored.
            // Auth.SetIgnoreEura forwards here, so both entry points set the same value.
            JoypleCommonService.GetInstance().setIgnoreEura(enabled);
        }

        /**
         * AppKey에 대한 약관 목록 정보를 요청합니다.
         *
         * @param context 약관 요청에 사용할 Android Activity
         * @param joypleResultCallback 약관 목록 결과 콜백 (콜백 결과 타입: JoyplePolicyInfo)
         *
         * @see IJoypleResultCallback
         * @see JoyplePolicyInfo
         */
        public static void RequestPolicyInfo(@NonNull Activity context,
                @NonNull IJoypleResultCallback<List<JoyplePolicyInfo>> joypleResultCallback) {
            JoypleCommonService.GetInstance().requestPolicyInfo(context, joypleResultCallback);
        }

        /**
         * AppKey에 대한 약관 동의 UI를 표시합니다.
         *
         * @param context 약관 UI 표시에 사용할 Android Activity
         * @param joypleResultCallback 약관 동의 결과 콜백 (콜백 결과 타입: JoypleUserPolicyInfo)
         *
         * @see IJoypleResultCallback
         * @see JoypleUserPolicyInfo
         */
        public static void ShowPolicyUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<List<JoypleUserPolicyInfo>> joypleResultCallback) {
            JoypleCommonService.GetInstance().showPolicyUI(context, joypleResultCallback);
        }

        /**
         * AppKey에 대한 사용자의 약관 동의 여부를 체크합니다.
         *
         * @param context 약관 요청에 사용할 Android Activity
         * @param joypleResultCallback 사용자 약관 정책 결과 콜백 (콜백 결과 타입:
         *        JoypleCheckUserPolicyResult)
         *
         * @see IJoypleResultCallback
         * @see JoypleCheckUserPolicyResult
         */
        public static void CheckUserPolicy(@NonNull Activity context, @NonNull IJoypleResultCallback<JoypleCheckUserPolicyResult> joypleResultCallback) {
            JoypleCommonService.GetInstance().checkUserPolicy(context, joypleResultCallback);
        }

        /**
         * AppKey에 대한 사용자의 약관 동의 상태를 업데이트합니다.
         *
         * @param context 약관 요청에 사용할 Android Activity
         * @param userPolicyInfo 사용자 약관 정보 객체 (단일 약관 정보)
         * @param joypleResultCallback 약관 업데이트 결과 콜백 (콜백 결과 타입: Void)
         *
         * @see IJoypleResultCallback
         * @see JoypleUserPolicyInfo
         */
        public static void UpdateUserPolicy(@NonNull Activity context, @NonNull JoypleUserPolicyInfo userPolicyInfo,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // The service accepts only a list, so the single entry goes into a new one-element
            // list. Both UpdateUserPolicy overloads then reach the same service call. The list is
            // created per call, so the caller holds no reference to it.
            List<JoypleUserPolicyInfo> joypleUserPolicyInfos = new ArrayList<>();
            joypleUserPolicyInfos.add(userPolicyInfo);
            JoypleCommonService.GetInstance().updateUserPolicy(context, joypleUserPolicyInfos, joypleResultCallback);
        }

        /**
         * AppKey에 대한 사용자의 약관 동의 상태를 업데이트합니다. (일괄 처리)
         *
         * @param context 약관 요청에 사용할 Android Activity
         * @param userPolicyInfoList 사용자 약관 정보 객체 목록
         * @param joypleResultCallback 약관 업데이트 결과 콜백 (콜백 결과 타입: Void)
         *
         * @see IJoypleResultCallback
         * @see JoypleUserPolicyInfo
         */
        public static void UpdateUserPolicy(@NonNull Activity context, @NonNull List<JoypleUserPolicyInfo> userPolicyInfoList,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // This is the batch form. The caller's list is passed as given, and an empty list is
            // not rejected here.
            JoypleCommonService.GetInstance().updateUserPolicy(context, userPolicyInfoList, joypleResultCallback);
        }

        /**
         * 게임의 공지사항 목록을 요청합니다.
         *
         * @param context 공지사항 요청에 사용할 Android Activity
         * @param joypleResultCallback 요청 결과 콜백 (공지사항 목록 반환)
         *
         * @see IJoypleResultCallback
         * @see JoypleNoticeInfos
         */
        public static void RequestNoticeInfos(@NonNull Activity context,
                @NonNull IJoypleResultCallback<JoypleNoticeInfos> joypleResultCallback) {
            JoypleCommonService.GetInstance().requestNoticeInfos(context, joypleResultCallback);
        }

        /**
         * 게임의 공지사항 목록을 요청합니다. (사용자 데이터와 함께 호출)
         *
         * @param context 공지사항 요청에 사용할 Android Activity
         * @param userDataType 사용자 데이터 타입
         * @param userDataValue 사용자 데이터 값
         * @param joypleResultCallback 요청 결과 콜백 (공지사항 목록 반환)
         * @see JoypleNoticeInfos
         */
        public static void RequestNoticeInfosWithUserData(@NonNull Activity context, int userDataType, int userDataValue,
                @NonNull IJoypleResultCallback<JoypleNoticeInfos> joypleResultCallback) {
            // userDataType and userDataValue pass through unchecked. Zero or negative values reach
            // the service as given.
            JoypleCommonService.GetInstance().requestNoticeInfosWithUserData(context, userDataType, userDataValue, joypleResultCallback);
        }

        /**
         * WebView UI를 표시합니다.
         *
         * @param context 웹뷰를 실행할 Android Activity
         * @param openpopupMode 팝업 UI 형태로 표시할지 여부
         * @param webURL 웹뷰에 로드할 URL
         * @param callbackListener 결과 콜백 (콜백 결과 타입: Void)
         *
         * @see IJoypleResultCallback
         */
        public static void ShowWebview(@NonNull Activity context, boolean openpopupMode, @NonNull String webURL,
                @NonNull IJoypleResultCallback<Void> callbackListener) {
            JoypleCommonService.GetInstance().showWebview(context, openpopupMode, webURL, callbackListener);
        }

        /**
         * WebView UI를 표시합니다. (팝업 모드 미사용)
         *
         * @param context 웹뷰를 실행할 Android Activity
         * @param webURL 웹뷰에 로드할 URL
         * @param callbackListener 결과 콜백 (콜백 결과 타입: Void)
         *
         * @see IJoypleResultCallback
         */
        public static void ShowWebview(@NonNull Activity context, @NonNull String webURL,
                @NonNull IJoypleResultCallback<Void> callbackListener) {
            // This behaves like the four-argument overload with openpopupMode set to false.
            JoypleCommonService.GetInstance().showWebview(context, false, webURL, callbackListener);
        }

        /**
         * 국가 코드를 요청합니다.
         *
         * @param joypleResultCallback 국가 코드 결과 콜백 (콜백 결과 타입: String)
         *
         * @see IJoypleResultCallback
         */
        public static void RequestCountryCode(@NonNull IJoypleResultCallback<String> joypleResultCallback) {
            // This overload puts an empty string in the MCC position. RequestCountryCodeByMcc puts
            // the device MCC there instead.
            JoypleCommonService.GetInstance().requestCountryCode("", joypleResultCallback);
        }

        /**
         * 국가 코드를 요청합니다. (MCC 기반)
         *
         * @param context MCC 정보를 얻기 위한 Android Activity
         * @param joypleResultCallback 국가 코드 결과 콜백 (콜백 결과 타입: String)
         *
         * @see IJoypleResultCallback
         */
        public static void RequestCountryCodeByMcc(@NonNull Activity context, @NonNull IJoypleResultCallback<String> joypleResultCallback) {
            // The MCC is read synchronously on the calling thread, before the request is sent.
            JoypleCommonService.GetInstance().requestCountryCode(GetDeviceMcc(context), joypleResultCallback);
        }

        /**
         * Joyple에 사용할 언어를 설정합니다.
         *
         * @param joypleLanguage 설정할 언어 코드
         */
        public static void SetJoypleLanguage(@NonNull String joypleLanguage) {
            // The language string is forwarded unchanged. Message.UpdateAdPushStatus compares a
            // language value against "ko".
            JoypleCommonService.GetInstance().setJoypleLanguage(joypleLanguage);
        }

        /**
         * 설정된 Joyple 언어를 반환합니다.
         *
         * @return 현재 설정된 언어 코드
         */
        @NonNull
        public static String GetJoypleLanguage() {
            return JoypleCommonService.GetInstance().getJoypleLanguage();
        }

        /**
         * VTC 계정 처리를 할 것인지 설정하는 함수
         *
         * @param enabled VTC 동작 여부 (true: VTC 활성화)
         */
        public static void SetVTCEnabled(boolean enabled) {
            JoypleCommonService.GetInstance().setVTCEnabled(enabled);
        }

        /**
         * 기능이 활성화 되어 있는지 확인하는 함수
         *
         * @return VTC 활성화 여부 (true: VTC 연동 활성화)
         */
        public static boolean GetVTCEnabled() {
            return JoypleCommonService.GetInstance().getVTCEnabled();
        }

        /**
         * PlayGames 구글유저로 있었는지 체크
         *
         * @param joypleResultCallback 구글유저 여부 결과 콜백 (콜백 결과 타입: boolean)
         * @see IJoypleResultCallback
         */
        public static void CheckExistGoogleUser(@NonNull IJoypleResultCallback<Boolean> joypleResultCallback) {
            JoypleCommonService.GetInstance().checkExistGoogleUser(joypleResultCallback);
        }

        /**
         * 현재 설정된 클라이언트 시크릿 키를 반환합니다.
         *
         * @return 클라이언트 시크릿 키
         */
        @NonNull
        public static String GetClientSecret() {
            // This returns the value held by the common service, which Init set from
            // clientSecretKey.
            return JoypleCommonService.GetInstance().getClientSecret();
        }

        /**
         * 현재 설정된 게임 코드를 반환합니다.
         *
         * @return 게임 코드 (게임 식별자)
         */
        public static int GetGameCode() {
            // This returns the game code held by the common service, which Init set.
            return JoypleCommonService.GetInstance().getGameCode();
        }

        /**
         * 현재 설정된 마켓 정보를 반환합니다.
         *
         * @return 마켓 타입
         *
         * @see Market
         */
        @NonNull
        public static Market GetMarket() {
            // This returns the market held by the common service, which Init set.
            return JoypleCommonService.GetInstance().getMarket();
        }

        /**
         * 원스토어 Inapp Release Mode 설정
         *
         * @param enabled true: 원스토어 IAP 릴리스 모드 활성화, false: 일반 모드
         */
        public static void SetOneStoreIapReleaseMode(boolean enabled) {
            JoypleCommonService.GetInstance().setOneStoreIapReleaseMode(enabled);
        }

        /**
         * 원스토어 IAP Release 모드 플래그 조회
         *
         * @return true: 원스토어 IAP 릴리스 모드 활성화, false: 일반 모드
         */
        public static boolean IsOneStoreIapReleaseMode() {
            return JoypleCommonService.GetInstance().isOneStoreIapReleaseMode();
        }

        /**
         * 갤럭시스토어 IAP Release Mode 설정
         *
         * @param enabled true: 갤럭시스토어 IAP 릴리스 모드 활성화, false: 일반 모드
         */
        public static void SetGalaxyStoreIapReleaseMode(boolean enabled) {
            JoypleCommonService.GetInstance().setGalaxyStoreIapReleaseMode(enabled);
        }

        /**
         * 중국 빌드 여부 설정
         *
         * @param enabled true: 중국 빌드 활성화, false: 일반 모드
         */
        public static void SetChinaBuild(boolean enabled) {
            JoypleCommonService.GetInstance().setChinaBuild(enabled);
        }

        /**
         * 중국 빌드 여부 확인
         *
         * @return true: 중국 빌드 활성화, false: 일반 모드
         */
        public static boolean IsChinaBuild() {
            return JoypleCommonService.GetInstance().isChinaBuild();
        }

        /**
         * 중국 본인인증 중복 처리 사용 여부 설정
         *
         * @param useDuplicate true: 중복 처리 사용, false: 중복 처리 미사용
         */
        public static void SetUseChineseRealNameDuplicate(boolean useDuplicate) {
            JoypleCommonService.GetInstance().setUseChineseRealNameDuplicate(useDuplicate);
        }

        /**
         * 로그인 UI의 게스트 타입 활성화 여부 설정
         *
         * @param activeGuestInLogin true: 게스트 타입 활성화, false: 비활성화
         */
        public static void SetActiveGuestTypeInLoginUI(boolean activeGuestInLogin) {
            JoypleCommonService.GetInstance().setActiveGuestTypeInLoginUI(activeGuestInLogin);
        }

        /**
         * 네트워크 통신사(MCC) 코드를 요청합니다.
         *
         * @param context 네트워크 정보를 얻기 위한 Android Context
         * @return 네트워크 통신사(MCC)코드
         */
        @NonNull
        public static String GetDeviceMcc(@NonNull Context context) {
            // This is a synchronous read. RequestCountryCodeByMcc uses this same value.
            return JoypleCommonService.GetInstance().getDeviceMcc(context);
        }

        /**
         * 기기 설정된 언어를 요청합니다.
         *
         * @param context 기기 정보를 얻기 위한 Android Context
         * @return 기기 설정된 언어
         */
        @NonNull
        public static String GetDeviceLanguage(@NonNull Context context) {
            return JoypleCommonService.GetInstance().getDeviceLanguage(context);
        }

        /**
         * 기기의 고유 ID를 반환합니다.
         *
         * @param context 기기 정보를 얻기 위한 Android Context
         * @return 기기 고유 ID
         */
        @NonNull
        public static String GetDeviceId(@NonNull Context context) {
            // This is a synchronous read through the common service. The Context is needed to
            // reach device information.
            return JoypleCommonService.GetInstance().getDeviceId(context);
        }

        /**
         * 기기의 모델명을 반환합니다.
         *
         * @return 기기 모델명
         */
        @NonNull
        public static String GetDeviceModel() {
            return JoypleCommonService.GetInstance().getDeviceModel();
        }

        /**
         * Joyple 지정 Text Share UI를 표시합니다.
         *
         * @param context 공유 UI를 실행할 Android Activity
         * @param shareText 공유할 텍스트 내용
         * @param callback 공유 UI 실행 결과 콜백
         */
        public static void ShowShareUI(@NonNull Activity context, @NonNull String shareText,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().showShareUI(context, shareText, callback);
        }

        /**
         * 텍스트를 클립보드에 복사합니다.
         *
         * @param context 클립보드 접근을 위한 Android Activity
         * @param text 복사할 텍스트 내용
         * @param callback 복사 작업 결과 콜백
         */
        public static void CopyText(@NonNull Activity context, @NonNull String text,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().CopyText(context, text, callback);
        }

        /**
         * 현재 기기가 에뮬레이터인지 확인합니다.
         *
         * @param context 에뮬레이터 판단에 사용할 Android Context
         * @param callback 에뮬레이터 판단 결과 콜백
         */
        public static void CheckEmulator(@NonNull Context context,
                @NonNull IJoypleResultCallback<Boolean> callback) {
            JoypleCommonService.GetInstance().checkEmulator(context, callback);
        }

        /**
         * 쿠폰 코드를 등록합니다.
         *
         * @param couponCode 등록 쿠폰 코드
         * @param callback 쿠폰 등록 결과 콜백
         */
        public static void RegisterCoupon(@NonNull String couponCode,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().registerCoupon(couponCode, callback);
        }

        /**
         * 쿠폰 입력 UI를 표시합니다.
         *
         * @param context 쿠폰 입력 UI를 실행할 Android Activity
         * @param callback 쿠폰 입력 UI 실행 결과 콜백
         */
        public static void ShowCouponByUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleCommonService.GetInstance().showCouponByUI(context, callback);
        }

        /**
         * Facebook Restriction UI 제공 여부를 설정합니다.
         *
         * @param enabled Facebook Restriction UI 제공 여부
         */
        public static void SetEnableFBRestrictionUI(boolean enabled) {
            JoypleCommonService.GetInstance().setEnableFBRestrictionUI(enabled);
        }
    }

    /** Auth 인증 및 유저 계정 관리 서비스 */
    public static final class Auth {

        /**
         * Auth covers login, account linking, tokens and the account lifecycle. All methods
         * forward to the auth service that Common.Init starts.
         */
        private Auth() {
        }

        /**
         * 현재 사용자의 로그인 상태를 확인합니다.
         *
         * @return 로그인 상태 (true: 로그인됨, false: 로그인되지 않음)
         */
        @NonNull
        public static boolean IsLoggedIn() {
            // Unlike IsAlreadyLogin and HasAccessToken, this check takes no Activity.
            return JoypleAuthService.GetInstance().isLoggedIn();
        }

        /**
         * 현재 사용자의 액세스 토큰 보유 여부를 확인합니다.
         *
         * @return 액세스 토큰 보유 여부 (true: 토큰 있음, false: 토큰 없음)
         */
        @NonNull
        public static boolean HasAccessToken(@NonNull Activity context) {
            return JoypleAuthService.GetInstance().hasAccessToken(context);
        }

        /**
         * 현재 사용자의 로그인 여부를 확인합니다.
         *
         * @return 로그인 여부 (true: 로그인된 상태, false: 로그인되지 않음)
         */
        @NonNull
        public static boolean IsAlreadyLogin(@NonNull Activity context) {
            return JoypleAuthService.GetInstance().isAlreadyLogin(context);
        }

        /**
         * 현재 사용자의 액세스 토큰을 반환합니다.
         *
         * @return 액세스 토큰 문자열
         */
        @NonNull
        public static String GetAccessToken() {
            // The token string comes straight from the auth service.
            return JoypleAuthService.GetInstance().getAccessToken();
        }

        /**
         * 현재 사용자의 리프레시 토큰을 반환합니다.
         *
         * @return 리프레시 토큰 문자열
         */
        @NonNull
        public static String GetRefreshToken() {
            return JoypleAuthService.GetInstance().getRefreshToken();
        }

        /**
         * 현재 사용자가 게스트 사용자인지 확인합니다.
         *
         * @return 게스트 사용자 여부 (true: 게스트, false: 일반 사용자)
         */
        @NonNull
        public static boolean IsGuestUser(@NonNull Activity context) {
            return JoypleAuthService.GetInstance().isGuestUser(context);
        }

        /**
         * 현재 사용자의 인증 방식을 반환합니다.
         *
         * @return 인증 방식 (AuthType enum)
         *
         * @see AuthType
         */
        @NonNull
        public static AuthType GetCurrentAuthType() {
            return JoypleAuthService.GetInstance().getCurrentAuthType();
        }

        /**
         * 고객 서비스 정보를 설정합니다.
         *
         * @param name 사용자 이름
         * @param serverName 서버 이름
         * @param freeTextParam 추가 정보 파라미터
         */
        public static void SetCustomerServiceInfo(@NonNull String name, @NonNull String serverName,
                @NonNull String freeTextParam) {
            JoypleAuthService.GetInstance().setCustomerServiceInfo(name, serverName, freeTextParam);
        }

        /**
         * 고객 서비스 UI를 표시합니다.
         *
         * @param context 고객 서비스 UI를 실행할 Android Activity
         * @param name 사용자 이름
         * @param serverName 서버 이름
         * @param freeTextParam 추가 정보 파라미터
         * @param callback 고객 서비스 UI 실행 결과 콜백
         *
         * @see IJoypleResultCallback
         */
        public static void ShowCustomerServiceByUI(@NonNull Activity context, @NonNull String name, @NonNull String serverName,
                @NonNull String freeTextParam, @NonNull IJoypleResultCallback<Void> callback) {
            JoypleAuthService.GetInstance().showCustomerServiceByUI(context, name, serverName, freeTextParam, callback);
        }

        /**
         * 게임 계정으로 로그인합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void Login(@NonNull Activity context, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().login(context, joypleResultCallback);
        }

        /**
         * 특정 인증 방식을 사용하여 로그인합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param authType 인증 방식 (AuthType enum)
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see AuthType
         */
        public static void LoginWithType(@NonNull Activity context, @NonNull AuthType authType,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().loginWithType(context, authType, joypleResultCallback);
        }

        /**
         * 특정 인증 방식과 토큰을 사용하여 로그인합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param authType 인증 방식 (AuthType enum)
         * @param authToken 인증 토큰
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see AuthType
         */
        public static void LoginWithType(@NonNull Activity context, @NonNull AuthType authType, @NonNull String authToken,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // This overload carries a token the caller already obtained. The three-argument form
            // passes none.
            JoypleAuthService.GetInstance().loginWithType(context, authType, authToken, joypleResultCallback);
        }

        /**
         * 이메일 계정으로 로그인합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param email 로그인에 사용할 이메일 주소
         * @param password 로그인에 사용할 비밀번호
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void LoginWithEmail(@NonNull Activity context, @NonNull String email, @NonNull String password,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().loginWithEmail(context, email, password, joypleResultCallback);
        }

        /**
         * 조인 계정으로 로그인합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param email 조인에 사용할 이메일 주소
         * @param password 조인 로그인에 사용할 비밀번호
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void LoginWithJoin(@NonNull Activity context, @NonNull String email, @NonNull String password,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().loginWithJoin(context, email, password, joypleResultCallback);
        }

        /**
         * 카카오 계정으로 로그인합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param authProvider 카카오 인증 제공자 ID
         * @param authProviderToken 카카오 인증 제공자 토큰
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void LoginWithKakao(@NonNull Activity context, @NonNull String authProvider, @NonNull String authProviderToken,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // authProvider and authProviderToken are forwarded unchanged. No check is made here
            // that they belong together.
            JoypleAuthService.GetInstance().loginWithKakao(context, authProviderToken, authProvider, joypleResultCallback);
        }

        /**
         * UI를 통한 로그인 처리
         *
         * @param context 로그인 UI 실행 및 로그인 처리를 위한 Android Activity
         * @param type UI 타입 (JoypleUIType)
         * @param joypleResultCallback 로그인 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see JoypleUIType
         */
        public static void LoginByUI(@NonNull Activity context, @NonNull JoypleUIType type,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().loginByUI(context, type, joypleResultCallback);
        }

        /**
         * 프로필 관리 UI 표시
         *
         * @param context 프로필 UI 실행을 위한 Android Activity
         * @param joypleResultCallback 프로필 UI 상태 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see JProfileUIState
         */
        public static void ShowProfileByUI(@NonNull Activity context, @NonNull IJoypleResultCallback<JProfileUIState> joypleResultCallback) {
            JoypleAuthService.GetInstance().showProfileByUI(context, joypleResultCallback);
        }

        /**
         * 인증 방식과 서비스 연동
         *
         * @param context 계정 연동 처리를 위한 Android Activity
         * @param authType 연동할 인증 방식 (AuthType enum)
         * @param joypleResultCallback 계정 연동 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see AuthType
         */
        public static void LinkServiceWithAuthType(@NonNull Activity context, @NonNull AuthType authType,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().linkServiceWithAuthType(context, authType, joypleResultCallback);
        }

        /**
         * 인증 방식과 토큰을 사용한 서비스 연동
         *
         * @param context 계정 연동 처리를 위한 Android Activity
         * @param authProvider 연동할 인증 제공자 타입
         * @param token 연동에 사용할 토큰
         * @param joypleResultCallback 계정 연동 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see AuthType
         */
        public static void LinkServiceWithAuthType(@NonNull Activity context, @NonNull AuthType authProvider, @NonNull String token,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().linkServiceWithAuthType(context, authProvider, token, joypleResultCallback);
        }

        /**
         * 이메일 계정과 서비스 연동
         *
         * @param context 계정 연동 처리를 위한 Android Activity
         * @param email 연동할 이메일 주소
         * @param password 연동할 비밀번호
         * @param joypleResultCallback 계정 연동 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void LinkServiceWithEmail(@NonNull Activity context, @NonNull String email, @NonNull String password,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().linkServiceWithEmail(context, email, password, joypleResultCallback);
        }

        /**
         * UI를 통한 게스트 계정과 서비스 연동
         *
         * @param context 계정 연동 UI 실행 및 처리를 위한 Android Activity
         * @param joypleResultCallback 계정 연동 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void LinkServiceWithGuestByUI(@NonNull Activity context, @NonNull IJoypleResultCallback<JProfileUIState> joypleResultCallback) {
            JoypleAuthService.GetInstance().linkServiceWithGuestByUI(context, joypleResultCallback);
        }


        /**
         * IDP 로그인 처리
         *
         * @param context 계정 로그인을 위한 Android Activity
         * @param type 인증을 위한 AuthType
         * @param joypleResultCallback IDP 응답 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void IDPLogin(@NonNull Activity context, @NonNull AuthType type, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // This forwards to the service's IDP-only login, whose name differs from the public
            // method's.
            JoypleAuthService.GetInstance().onlyIDPLogin(context, type, joypleResultCallback);
        }


        /**
         * 인증 타입 이미지 URL을 받아온다.
         *
         * @param context 이미지 URL 요청을 위한 Android Activity
         * @param type 인증을 위한 AuthType
         * @param joypleResultCallback IDP 응답 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void GetIDPImageURL(@NonNull Activity context, @NonNull AuthType type, @NonNull IJoypleResultCallback<String> joypleResultCallback) {
            JoypleAuthService.GetInstance().getIDPImageURL(context, type, joypleResultCallback);
        }

        /**
         * 계정 검증 요청
         *
         * @param context 계정 검증을 위한 Android Activity
         * @param joypleResultCallback 검증 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestVerifyAccount(@NonNull Activity context, @NonNull IJoypleResultCallback<JSONObject> joypleResultCallback) {
            JoypleAuthService.GetInstance().requestVerifyAccount(context, joypleResultCallback);
        }

        /**
         * 계정 병합 요청
         *
         * @param context 계정 병합을 위한 Android Activity
         * @param token 계정 병합을 위한 계정 토큰
         * @param joypleResultCallback 계정 병합 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestMergeAccount(@NonNull Activity context, @NonNull String token,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // The merge token comes from the caller, not from stored service state.
            JoypleAuthService.GetInstance().requestMergeAccount(context, token, joypleResultCallback);
        }

        /**
         * 이메일 계정 관리 요청
         *
         * @param context 계정 관리를 위한 Android Activity
         * @param emailManagementType 이메일 계정 관리 타입
         * @param email 이메일 주소
         * @param password 비밀번호
         * @param joypleResultCallback 계정 관리 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see EmailOperationType
         */
        public static void ManagementEmailAccount(@NonNull Activity context,
                @NonNull EmailOperationType emailManagementType, @NonNull String email, @NonNull String password,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // emailManagementType selects the operation. The email and password are forwarded
            // unchanged for every type.
            JoypleAuthService.GetInstance().managementEmailAccount(context, emailManagementType, email, password, joypleResultCallback);
        }

        /**
         * 로그아웃을 요청한다.
         *
         * @param context 로그아웃을 위한 Android Activity
         * @param joypleResultCallback 로그아웃 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void Logout(@NonNull Activity context, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().logout(context, joypleResultCallback);
        }

        /**
         * 회원탈퇴를 요청한다.
         *
         * @param context 회원탈퇴를 위한 Android Activity
         * @param joypleResultCallback 회원탈퇴 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void Withdraw(@NonNull Activity context, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().withdraw(context, joypleResultCallback);
        }

        /**
         * 게스트 리셋을 요청한다.
         *
         * @param context 게스트 리셋을 위한 Android Activity
         * @param joypleResultCallback 게스트 리셋 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ResetGuest(@NonNull Activity context, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().resetGuest(context, joypleResultCallback);
        }

        /**
         * 게스트 계정이 존재하는지 확인하다.
         *
         * @param context 게스트 계정 존재 점검을 위한 Android Activity
         * @param joypleResultCallback 게스트 계정 존재 점검 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void CheckExistGuest(@NonNull Activity context, @NonNull IJoypleResultCallback<Boolean> joypleResultCallback) {
            JoypleAuthService.GetInstance().checkExistGuest(context, joypleResultCallback);
        }

        /**
         * 가입된 계정이 존재하는지 확인한다.
         *
         * @param joypleResultCallback 계정 존재 점검 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void CheckExistUserWithJdid(@NonNull IJoypleResultCallback<ExistUser> joypleResultCallback) {
            JoypleAuthService.GetInstance().checkExistUserWithJdid(joypleResultCallback);
        }

        /**
         * 중국 실명 인증 이력이 존재하는지 확인한다.
         *
         * @param context 본인 인증 된 이력 점검을 위한 Android Activity
         * @param joypleResultCallback 본인 인증 된 이력 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void CheckExistChineseRealName(@NonNull Activity context,
                @NonNull IJoypleResultCallback<JoypleChineseRealNameInfo> joypleResultCallback) {
            JoypleAuthService.GetInstance().checkExistChineseRealName(context, joypleResultCallback);
        }

        /**
         * 입력한 신분 정보의 중복 여부를 확인한다.
         *
         * @param context 본인 인증 된 이력 점검을 위한 Android Activity
         * @param name 확인할 신분 정보
         * @param joypleResultCallback 본인 인증 된 이력 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void CheckDuplicateExistChineseIDNumber(@NonNull Activity context, @NonNull String name,
                @NonNull IJoypleResultCallback<JoypleChineseRealNameInfo> joypleResultCallback) {
            JoypleAuthService.GetInstance().checkDuplicateExistChineseIDNumber(context, name, joypleResultCallback);
        }
        /**
         * 실명인증 추가를 요청한다.
         *
         * @param context 실명인증 추가를 위한 Android Activity
         * @param name 사용자 이름
         * @param idNumber 신원증명번호
         * @param joypleResultCallback 실명인증 추가 결과를 처리할 콜백 인터페이스
         */
        public static void AddChineseRealName(@NonNull Activity context, @NonNull String name, @NonNull String idNumber,
                @NonNull IJoypleResultCallback<String> joypleResultCallback) {
            JoypleAuthService.GetInstance().addChineseRealName(context, name, idNumber, joypleResultCallback);
        }

        /**
         * 중국 실명 인증 창을 표출합니다.
         *
         * @param context 중국 실명 인증 요청을 위한 Android Activity
         * @param joypleResultCallback 중국 실명 인증 결과를 처리할 콜백 인터페이스
         */
        public static void ShowChineseRealNameAuthByUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<JoypleChineseRealNameInfo> joypleResultCallback) {
            JoypleAuthService.GetInstance().showChineseRealNameAuthByUI(context, joypleResultCallback);
        }

        /**
         * 프로필 이미지 변경
         *
         * @param context 프로필 이미지 변경을 위한 Android Activity
         * @param joypleResultCallback 프로필 이미지 변경 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void UpdateProfileImage(@NonNull Activity context,
                @NonNull IJoypleResultCallback<JSONObject> joypleResultCallback) {
            JoypleAuthService.GetInstance().updateProfileImage(context, joypleResultCallback);
        }

        /**
         * EURA 처리를 할 것인지 설정하는 함수
         *
         * @param ignore EURA 처리 동작 여부 (true: EURA 비활성화)
         * @deprecated {@link Common#SetIgnoreEura}을 사용하세요.
         */
        @Deprecated
        public static void SetIgnoreEura(boolean ignore) {
            // This deprecated entry point delegates to Common, so old and new call sites write the
            // same setting.
            Common.SetIgnoreEura(ignore);
        }

        /**
         * 사용할 인증 정보를 설정합니다.
         *
         * @param idpAuthInfoList 인증 제공자 정보
         * @deprecated {@link Common#SetAuthProviders}을 사용하세요.
         */
        @Deprecated
        public static void SetAuthProviders(@NonNull IIdpAuthInfo... idpAuthInfoList) {
            // The varargs array is passed on as a single array, not wrapped again. Common receives
            // the same elements in the same order.
            Common.SetAuthProviders(idpAuthInfoList);
        }

        /**
         * 한국 사용자를 위한 광고성 이벤트 push 수신 동의 UI를 표시합니다.
         *
         * @param context UI 실행을 위한 Android Activity
         * @param joypleResultCallback ui 처리를 받을 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ShowKRAgreeAdPushUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().showKRAgreeAdPushUI(context, joypleResultCallback);
        }

        /**
         * PlayGamesServices를 통한 유저키를 요청합니다.
         *
         * @param context Activity
         * @param joypleResultCallback callback
         *
         * @see IJoypleResultCallback
         */
        public static void RequestUserKeyByPGS(@NonNull Activity context,
                @NonNull IJoypleResultCallback<List<PGSUserInfo>> joypleResultCallback) {
            // Each PGSUserInfo returned here carries a userKey that LoginByPGS accepts.
            JoypleAuthService.GetInstance().requestUserKeyByPGS(context, joypleResultCallback);
        }

        /**
         * 주어진 PlayGamesServices 사용자 키를 기반으로 로그인합니다.
         *
         * @param context Activity
         * @param userKey 로그인할 계정의 userKey (PGSUserInfo의 userKey)
         * @param joypleResultCallback callback
         *
         * @see IJoypleResultCallback
         */
        public static void LoginByPGS(@NonNull Activity context, @NonNull String userKey,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // userKey should be one of the keys returned by RequestUserKeyByPGS.
            JoypleAuthService.GetInstance().loginByPGS(context, userKey, joypleResultCallback);
        }

        /**
         * PlayGamesServices 사용자가 로그인 상태인지 여부를 요청합니다.
         *
         * @param context Activity
         * @param joypleResultCallback callback
         *
         * @see IJoypleResultCallback
         */
        public static void RequestLoginStateByPGS(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Boolean> joypleResultCallback) {
            JoypleAuthService.GetInstance().requestLoginStateByPGS(context, joypleResultCallback);
        }

        /**
         * Facebook Restriction UI를 표시합니다.
         *
         * @param context UI 실행을 위한 Android Activity
         * @param joypleResultCallback ui 처리를 받을 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ShowFacebookRestrictionUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleAuthService.GetInstance().showFacebookRestrictionUI(context, joypleResultCallback);
        }
    }

    /** User 전용 유저 관리 서비스 */
    public static final class User {

        /**
         * User groups profile, game character and friend requests. All of them forward to the user
         * service singleton.
         */
        private User() {
        }

        /**
         * 본인 프로필을 요청한다.
         *
         * @param context 프로필 정보 요청을 위한 Android Activity
         * @param joypleResultCallback 프로필 정보 결과를 처리할 콜백 인터페이스
         *
         * @see JoypleProfile
         */
        public static void RequestProfile(@NonNull Activity context, @NonNull IJoypleResultCallback<JoypleProfile> joypleResultCallback) {
            JoypleUserService.GetInstance().requestProfile(context, joypleResultCallback);
        }

        /**
         * 게임 캐릭터 정보 갱신을 요청한다.
         *
         * @param context 게임 캐릭터 정보 갱신을 위한 Android Context
         * @param characterData 변경할 캐릭터 정보 객체 (JoypleGameCharacter 타입)
         * @param joypleResultCallback 캐릭터 정보 갱신 결과를 처리할 콜백 인터페이스
         *
         * @see JoypleGameCharacter
         */
        public static void RequestUpdateGameCharacter(@NonNull Context context,
                @NonNull JoypleGameCharacter characterData, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // A plain Context is enough for the character update; no Activity is needed.
            JoypleUserService.GetInstance().requestUpdateGameCharacter(context, characterData, joypleResultCallback);
        }

        /**
         * 게임 캐릭터 정보 삭제를 요청한다.
         *
         * @param uniqueNumber 삭제할 캐릭터의 고유 번호
         * @param joypleResultCallback 캐릭터 정보 삭제 결과를 처리할 콜백 인터페이스
         */
        public static void RequestDeleteGameCharacter(@NonNull String uniqueNumber,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // uniqueNumber is a String and is forwarded unchecked. An empty value still reaches
            // the service.
            JoypleUserService.GetInstance().requestDeleteGameCharacter(uniqueNumber, joypleResultCallback);
        }

        /**
         * 유저의 프로필 정보를 획득한다.
         *
         * @return 유저의 정보
         *
         * @see JoypleProfile
         */
        public static JoypleProfile GetProfile() {
            // No request is made; the profile comes from the service's stored state. The return is
            // not annotated @NonNull, so callers should handle null.
            return JoypleUserService.GetInstance().getProfile();
        }

        /**
         * 로컬 유저 정보를 획득한다.
         *
         * @return 유저 정보
         *
         * @see JoypleUser
         */
        public static JoypleUser GetLocalUser() {
            // The local user is read from the service without a request. The return is not
            // annotated @NonNull, so callers should handle null.
            return JoypleUserService.GetInstance().getLocalUser();
        }

        /**
         * 등록된 친구 목록을 요청하다.
         *
         * @param context 친구 목록 요청을 위한 Android Activity
         * @param joypleResultCallback 친구 목록 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see JoypleFriends
         */
        public static void RequestFriends(@NonNull Activity context,
                @NonNull IJoypleResultCallback<JoypleFriends> joypleResultCallback) {
            JoypleUserService.GetInstance().requestFriends(joypleResultCallback);
        }

        /**
         * 친구를 등록한다.
         *
         * @param context 친구 등록을 위한 Android Activity
         * @param userKey 등록할 친구의 사용자 키
         * @param joypleResultCallback 친구 등록 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestAddFriends(@NonNull Activity context, int userKey,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleUserService.GetInstance().requestAddFriends(userKey, joypleResultCallback);
        }

        /**
         * 친구 상태를 변경한다.
         *
         * @param context 친구 상태 변경을 위한 Android Activity
         * @param userKey 상태를 변경할 친구의 사용자 키
         * @param statusCode 변경할 상태 코드
         * @param joypleResultCallback 친구 상태 변경 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestUpdateFriendsStatus(@NonNull Activity context,
                int userKey, int statusCode, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleUserService.GetInstance().requestUpdateFriendsStatus(userKey, statusCode, joypleResultCallback);
        }

        /**
         * 검색된 사용자 목록을 요청한다.
         *
         * @param context 사용자 검색을 위한 Android Activity
         * @param nickName 검색할 사용자의 닉네임
         * @param joypleResultCallback 검색된 사용자 목록을 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         * @see JoypleUsers
         */
        public static void RequestSearchedUsers(@NonNull Activity context,
                @NonNull String nickName, @NonNull IJoypleResultCallback<JoypleUsers> joypleResultCallback) {
            JoypleUserService.GetInstance().requestSearchedUsers(nickName, joypleResultCallback);
        }

        /**
         * 초대한 사용자 수를 요청한다.
         *
         * @param context 초대한 사용자 수 확인을 위한 Android Activity
         * @param joypleResultCallback 초대한 사용자 수 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestInvitedUserCount(@NonNull Activity context,
                @NonNull IJoypleResultCallback<JSONObject> joypleResultCallback) {
            JoypleUserService.GetInstance().requestInvitedUserCount(joypleResultCallback);
        }
    }

    /** Message 푸시 메시지 서비스 */
    public static final class Message {

        /**
         * Message groups the push token, push settings, push status and local notifications. This
         * service is reached through getInstance() rather than GetInstance().
         */
        private Message() {
        }

        /**
         * 푸시 타겟 사용자 키 설정
         *
         * @param userKey 푸시 타겟 사용자 키
         */
        public static void SetPushUserKey(@NonNull String userKey) {
            // The @NonNull annotation is not enforced at runtime, so null and empty keys are
            // checked here. Either one throws IllegalArgumentException before the message service
            // is touched.
            if (userKey == null || userKey.isEmpty()) {
                throw new IllegalArgumentException("userKey cannot be null or empty");
            }

            // This line is reached only with a non-empty key.
            JoypleMessageService.getInstance().setPushUserKey(userKey);
        }

        /**
         * 푸시 알림 아이콘 스타일을 설정한다.
         *
         * @param context 설정 진행을 위한 Android Context
         * @param smallIconName 알림에 표시될 스몰 아이콘 리소스 이름
         * @param accentColorHex 알림에 적용할 색상 코드
         */
        public static void SetNotificationIconStyle(@NonNull Context context,
                @NonNull String smallIconName, @NonNull String accentColorHex) {
            // The icon name and colour string are forwarded as text. They are not parsed or
            // checked here.
            JoypleMessageService.getInstance().setNotificationIconStyle(context, smallIconName, accentColorHex);
        }

        /**
         * 푸시 토큰을 등록한다.
         *
         * @param context 푸시 토큰 등록을 위한 Android Activity
         * @param beforeUserKey 이전 사용자 키
         * @param afterUserKey 등록할 사용자 키
         * @param joypleResultCallback 푸시 토큰 등록 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestRegisterPushToken(@NonNull Activity context,
                @NonNull String beforeUserKey, @NonNull String afterUserKey,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // The service expects a callback that returns a value. This adapter forwards the
            // result unchanged and returns null, and the same shape is used by every wrapped call
            // in Message, IAA and AndroidPermission.
            JoypleMessageService.getInstance().requestRegisterPushToken(context, afterUserKey,
                    result -> {
                        // The result passes to the caller's callback exactly as the service
                        // delivered it, with no filtering or mapping.
                        joypleResultCallback.onResult(result);
                        return null;
                    });
        }

        /**
         * 푸시 설정 정보를 요청한다.
         *
         * @param context 푸시 설정 정보 요청을 위한 Android Activity
         * @param joypleResultCallback 푸시 설정 정보 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushStatusInfo
         */
        public static void RequestPushSettingInfo(@NonNull Activity context,
                @NonNull IJoypleResultCallback<PushStatusInfo> joypleResultCallback) {
            // This uses the same adapter: the settings result is forwarded unchanged and null goes
            // back to the service.
            JoypleMessageService.getInstance().requestPushSettingInfo(context, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 푸시 설정 정보 업데이트를 요청한다.
         *
         * @param context 푸시 설정 정보 업데이트를 위한 Android Activity
         * @param settingInfoList 업데이트할 푸시 설정 정보 목록
         * @param joypleResultCallback 푸시 설정 정보 업데이트 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushSettingInfo
         */
        public static void UpdatePushSettingInfo(@NonNull Activity context,
                @NonNull List<PushSettingInfo> settingInfoList,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // The settings list is passed as given. An empty list is not rejected here.
            JoypleMessageService.getInstance().updatePushSettingInfo(context, settingInfoList, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 메시지 전송 요청을 한다.
         *
         * @param userKey 메시지를 전송할 사용자 키
         * @param linkPath 메시지 클릭 시 이동할 링크 경로
         * @param msg 전송할 메시지 내용
         * @param joypleResultCallback 메시지 전송 결과를 받을 콜백
         * @see IJoypleResultCallback
         */
        public static void RequestSendMessage(@NonNull String userKey,
                @NonNull String linkPath, @NonNull String msg,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // The user key, link path and message go to the service unchecked.
            JoypleMessageService.getInstance().requestSendMessage(userKey, linkPath, msg, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 로컬 푸시를 전송한다.
         *
         * @param context 푸시 전송을 위한 Android Context
         * @param notificationId 알림 ID
         * @param useDaily 매일 반복 여부
         * @param time 알림 시간
         * @param sender 발신자
         * @param msg 알림 메시지
         */
        public static void SendLocalPush(@NonNull Context context,
                int notificationId, boolean useDaily, long time,
                @NonNull String sender, @NonNull String msg) {
            // notificationId identifies this notification. Pass the same id to CancelLocalPush to
            // cancel it.
            JoypleMessageService.getInstance().sendLocalPush(context, notificationId, useDaily, time, sender, msg);
        }

        /**
         * 로컬 푸시를 취소한다.
         *
         * @param context 푸시 취소를 위한 Android Context
         * @param id 취소할 알림 ID
         */
        public static void CancelLocalPush(@NonNull Context context, int id) {
            // id should match a notificationId given to SendLocalPush.
            JoypleMessageService.getInstance().cancelLocalPush(context, id);
        }

        /**
         * 모든 로컬 푸시를 취소한다.
         *
         * @param context 모든 푸시 취소를 위한 Android Context
         */
        public static void CancelAllLocalPush(@NonNull Context context) {
            JoypleMessageService.getInstance().cancelAllLocalPush(context);
        }

        /**
         * 등록 ID (Registration ID)를 반환한다.
         *
         * @return 등록 ID 정보 객체
         * @see RegistrationID
         */
        @NonNull
        public static RegistrationID GetRegistrationID() {
            return JoypleMessageService.getInstance().getRegistrationID();
        }

        /**
         * 광고 수신 동의 여부를 업데이트한다.
         * 언어가 "ko"가 아니면 동의 여부는 false로 전달된다.
         *
         * @param context 푸시 상태 업데이트를 위한 Android Activity
         * @param isCheck 체크 여부
         * @param pushStatus 업데이트할 푸시 상태
         * @param joypleResultCallback 푸시 상태 업데이트 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushStatus
         */
        public static void UpdateAdPushStatus(@NonNull Activity context, boolean isCheck,
                @NonNull PushStatus pushStatus,
                @NonNull IJoypleResultCallback<AdPushInfo> joypleResultCallback) {

            // The toast flag starts as false, and only a Korean language setting lets the caller's
            // choice through. For any other language the service receives false even when isCheck
            // is true.
            boolean showToast = false;
            // The language is read from JoypleGameInfoManager on every call, not cached.
            // equalsIgnoreCase is called on this value, so it must not be null.
            String currentLanguage = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
            // The match is exact apart from letter case. "ko" and "KO" pass isCheck through, while
            // "ko-KR" or "en" send false.
            if (currentLanguage.equalsIgnoreCase("ko")) {
                showToast = isCheck;
            }

            // Only the toast flag depends on the language. pushStatus is sent unchanged either way.
            JoypleMessageService.getInstance().updateAdPushStatus(context, showToast, pushStatus, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 푸시 상태를 업데이트한다.
         *
         * @param userKey 사용자 키
         * @param pushStatus 업데이트할 푸시 상태
         * @param joypleResultCallback 푸시 상태 업데이트 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushStatus
         */
        public static void UpdatePushStatus(@NonNull String userKey,
                @NonNull PushStatus pushStatus,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // This overload takes a user key. RequestUpdatePushStatus sends the status without
            // one.
            JoypleMessageService.getInstance().updatePushStatus(userKey, pushStatus, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 로그아웃 시 사용하는 푸시 상태 업데이트
         *
         * @param userKey 사용자 키
         * @param joypleResultCallback 푸시 상태 업데이트 결과를 받을 콜백
         */
        public static void UpdatePushStatusWithLogout(@NonNull String userKey
                , @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // This is a separate service call used at logout. It carries only the key and no
            // status value.
            JoypleMessageService.getInstance().updatePushStatusWithLogout(userKey, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 푸시 상태를 업데이트한다.
         *
         * @param pushStatus 업데이트할 푸시 상태
         * @param joypleResultCallback 푸시 상태 업데이트 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushStatus
         */
        public static void RequestUpdatePushStatus(@NonNull PushStatus pushStatus,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            // No user key is passed here, unlike UpdatePushStatus.
            JoypleMessageService.getInstance().updatePushStatus(pushStatus, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 푸시 상태를 요청한다.
         *
         * @param userKey 사용자 키
         * @param joypleResultCallback 푸시 상태 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushStatus
         */
        public static void RequestPushStatus(@NonNull String userKey,
                @NonNull IJoypleResultCallback<PushStatus> joypleResultCallback) {
            // This is the keyed form of the push status query.
            JoypleMessageService.getInstance().requestPushStatus(userKey, result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }

        /**
         * 푸시 상태를 요청한다.
         *
         * @param joypleResultCallback 푸시 상태 결과를 받을 콜백
         * @see IJoypleResultCallback
         * @see PushStatus
         */
        public static void RequestPushStatus(@NonNull IJoypleResultCallback<PushStatus> joypleResultCallback) {
            // This is the unkeyed form of the push status query; no user key is sent.
            JoypleMessageService.getInstance().requestPushStatus(result -> {
                joypleResultCallback.onResult(result);
                return null;
            });
        }
    }

    /** Facebook Facebook 로그인을 제외한 Facebook 기능 지원 */
    public static final class Facebook {

        /**
         * Facebook groups the Facebook features other than login.
         */
        private Facebook() {
        }

        /**
         * Facebook SDK 디버그 모드 설정
         *
         * @param enabled 디버그 모드 활성화 여부 (true: 활성화, false: 비활성화)
         */
        public static void SetIsDebugEnabled(boolean enabled) {
            JoypleFacebookService.GetInstance().setIsDebugEnabled(enabled);
        }

        /**
         * Facebook 앱 활성화 추적
         *
         * @param context 앱 활성화 추적을 위한 Android Activity
         * @param appId Facebook 애플리케이션 ID
         */
        public static void ActivateApp(@NonNull Activity context, @NonNull String appId) {
            JoypleFacebookService.GetInstance().activateApp(context, appId);
        }

        /**
         * Facebook 판매 로그 기록
         *
         * @param activity 로그 기록을 위한 Activity
         * @param price 판매 금액
         * @param currency 통화 단위 (예: USD, KRW 등)
         * @param data 추가 정보를 포함한 Bundle
         *
         * @see Currency
         * @see BigDecimal
         */
        public static void LogPurchaseWithType(@NonNull Activity activity, @NonNull BigDecimal price,
                @NonNull Currency currency, @NonNull Bundle data) {
            // price stays a BigDecimal and currency a java.util.Currency up to the service. No
            // rounding or conversion happens in this method.
            JoypleFacebookService.GetInstance().logPurchaseWithType(activity, price, currency, data);
        }

        /**
         * Facebook 이벤트 로그 기록
         *
         * @param activity 로그 기록을 위한 Activity
         * @param eventName 이벤트 이름
         * @param data 추가 정보를 포함한 Bundle
         */
        public static void LogEventWithType(@NonNull Activity activity, @NonNull String eventName,
                @NonNull Bundle data) {
            JoypleFacebookService.GetInstance().logEventWithType(activity, eventName, data);
        }

        /**
         * Facebook 이벤트 로그 기록 (값이 있는 경우)
         *
         * @param activity 로그 기록을 위한 Activity
         * @param eventName 이벤트 이름
         * @param value 이벤트 값
         * @param data 추가 정보를 포함한 Bundle
         */
        public static void LogEventWithType(@NonNull Activity activity, @NonNull String eventName,
                double value, @NonNull Bundle data) {
            // This overload adds a numeric value. The three-argument form sends no value.
            JoypleFacebookService.GetInstance().logEventWithType(activity, eventName, value, data);
        }

        /**
         * Facebook 권한 추가 요청
         *
         * @param activity 권한 요청을 위한 Activity
         * @param permissions 요청할 권한 목록
         */
        public static void AddPermissions(@NonNull Activity activity,
                @NonNull List<String> permissions) {
            // The permission list is forwarded unchanged; duplicates are not removed here.
            JoypleFacebookService.GetInstance().addPermissions(activity, permissions);
        }

        /**
         * Facebook Graph API 요청
         *
         * @param context Graph API 요청을 위한 Android Activity
         * @param graphPath Graph API 경로
         * @param joypleResultCallback 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ExecuteGraphRequest(@NonNull Activity context, @NonNull String graphPath,
                @NonNull IJoypleResultCallback<JSONObject> joypleResultCallback) {
            // graphPath is forwarded unchanged. The raw JSON response goes to the callback.
            JoypleFacebookService.GetInstance().executeGraphRequest(context, graphPath, joypleResultCallback);
        }

        /**
         * Facebook 친구 찾기
         *
         * @param context 친구 찾기를 위한 Android Activity
         * @param joypleResultCallback 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void OpenFriendFinderDialog(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleFacebookService.GetInstance().openFriendFinderDialog(context, joypleResultCallback);
        }

        /**
         * Facebook 이미지 미디어 라이브러리 업로드
         *
         * @param context 이미지 업로드를 위한 Android Activity
         * @param joypleResultCallback 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void UploadImageToMediaLibrary(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleFacebookService.GetInstance().uploadImageToMediaLibrary(context, joypleResultCallback);
        }

        /**
         * Facebook 비디오 미디어 라이브러리 업로드
         *
         * @param context 비디오 업로드를 위한 Android Activity
         * @param joypleResultCallback 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void UploadVideoToMediaLibrary(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleFacebookService.GetInstance().uploadVideoToMediaLibrary(context, joypleResultCallback);
        }

    }

    /** IAA 인앱 광고 표시 서비스 */
    public static final class IAA {

        /**
         * IAA groups ad SDK setup, consent state and ad loading.
         */
        private IAA() {
        }

        /**
         * 광고 SDK를 초기화
         *
         * @param context 초기화에 사용할 Android Activity
         * @param callback 초기화 결과 콜백
         */
        public static void Init(@NonNull Activity context,
                @NonNull IJoypleResultCallback<List<AdNetworkAdapterStatus>> callback) {
            // The adapter forwards the per-network adapter statuses unchanged and returns null to
            // the service.
            JoypleIAAService.getInstance().init(context, result -> {
                callback.onResult(result);
                return null;
            });
        }

        /**
         * 사용자 정보 설정
         *
         * @param key 설정할 키
         * @param value 설정할 값
         */
        public static void SetUserInfo(@NonNull String key, @NonNull String value) {
            JoypleIAAService.getInstance().setUserInfo(key, value);
        }

        /**
         * 광고 볼륨 설정
         *
         * @param value 볼륨 값
         */
        public static void SetVolume(float value) {
            // The volume value is forwarded without a range check.
            JoypleIAAService.getInstance().setVolume(value);
        }

        /**
         * 광고 네트워크 디버거 표시
         *
         * @param context Android Context
         * @param adNetworkType 광고 네트워크 타입
         */
        public static void ShowMediationDebugger(@NonNull Context context, @NonNull AdNetworkType adNetworkType) {
            JoypleIAAService.getInstance().showMediationDebugger(context, adNetworkType);
        }

        /**
         * 리워드 광고 로드
         *
         * @param context 광고 로드를 위한 Android Activity
         * @param adUnitId 광고 유닛 ID
         * @param callback 리워드 광고 로드 결과 콜백
         */
        public static void LoadRewardedAd(@NonNull Activity context, @NonNull String adUnitId,
                @NonNull IJoypleResultCallback<JoypleRewardedAd> callback) {
            // The loaded ad object reaches the caller only through the callback.
            JoypleIAAService.getInstance().loadRewardedAd(context, adUnitId, result -> {
                callback.onResult(result);
                return null;
            });
        }

        /**
         * 인터스티셜 광고 로드
         *
         * @param context 광고 로드를 위한 Android Activity
         * @param adUnitId 광고 유닛 ID
         * @param callback 인터스티셜 광고 로드 결과 콜백
         */
        public static void LoadInterstitialAd(@NonNull Activity context, @NonNull String adUnitId,
                @NonNull IJoypleResultCallback<JoypleInterstitialAd> callback) {
            // The loaded interstitial object reaches the caller only through the callback.
            JoypleIAAService.getInstance().loadInterstitialAd(context, adUnitId, result -> {
                callback.onResult(result);
                return null;
            });
        }

        /**
         * 개인 정보 옵션이 필요한지 여부를 반환
         *
         * @return 옵션 필요 여부 (true/false)
         */
        public static boolean IsPrivacyOptionsRequirement() {
            // This is a synchronous read of the service's consent state.
            return JoypleIAAService.getInstance().isPrivacyOptionsRequirement();
        }

        /**
         * 광고 요청 가능 여부를 반환
         *
         * @return 요청 가능 여부 (true/false)
         */
        public static boolean CanRequestAds() {
            // This is a synchronous read of whether ads may be requested now.
            return JoypleIAAService.getInstance().canRequestAds();
        }

        /**
         * 개인 정보 옵션을 표시
         *
         * @param context Android Activity
         * @param callback 개인 정보 옵션 결과 콜백
         */
        public static void ShowPrivacyOptionsForm(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleIAAService.getInstance().showPrivacyOptionsForm(context, result -> {
                callback.onResult(result);
                return null;
            });
        }

        /**
         * 광고 스킵 이벤트 로그 함수
         * @param eventType 광고 스킵 등 이벤트 타입
         * @param adUnitId 광고 유닛 ID
         */
        public static void LogAdSkipEvent(AdSkipEventType eventType, String adUnitId) {
            // Neither parameter is annotated @NonNull, and both are passed unchecked.
            JoypleIAAService.getInstance().logAdSkipEvent(eventType, adUnitId);
        }

        /**
         * 모든 광고 제거 (동작 없음)
         */
        public static void RemoveAllAds() {
        }
    }

    /** Referral 친구 초대 서비스 */
    public static final class Referral {

        /**
         * Referral groups invite codes, invited friends, credits and point exchange.
         */
        private Referral() {
        }

        /**
         * 친구를 초대한다.
         *
         * @param context 친구 초대를 위한 Android Activity
         * @param useOtherAppInvitation 다른 앱을 통한 초대 사용 여부
         * @param joypleResultCallback 친구 초대 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void InviteFriend(@NonNull Activity context,
                boolean useOtherAppInvitation, @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleReferralService.GetInstance().inviteFriend(context, useOtherAppInvitation,
                    joypleResultCallback);
        }

        /**
         * 사용자의 초대 코드를 요청한다.
         *
         * @param joypleResultCallback 초대 코드 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestCode(@NonNull IJoypleResultCallback<ReferralCode> joypleResultCallback) {
            JoypleReferralService.GetInstance().requestCode(joypleResultCallback);
        }

        /**
         * 초대 코드를 등록한다.
         *
         * @param context 코드 등록을 위한 Android Activity
         * @param usePopupUI UI 팝업을 표시할 지 여부를 결정합니다.
         * @param code 등록할 초대 코드
         * @param joypleResultCallback 코드 등록 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RegisterCode(@NonNull Activity context, boolean usePopupUI,
                @NonNull String code, @NonNull IJoypleResultCallback<RegisterCodeInfo> joypleResultCallback) {
            // usePopupUI decides whether a popup is shown. The code string is forwarded unchanged
            // either way.
            JoypleReferralService.GetInstance().registerCode(context, usePopupUI, code,
                    joypleResultCallback);
        }

        /**
         * 초대 사용자 정보를 요청한다.
         *
         * @param joypleResultCallback 사용자 정보 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestUserInfo(@NonNull IJoypleResultCallback<ReferralUserInfo> joypleResultCallback) {
            JoypleReferralService.GetInstance().requestUserInfo(joypleResultCallback);
        }

        /**
         * 친구 목록을 요청한다.
         *
         * @param joypleResultCallback 친구 목록 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestFriends(@NonNull IJoypleResultCallback<List<FriendsInfo>> joypleResultCallback) {
            JoypleReferralService.GetInstance().requestFriends(joypleResultCallback);
        }

        /**
         * 지급 내역을 요청한다.
         *
         * @param startPage 시작 페이지 번호
         * @param pageCount 페이지당 항목 수
         * @param joypleResultCallback 지급 내역 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestCreditHistory(int startPage, int pageCount,
                @NonNull IJoypleResultCallback<CreditHistory> joypleResultCallback) {
            // startPage and pageCount are forwarded unchecked. Zero or negative values reach the
            // service as given.
            JoypleReferralService.GetInstance().requestCreditHistory(startPage, pageCount,
                    joypleResultCallback);
        }

        /**
         * 소모 가능한 지급금을 요청한다.
         *
         * @param joypleResultCallback 소모 가능한 지급금 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void RequestCredit(@NonNull IJoypleResultCallback<CreditInfo> joypleResultCallback) {
            JoypleReferralService.GetInstance().requestCredit(joypleResultCallback);
        }

        /**
         * 한국 사용자 인증 UI를 실행한다
         *
         * @param context 한국 사용자 인증을 위한 Android Activity
         * @param joypleResultCallback 인증 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ShowKRUserCertificationUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleReferralService.GetInstance().showKRUserCertificationUI(context, joypleResultCallback);
        }

        /**
         * 페이코 API 이용 동의 UI를 실행한다
         *
         * @param context 페이코 동의 UI 를 위한 Android Activity
         * @param joypleResultCallback 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ShowPaycoAgreeUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleReferralService.GetInstance().showPaycoAgreeUI(context, joypleResultCallback);
        }

        /**
         * 페이코 API 이용 동의 철회 UI를 실행한다
         *
         * @param context 페이코 동의 UI 를 위한 Android Activity
         * @param joypleResultCallback 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ShowPaycoAgreeCancelUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleReferralService.GetInstance().showPaycoAgreeCancelUI(context, joypleResultCallback);
        }

        /**
         * 페이코 유저 계정 정보를 요청한다
         *
         * @param joypleResultCallback 페이코 유저 계정 정보 조회 응답
         *
         * @see IJoypleResultCallback
         */
        public static void RequestPaycoUserInfo(@NonNull IJoypleResultCallback<List<PaycoUserInfo>> joypleResultCallback) {
            JoypleReferralService.GetInstance().requestPaycoUserInfo(joypleResultCallback);
        }

        /**
         * 페이코 포인트 교환을 요청한다
         *
         * @param paycoUserGameCnsltId 페이코 유저 계정 ID 값 (RequestPaycoUserInfo() 호출을 통해 전달받음)
         * @param exchangePoint 교환 신청 포인트
         * @param joypleResultCallback 포인트 교환 응답
         *
         * @see IJoypleResultCallback
         */
        public static void RequestExchangePaycoPoint(@NonNull String paycoUserGameCnsltId,
                int exchangePoint, @NonNull IJoypleResultCallback<PaycoPointInfo> joypleResultCallback) {
            // The account ID should come from RequestPaycoUserInfo. exchangePoint is forwarded
            // without a range check.
            JoypleReferralService.GetInstance().requestExchangePaycoPoint(paycoUserGameCnsltId,
                    exchangePoint, joypleResultCallback);
        }

        /**
         * 페이코 계정 정보 및 포인트 관리 UI를 실행한다
         *
         * @param context 페이코 계정 정보 및 포인트 관리 UI 를 위한 Android Activity
         * @param joypleResultCallback 결과를 처리할 콜백 인터페이스
         *
         * @see IJoypleResultCallback
         */
        public static void ShowExchangePaycoPointUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> joypleResultCallback) {
            JoypleReferralService.GetInstance().showExchangePaycoPointUI(context, joypleResultCallback);
        }
    }

    /** Billing 결제 아이템 구매 가능한 서비스 */
    public static final class Billing {

        /**
         * Billing groups store setup, restore, inventory queries and purchases.
         */
        private Billing() {
        }

        /**
         * Billing 서비스를 초기화
         *
         * @param activity 초기화를 위한 Activity
         * @param callback 초기화 결과 콜백
         */
        public static void Init(@NonNull Activity activity,
                @NonNull IJoypleResultCallback<Void> callback) {
            // This is the basic Init. The four-argument overload also passes a client ID and key.
            JoypleBillingService.GetInstance().init(activity, callback);
        }

        /**
         * Billing 서비스를 초기화 (clientId 및 clientKey 포함)
         *
         * @param activity 초기화를 위한 Activity
         * @param clientId 클라이언트 ID
         * @param clientKey 클라이언트 키
         * @param callback 초기화 결과 콜백
         */
        public static void Init(@NonNull Activity activity, @NonNull String clientId,
                @NonNull String clientKey, @NonNull IJoypleResultCallback<Void> callback) {
            // clientId and clientKey are forwarded unchanged. They are separate from the key given
            // to Common.Init.
            JoypleBillingService.GetInstance().init(activity, clientId, clientKey, callback);
        }

        /**
         * 구매했던 아이템을 복원
         *
         * @param activity 복원을 위한 Activity
         * @param callback 복원 결과 콜백
         */
        public static void RestoreItems(@NonNull Activity activity, @NonNull IJoypleResultCallback<RestoreItemInfo> callback) {
            JoypleBillingService.GetInstance().restoreItems(activity, callback);
        }

        /**
         * 구매 이력을 포함하여 구매했던 아이템을 복원
         *
         * @param activity 복원을 위한 Activity
         * @param callback 복원 결과 콜백
         */
        public static void RestoreItemsWithHistory(@NonNull Activity activity, @NonNull IJoypleResultCallback<RestoreItemInfo> callback) {
            JoypleBillingService.GetInstance().restoreItemsWithHistory(callback);
        }

        /**
         * 구매했던 구독 아이템을 복원
         *
         * @param callback 복원 결과 콜백
         */
        public static void RestoreSubscriptionItems(@NonNull IJoypleResultCallback<RestoreItemInfo> callback) {
            // The subscription restore needs no Activity; only the callback is passed.
            JoypleBillingService.GetInstance().restoreSubscriptionItems(callback);
        }

        /**
         * ProductId로 인앱상품 정보를 조회한다.
         *
         * @param isSubscription 구독 상품 여부
         * @param productIdList 조회할 상품 ID 목록
         * @param callback 정보 조회 결과 콜백
         */
        public static void QueryInventory(boolean isSubscription, @NonNull List<String> productIdList,
                @NonNull IJoypleResultCallback<List<AItemInfo>> callback) {
            // isSubscription decides which kind of product the IDs are looked up as. The ID list
            // is passed as given.
            JoypleBillingService.GetInstance().queryInventory(isSubscription, productIdList, callback);
        }

        /**
         * 인앱상품 구매 요청
         *
         * @param activity 구매를 위한 Activity
         * @param isSubscription 구독 상품 여부
         * @param productId 상품 ID
         * @param gameUserID 게임 사용자 ID
         * @param callback 구매 결과 콜백
         */
        public static void BuyItem(@NonNull Activity activity, boolean isSubscription, @NonNull String productId,
                @NonNull String gameUserID, @NonNull IJoypleResultCallback<String> callback) {
            // The short overload forwards accountIdHash 0 and an empty serverInfo. Both BuyItem
            // forms therefore end in the same service call.
            BuyItem(activity, isSubscription, productId, 0, "", gameUserID, callback);
        }

        /**
         * 인앱상품 구매 요청
         *
         * @param activity 구매를 위한 Activity
         * @param isSubscription 구독 상품 여부
         * @param productId 상품 ID
         * @param accountIdHash 계정 ID 해시 값
         * @param serverInfo 서버 정보
         * @param gameUserID 게임 사용자 ID
         * @param callback 구매 결과 콜백
         */
        public static void BuyItem(@NonNull Activity activity, boolean isSubscription, @NonNull String productId,
                int accountIdHash, @NonNull String serverInfo, @NonNull String gameUserID,
                @NonNull IJoypleResultCallback<String> callback) {
            // All purchase arguments are forwarded without checks. The callback receives a String
            // result.
            JoypleBillingService.GetInstance().buyItem(activity, isSubscription, productId, accountIdHash, serverInfo,
                    gameUserID, callback);
        }

        /**
         * 외부 결제를 통한 인앱상품 구매를 요청한다.
         *
         * @param productId 상품 ID
         * @param gameUserID 게임 사용자 ID
         * @param callback 구매 결과 콜백
         */
        public static void BuyItemWithExternalPurchase(@NonNull Activity activity, @NonNull String productId,
                @NonNull String gameUserID, @NonNull IJoypleResultCallback<String> callback) {
            // productId, gameUserID and the callback are what reach the service.
            JoypleBillingService.GetInstance().buyItemWithExternalPurchase(productId, gameUserID, callback);
        }

        /**
         * 현재 게임의 스토어 등록된 구독 상품 정보를 요청합니다.
         *
         * @param callback 구독 정보 요청 결과 콜백
         *
         */
        public static void RequestSubscriptions(@NonNull IJoypleResultCallback<List<SubscriptionInfo>> callback) {
            JoypleBillingService.GetInstance().requestSubscriptions(callback);
        }

    }

    /** Recommend 추천 아이템 서비스 */
    public static final class Recommend {

        /** 추천 아이템 서비스에서 지원하는 데이터 스코프 */
        public static class Scope {
            /** 아이템 데이터를 나타내는 스코프 */
            public static final String ITEM = "item";

            /** 유저 데이터를 나타내는 스코프 */
            public static final String USER = "user";

            /** 통계 데이터를 나타내는 스코프 */
            public static final String STATISTIC = "statistic";

            /** 알고리즘 데이터를 나타내는 스코프 */
            public static final String ALGORITHM = "algorithm";
        }

        /**
         * Recommend groups item recommendations. Scope holds the string names of its data scopes.
         */
        private Recommend() {
        }

        /**
         * 추천 요청에 필요한 설정 값을 전달하고 서버에서 추천 아이템 목록을 수신합니다.
         *
         * @param param 추천 요청 파라미터
         * @param callback 결과 콜백
         */
        public static void RequestInfo(@NonNull JoypleRecommendRequestParam param, @NonNull IJoypleResultCallback<Void> callback) {
            // By its description, this is the step that receives the recommended item list from
            // the server.
            JoypleRecommendService.GetInstance().RequestInfo(param, callback);
        }

        /**
         * 스코프별 추천 아이템 목록을 가져옵니다.
         *
         * @param scope 추천 아이템 스코프
         * @return 추천 아이템 목록
         */
        public static List<JoypleRecommendItem> GetItems(@NonNull ItemType scope) {
            // This is a synchronous read from the service. scope is an ItemType, not one of the
            // Scope strings.
            return JoypleRecommendService.GetInstance().GetItems(scope);
        }

        /**
         * 사용자의 구매력 데이터를 반환합니다.
         *
         * @return 사용자의 구매력 데이터
         */
        public static JoypleRecommendUserPurchasePower GetUserPurchasePower() {
            // This is a synchronous read. The return is not annotated @NonNull, so callers should
            // handle null.
            return JoypleRecommendService.GetInstance().GetUserPurchasePower();
        }

        /**
         * 추천 아이템 뷰 로그 전송
         *
         * @param items 뷰 로그를 전송할 추천 아이템 목록
         * @param callback 결과 콜백
         */
        public static void ViewLog(@NonNull List<JoypleRecommendItem> items, @NonNull IJoypleResultCallback<Void> callback) {
            // The item list is forwarded unchanged for the view log.
            JoypleRecommendService.GetInstance().ViewLog(items, callback);
        }
    }

    /** Google Play Game Service 지원을 위한 서비스 */
    public static final class GooglePlayGame {

        /**
         * GooglePlayGame groups Play Games login, leaderboards, achievements, PC detection and key
         * mapping.
         */
        private GooglePlayGame() {
        }

        /**
         * PGS 로그인 상태 확인
         *
         * @return 로그인 상태 (true: 로그인됨, false: 로그인되지 않음)
         */
        public static boolean IsLoginIn() {
            // This is a synchronous read of the Play Games login state. It is separate from
            // Auth.IsLoggedIn.
            return JoypleGooglePlayGameService.GetInstance().isLoginIn();
        }

        /**
         * 사용자의 Google Play Games 로그인을 수행합니다.
         *
         * @param context 로그인 처리를 위한 Android Activity
         * @param callback 로그인 결과 콜백
         */
        public static void LogIn(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().logIn(context, callback);
        }

        /**
         * 사용자의 Google Play Games 로그아웃 처리를 수행합니다.
         *
         * @param context 로그아웃 처리를 위한 Android Activity
         * @param callback 로그아웃 결과 콜백
         */
        public static void LogOut(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().logOut(context, callback);
        }

        /**
         * 지정한 리더보드의 UI를 화면에 표시합니다.
         *
         * @param context 리더보드 UI 표시를 위한 Android Activity
         * @param boardId 리더보드 ID
         * @param callback 표시 결과 콜백
         */
        public static void ShowLeaderboardByUI(@NonNull Activity context, @NonNull String boardId,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().showLeaderboardByUI(context, boardId, callback);
        }

        /**
         * Google Play Games API를 통해 등록된 업적(Achievements) 화면을 표시합니다.
         *
         * @param context 업적 화면 표시를 위한 Android Activity
         * @param callback 표시 결과 콜백
         */
        public static void ShowAchievementsByUI(@NonNull Activity context,
                @NonNull IJoypleResultCallback<Void> callback) {
            JoypleGooglePlayGameService.GetInstance().showAchievementsByUI(context, callback);
        }

        /**
         * 지정된 업적에 대한 진행 상태를 업데이트합니다.
         *
         * @param context 업적 진행 상태 보고를 위한 Android Activity
         * @param achievementID 업적 ID
         * @param percent 업적 달성 진행 상태
         * @param callback 업적 진행도 보고 결과 콜백
         */
        public static void ReportProgress(@NonNull Activity context, @NonNull String achievementID,
                double percent, @Nullable IJoypleResultCallback<Void> callback) {
            // The callback is @Nullable here and is forwarded as given, unlike the other methods
            // in this group. percent is not range checked.
            JoypleGooglePlayGameService.GetInstance().reportProgress(context, achievementID, percent, callback);
        }

        /**
         * 사용자의 점수를 전달된 리더보드에 기록합니다.
         *
         * @param context 점수 보고를 위한 Android Activity
         * @param score 점수
         * @param boardId 리더보드 ID
         */
        public static void ReportScore(@NonNull Activity context, long score, @NonNull String boardId) {
            // There is no callback, so the caller gets no result for the score report.
            JoypleGooglePlayGameService.GetInstance().reportScore(context, score, boardId);
        }

        /**
         * 현재 게임이 Google Play PC 버전에서 실행 중인지 확인합니다.
         *
         * @param context Google Play PC 실행 여부 확인을 위한 Android Activity
         * @return Google Play PC에서 실행 중인지 여부 (true: 실행 중, false: 아님)
         */
        public static boolean IsGooglePC(@NonNull Activity context) {
            // This is a synchronous check made through the given Activity.
            return JoypleGooglePlayGameService.GetInstance().isGooglePC(context);
        }

        /**
         * 게임에서 사용할 입력 키 매핑을 적용합니다.
         *
         * @param context 설정 적용을 위한 Android Activity
         * @param googleInputGroups 조작 설정 정보
         *
         * @see GoogleInputGroup
         */
        public static void SetInputKeyMapping(@NonNull Activity context,
                @Nullable List<GoogleInputGroup> googleInputGroups) {
            // A null list is allowed and is forwarded unchanged.
            JoypleGooglePlayGameService.GetInstance().setInputKeyMapping(context, googleInputGroups);
        }

    }

    /** Permission Android Permission 서비스 */
    public static final class AndroidPermission {

        /**
         * AndroidPermission groups permission checks, requests and settings screens.
         */
        private AndroidPermission() {
        }

        /**
         * 권한이 승인되지 않았을 때 권한 설정 창을 자동으로 열지 설정
         *
         * @param enable 권한 설정 창 자동으로 열기 여부
         */
        public static void SetAutoOpenPermissionView(boolean enable) {
            // This is a stored setting. The needAutoOpenSetting argument of the request methods is
            // passed separately on each call.
            JoyplePermissionService.getInstance().setAutoOpenPermissionView(enable);
        }

        /**
         * 사용자의 권한 자동으로 열기 설정 상태값
         *
         * @return 권한 자동 열기 설정 상태값
         */
        public static boolean IsAutoOpenPermissionView() {
            return JoyplePermissionService.getInstance().getAutoOpenPermissionView();
        }

        /**
         * 전달받은 권한이 승인된 상태인지 여부를 확인합니다.
         *
         * @param appPermission 권한 종류
         * @return 권한 승인 여부 (true: 승인됨, false: 승인되지 않음)
         *
         */
        public static boolean IsPermissionGranted(@NonNull Context context, @NonNull String appPermission) {
            // appPermission is the permission name string and is forwarded unchanged.
            return JoyplePermissionService.getInstance().isPermissionGranted(context, appPermission);
        }

        /**
         * 권한 요청 사유 안내를 표시해야 하는지 여부
         *
         * @param activity 권한 요청을 위한 Android Activity
         * @param appPermission 권한 종류
         *
         * @return 권한 요청 사유 안내 표시 여부
         *
         * @see AndroidPermission
         */
        public static boolean ShouldShowRequestPermissionRationale(@NonNull Activity activity, @NonNull String appPermission) {
            return JoyplePermissionService.getInstance().shouldShowRequestPermissionRationale(activity, appPermission);
        }

        /**
         * 애플리케이션이 특정 권한을 요청하는 함수 (권한 안내창 표시)
         *
         * @param context Android Activity, 권한 요청에 필요한 Android Activity context
         * @param appPermission 권한 종류
         * @param needAutoOpenSetting 사용자가 요청한 권한에 대해 승인되지 않았다면 권한 설정 창을 열기 여부 (true 열기, false 열지않음)
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void RequestPermission(@NonNull Activity context, @NonNull String appPermission
                , boolean needAutoOpenSetting
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            // needAutoOpenSetting is passed per call. The result is forwarded unchanged through
            // the same adapter.
            JoyplePermissionService.getInstance().requestPermission(context, appPermission
                    , needAutoOpenSetting
                    , permissionInfo -> {
                            joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }

        /**
         * 애플리케이션이 특정 권한을 요청하는 함수 (권한 안내창 표시)
         *
         * @param context Android Activity, 권한 요청에 필요한 Android Activity context
         * @param appPermission 권한 종류
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void RequestPermission(@NonNull Activity context
                , @NonNull String appPermission
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            // This behaves like the four-argument overload with needAutoOpenSetting set to false.
            JoyplePermissionService.getInstance().requestPermission(context, appPermission
                    , false
                    , permissionInfo -> {
                        joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }
        /**
         * 권한 설명 화면을 보여주는 함수 (권한 상세 설명 화면)
         *
         * @param context Android Activity, 권한 요청에 필요한 Android Activity context
         * @param appPermission 권한 종류
         * @param needAutoOpenSetting 사용자가 요청한 권한에 대해 승인되지 않았다면 권한 설정 창을 열기 여부 (true 열기, false 열지않음)
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void ShowDetailPermissionView(@NonNull Activity context
                , @NonNull String appPermission
                , boolean needAutoOpenSetting
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            // needAutoOpenSetting applies to this one detail view only.
            JoyplePermissionService.getInstance().showDetailPermissionView(context, appPermission
                    , needAutoOpenSetting
                    , permissionInfo -> {
                        joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }

        /**
         * 권한 안내창을 보여주는 함수 (권한 안내창 표시)
         *
         * @param context Android Activity, 권한 요청에 필요한 Android Activity context
         * @param appPermission 권한 종류
         * @param needAutoOpenSetting 사용자가 요청한 권한에 대해 승인되지 않았다면 권한 설정 창을 열기 여부 (true 열기, false 열지않음)
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void ShowPermissionSnack(@NonNull Activity context
                , @NonNull String appPermission
                , boolean needAutoOpenSetting
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            JoyplePermissionService.getInstance().showPermissionSnack(context, appPermission
                    , needAutoOpenSetting
                    , permissionInfo -> {
                        joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }
        /**
         * 안내창 시간을 설정하여 보여주는 함수 (권한 안내창 표시)
         *
         * @param context Android Activity, 권한 요청에 필요한 Android Activity context
         * @param appPermission 권한 종류
         * @param needAutoOpenSetting 사용자가 요청한 권한에 대해 승인되지 않았다면 권한 설정 창을 열기 여부 (true 열기, false 열지않음)
         * @param duration 안내창 시간
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void ShowPermissionSnack(@NonNull Activity context, @NonNull String appPermission
                , boolean needAutoOpenSetting
                , long duration
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            // duration is forwarded without a range check. The three-argument form passes none.
            JoyplePermissionService.getInstance().showPermissionSnack(context, appPermission
                    , needAutoOpenSetting
                    , duration
                    , permissionInfo -> {
                        joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }

        /**
         * 애플리케이션 권한 설정창을 보여주는 함수 (권한 설정창 표시)
         *
         * @param activity 권한 요청을 위한 Android Activity
         * @param appPermission 권한 종류
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void ShowApplicationDetailSetting(@NonNull Activity activity
                , @NonNull String appPermission
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            // false is passed in the service's auto-open position for this settings screen.
            JoyplePermissionService.getInstance().showApplicationDetailSetting(activity, appPermission
                    , false
                    , permissionInfo -> {
                        joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }

        /**
         * 앱 알람 설정창을 보여주는 함수 (알람 설정창 표시)
         *
         * @param activity 권한 요청을 위한 Android Activity
         * @param joypleResultCallback 권한 요청 결과 응답
         *
         * @see AndroidPermission
         * @see JoyplePermissionInfo
         * @see IJoypleResultCallback
         */
        public static void ShowAlarmReminderSetting(@NonNull Activity activity
                , @NonNull IJoypleResultCallback<JoyplePermissionInfo> joypleResultCallback) {
            // No permission name is passed; this screen is for alarm settings only.
            JoyplePermissionService.getInstance().showAlarmReminderSetting(activity,
                    permissionInfo -> {
                        joypleResultCallback.onResult(permissionInfo);
                        return null;
                    });
        }
    }
}
