/*
 * Maps each login method to an integer code and to a flag read through isNotifyExternal, which
 * only REFRESH_TOKEN and RETRY_API set. valueOf(int) turns a code back into a constant through a
 * switch, and getJoypleUIAuthCode hands out a copy of a fixed provider list.
 */
package com.galvano.platform.common.core;

/**
 * Login codes are not contiguous: 2 and 17 to 27 have no constant.
 */
public enum AuthType {
    NONE(0, false),
    GUEST(1, false),
    JOYPLE(3, false),
    FACEBOOK(4, false),
    GOOGLE(5, false),
    TWITTER(6, false),
    NAVER(7, false),
    GOOGLE_PLAY(8, false),
    REFRESH_TOKEN(9, true),
    JOIN(10, false),
    RETRY_API(11, true),
    CHINA_360(12, false),
    APPLE(13, false),
    VTC(14, false),
    EMAIL(15, false),
    AUTO_LOGIN(16, false),
    KAKAO(28, false);

    /** The providers that the Joyple login and link screens offer, by login code. */
    private static final int[] JOYPLE_UI_AUTH_CODES = {GOOGLE.loginType, APPLE.loginType, VTC.loginType, EMAIL.loginType};

    //@formatter:off
    private int loginType;
    private boolean notifyExternal;
    AuthType(int loginType, boolean notifyExternal) {
        this.loginType = loginType;
        this.notifyExternal = notifyExternal;
    }
    //@formatter:on

    public int getLoginType() {
        return loginType;
    }

    public boolean isNotifyExternal() {
        return notifyExternal;
    }

    /**
     * Any unmatched code, including 0 and the gaps, falls back to GUEST, so NONE is never
     * returned. For example, valueOf(0) and valueOf(2) both give GUEST, and valueOf(28) gives
     * KAKAO.
     */
    public static AuthType valueOf(int loginType) {
        switch (loginType) {
            case 1:
                return GUEST;

            case 3:
                return JOYPLE;

            case 4:
                return FACEBOOK;

            case 5:
                return GOOGLE;

            case 6:
                return TWITTER;

            case 7:
                return NAVER;

            case 8:
                return GOOGLE_PLAY;

            case 9:
                return REFRESH_TOKEN;

            case 10:
                return JOIN;

            case 11:
                return RETRY_API;

            case 12:
                return CHINA_360;

            case 13:
                return APPLE;

            case 14:
                return VTC;

            case 15:
                return EMAIL;

            case 16:
                return AUTO_LOGIN;

            case 28:
                return KAKAO;

            default:
                return GUEST;

        }

    }

    /**
     * Returns a clone so a caller that changes its array cannot alter what later calls receive.
     */
    public static int[] getJoypleUIAuthCode() {
        return JOYPLE_UI_AUTH_CODES.clone();
    }
}
