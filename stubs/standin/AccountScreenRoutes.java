// Stand-in route of the platform's system server (part of the game's backend) for the account
// screens: the customer-service page, which names who asks (the uid the SDK encrypted with the
// game's key, read with the key of the game whose client secret came along) and keeps the messages
// sent from it. State in memory; pages computed from what is sent.
package standin;

import static standin.StandInServer.route;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountScreenRoutes {

    /** The page's query, which its form sends back with the message. */
    private static final String[] PAGE_PARAMETERS = {"client_secret", "uid", "lan", "mcc", "nickname", "server", "user_fields"};

    /** Messages sent from the customer-service page: {"user_key" (or absent), "nickname", "server", "user_fields", "message"}. */
    public static final List<JSONObject> inquiries = Collections.synchronizedList(new ArrayList<JSONObject>());

    private AccountScreenRoutes() {
    }

    static void register() {
        route("GET", "/customer-service", call -> customerService(call, ""));
        route("POST", "/customer-service", call -> {
            inquiries.add(new JSONObject().putOpt("user_key", userKey(call)).put("nickname", text(call, "nickname"))
                    .put("server", text(call, "server")).put("user_fields", text(call, "user_fields")).put("message", text(call, "message")));
            return customerService(call, "<p>Your message was sent.</p>");
        });
    }

    /** The signed-in user the page is for, or null. */
    private static String userKey(StandInServer.Call call) {
        String game = CommonScreenRoutes.gameOfSecret(call.param("client_secret"));
        return game == null || text(call, "uid").isEmpty() ? null : CommonScreenRoutes.userKey(game, call.param("uid"));
    }

    private static StandInServer.Reply customerService(StandInServer.Call call, String notice) {
        String userKey = userKey(call);
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"/customer-service\">");
        for (String name : PAGE_PARAMETERS) {
            form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(text(call, name))).append("\">");
        }
        return html("<h1>Customer service</h1>" + notice
                + "<p>User: " + (userKey == null ? "not signed in" : escape(userKey)) + "</p>"
                + "<p>Nickname: " + escape(text(call, "nickname")) + "</p>"
                + "<p>Server: " + escape(text(call, "server")) + "</p>"
                + "<p>Details: " + escape(text(call, "user_fields")) + "</p>"
                + form + "<textarea name=\"message\"></textarea><button type=\"submit\">Send</button></form>");
    }

    private static String text(StandInServer.Call call, String name) {
        return call.param(name) == null ? "" : call.param(name);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StandInServer.Reply html(String body) {
        return new StandInServer.Reply(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
