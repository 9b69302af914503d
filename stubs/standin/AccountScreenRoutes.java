// Stand-in route of the platform's system server (part of the game's backend) for the account
// screens: the customer-service page, which names who asks (the uid the SDK encrypted with the
// game's key, read with the key of the game whose client secret came along). Pages computed from
// what is sent.
package standin;

import static standin.StandInServer.route;

import java.nio.charset.StandardCharsets;

public final class AccountScreenRoutes {

    private AccountScreenRoutes() {
    }

    static void register() {
        route("GET", "/customer-service", AccountScreenRoutes::customerService);
    }

    /** The signed-in user the page is for, or null. */
    private static String userKey(StandInServer.Call call) {
        String game = CommonScreenRoutes.gameOfSecret(call.param("client_secret"));
        return game == null || text(call, "uid").isEmpty() ? null : CommonScreenRoutes.userKey(game, call.param("uid"));
    }

    private static StandInServer.Reply customerService(StandInServer.Call call) {
        String userKey = userKey(call);
        return html("<h1>Customer service</h1>"
                + "<p>User: " + (userKey == null ? "not signed in" : escape(userKey)) + "</p>"
                + "<p>Nickname: " + escape(text(call, "nickname")) + "</p>"
                + "<p>Server: " + escape(text(call, "server")) + "</p>"
                + "<p>Details: " + escape(text(call, "user_fields")) + "</p>");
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
