/*
 * Entry point for maintenance notices: it fetches the current notice through the repository, reads
 * back the cached result, shows it in a dialog, and answers whether Joyple, the game or a market
 * is under maintenance. requestMaintenanceInfo has to finish successfully before the other methods
 * see anything. Until then the cache is null, every check returns false, and the dialog calls
 * report success without showing a dialog. The manager, the repository and the network source are
 * all singletons, so every caller shares one cache.
 */
package com.galvano.platform.common.notice.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 조이플 공통 점검 매니저
 */
public class MaintenanceManager {
    private static final String DEFAULT_PROTOCOL = "http";
    private static final String PROTOCOL_DELIMITER = "://";
    /**
     * Built on the first GetInstance call, together with its repository and network source, which
     * are singletons too.
     */
    private static MaintenanceManager INSTANCE = null;

    private MaintenanceRepository mMaintenanceRepository;
    /**
     * Defaults to false, so a non-forced dialog request shows nothing until this is turned on.
     */
    private boolean useJoyplePopUpUI = false;

    private MaintenanceManager(MaintenanceRepository maintenanceRepository) {
        this.mMaintenanceRepository = maintenanceRepository;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MaintenanceManager GetInstance() {
        if (INSTANCE == null) {
            // The repository is a singleton, so only the data source passed on its first creation
            // is used.
            INSTANCE = new MaintenanceManager(MaintenanceRepository.getInstance(MaintenanceNetworkDataSource.getInstance()));
        }
        return INSTANCE;
    }

    /**
     * Maintenance 팝업 UI 를 조이플에서 처리하도록 설정함.
     */
    public void setUseJoyplePopUpUI(boolean useJoyplePopUpUI) {
        this.useJoyplePopUpUI = useJoyplePopUpUI;
    }

    /**
     * 점검 정보 조회
     */
    public void requestMaintenanceInfo(final IJoypleResultCallback<MaintenanceInfo> callback) {
        // Before Init there is no context, which fails with -500 "CONTEXT_NULL" before any
        // request is made. The callback itself must not be null.
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        if (context == null) {
            callback.onResult(JoypleResult.<MaintenanceInfo>GetFailResult(-500, "CONTEXT_NULL"));
        } else {
            int gameCode = JoypleGameInfoManager.GetInstance().getGameCode();
            String joypleLanguage = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
            // The device MCC is passed in the repository's country position and becomes the "mcc"
            // query parameter.
            String mcc = DeviceUtilsManager.GetInstance().getMcc();
            mMaintenanceRepository.requestMaintenanceInfo(gameCode, joypleLanguage, mcc, new IJoypleResultCallback<MaintenanceInfo>() {
                @Override
                public void onResult(JoypleResult<MaintenanceInfo> result) {
                    // A failure is only logged and then passed on. The repository keeps the
                    // earlier cached info in that case.
                    if (!result.isSuccess()) {
                        JoypleLogger.d("requestMaintenanceInfo " + "fail");
                    }
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * 요청한 점검 정보
     */
    public MaintenanceInfo getMaintenanceInfo() {
        return mMaintenanceRepository.getMaintenanceInfo();
    }

    /**
     * 점검 정보를 조이플에서 제공하는 UI 로 보여줌. The caller asks for the UI, so the popup is
     * forced.
     */
    public void showMaintenanceInfoDialog(final Activity activity, final IJoypleResultCallback<Void> callback) {
        showMaintenanceInfoDialog(activity, true, callback);
    }

    /**
     * 점검 정보를 조이플에서 제공하는 UI 로 보여줌
     */
    public void showMaintenanceInfoDialog(final Activity activity, final boolean forcePopup, final IJoypleResultCallback<Void> callback) {
        // Reads only the cached info and never sends a request, so the caller has to request the
        // info first.
        final MaintenanceInfo maintenanceInfo = mMaintenanceRepository.getMaintenanceInfo();
        if (maintenanceInfo == null) {
            callback.onResult(JoypleResult.<Void>GetSuccessResult());
        } else if (forcePopup || (useJoyplePopUpUI)) {

            showMaintenanceDialog(activity, maintenanceInfo, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    // The dialog's own result is ignored, so the caller receives success once the
                    // dialog has been closed by the confirm button or the back key.
                    callback.onResult(JoypleResult.<Void>GetSuccessResult());
                }
            });
        } else {
            callback.onResult(JoypleResult.<Void>GetSuccessResult());
        }
    }

    /**
     * Builds a non-cancelable dialog with the title, the content and the start-to-end time range.
     * Its callback fires when the confirm button or the back key closes the dialog.
     */
    private void showMaintenanceDialog(final Activity activity, final MaintenanceInfo maintenanceInfo, final IJoypleResultCallback<Void> callback) {

        String content = maintenanceInfo.getContent();
        StringBuilder strSubcontent = new StringBuilder();

        // The sub content reads, for example, "03.05 PM 2:00 ~ 03.05 PM 6:00".
        strSubcontent.append(timeStampToDate(maintenanceInfo.getStartDate())).append(" ~ ").append(timeStampToDate(maintenanceInfo.getEndDate()));

        JoypleDialog.Builder dialogBuilder = new JoypleDialog.Builder(activity);
        dialogBuilder.setTitle(maintenanceInfo.getTitle())
                .setCancelable(false)
                .setMainContent("" + content)
                .setSubContent(strSubcontent.toString())
                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(JoypleResult.<Void>GetSuccessResult());
                        // The callback runs before the dialog is dismissed.
                        dialog.dismiss();
                    }
                });

        String url = maintenanceInfo.getUrl();
        // The detail button is added only for a non-empty URL (none when parsing stopped before
        // it). It opens the browser and leaves the dialog open.
        if (!TextUtils.isEmpty(url)) {
            dialogBuilder.setNegativeButton(LanguageDataAdapter.GetInstance().getLocalizeString("permission_detail"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openWebViewer(maintenanceInfo.getUrl(), activity);
                }
            }).setNegativeButtonBackGroundToLight();
        }

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent e) {
                // Only the back key closes the dialog. Returning false leaves the key event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.onResult(JoypleResult.<Void>GetSuccessResult());
                    dialog.dismiss();
                }
                return false;
            }
        };

        JoypleDialog joypleDialog = dialogBuilder.create();
        joypleDialog.setOnKeyListener(keyListener);
        joypleDialog.show();
    }

    private String timeStampToDate(long timeStamp) {
        // "K" is the hour from 0 to 11 together with an AM/PM marker, so noon prints as "PM 0:00".
        // The pattern is formatted with the default locale and time zone.
        DateFormat df = new SimpleDateFormat("MM.dd a K:mm");
        // Converts seconds to milliseconds, so 1,000 becomes 1,000,000.
        Date date = new Date(timeStamp * 1000);
        return df.format(date);
    }

    private void openWebViewer(String url, Activity activity) {
        if (!url.contains(PROTOCOL_DELIMITER)) {
            url = DEFAULT_PROTOCOL + PROTOCOL_DELIMITER + url;
        }

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch (Exception e) {

        }
    }


    /**
     * 조이플 점검인지 체크
     */
    public boolean isJoypleMaintenance() {

        MaintenanceInfo maintenanceInfo = getMaintenanceInfo();
        // The flag value 1 from the server maps to JoypleMaintenance.
        return maintenanceInfo != null && maintenanceInfo.getMaintenanceType().equals(MaintenanceType.JoypleMaintenance);
    }

    /**
     * 게임 점검인지 체크
     */
    public boolean isGameMaintenance() {

        MaintenanceInfo maintenanceInfo = getMaintenanceInfo();
        // The flag value 0 from the server maps to GameMaintenance.
        return maintenanceInfo != null && maintenanceInfo.getMaintenanceType().equals(MaintenanceType.GameMaintenance);
    }

    /**
     * 마켓 점검인지 체크
     */
    public boolean isMaintenancedMarket(Market market) {

        boolean isMaintenanced = false;
        MaintenanceInfo maintenanceInfo = getMaintenanceInfo();
        if (maintenanceInfo != null) {
            int maintenancedMarketCode = maintenanceInfo.getPlatformCode();
            // Platform code 0 means that every market is under maintenance, whatever market is
            // passed in.
            if (maintenancedMarketCode == 0) {
                JoypleLogger.d("Being Service Maintenance on All Market");
                isMaintenanced = true;
            } else {
                Market maintenancedMarketType = null;
                // Only codes 1, 5, 21, 25 and 27 map to a market. Any other nonzero code leaves
                // the type null, so the result is false. For example, code 5 with ONESTORE gives
                // true, while code 3 gives false for every market.
                switch (maintenancedMarketCode) {
                    case 1:
                        maintenancedMarketType = Market.GOOGLE;
                        break;
                    case 5:
                        maintenancedMarketType = Market.ONESTORE;
                        break;
                    case 21:
                        maintenancedMarketType = Market.MYCARD;
                        break;
                    case 25:
                        maintenancedMarketType = Market.ALIPAY;
                        break;
                    case 27:
                        maintenancedMarketType = Market.AMAZON;
                        break;
                }
                if (maintenancedMarketType != null && maintenancedMarketType.equals(market)) {
                    JoypleLogger.d("Being Service Maintenance on " + market.name() + " Market");
                    isMaintenanced = true;
                }
            }
        }
        return isMaintenanced;
    }
}
