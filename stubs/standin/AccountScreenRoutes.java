// Stand-in route of the platform's system server (part of the game's backend) for the account
// screens: the customer-service page, which names who asks (the uid the SDK encrypted with the
// game's key, read with the key of the game whose client secret came along). Pages computed from
// what is sent.
package standin;

import static standin.StandInServer.escape;
import static standin.StandInServer.html;
import static standin.StandInServer.route;

public final class AccountScreenRoutes {

    private AccountScreenRoutes() {
    }

    static void register() {
        route("GET", "/customer-service", AccountScreenRoutes::customerService);
    }

    /** The signed-in user the page is for, or null. */
    private static String userKey(StandInServer.Call call) {
        String game = CommonScreenRoutes.gameOfSecret(call.param("client_secret"));
        return game == null || call.params.getOrDefault("uid", "").isEmpty() ? null : CommonScreenRoutes.userKey(game, call.param("uid"));
    }

    private static StandInServer.Reply customerService(StandInServer.Call call) {
        String userKey = userKey(call);
        return html("<h1>Customer service</h1>"
                + "<p>User: " + (userKey == null ? "not signed in" : escape(userKey)) + "</p>"
                + "<p>Nickname: " + escape(call.params.getOrDefault("nickname", "")) + "</p>"
                + "<p>Server: " + escape(call.params.getOrDefault("server", "")) + "</p>"
                + "<p>Details: " + escape(call.params.getOrDefault("user_fields", "")) + "</p>");
    }
}
