package com.galvano.platform.common.notice.maintenance;

/**
 * 점검타입
 */
public enum MaintenanceType {
    /**
     * 조이플 점검
     */
    JoypleMaintenance(1),
    /**
     * 게임 점검
     */
    GameMaintenance(0);

    private int serverValueType;

    MaintenanceType(int sv) {
        this.serverValueType = sv;
    }

    /**
     * 서버 값에 해당하는 점검타입을 반환, 없으면 null
     */
    public static MaintenanceType getMaintenanceTypeByServerValue(int sv) {
        for (MaintenanceType type : MaintenanceType.values()) {
            if (type.serverValueType == sv) return type;
        }
        return null;
    }
}
