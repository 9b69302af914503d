package com.galvano.platform.common.permission;

/**
 * One runtime permission asked for by its Android name, with the kind that the SDK's permission
 * screens know and its status, which stays USER_DENIED until it is found granted or undeclared.
 */
public class RuntimePermission {

    /** The kinds the permission screens describe; any other permission is OTHERS. */
    public enum Permission {
        WRITE_EXTERNAL_STORAGE(15101),
        READ_EXTERNAL_STORAGE(15102),
        READ_MEDIA_IMAGES(15103),
        READ_MEDIA_AUDIO(15104),
        READ_MEDIA_VIDEO(15105),
        READ_PHONE_STATE(15106),
        OTHERS(15107);

        private final int mRequestCode;

        Permission(int requestCode) {
            mRequestCode = requestCode;
        }

        public int getRequestCode() {
            return mRequestCode;
        }
    }

    private static final String ANDROID_PREFIX = "android.permission.";

    private final Permission mPermission;
    private final String mPermissionName;
    private PermissionStatus mStatus = PermissionStatus.USER_DENIED;

    private RuntimePermission(Permission permission, String permissionName) {
        mPermission = permission;
        mPermissionName = permissionName;
    }

    /** The permission named permissionName, such as "android.permission.READ_PHONE_STATE". */
    public static RuntimePermission getRuntimePermissions(String permissionName) {
        Permission kind = Permission.OTHERS;
        for (Permission permission : Permission.values()) {
            if (permission != Permission.OTHERS && (ANDROID_PREFIX + permission.name()).equals(permissionName)) {
                kind = permission;
            }
        }
        return new RuntimePermission(kind, permissionName);
    }

    public Permission getPermission() {
        return mPermission;
    }

    public String getPermissionName() {
        return mPermissionName;
    }

    public int getRequestCode() {
        return mPermission.getRequestCode();
    }

    public PermissionStatus getStatus() {
        return mStatus;
    }

    public void setStatus(PermissionStatus status) {
        mStatus = status;
    }
}
