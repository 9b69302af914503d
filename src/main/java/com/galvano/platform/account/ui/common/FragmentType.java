package com.galvano.platform.account.ui.common;

/**
 * The screens that JoypleMainActivity hosts. Their names are the fragments' tags and back-stack
 * entry names. A LAYER screen lies over a MAIN one and shows the back button; Back on a PASS
 * screen also leaves the screen below it.
 */
public enum FragmentType {
    JOYPLE_LOGIN(MenuType.MAIN, BackType.NORMAL),
    JOYPLE_ACCOUNT_SETTING(MenuType.MAIN, BackType.NORMAL),
    JOYPLE_GUEST_ACCOUNT_LINK_UI(MenuType.MAIN, BackType.NORMAL),
    JOYPLE_REGISTER(MenuType.LAYER, BackType.NORMAL),
    JOYPLE_ENROLL(MenuType.LAYER, BackType.NORMAL),
    JOYPLE_FIND_PASSWORD(MenuType.LAYER, BackType.NORMAL),
    JOYPLE_DELETE_ACCOUNT(MenuType.LAYER, BackType.NORMAL),
    JOYPLE_CHANGE_PASSWORD(MenuType.LAYER, BackType.NORMAL),
    JOYPLE_CHANGE_PASSWORD_CONFIRM(MenuType.LAYER, BackType.PASS),
    JOYPLE_FACEBOOK_RESTRICTION(MenuType.LAYER, BackType.NORMAL),
    JOYPLE_FACEBOOK_RESTRICTION_LINK(MenuType.MAIN, BackType.NORMAL);

    public enum MenuType {
        MAIN,
        LAYER
    }

    public enum BackType {
        NORMAL,
        PASS
    }

    private final MenuType mMenuType;
    private final BackType mBackType;

    FragmentType(MenuType menuType, BackType backType) {
        mMenuType = menuType;
        mBackType = backType;
    }

    public MenuType getMenuType() {
        return mMenuType;
    }

    public BackType getBackType() {
        return mBackType;
    }
}
