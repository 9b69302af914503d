package com.galvano.platform.common.server;

/**
 * The platform's environments, each with the branch server that hands out its service URLs. The
 * log collection tells the stage from the words in these URLs.
 */
public enum Server {
    QA("https://gbranch.joyple-qa.example"),
    REVIEW("https://gbranchrev.example"),
    LIVE("https://gbranch.example");

    private final String mServerURL;

    Server(String serverURL) {
        mServerURL = serverURL;
    }

    public String getServerURL() {
        return mServerURL;
    }
}
