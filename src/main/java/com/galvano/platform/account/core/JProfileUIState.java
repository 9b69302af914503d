package com.galvano.platform.account.core;

/**
 * How the account screen was left: closed, the account withdrawn, or a duplicate account found
 * (its user key is the state's data).
 */
public class JProfileUIState {
    public enum UIStateType {
        DUPLICATE_ACCOUNT,
        WITHDRAW,
        CLOSED
    }

    private final UIStateType mUiStateType;
    private String mUiStateData;

    public JProfileUIState(UIStateType uiStateType) {
        mUiStateType = uiStateType;
    }

    public UIStateType getUiStateType() {
        return mUiStateType;
    }

    public String getUiStateData() {
        return mUiStateData;
    }

    public void setUiStateData(String uiStateData) {
        mUiStateData = uiStateData;
    }
}
