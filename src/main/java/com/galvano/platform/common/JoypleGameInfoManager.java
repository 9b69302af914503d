package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.common.utils.CryptoInfo;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.user.JoypleGameCharacter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's SDK settings: what Init was given, the flags the game sets through Joyple.Common,
 * and the "sdk" section of the branch server's config.
 */
public class JoypleGameInfoManager {

    /** GET gcode: {"key","iv"}, the game's AES key and IV in Base64. */
    static final String CRYPT_INFO_PATH = "/crypt/info";
    /** GET gcode, lan: {"url"}, the game's community page. */
    static final String COMMUNITY_URL_PATH = "/community/url";

    /** How the web view turns: with the game's screen, landscape or portrait. */
    public enum WebviewOrientation {
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        private final int mAndroidScreenValue;

        WebviewOrientation(int androidScreenValue) {
            mAndroidScreenValue = androidScreenValue;
        }

        public int getAndroidScreenValue() {
            return mAndroidScreenValue;
        }
    }

    private volatile Context mMainContext;
    private volatile String mClientSecret;
    private volatile int mGameCode;
    private volatile Market mMarket;
    private volatile String mGameVer = "";
    private volatile String mGoogleAdid = "";
    private volatile String mJoypleLanguage;
    private volatile String mCountryCode = "";
    private volatile List<IIdpAuthInfo> mAuthProviders = new ArrayList<>();
    private volatile JoypleGameCharacter mCurGameCharacter;

    private volatile boolean mVTCEnabled;
    private volatile boolean mIgnoreEula;
    private volatile boolean mOneStoreIapRelease;
    private volatile boolean mGalaxyStoreIapRelease;
    private volatile boolean mChinaBuild;
    private volatile boolean mUseChineseRealNameDuplicate;
    private volatile boolean mActiveGuestTypeInLoginUI;
    private volatile boolean mEnableFBRestrictionUI;
    private volatile boolean mEnableAdmobGDPR;

    private volatile String mIAAUserKey = "";
    private volatile JoypleGameCharacter mIAAGameCharacter;
    private volatile float mIAAVolume = 1f;
    private volatile String mCustomerGameNickName = "";
    private volatile String mCustomerServerName = "";
    private volatile String mCustomerUserFieldsJson = "";

    private JoypleGameInfoManager() {
    }

    private static final class Holder {
        static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();
    }

    public static JoypleGameInfoManager GetInstance() {
        return Holder.INSTANCE;
    }

