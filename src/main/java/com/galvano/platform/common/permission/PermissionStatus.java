package com.galvano.platform.common.permission;

/** The outcome of asking for a runtime permission. */
public enum PermissionStatus {
    /** The app's manifest does not declare the permission, so it cannot be asked for. */
    PERMISSION_NOT_EXIST,
    USER_ALLOWED,
    USER_DENIED
}
