// Stand-in for the tracker's log server (part of the game's backend): keeps and prints every log
// posted to /collect/v1/logs.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackerRoutes {

    /** Every log received, in order: one {logid, subid, key, common, game?, desc?} each. */
    public static final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());

    private TrackerRoutes() {
    }

    public static void register() {
        StandInServer.route("POST", "/collect/v1/logs", call -> {
            JSONArray received = call.json().optJSONArray("logs");
            if (received == null) return StandInServer.fail(400, "no logs");
            for (int i = 0; i < received.length(); i++) {
                JSONObject log = received.getJSONObject(i);
                System.out.println("TrackerRoutes log: " + log);
                logs.add(log);
            }
            return StandInServer.ok(new JSONObject().put("count", received.length()));
        });
    }
}
