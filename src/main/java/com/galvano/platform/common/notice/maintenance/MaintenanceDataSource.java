package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.core.IJoypleResultCallback;

/**
 * 점검 정보 요청
 * Maintenance Information Source Interface
 */
interface MaintenanceDataSource {

    /**
     * Request Maintenance Information
     */
    void requestMaintenanceInfo(int gameCode, String language, String country, IJoypleResultCallback<MaintenanceInfo> callback);
}
