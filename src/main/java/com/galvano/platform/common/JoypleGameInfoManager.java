package com.galvano.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.log.collection.JoypleLogManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's SDK settings: what Init was given, the flags the game sets through Joyple.Common,
 * and the "sdk" section of the branch server's config.
 */
public class JoypleGameInfoManager {

    private volatile Context mMainContext;
    private volatile String mClientSecret;
    private volatile int mGameCode;
    private volatile Market mMarket;
    private volatile String mGameVer = "";
    private volatile String mGoogleAdid = "";
    private volatile String mJoypleLanguage;
    private volatile String mCountryCode = "";
    private volatile String mKakaoPlayerId = "";
    private volatile List<IIdpAuthInfo> mAuthProviders = new ArrayList<>();

    private volatile boolean mVTCEnabled;
    private volatile boolean mIgnoreEula;
    private volatile boolean mOneStoreIapRelease;
    private volatile boolean mGalaxyStoreIapRelease;
    private volatile boolean mChinaBuild;
    private volatile boolean mUseChineseRealNameDuplicate;
    private volatile boolean mActiveGuestTypeInLoginUI;
    private volatile boolean mEnableFBRestrictionUI;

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
     * starts the client log upload at that level.
     */
    public void requestKeyInfo(JSONObject keyInfo) {
        if (keyInfo.has("log_level")) {
            JoypleLogManager.getInstance().startWithLogLevel(keyInfo.optInt("log_level"));
        }
    }

    /** Takes the country of the device's network once the config arrived. */
    public void settingCountryCode() {
        mCountryCode = DeviceUtilsManager.GetInstance().getLocale();
    }

    public String getCountryCode() {
        return mCountryCode;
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

    /** The Kakao player id of a Kakao sign-in ("" otherwise); Google purchases carry it. */
    public String getKakaoPlayerId() {
        return mKakaoPlayerId;
    }

    public void setKakaoPlayerId(String kakaoPlayerId) {
        mKakaoPlayerId = kakaoPlayerId == null ? "" : kakaoPlayerId;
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

    public boolean isGalaxyStoreIapRelease() {
        return mGalaxyStoreIapRelease;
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

    public boolean isUseChineseRealNameDuplicate() {
        return mUseChineseRealNameDuplicate;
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
}
