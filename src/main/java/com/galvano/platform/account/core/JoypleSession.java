package com.galvano.platform.account.core;

import android.content.Context;

import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

/** The sign-in session: open from a successful login until logout, withdrawal or expiry. */
public final class JoypleSession {
    public enum State {
        CLOSED,
        OPENED
    }

    private static final JoypleSession sActiveSession = new JoypleSession();

    private volatile State mState = State.CLOSED;
    private volatile AuthType mLoginType;

    private JoypleSession() {
    }

    public static JoypleSession getActiveSession() {
        return sActiveSession;
    }

    public boolean isOpened() {
        return mState == State.OPENED;
    }

    /** The type the session was opened with; null while it is closed. */
    public static AuthType getLoginType() {
        return sActiveSession.mLoginType;
    }

    public static State getState() {
        return sActiveSession.mState;
    }

    static void open(AuthType loginType) {
        sActiveSession.mLoginType = loginType;
        sActiveSession.mState = State.OPENED;
    }

    /** Opens the session again from the tokens and login type kept on the device, if there are tokens. */
    public static void restoreSessionByTokenInfo() {
        if (TokenManager.getInstance().hasToken()) {
            open(getStoredLoginType());
        }
    }

    /** Closes the session and forgets the tokens and the user's data. */
    public static void expires() {
        TokenManager.getInstance().clearToken();
        JoypleData.getInstance().clear();
        sActiveSession.mState = State.CLOSED;
        sActiveSession.mLoginType = null;
    }

    /** The type of the last login on this device (guest when none is kept). */
    static AuthType getStoredLoginType() {
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        String name = JoypleSharedPreferenceManager.getLoginType(context);
        return name == null ? AuthType.GUEST : AuthType.valueOf(name);
    }
}
