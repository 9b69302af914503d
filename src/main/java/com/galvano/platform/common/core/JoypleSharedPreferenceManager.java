package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static store for login tokens, consent flags, ad-id state, login type and guest flag, all in one
 * private preferences file named by TOKEN_LOCAL_STORE_KEY. The device date lives in a separate
 * file under DEVICE_DATE_KEY. Every setter uses commit(), which writes synchronously and blocks
 * the calling thread until the write ends.
 */
public class JoypleSharedPreferenceManager {
    static final String TOKEN_LOCAL_STORE_KEY = "com.galvano.platform.account.sdk.PreferenceKey";
    static final String SHORT_TOKEN_NAME = "accessToken";
    static final String LONG_TOKEN_NAME = "refreshToken";
    static final String AGREEMENT_STATUS_NAME = "agreementStatus";
    static final String AGREEMENT_PUSH_MARKETING_NAME = "agreementPushMarketing";
    static final String AGREEMENT_PRIVACY_MOVE_NAME = "agreementPrivacyMove";
    static final String DATE_NAME = "date";
    static final String ALREADY_LOGIN_NAME = "alreadyLogin";
    static final String GAME_LANGUAGE_NAME = "gameLanguage";
    static final String DEVICE_DATE_KEY = "datePrefKey";
    static final String HASH_ADVERTISING_ID = "hashAdvertisingId";
    static final String COLLECT_ADVERTISING_ID_STATE = "collectAdvertisingIdState";
    static final String LOGIN_TYPE_NAME = "loginType";
    static final String KAKAO_PLAYER_ID_NAME = "kakaoPlayerId";
    static final String IS_GUEST = "isguest";

    static final String CONNECTED_PLAYGAMES = "connected_pgs";

    static final String COMMON_STORE_KEY = "com.galvano.platform.common.PreferenceKey";

    static final String TAG = "[JoypleSharedPreferenceManager] ";

    /**
     * Set on first use and then reused whatever Context later calls pass in.
     */
    private static SharedPreferences mPreferences= null;

