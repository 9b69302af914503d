/*
 * Sits between the manager and a data source. It forwards each request and keeps the last
 * successful result in memory, so the manager can read it synchronously.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

class MaintenanceRepository implements MaintenanceDataSource {
    private static MaintenanceRepository INSTANCE = null;

    /**
     * Holds the last successful result, which can be null. It is read by getMaintenanceInfo.
     */
    private MaintenanceInfo mCachedMaintenanceInfo;
    private MaintenanceDataSource mMaintenanceRemoteDataSource;

    private MaintenanceRepository(MaintenanceDataSource maintenanceDataSource) {
        this.mMaintenanceRemoteDataSource = maintenanceDataSource;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MaintenanceRepository getInstance(MaintenanceDataSource maintenanceDataSource) {
        // Only the first call builds the instance. The data source passed to any later call is
        // ignored.
        if (INSTANCE == null) {
            INSTANCE = new MaintenanceRepository(maintenanceDataSource);
        }

        return INSTANCE;
    }

    /**
     * Get maintenance info and cache it on success
     */
    @Override
    public void requestMaintenanceInfo(int gameCode, String language, String country, final IJoypleResultCallback<MaintenanceInfo> callback) {
        mMaintenanceRemoteDataSource.requestMaintenanceInfo(gameCode, language, country, new IJoypleResultCallback<MaintenanceInfo>() {
            @Override
            public void onResult(JoypleResult<MaintenanceInfo> result) {
                // Any success updates the cache, even one with null content. A failure leaves the
                // earlier value in place.
                if (result.isSuccess()) {
                    refreshCache(result.getContent());
                }
                // The cache is refreshed before the caller is told, so a getMaintenanceInfo call
                // inside the callback already sees the new value.
                callback.onResult(result);
            }
        });
    }

    private void refreshCache(MaintenanceInfo maintenanceInfo) {
        mCachedMaintenanceInfo = maintenanceInfo;
    }

    /**
     * Get cached maintenance info
     */
    public MaintenanceInfo getMaintenanceInfo() {
        return mCachedMaintenanceInfo;
    }

}