    /** Keeps Init's values, reads the app version and fetches the advertising id in the background. */
    public void initialize(Activity activity, String clientSecret, int gameCode, Market market) {
        mMainContext = activity;
        mClientSecret = clientSecret;
        mGameCode = gameCode;
        mMarket = market;
        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            mGameVer = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mGameVer = "";
        }
        final Context appContext = activity.getApplicationContext();
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, () -> {
            try {
                String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                mGoogleAdid = id == null ? "" : id;
            } catch (Exception e) {
                JoypleLogger.w("advertising id unavailable: %s", e);
            }
        });
    }

    /**
     * Applies the "sdk" section of the config: its log_level (1 crash, 2 error, 3 and 4 info)
     * starts the client log upload at that level; admob_gdpr asks for AdMob's consent flow.
     */
    public void requestKeyInfo(JSONObject keyInfo) {
        if (keyInfo.has("log_level")) {
            JoypleLogManager.getInstance().startWithLogLevel(keyInfo.optInt("log_level"));
        }
        mEnableAdmobGDPR = keyInfo.optBoolean("admob_gdpr");
    }

    /** Fetches the game's key material from the system server; each call asks anew. */
    public void requestCrytInfo(final IJoypleResultCallback<CryptoInfo> callback) {
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + CRYPT_INFO_PATH)
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.COMMON)
                .addParameter("gcode", mGameCode)
                .build(), new ServerResponseHandler("requestCrytInfo", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            try {
                byte[] key = Base64.decode(result.getContent().getString("key"), Base64.DEFAULT);
                byte[] iv = Base64.decode(result.getContent().getString("iv"), Base64.DEFAULT);
                callback.onResult(JoypleResult.GetSuccessResult(new CryptoInfo(key, iv)));
            } catch (Exception e) {
                callback.onResult(JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
            }
        }));
    }

    /** The URL of the game's community page in the Joyple language, from the system server. */
    public void requestCommunityUrl(final IJoypleResultCallback<String> callback) {
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + COMMUNITY_URL_PATH)
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.COMMON)
                .addParameter("gcode", mGameCode)
                .addParameter("lan", getJoypleLanguage())
                .build(), new ServerResponseHandler("requestCommunityUrl", result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(result.getContent().optString("url"))
                : JoypleResult.<String>GetFailResult(result))));
    }

    /** The character the game last gave for the player; null until then. */
    public JoypleGameCharacter getCurGameCharacterInfo() {
        return mCurGameCharacter;
    }

    public void setCurGameCharacterInfo(JoypleGameCharacter character) {
        mCurGameCharacter = character;
    }

    /** The web view keeps the orientation of the game's screen. */
    public WebviewOrientation getWebviewOrientation() {
        Context context = mMainContext;
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? WebviewOrientation.PORTRAIT : WebviewOrientation.LANDSCAPE;
    }

    /** Takes the country of the device's network once the config arrived. */
    public void settingCountryCode() {
        mCountryCode = DeviceUtilsManager.GetInstance().getLocale();
    }

    public Context getMainContext() {
        return mMainContext;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public int getGameCode() {
        return mGameCode;
    }

    public Market getMarket() {
        return mMarket;
    }

    public String getGameVer() {
        return mGameVer;
    }

    public String getGoogleAdid() {
        return mGoogleAdid;
    }

    /** The Kakao player id of a Kakao sign-in, kept on the device with the login type ("" otherwise); Google purchases carry it. */
    public String getKakaoPlayerId() {
        return JoypleSharedPreferenceManager.getKakaoPlayerId(mMainContext);
    }

    public void setKakaoPlayerId(String kakaoPlayerId) {
        JoypleSharedPreferenceManager.setKakaoPlayerId(mMainContext, kakaoPlayerId);
    }

    /** Whether an activity of the game is started, followed from Init on. */
    public boolean isForeground() {
        return JoypleLifeCycleManager.getInstance().isForeground();
    }

    /** Kept across launches; unset, the device's language. */
    public void setJoypleLanguage(String language) {
        mJoypleLanguage = language;
        if (mMainContext != null) {
            JoypleSharedPreferenceManager.setGameLanguageStatus(mMainContext, language);
        }
    }

    public String getJoypleLanguage() {
        String language = mJoypleLanguage;
        if (TextUtils.isEmpty(language) && mMainContext != null) {
            language = JoypleSharedPreferenceManager.getGameLanguageStatus(mMainContext);
            if (TextUtils.isEmpty(language)) {
                language = DeviceUtilsManager.getDeviceLanguage(mMainContext);
            }
        }
        return language == null ? "" : language;
    }

    /** Keeps the providers that have an id; email sign-in is always on. */
    public void registerAuthProviders(IIdpAuthInfo... authProviders) {
        List<IIdpAuthInfo> providers = new ArrayList<>();
        for (IIdpAuthInfo info : authProviders) {
            if (!TextUtils.isEmpty(info.getAuthProviderId())) {
                providers.add(info);
            }
        }
        mAuthProviders = providers;
    }

    /** The game's nickname, server and free fields that the customer-service page shows. */
    public void setCustomerValue(String nickName, String serverName, String userFieldsJson) {
        mCustomerGameNickName = nickName;
        mCustomerServerName = serverName;
        mCustomerUserFieldsJson = userFieldsJson;
    }

    public String getCustomerGameNickName() {
        return mCustomerGameNickName;
    }

    public String getCustomerGameServerName() {
        return mCustomerServerName;
    }

    public String getCustomerUserFieldsJson() {
        return mCustomerUserFieldsJson;
    }

    /** Whether a provider is on; VTC also needs the VTC flag. */
    public boolean enableAuthProvider(AuthType type) {
        if (type == AuthType.EMAIL) {
            return true;
        }
        for (IIdpAuthInfo info : mAuthProviders) {
            if (info.getAuthType() == type) {
                return type != AuthType.VTC || mVTCEnabled;
            }
        }
        return false;
    }

    /** The id the game registered for the provider (for Google, its server client id); "" when none. */
    public String getAuthProviderId(AuthType type) {
        for (IIdpAuthInfo info : mAuthProviders) {
            if (info.getAuthType() == type) {
                return info.getAuthProviderId();
            }
        }
        return "";
    }

    public void setVTCEnabled(boolean enabled) {
        mVTCEnabled = enabled;
    }

    public boolean getVTCEnabled() {
        return mVTCEnabled;
    }

    public void setIgnoreEula(boolean ignoreEula) {
        mIgnoreEula = ignoreEula;
    }

    public boolean isIgnoreEula() {
        return mIgnoreEula;
    }

    public void setOneStoreIapRelease(boolean release) {
        mOneStoreIapRelease = release;
    }

    public boolean isOneStoreIapRelease() {
        return mOneStoreIapRelease;
    }

    public void setGalaxyStoreIapRelease(boolean release) {
        mGalaxyStoreIapRelease = release;
    }

    public void setChinaBuild(boolean chinaBuild) {
        mChinaBuild = chinaBuild;
    }

    public boolean isChinaBuild() {
        return mChinaBuild;
    }

    public void setUseChineseRealNameDuplicate(boolean useDuplicate) {
        mUseChineseRealNameDuplicate = useDuplicate;
    }

    public void setActiveGuestTypeInLoginUI(boolean active) {
        mActiveGuestTypeInLoginUI = active;
    }

    public boolean isActiveGuestTypeInLoginUI() {
        return mActiveGuestTypeInLoginUI;
    }

    public void setEnableFBRestrictionUI(boolean enabled) {
        mEnableFBRestrictionUI = enabled;
    }

    public boolean isEnableFBRestrictionUI() {
        return mEnableFBRestrictionUI;
    }

    /** Whether the branch server in use is the live one. */
    public boolean isLiveServer() {
        return Server.LIVE.getServerURL().equals(JoypleServer.getInstance().getBranchUrl());
    }

    public boolean isQAServer() {
        return Server.QA.getServerURL().equals(JoypleServer.getInstance().getBranchUrl());
    }

    public boolean isEnableAdmobGDPR() {
        return mEnableAdmobGDPR;
    }

    public void setIAAUserKey(String userKey) {
        mIAAUserKey = userKey == null ? "" : userKey;
    }

    /** The user key the game gave for ads, else the signed-in user's. */
    public String getIAAUserKey() {
        return TextUtils.isEmpty(mIAAUserKey) ? Profile.getLoginUserKey() : mIAAUserKey;
    }

    public void setIAAGameCharacterInfo(JoypleGameCharacter character) {
        mIAAGameCharacter = character;
    }

    /** The character that ad requests are for; null until the game names one. */
    public JoypleGameCharacter getIAAGameCharacterInfo() {
        return mIAAGameCharacter;
    }

    /** Ad sound volume, 0 (muted) to 1; 1 until the game sets it. */
    public void setIAAVolume(float volume) {
        mIAAVolume = volume;
    }

    public float getIAAVolume() {
        return mIAAVolume;
    }
}