    /**
     * Not synchronized. Two first callers may both look the file up, but the platform returns one
     * shared instance per file name, so the race only repeats the lookup.
     */
    private static SharedPreferences getPreference(Context context){
        if (mPreferences == null){
            mPreferences = context.getSharedPreferences(TOKEN_LOCAL_STORE_KEY,
                    Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * The preferences file that SDK areas share for their own flags, apart from the token store.
     */
    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(COMMON_STORE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 전달받은 Context에 저장된 설정값에서 access_token과 refresh_token 설정값 제거
     * @param context
     */
    public static void clearTokens(Context context) {
        // Both keys are removed in one editor, so a single commit drops the pair together and
        // readers never see one token without the other.
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.remove(SHORT_TOKEN_NAME);
        editor.remove(LONG_TOKEN_NAME);
        editor.commit();

        JoypleLogger.d(TAG + "%s", "access_token & refresh_token preferences has been removed.");
    }

    /**
     * 전달받은 accessToken, refreshToken 값을 전달받은 Context에 저장
     * @param context
     * @param accessToken
     * @param refreshToken
     */
    public static void setTokens(Context context, String accessToken, String refreshToken) {
        // putString with null removes the key, so setTokens(context, null, null) clears both
        // tokens, like clearTokens but without the log line.
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(SHORT_TOKEN_NAME, accessToken);
        editor.putString(LONG_TOKEN_NAME, refreshToken);
        editor.commit();

        JoypleLogger.d(TAG + "%s", "access_token/refresh_token has been stored to preferences.");
    }

    /**
     * access_token 정보 반환
     * @param context
     * @return
     */
    public static String getAccessToken(Context context) {
        // Null when no token was stored or after clearTokens; the same holds for getRefreshToken.
        return getPreference(context).getString(SHORT_TOKEN_NAME, null);
    }

    /**
     * refresh_token 정보 반환
     * @param context
     * @return
     */
    public static String getRefreshToken(Context context) {
        return getPreference(context).getString(LONG_TOKEN_NAME, null);
    }


    /**
     * hash advertising id 설정값 저장
     * @param context
     * @param hash_adid
     */
    public static void setHashAdvertisingId(Context context, String hash_adid)
    {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(HASH_ADVERTISING_ID, hash_adid);
        editor.commit();
    }

    /**
     * hash advertising id 반환
     * @param context
     * @return
     */
    public static String getHashAdvertisingId(Context context)
    {
        return getPreference(context).getString(HASH_ADVERTISING_ID, null);
    }

    /**
     * advertising id 수집 상태 설정값 저장
     * @param context
     * @param isCollectState
     */
    public static void setCollectAdvertisingIdState(Context context, int isCollectState)
    {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt(COLLECT_ADVERTISING_ID_STATE, isCollectState);
        editor.commit();
    }

    /**
     * advertising id 수집 상태 반환
     * @param context
     * @return
     */
    public static int getCollectAdvertisingIdState(Context context)
    {
        // -1 means the state was never stored, so callers can tell "unset" apart from any stored
        // value.
        return getPreference(context).getInt(COLLECT_ADVERTISING_ID_STATE, -1);
    }

    /**
     * 로그인 타입 설정 값 저장
     * @param context
     * @param authType
     */
    public static void setLoginType(Context context, AuthType authType){
        SharedPreferences.Editor editor = getPreference(context).edit();
        // Stores the enum constant's name, so renaming an AuthType constant leaves older stored
        // values unmatched. A null authType throws NullPointerException.
        editor.putString(LOGIN_TYPE_NAME, authType.name());
        // The Kakao player id belongs to a Kakao login: another login type drops it.
        if (authType != AuthType.KAKAO) {
            editor.remove(KAKAO_PLAYER_ID_NAME);
        }
        editor.commit();
    }

    /** The player id of the last Kakao login, kept with its login type ("" when there is none). */
    public static void setKakaoPlayerId(Context context, String kakaoPlayerId) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(KAKAO_PLAYER_ID_NAME, kakaoPlayerId);
        editor.commit();
    }

    public static String getKakaoPlayerId(Context context) {
        return getPreference(context).getString(KAKAO_PLAYER_ID_NAME, "");
    }

    /**
     * 로그인 타입 반환
     * @param context
     * @return
     */
    public static String getLoginType(Context context){
        return getPreference(context).getString(LOGIN_TYPE_NAME, null);
    }

    /**
     * 약관 동의 항목 설정 값 저장
     * @param context
     * @param isAgreement
     */
    public static void setAgreementStatus(Context context, boolean isAgreement) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_STATUS_NAME, isAgreement);
        editor.commit();
    }


    /**
     * 약관 동의 항목 반환
     * @param context
     * @return AGREEMENT_STATUS_NAME
     */
    public static boolean getAgreementStatus(Context context){
        // Consent flags default to false, so an absent entry reads as "not agreed".
        return getPreference(context).getBoolean(AGREEMENT_STATUS_NAME, false);
    }

    /**
     * 광고성 푸시 및 이벤트 정보 수신 동의 설정 값 저장
     *
     * @param context
     * @param isAgreement
     */
    public static void setAgreementPushMarketing(Context context, boolean isAgreement) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_PUSH_MARKETING_NAME, isAgreement);
        editor.commit();
    }


    /**
     * 광고성 푸시 및 이벤트 정보 수신 동의 반환
     *
     * @param context
     * @return
     */
    public static boolean getAgreementPushMarketing(Context context) {
        return getPreference(context).getBoolean(AGREEMENT_PUSH_MARKETING_NAME, false);
    }

    /**
     * 개인정보 이관 동의 설정 값 저장
     *
     * @param context
     * @param isAgreement
     */
    public static void setAgreementPrivacyMove(Context context, boolean isAgreement) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_PRIVACY_MOVE_NAME, isAgreement);
        editor.commit();
    }


    /**
     * 개인정보 이관 동의 반환
     *
     * @param context
     * @return
     */
    public static boolean getAgreementPrivacyMove(Context context) {
        return getPreference(context).getBoolean(AGREEMENT_PRIVACY_MOVE_NAME, false);
    }

    /**
     * 사용자가 이미 한번이상 로그인을 했는지에 대한 여부 설정 값 저장
     *
     * @param context
     * @param logined
     */
    public static void setAlreadyLoginStatus(Context context, boolean logined) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(ALREADY_LOGIN_NAME, logined);
        editor.commit();
    }

    /**
     * 사용자가 이미 한번이상 로그인을 했는지에 대한 여부
     *
     * @param context
     * @return
     */
    public static boolean getAlreadyLoginStatus(Context context) {
        return getPreference(context).getBoolean(ALREADY_LOGIN_NAME, false);
    }

    /**
     * 게임언어를 저장
     *
     * @param context
     * @param gameLanguage
     */
    public static void setGameLanguageStatus(Context context, String gameLanguage) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(GAME_LANGUAGE_NAME, gameLanguage);
        editor.commit();
    }

    /**
     * 저장된 게임 언어 반환
     *
     * @param context
     * @return
     */
    public static String getGameLanguageStatus(Context context) {
        return getPreference(context).getString(GAME_LANGUAGE_NAME, null);
    }
    /**
     * 저장해둔 장치 날짜 반환
     *
     * @return
     */
    public static String getDatePreferences(Context context) {
        // Reads the separate date file without the cached instance, so clearing the main file
        // never touches it. Returns "" rather than null when no date is stored.
        SharedPreferences pref = context.getSharedPreferences(DEVICE_DATE_KEY, Context.MODE_PRIVATE);
        String prefData = "";
        if (pref.getString(DATE_NAME, "") != null) {
            prefData = pref.getString(DATE_NAME, "");
        }
        return prefData;
    }

    /**
     * 현재 사용하고 있는 장치 연결된 구글플레이게임즈 여부 저장
     *
     * @param context
     * @param isConnected
     *
     */
    public static void setAllowedPlayGames(Context context, boolean isConnected) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(CONNECTED_PLAYGAMES, isConnected);
        editor.commit();
    }

    /**
     * 현재 사용하고 있는 장치 연결된 구글플레이게임즈 체크
     * @param context
     * @return Is Allowed PlayGames check
     */
    public static boolean getAllowedPlayGames(Context context) {
        return getPreference(context).getBoolean(CONNECTED_PLAYGAMES, false);
    }

    /**
     * 현재 사용하고 있는 장치의 날짜를 저장해두기 위한 설정값 저장
     *
     * @param context
     * @param date
     */
    public static void saveDatePreferences(Context context, String date) {
        // Save, get and remove must all use DEVICE_DATE_KEY, or the date is written to one file
        // and read from another.
        SharedPreferences pref = context.getSharedPreferences(DEVICE_DATE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(DATE_NAME, date);
        editor.commit();
    }

    /**
     * 저장해둔 장치 날짜 제거
     */
    public static void removeDatePreperences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DEVICE_DATE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(DATE_NAME);
        editor.commit();
    }

    /**
     *
     * 게스트/비게스트 설정 정보 저장
     * @param context
     * @param isGuest
     */
    public static void setIsGuest(Context context, boolean isGuest) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(IS_GUEST, isGuest);
        editor.commit();
    }

    /**
     * 게스트/비게스트 설정 정보 반환
     * @param context
     * @return
     */
    public static boolean getIsGuest(Context context) {
        // An unset flag reads as non-guest.
        return getPreference(context).getBoolean(IS_GUEST, false);
    }

    static final String NOTIFICATION_SMALL_ICON = "notificationSmallIcon";
    static final String NOTIFICATION_LARGE_ICON = "notificationLargeIcon";
    static final String LOCAL_PUSH_EVENT_IDS = "localPushEventIds";

    /** The resource names of the push notification icons (null: the app's icon). */
    public static void setNotificationIconName(Context context, String smallIcon, String largeIcon) {
        getCommonPreferences(context).edit().putString(NOTIFICATION_SMALL_ICON, smallIcon)
                .putString(NOTIFICATION_LARGE_ICON, largeIcon).commit();
    }

    public static String getNotificationSmallIconName(Context context) {
        return getCommonPreferences(context).getString(NOTIFICATION_SMALL_ICON, null);
    }

    public static String getNotificationLargeIconName(Context context) {
        return getCommonPreferences(context).getString(NOTIFICATION_LARGE_ICON, null);
    }

    /** The event IDs of the scheduled local pushes. */
    public static void addLocalPushEventID(Context context, int eventId) {
        Set<String> ids = new HashSet<>(getCommonPreferences(context).getStringSet(LOCAL_PUSH_EVENT_IDS, new HashSet<>()));
        ids.add(String.valueOf(eventId));
        getCommonPreferences(context).edit().putStringSet(LOCAL_PUSH_EVENT_IDS, ids).commit();
    }

    public static void removeLocalPushEventID(Context context, int eventId) {
        Set<String> ids = new HashSet<>(getCommonPreferences(context).getStringSet(LOCAL_PUSH_EVENT_IDS, new HashSet<>()));
        ids.remove(String.valueOf(eventId));
        getCommonPreferences(context).edit().putStringSet(LOCAL_PUSH_EVENT_IDS, ids).commit();
    }

    /** A copy: callers may remove IDs while they go through it. */
    public static List<Integer> getLocalPushEventIDs(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (String id : getCommonPreferences(context).getStringSet(LOCAL_PUSH_EVENT_IDS, new HashSet<>())) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }
}
