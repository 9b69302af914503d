package com.galvano.platform.account.core;

/** The screens of the account UI, by the code that travels in the "joyple_main_ui_type" extra. */
public enum JoypleUIType {
    AUTO_LOGIN(0),
    LOGIN_UI(1),
    SWITCH_ACCOUNT_UI(2),
    ACCOUNT_SETTING_UI(3),
    GUEST_ACCOUNT_LINK_UI(4),
    FACEBOOK_RESTRICTION_LINK_UI(5);

    private final int mLoginUIType;

    JoypleUIType(int loginUIType) {
        mLoginUIType = loginUIType;
    }

    public int getLoginUIType() {
        return mLoginUIType;
    }

    /** The screen of a code; an unknown code gives LOGIN_UI. */
    public static JoypleUIType valueOf(int loginUIType) {
        for (JoypleUIType type : values()) {
            if (type.mLoginUIType == loginUIType) {
                return type;
            }
        }
        return LOGIN_UI;
    }
}
