// Stand-in routes of the platform's branch, system and log servers (the game's backend): the
// service config, the country of a mobile country code or of the caller's address, the
// Google-linked user check and the client log collector. State in memory; answers computed from
// what is sent.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.route;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CommonRoutes {

    /** The level of client logs the config asks the SDK to upload (1 crash, 2 error, 3-4 info). */
    public static volatile int logLevel = 2;
    /** Whether the config asks the SDK for AdMob's consent flow. */
    public static volatile boolean admobGdpr = true;
    /**
     * Devices (jdid) where a user who has Google signed in or linked it, as the account routes
     * record them; their logins carry no game code, and their users serve every game alike.
     */
    static final Set<String> googleLinkedDevices = Collections.synchronizedSet(new HashSet<String>());
    /** Client logs received: each the joyple_log header and the body. */
    public static final List<JSONObject[]> logs = Collections.synchronizedList(new ArrayList<JSONObject[]>());

    private static final Map<String, String> COUNTRY_BY_MCC = new HashMap<>();
    /** Countries by the leading part of an IPv4 address; the loopback range is where every run here calls from. */
    private static final String[][] COUNTRY_BY_ADDRESS = {{"127.", "KR"}, {"126.", "JP"}, {"3.", "US"}};

    static {
        String[][] table = {{"450", "KR"}, {"440", "JP"}, {"441", "JP"}, {"460", "CN"}, {"466", "TW"},
                {"454", "HK"}, {"452", "VN"}, {"520", "TH"}, {"510", "ID"}, {"234", "GB"}, {"262", "DE"},
                {"208", "FR"}, {"250", "RU"}, {"302", "CA"}, {"724", "BR"}};
        for (String[] row : table) COUNTRY_BY_MCC.put(row[0], row[1]);
        for (int mcc = 310; mcc <= 316; mcc++) COUNTRY_BY_MCC.put(String.valueOf(mcc), "US");
    }

    private CommonRoutes() {
    }

    static void register(String base) {
        route("GET", "/v2/config", call -> {
            if (call.headers.get("client-secret") == null) return fail(-401, "INVALID_CLIENT_SECRET");
            String scope = call.param("scope") == null ? "" : call.param("scope");
            JSONObject answer = new JSONObject();
            if (scope.contains("domain")) {
                JSONObject domain = new JSONObject();
                for (String key : new String[] {"account", "content", "billing", "common", "push", "iaa", "log"}) {
                    domain.put(key, base);
                }
                answer.put("domain", domain);
            }
            if (scope.contains("sdk")) {
                answer.put("sdk", new JSONObject().put("log_level", logLevel).put("admob_gdpr", admobGdpr));
            }
            return ok(answer);
        });
        route("GET", "/code/country", call -> {
            String mcc = call.param("mcc") == null ? "" : call.param("mcc");
            String country = mcc.isEmpty() ? countryOfAddress(call.remoteAddress) : COUNTRY_BY_MCC.get(mcc);
            return country == null ? fail(-100, "COUNTRY_NOT_FOUND") : ok(new JSONObject().put("code", country));
        });
        route("GET", "/user/get-google-link-user", call ->
                googleLinkedDevices.contains(call.param("jdid"))
                        ? ok(new JSONObject().put("jdid", call.param("jdid")))
                        : fail(-100, "NOT_EXIST_GOOGLE_LINK_USER"));
        route("POST", "/clients", call -> {
            JSONObject header;
            try {
                header = new JSONObject(call.headers.getOrDefault("joyple_log", ""));
            } catch (JSONException e) {
                return fail(-400, "INVALID_LOG_HEADER");
            }
            JSONObject body = call.json();
            if (!header.has("log_type") || !body.has("local_date")) return fail(-400, "INVALID_LOG");
            logs.add(new JSONObject[] {header, body});
            return ok();
        });
    }

    /** The country of the address's range in the table, or null. */
    private static String countryOfAddress(String address) {
        for (String[] row : COUNTRY_BY_ADDRESS) {
            if (address.startsWith(row[0])) return row[1];
        }
        return null;
    }
}
