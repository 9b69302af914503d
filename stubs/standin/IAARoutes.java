// Stand-in routes of the ad (IAA) server: the ad networks to start, the ad answer of each ad unit
// (a mediation list, or a house ad with its reward, plus the default ad's files), the ad event and
// skip logs, and the default ad's page and video. Errors come as the IAA client reads them: a
// non-2xx status with {"error":{"service_code":"<int>","message":"..."}}.
package standin;

import static standin.StandInServer.json;
import static standin.StandInServer.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class IAARoutes {

    /** The networks the game uses, by the SDK's numbers (1 Joyple, 2 AdMob, 3 MAX). */
    public static final List<Integer> networks = Collections.synchronizedList(new ArrayList<>(Arrays.asList(2, 3)));
    /**
     * Each ad unit's answer: {"ad_type":1,"ad_networks":[{"ad_network_type":n,
     * "ad_network_ad_unit_id":"..."}...]} for mediation, or {"ad_type":2,"campaign_id",
     * "campaign_ad_id","ad_template_html","landing_url","video_url","time_to_reward",
     * "reward":{"item_id","count"}} for a house ad. The log id and the default ad are added.
     */
    public static final Map<String, JSONObject> units = new ConcurrentHashMap<>();
    /** Seconds of the default video to watch for its reward. */
    public static volatile int defaultTimeToReward = 5;
    /** Ad events received, in order: each body with "network" (the path's network name) added. */
    public static final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    /** Skip events received, in order. */
    public static final List<JSONObject> skips = Collections.synchronizedList(new ArrayList<>());

    /**
     * The ad page: it counts the played seconds that the SDK sends, grants the reward once they
     * reach the reward time, and closes on its button.
     */
    public static final String AD_PAGE = "<html><body style=\"margin:0;color:#fff\"><p id=\"t\"></p>"
            + "<button onclick=\"JoypleData.joypleResponse('Mute')\">Sound</button>"
            + "<button onclick=\"JoypleData.joypleResponse('Close')\">Close</button><script>"
            + "var reward=15,given=false;function setRewardTime(s){reward=+s;}"
            + "function setPlayTime(s){document.getElementById('t').innerText=s+' / '+reward;"
            + "if(!given&&+s>=reward){given=true;JoypleData.joypleResponse('Reward');}}"
            + "function videoSoundToggle(muted){}</script></body></html>";

    private static final List<String> NETWORK_NAMES = Arrays.asList("JOYPLE", "ADMOB", "MAX");

    private IAARoutes() {
    }

    static StandInServer.Reply error(int status, int serviceCode, String message) throws JSONException {
        return json(status, new JSONObject().put("error",
                new JSONObject().put("service_code", String.valueOf(serviceCode)).put("message", message)));
    }

    static void register(String base) {
        route("GET", "/v2/ad-networks", call -> {
            if (call.headers.get("game-user-info") == null) return error(400, -400, "Game-User-Info header missing");
            return json(200, new JSONObject().put("ad_network_types", new JSONArray(networks)));
        });
        route("GET", "/v2.1/ads", call -> {
            JSONObject unit = units.get(String.valueOf(call.param("ad_unit_id")));
            if (unit == null) return error(404, -5001, "Ad unit not found: " + call.param("ad_unit_id"));
            return json(200, new JSONObject(unit.toString())
                    .put("log_id", UUID.randomUUID().toString())
                    .put("default_ad_html_url", base + "/iaa/files/default.html")
                    .put("default_ad_video_url", base + "/iaa/files/default.mp4")
                    .put("default_time_to_reward", defaultTimeToReward));
        });
        route("POST", "/v2/logs/ad-network-types/*", call -> {
            String network = call.path.substring(call.path.lastIndexOf('/') + 1);
            JSONObject body = call.json();
            if (!NETWORK_NAMES.contains(network)) return error(404, -404, "Unknown ad network: " + network);
            if (!body.has("ad_event_type") || !body.has("log_id")) return error(400, -400, "ad_event_type and log_id are needed");
            logs.add(body.put("network", network));
            return json(200, new JSONObject());
        });
        route("POST", "/v2/logs/ad-skip", call -> {
            JSONObject body = call.json();
            if (!body.has("ad_unit_id") || !body.has("ad_event_type")) return error(400, -400, "ad_unit_id and ad_event_type are needed");
            skips.add(body);
            return json(200, new JSONObject());
        });
        route("GET", "/iaa/files/*", call -> {
            if (call.path.endsWith(".html")) {
                return new StandInServer.Reply(200, "text/html; charset=utf-8", AD_PAGE.getBytes(StandardCharsets.UTF_8));
            }
            if (call.path.endsWith(".mp4")) {
                // A placeholder: the player of this build does not decode it.
                return new StandInServer.Reply(200, "video/mp4", ("placeholder video " + call.path).getBytes(StandardCharsets.UTF_8));
            }
            return error(404, -404, "No file " + call.path);
        });
    }
}
