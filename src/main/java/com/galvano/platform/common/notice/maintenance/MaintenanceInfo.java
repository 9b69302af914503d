/*
 * Holds one maintenance notice, built either from separate values or by parsing a server JSON
 * answer that has a "joyple_check" object and an "info" object. The JSON constructor reads the
 * fields in a fixed order inside one try block, so the first missing or mistyped field stops
 * parsing and every later field keeps its default (null or 0). Comma-separated strings from the
 * answer become lists of bypass user keys and game server names. After construction the object is
 * only read, through getters and the bypass check.
 */
package com.galvano.platform.common.notice.maintenance;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 점검정보
 */
public class MaintenanceInfo {
    private MaintenanceType maintenanceType;
    private List<String> bypassUsers;
    private long startDate;
    private long endDate;
    private int index;
    private String title;
    private String url;
    private String content;
    private List<String> gameServers;
    private int platformCode;
    /**
     * Set only by the JSON constructor. It stays null for objects built with the value
     * constructor.
     */
    private JSONObject rawData;

    /**
     * 생성자
     */
    public MaintenanceInfo(MaintenanceType maintenanceType, List<String> bypassUsers, long startDate, long endDate, int index, String title, String url, String content, List<String> gameServers, int platformCode) {
        // Stores the given lists and values as they are and does no parsing, so getRawData returns
        // null for such an object.
        this.maintenanceType = maintenanceType;
        this.bypassUsers = bypassUsers;
        this.startDate = startDate;
        this.endDate = endDate;
        this.index = index;
        this.title = title;
        this.url = url;
        this.content = content;
        this.gameServers = gameServers;
        this.platformCode = platformCode;
    }

    /**
     * 생성자
     */
    protected MaintenanceInfo(JSONObject jsonObject) {
        // The raw object is stored before parsing starts, so getRawData still returns it when a
        // later field fails.
        this.rawData = jsonObject;
        try {
            // Maintenance type
            JSONObject joypleCheck = this.rawData.getJSONObject("joyple_check");
            // Server flag 1 gives JoypleMaintenance and 0 gives GameMaintenance. Any other flag
            // gives a null type, because the enum lookup returns null when nothing matches.
            this.maintenanceType = MaintenanceType.getMaintenanceTypeByServerValue(joypleCheck.getInt("flag"));

            // By pass users list
            String bypassRawStr = joypleCheck.getString("bypass_userkey");
            // An empty string, a single space or the text "null" all mean that no users bypass,
            // and each gives an empty list.
            if (bypassRawStr == null || bypassRawStr.equals("") || bypassRawStr.equals(" ") || bypassRawStr.equals("null")) {
                this.bypassUsers = new LinkedList<>();
            } else {
                // For example, "u1, u2" becomes the two entries "u1" and " u2".
                this.bypassUsers = Arrays.asList(bypassRawStr.split(","));
            }

            // Maintenance info
            JSONObject info = this.rawData.getJSONObject("info");
            this.index = info.getInt("idx");
            this.title = info.getString("title");
            this.content = info.getString("content");
            this.url = info.getString("url");
            this.platformCode = info.getInt("platform");

            // GameServers list
            String gServersRawStr = info.getString("gserver");
            if (gServersRawStr == null || gServersRawStr.equals("") || gServersRawStr.equals(" ") || gServersRawStr.equals("null")) {
                this.gameServers = new LinkedList<>();
            }else{
                // Server names are split the same way but never trimmed, so "s1, s2" keeps a
                // leading space on "s2".
                this.gameServers = Arrays.asList(gServersRawStr.split(","));
            }

            // Both times are seconds since the epoch, because the manager multiplies them by 1000
            // before formatting.
            this.startDate = info.getLong("start_date");
            this.endDate = info.getLong("end_date");
        } catch (Exception e) {
            // The error is only logged. The constructor still completes, and the caller receives a
            // partly filled object.
            JoypleLogger.e(e.toString());
        }
    }

    /**
     * 점검타입
     */
    public MaintenanceType getMaintenanceType() {
        return maintenanceType;
    }

    /**
     * 바이패스 유저리스트
     */
    public List<String> getBypassUsers() {
        return bypassUsers;
    }

    /**
     * 바이패스 유저인지 체크
     */
    public boolean isBypassUser(String userId) {
        // Entries are trimmed because the split keeps spaces after commas. A user key matches
        // only a whole entry. No list (the answer stopped parsing early) means no bypass users.
        if (bypassUsers == null) {
            return false;
        }
        for (String bypassUser : bypassUsers) {
            if (bypassUser.trim().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 시작시간
     */
    public long getStartDate() {
        return startDate;
    }

    /**
     * 종료시간
     */
    public long getEndDate() {
        return endDate;
    }

    /**
     * 인덱스
     */
    public int getIndex() {
        return index;
    }

    /**
     * 제목
     */
    public String getTitle() {
        return title;
    }

    /**
     * URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 내용
     */
    public String getContent() {
        return content;
    }

    /**
     * 게임 서버 리스트
     */
    public List<String> getGameServers() {
        return gameServers;
    }

    /**
     * 플랫폼코드
     */
    public int getPlatformCode() {
        return platformCode;
    }

    /**
     * rawdata
     */
    public JSONObject getRawData() {
        return rawData;
    }
}
