package com.galvano.platform.common.permission;

/** What a Joyple.AndroidPermission job answers: the permission's status after it. */
public class JoyplePermissionInfo {
    private final PermissionStatus mPermissionStatus;

    public JoyplePermissionInfo(PermissionStatus permissionStatus) {
        mPermissionStatus = permissionStatus;
    }

    public PermissionStatus getPermissionStatus() {
        return mPermissionStatus;
    }
}
