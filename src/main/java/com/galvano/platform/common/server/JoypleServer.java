package com.galvano.platform.common.server;

import org.json.JSONObject;

/**
 * The chosen branch server and the service URLs it handed out (the "domain" section of
 * /v2/config). Each URL is "" until the branch answered.
 */
public class JoypleServer {
    private volatile String mBranchUrl = "";
    private volatile JSONObject mServers = new JSONObject();

    private JoypleServer() {
    }

    private static final class Holder {
        static final JoypleServer INSTANCE = new JoypleServer();
    }

    public static JoypleServer getInstance() {
        return Holder.INSTANCE;
    }

    public void setBranchUrl(Server server) {
        mBranchUrl = server.getServerURL();
    }

    public String getBranchUrl() {
        return mBranchUrl;
    }

    /** Keeps the domain section: keys account, content, billing, common, push, iaa and log. */
    public void setSevers(JSONObject domain) {
        mServers = domain;
    }

    public String getAccountServerUrl() {
        return mServers.optString("account");
    }

    public String getContentServerUrl() {
        return mServers.optString("content");
    }

    public String getBillServerUrl() {
        return mServers.optString("billing");
    }

    public String getCommonServerUrl() {
        return mServers.optString("common");
    }

    public String getPushServerUrl() {
        return mServers.optString("push");
    }

    public String getIAAServerUrl() {
        return mServers.optString("iaa");
    }

    public String getLogServerUrl() {
        return mServers.optString("log");
    }
}
