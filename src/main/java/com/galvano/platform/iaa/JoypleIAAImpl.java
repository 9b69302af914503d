/*
 * Keeps one shared set of ad-network adapters and sends rewarded and interstitial ad loads through
 * them. When the server answers, init asks it which networks to use, registers the Joyple adapter,
 * builds the rest by class name and records each network's init outcome. Loads need that map
 * filled first; otherwise every entry fails with an adapter-not-found result. A load asks the
 * server for the unit's list of ad entries and tries them in order until one loads. Rewarded loads
 * then fall back to a downloaded default ad. The privacy and consent calls go only to the AdMob
 * adapter.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.file.FileLoader;
import com.galvano.platform.common.utils.MutexLock;
import com.galvano.platform.iaa.ad.JoypleInterstitialAd;
import com.galvano.platform.iaa.ad.JoypleRewardedAd;
import com.galvano.platform.iaa.joyple.JoypleMediationImpl;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.iaa.model.JoypleIAAData;
import com.galvano.platform.iaa.model.JoypleIAADataFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONArray;

public class JoypleIAAImpl implements IJoypleIAAHelper
{
    /**
     * Adapters ready to serve loads, by network. After init it holds the Joyple adapter plus each
     * listed network whose init succeeded or reported -5200.
     */
    private final HashMap<AdNetworkType, IJoypleIAAAdapter> mAdNetworkHelperList = new HashMap<>();
    /**
     * Init outcome of each listed network that was not already in the adapter map. A later load on
     * a missing adapter uses it to report why that network failed.
     */
    private final HashMap<AdNetworkType, AdNetworkAdapterStatus> mInitializationStatus = new HashMap<>();

    /**
     * These class names are loaded by reflection in getIAAAdpter, so this file has no compile-time
     * reference to the adapter classes.
     */
    private static final String  MAX_ADPTER_PATH    = "com.galvano.platform.iaa.max.MaxMediationImpl";
    private static final String  ADMOB_ADPTER_PATH  = "com.galvano.platform.iaa.admob.AdmobMediationImpl";

    // Singleton instance
    private static final class JoypleIAAImplHolder
    {
        /**
         * Created on the first GetInstance call, when the holder class is first initialized; class
         * initialization runs only once.
         */
        static final JoypleIAAImpl INSTANCE = new JoypleIAAImpl();
    }

    // Get singleton instance
    public static JoypleIAAImpl GetInstance()
    {
        return JoypleIAAImplHolder.INSTANCE;
    }

    // Init
    @Override
    public void init(Activity activity, IJoypleResultCallback<List<AdNetworkAdapterStatus>> callback)
    {
        // Everything below runs in the server callback. A failed server call is passed on
        // unchanged and leaves both maps as they were.
        JoypleIAAServerApi.Init(result ->
        {
            if(!result.isSuccess())
            {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }

            // A missing list is treated as empty, so only the Joyple adapter gets registered.
            JSONArray adNetworkList = result.getContent().optJSONArray("ad_network_types");
            if(adNetworkList == null)
            {
                adNetworkList = new JSONArray();
            }

            // Clearing first means a repeated init rebuilds both maps from the server's current
            // list and drops networks no longer listed.
            mAdNetworkHelperList.clear();
            mInitializationStatus.clear();

            // Add joyple adapter
            mAdNetworkHelperList.put(AdNetworkType.JOYPLE, new JoypleMediationImpl());

            // Types arrive as integers. A type whose adapter is already in the map is skipped and
            // gets no new status; that covers JOYPLE, or a repeat of a network that initialized.
            for (int i = 0; i < adNetworkList.length(); i++)
            {
                AdNetworkType type = AdNetworkType.valueOf(adNetworkList.optInt(i));
                IJoypleIAAAdapter adapter = mAdNetworkHelperList.get(type);

                if (adapter == null)
                {
                    try
                    {
                        adapter = getIAAAdpter(type);
                        JoypleResult<Void> initResult = adapter.init(activity);

                        // An adapter that was already initialized still counts as usable
                        if (initResult.isSuccess()
                                || initResult.getErrorCode() == -5200)
                        {
                            mAdNetworkHelperList.put(type, adapter);
                        }

                        // The status is stored whether init passed or not. A network whose init
                        // failed stays out of the adapter map, and this status supplies its code
                        // and description to later load-failure logs.
                        mInitializationStatus.put(type, new AdNetworkAdapterStatus(type, initResult));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A reflection failure or an exception thrown by init lands here. The type
                        // gets a status with only a description, and loads on that network log
                        // this status.
                        mInitializationStatus.put(type, new AdNetworkAdapterStatus(type, "Not Found " + e.getMessage()));
                    }
                }
            }

            // The callback reports success even when some or all networks failed, so callers must
            // read each status. The list order follows the HashMap, not the server's list.
            List<AdNetworkAdapterStatus> joypleIAAInitResultList = new ArrayList<>(mInitializationStatus.values());
            callback.onResult(JoypleResult.GetSuccessResult(joypleIAAInitResultList));
        });
    }

    // Load a rewarded ad through the mediation adapters, falling back to the default Joyple ad
    @Override
    public void loadRewardedAd(Activity activity, String adUnitId, IJoypleResultCallback<JoypleRewardedAd> callback)
    {
        JoypleIAAUtils.settingTestMcc(activity);

        // Every entry is tried through its network's rewarded loader. The end step then decides
        // whether to use that result or fall back to the default ad.
        loadAd(adUnitId, callback, (adapter, joypleIAAData, loaded) -> adapter.loadRewardedAd(activity, joypleIAAData, loaded),
                (lastTargetJoypleResultRewardedAd, targetJoypleIAAData) ->
                {
                    // With the default-ad test switch on, a successful network ad is ignored so
                    // the default path still runs.
                    if(lastTargetJoypleResultRewardedAd.isSuccess() &&
                            !JoypleIAAUtils.enableDefaultAdTest(activity))
                    {
                        // 모비일 광고가 성공했을 경우 성공 리턴
                        callback.onResult(lastTargetJoypleResultRewardedAd);
                    }
                    else
                    {
                        // 모바일 광고가 실패 했을 경우 조이플 광고 재시도
                        JoypleIAAData finalTargetJoypleIAAData = targetJoypleIAAData;
                        // The fallback uses the entry that was tried last: either the one that
                        // succeeded, or the final entry in the list after all of them failed.
                        loadDefaultAd(activity, targetJoypleIAAData,
                                new IJoypleResultCallback<JoypleRewardedAd>()
                                {
                                    @Override
                                    public void onResult(JoypleResult<JoypleRewardedAd> result)
                                    {
                                        if (!result.isSuccess()) {

                                            // The default-ad failure is logged against that same
                                            // entry, on top of any network failures logged during
                                            // the loop.
                                            JoypleIAAServerApi.LogEventWithLoadFailed(
                                                    finalTargetJoypleIAAData,
                                                    result.getErrorCode(),
                                                    result.getErrorMessage());

                                            // A -5011 failure is passed through with its own code.
                                            // Any other failure is reported as -5004 with the
                                            // default ad's message.
                                            if(result.getErrorCode() != -5011)
                                            {
                                                callback.onResult(JoypleResult.GetFailResult(
                                                        -5004,
                                                        result.getErrorMessage()));
                                                return;
                                            }
                                        }

                                        callback.onResult(result);
                                    }
                                });
                    }
                });
    }

    // Load an interstitial ad: the same server answer and adapter order as rewarded ads, with no
    // default ad after them.
    @Override
    public void loadInterstitialAd(Activity activity, String adUnitId, IJoypleResultCallback<JoypleInterstitialAd> callback)
    {
        // A failed last attempt becomes -5004 and keeps the message of the final network tried; a
        // success is passed through as is.
        loadAd(adUnitId, callback, (adapter, joypleIAAData, loaded) -> adapter.loadInterstitialAd(activity, joypleIAAData, loaded),
                (last, target) -> callback.onResult(last.isSuccess() ? last : JoypleResult.GetFailResult(-5004, last.getErrorMessage())));
    }

    /** One network's load of one ad kind. */
    private interface AdLoader<T>
    {
        /**
         * The callback must be called, because loadAd waits for it before trying the next entry or
         * finishing.
         */
        void load(IJoypleIAAAdapter adapter, JoypleIAAData joypleIAAData, IJoypleResultCallback<T> callback);
    }

    /**
     * Asks the server for the unit's ads and tries them in order until one loads; end gets the last
     * result and the entry it came from. A server failure or an empty list goes to the callback.
     */
    private <T> void loadAd(String adUnitId, IJoypleResultCallback<T> callback, AdLoader<T> loader,
                            BiConsumer<JoypleResult<T>, JoypleIAAData> end)
    {
        // Both ad kinds use this one server request. The user key and character come from the
        // shared game info.
        JoypleIAAServerApi.LoadRewardedAd(
                JoypleGameInfoManager.GetInstance().getIAAUserKey(),
                adUnitId,
                JoypleGameInfoManager.GetInstance().getIAAGameCharacterInfo(),
                result ->
                {
                    if (!result.isSuccess())
                    {
                        callback.onResult(JoypleResult.GetFailResult(result));
                        return;
                    }

                    // The loop below tries the entries in this list's order, so the list order is
                    // the fallback order.
                    List<JoypleIAAData> dataList = JoypleIAADataFactory.create(adUnitId, result.getContent());

                    if (dataList.isEmpty()) {
                        callback.onResult(JoypleResult.GetFailResult(
                                -5004,
                                "IAA Adapter Not Found"
                        ));
                        return;
                    }

                    // These stay null only for an empty list, which returned above. Each pass sets
                    // the target, so end always gets an entry.
                    JoypleResult<T> lastTargetJoypleResultRewardedAd = null;
                    JoypleIAAData targetJoypleIAAData = null;

                    for(JoypleIAAData joypleIAAData : dataList)
                    {
                        targetJoypleIAAData = joypleIAAData;

                        // 모바일 광고 아답터를 가져옴
                        IJoypleIAAAdapter adapter = mAdNetworkHelperList.get(joypleIAAData.getAdNetworkType());

                        // IAA 아답터를 가져오지 못한 경우 실패 처리
                        if (adapter == null)
                        {
                            // These defaults apply when init recorded nothing for this network,
                            // for example a type that appears in the ad list but was not in init's
                            // network list.
                            int errorCode = -5104;
                            String errorMessage = "IAA Adapter Not Found";

                            AdNetworkAdapterStatus status =
                                    mInitializationStatus.get(joypleIAAData.getAdNetworkType());

                            // If init recorded a failure for this network, its code and
                            // description are logged instead. An AdMob init failure, for example,
                            // is reported again on each load that reaches AdMob.
                            if (status != null)
                            {
                                errorCode = status.getInitFailErrorCode();
                                errorMessage = status.getInitFailDescription();
                            }

                            JoypleIAAServerApi.LogEventWithLoadFailed(
                                    joypleIAAData, errorCode, errorMessage);

                            // The caller only ever sees the generic -5004 here, whatever was
                            // logged, and the loop moves on to the next entry.
                            lastTargetJoypleResultRewardedAd = JoypleResult.GetFailResult(
                                    -5004,
                                    "IAA Adapter Not Found");

                            continue;
                        }

                        // 광고 로드 Lock
                        MutexLock lockResult = MutexLock.CreateLock();

                        // 광고 로드를 시작한다.
                        loader.load(adapter, joypleIAAData,
                                new IJoypleResultCallback<T>()
                                {
                                    @Override
                                    public void onResult(JoypleResult<T> result)
                                    {
                                        if (!result.isSuccess())
                                        {
                                            JoypleIAAServerApi.LogEventWithLoadFailed(
                                                    joypleIAAData, result.getErrorCode(),
                                                    result.getErrorMessage());
                                        }

                                        // The result is stored before unlocking, so the waiting
                                        // loop finds it once its lock call returns.
                                        lockResult.setContent(result);
                                        lockResult.unlock();
                                    }
                                });

                        // 광고 로드 LOCK을 걸어 로드가 완료되는것을 기다린다.
                        lockResult.lock();

                        // The cast matches the JoypleResult<T> stored by the callback above.
                        lastTargetJoypleResultRewardedAd = (JoypleResult<T>) lockResult.getContent();

                        // 로드가 성공하면 광고 로드 컨셉이 성공하므로 이터레이션 루프를 종료함
                        if (lastTargetJoypleResultRewardedAd.isSuccess())
                        {
                            // Stopping here leaves the successful entry as the target. With the
                            // list [MAX, ADMOB], for example, MAX fails, ADMOB loads, and end
                            // receives ADMOB's result and entry.
                            break;
                        }
                    }

                    // Runs once, on the same thread as the loop, after the last attempt.
                    end.accept(lastTargetJoypleResultRewardedAd, targetJoypleIAAData);
                });
    }

    @Override
    public void showMediationDebugger(Context context, AdNetworkType type)
    {
        IJoypleIAAAdapter adapter = mAdNetworkHelperList.get(type);
        if(adapter == null) return;

        // The debugger opens only for a registered adapter on the QA server; otherwise the call
        // does nothing.
        if(JoypleGameInfoManager.GetInstance().isQAServer())
        {
            adapter.showMediationDebugger(context);
        }
    }

    @Override
    public boolean isPrivacyOptionsRequirement()
    {
        // Only AdMob is asked; with no AdMob adapter registered the answer is false.
        IJoypleIAAAdapter admobAdapter = mAdNetworkHelperList.get(AdNetworkType.ADMOB);

        if(admobAdapter == null)
        {
            return false;
        }

        return admobAdapter.isPrivacyOptionsRequirement();
    }

    @Override
    public boolean canRequestAds()
    {
        // Consent belongs to AdMob: without its adapter nothing holds ad requests back.
        IJoypleIAAAdapter admobAdapter = mAdNetworkHelperList.get(AdNetworkType.ADMOB);
        return admobAdapter == null || admobAdapter.canRequestAds();
    }

    @Override
    public void showPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> callback)
    {
        IJoypleIAAAdapter adapter = mAdNetworkHelperList.get(AdNetworkType.ADMOB);

        if(adapter == null)
        {
            // Without AdMob the form cannot be shown, so the caller gets -5009 at once.
            callback.onResult(
                    JoypleResult.GetFailResult(
                            -5009,
                            "NOT_FOUND_JOYPLE_IAA_ADMOB"));
            return;
        }

        adapter.showPrivacyOptionsForm(activity, callback);
    }

    /**
     * Downloads the default ad's HTML, then its video, then hands the entry to the Joyple adapter.
     * Each step starts only after the one before it succeeded.
     */
    private void loadDefaultAd(Activity activity, JoypleIAAData iaaData,
                               IJoypleResultCallback<JoypleRewardedAd> callback)
    {
        FileLoader.GetInstance()
                .loadFileWithUrl(
                        activity,
                        iaaData.getDefaultAdHtml(),
                        result ->
                        {
                            // -5101 marks a failed HTML download.
                            if(!result.isSuccess())
                            {
                                callback.onResult(JoypleResult.GetFailResult(
                                        -5101,
                                        result.getErrorMessage()));
                                return;
                            }

                            try
                            {
                                // Until here this field held the address to fetch; from now on it
                                // holds the downloaded content.
                                iaaData.setDefaultAdHtml(result.getContent());

                                FileLoader.GetInstance()
                                        .loadFileWithUrl(activity, iaaData.getDefaultAdVideoUrl(),
                                                new IJoypleResultCallback<File>()
                                                {
                                                    @Override
                                                    public void onResult(JoypleResult<File> fileResult)
                                                    {
                                                        if (!fileResult.isSuccess())
                                                        {
                                                            // -5100 marks a failed video download.
                                                            callback.onResult(JoypleResult.GetFailResult(
                                                                    -5100,
                                                                    fileResult.getErrorMessage()));
                                                            return;
                                                        }

                                                        // The adapter is given the downloaded local file
                                                        // rather than the video address.
                                                        iaaData.setDefaultLocalVideoPath(fileResult.getContent());

                                                        // 모바일 광고 아답터를 가져옴
                                                        IJoypleIAAAdapter adapter =
                                                                mAdNetworkHelperList.get(AdNetworkType.JOYPLE);

                                                        // IAA 아답터를 가져오지 못한 경우 실패 처리
                                                        if (adapter == null)
                                                        {
                                                            // The map lacks JOYPLE only when init has not filled
                                                            // it, because init always adds JOYPLE when the
                                                            // server answers.
                                                            callback.onResult(
                                                                    JoypleResult.GetFailResult(
                                                                            -5104,
                                                                            "IAA Adapter Not Found"));
                                                            return;
                                                        }

                                                        // joyple 광고 로드를 시작한다.
                                                        adapter.loadRewardedAd(activity, iaaData, callback);
                                                    }
                                                });
                            }
                            catch (Exception exception)
                            {
                                // -5102 reports an exception thrown while setting up the video
                                // download. Only the exception's class name is sent as the
                                // message.
                                callback.onResult(JoypleResult.GetFailResult(
                                        -5102,
                                        exception.getClass().getSimpleName()));
                            }
                        });
    }

    private IJoypleIAAAdapter getIAAAdpter(AdNetworkType adNetworkType) throws Exception
    {
        String adapterPath = "";

        switch (adNetworkType)
        {
            case MAX: adapterPath = MAX_ADPTER_PATH; break;
            case ADMOB: adapterPath = ADMOB_ADPTER_PATH; break;
        }

        // The class is found by name and built through its public no-argument constructor. Any
        // failure throws to the caller, and init records that type as not found.
        Constructor<?> co = Class.forName(adapterPath).getConstructor();
        return (IJoypleIAAAdapter) co.newInstance();
    }
}
