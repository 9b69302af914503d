// Stand-in routes of the platform's account server (part of the game's backend): logins and
// tokens, users with the outside accounts linked to them, profiles, email accounts, Play Games
// user keys, characters, friends and China real names. State in memory; answers computed from
// what is sent. The device comes from the joyple_device header ("...; jdid=<id>; ..."), the user
// from "Authorization: Bearer <access token>".
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccountRoutes {

    /** A platform user: the outside accounts linked to it by type ("guest", "google", "email", ...). */
    public static final class User {
        public final String key;
        public final Map<String, String> services = new LinkedHashMap<>();
        public String nickname;
        public String password = "";
        public String profileImage = "";
        /** The user's agreement to receive ad information {game_name, agree_date, withdrawal_position}; null when none. */
        public JSONObject adInformationPolicy;
        final Set<String> characters = new HashSet<>();
        String idNumber;

        User(String key, String nickname) {
            this.key = key;
            this.nickname = nickname;
        }

        JSONObject summary() throws JSONException {
            return new JSONObject().put("user_key", key).put("nickname", nickname).put("profile_image", profileImage);
        }
    }

    private static final class Friendship {
        final String from;
        final String to;
        int status;

        Friendship(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /** The users, by user key. */
    public static final Map<String, User> users = new LinkedHashMap<>();
    /** The emails that were sent a way to set a new password. */
    public static final List<String> passwordMails = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, String> accessTokens = new HashMap<>();
    private static final Set<String> expiredAccessTokens = new HashSet<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    private static final Map<String, String> lastUserOnDevice = new HashMap<>();
    private static final List<Friendship> friendships = new ArrayList<>();
    private static int nextKey = 100001;

    private static final Object LOCK = new Object();
    private static final Map<Integer, String> SERVICE_BY_LOGIN_TYPE = new HashMap<>();

    static {
        String[] names = {"1:guest", "4:facebook", "5:google", "8:google_play", "10:email", "13:apple", "14:vtc", "15:email", "28:kakao"};
        for (String name : names) {
            SERVICE_BY_LOGIN_TYPE.put(Integer.valueOf(name.substring(0, name.indexOf(':'))), name.substring(name.indexOf(':') + 1));
        }
    }

    /** The errors the SDK's callers tell apart. */
    static final int NO_USER = -100, WRONG_PASSWORD = -103, NO_IDENTITY = -104, BAD_ID_NUMBER = -110,
            REAL_NAME_EXISTS = -111, ID_NUMBER_USED = -112, LINKED_ELSEWHERE = -121, TYPE_ALREADY_LINKED = -122,
            ALREADY_FRIENDS = -124, NOT_RECEIVED = -130, NO_FACEBOOK_ACCOUNT = -151, TOKEN_EXPIRED = -402;

    private AccountRoutes() {
    }

    /** Makes every access token handed out so far expire, as time would. */
    public static void expireAccessTokens() {
        synchronized (LOCK) {
            expiredAccessTokens.addAll(accessTokens.keySet());
        }
    }

    /** The user key an access token was issued for; null when no login issued it or it was dropped. */
    static String userKeyOf(String accessToken) {
        synchronized (LOCK) {
            return accessTokens.get(accessToken);
        }
    }

    /** The user holding the outside account, or null. */
    public static User holder(String serviceType, String thirdUserId) {
        synchronized (LOCK) {
            for (User user : users.values()) {
                if (thirdUserId.equals(user.services.get(serviceType))) return user;
            }
            return null;
        }
    }

    private interface UserRoute {
        StandInServer.Reply handle(StandInServer.Call call, User user) throws Exception;
    }

    private static void route(String method, String path, StandInServer.Route route) {
        StandInServer.route(method, path, call -> {
            synchronized (LOCK) {
                return route.handle(call);
            }
        });
    }

    /** A route of the signed-in user: a missing, unknown or expired access token gives -402. */
    private static void userRoute(String method, String path, UserRoute route) {
        route(method, path, call -> {
            String token = call.bearer();
            String key = token == null ? null : accessTokens.get(token);
            if (key == null || expiredAccessTokens.contains(token) || !users.containsKey(key)) {
                return fail(TOKEN_EXPIRED, "TOKEN_EXPIRED");
            }
            return route.handle(call, users.get(key));
        });
    }

    static void register(String base) {
        route("POST", "/v2/auth/login", AccountRoutes::login);
        // The providers' web sign-in page, which hands the web view "code:<the user's id token>".
        route("POST", "/v2/auth/web/*", call -> StandInServer.html("<input id='user' placeholder='user'><button onclick="
                + "\"Signinwithapple.setMessage('code-" + UUID.randomUUID() + ":' + document.getElementById('user').value)\">Sign in</button>"));
        route("POST", "/v2/auth/token", call -> {
            String key = refreshTokens.remove(call.param("refresh_token"));
            return key == null || !users.containsKey(key) ? fail(TOKEN_EXPIRED, "INVALID_REFRESH_TOKEN") : tokens(users.get(key));
        });
        userRoute("POST", "/v2/auth/logout", (call, user) -> {
            forgetTokens(user.key);
            return ok();
        });
        userRoute("POST", "/v2/account/withdraw", (call, user) -> {
            delete(user);
            return ok();
        });
        userRoute("POST", "/v2/guest/reset", (call, user) -> {
            if (!isGuest(user)) return fail(NO_USER, "NOT_GUEST_USER");
            delete(user);
            return ok();
        });
        route("POST", "/v2/account/check", call -> {
            User user = holder("guest", jdid(call));
            int exists = user == null ? 0 : 1;
            return ok(new JSONObject().put("game_exists", exists).put("policy", exists));
        });
        route("GET", "/user/services", call -> {
            User user = users.get(lastUserOnDevice.getOrDefault(call.param("jdid"), ""));
            if (user == null) return fail(NO_USER, "NOT_EXIST_USER");
            return ok(new JSONObject().put("user_key", user.key).put("services", new JSONArray(user.services.keySet())));
        });
        userRoute("POST", "/v2/account/link", AccountRoutes::link);
        userRoute("POST", "/v2/account/verify", (call, user) -> {
            String[] identity = identity(call);
            if (identity[1].isEmpty()) return fail(NO_IDENTITY, "INVALID_SNS_TOKEN");
            User holder = holder(identity[0], identity[1]);
            if (holder == null) return fail(NO_USER, "NOT_EXIST_USER");
            return ok(new JSONObject().put("user_key", holder.key).put("services", new JSONArray(holder.services.keySet())));
        });
        userRoute("POST", "/v2/account/merge", (call, user) -> {
            String[] identity = identity(call);
            User holder = users.get(call.param("account_key"));
            if (holder == null || !identity[1].equals(holder.services.get(identity[0]))) return fail(NO_USER, "NOT_EXIST_USER");
            if (user.services.containsKey(identity[0])) return fail(TYPE_ALREADY_LINKED, "ALREADY_LINKED_TYPE");
            holder.services.remove(identity[0]);
            user.services.put(identity[0], identity[1]);
            if ("email".equals(identity[0])) user.password = holder.password;
            if (holder.services.isEmpty()) delete(holder);
            recordGoogleDevice(call, user);
            return ok();
        });
        userRoute("GET", "/v2/profile", (call, user) -> {
            JSONArray services = new JSONArray();
            for (Map.Entry<String, String> service : user.services.entrySet()) {
                services.put(new JSONObject().put("service_type", service.getKey()).put("third_user_id", service.getValue()));
            }
            JSONObject answer = new JSONObject().put("user", user.summary()).put("services", services);
            return ok(answer.putOpt("ad_information_policy", user.adInformationPolicy));
        });
        userRoute("POST", "/v2/profile/image", (call, user) -> {
            byte[] image;
            try {
                image = Base64.getDecoder().decode(call.param("image") == null ? "" : call.param("image"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) return fail(-400, "INVALID_IMAGE");
            user.profileImage = base + "/images/" + user.key + "/" + call.param("file_name");
            return ok(new JSONObject().put("profile_image", user.profileImage).put("size", image.length));
        });
        route("GET", "/v2/email/exist", call ->
                holder("email", param(call, "email")) != null ? fail(LINKED_ELSEWHERE, "ALREADY_USED_EMAIL") : ok());
        userRoute("POST", "/v2/email/password", (call, user) -> {
            if (!user.services.containsKey("email")) return fail(NO_USER, "NOT_EMAIL_ACCOUNT");
            if (param(call, "pw").isEmpty()) return fail(-400, "INVALID_PASSWORD");
            user.password = call.param("pw");
            return ok();
        });
        userRoute("POST", "/v2/email/password/check", (call, user) ->
                user.services.containsKey("email") && user.password.equals(param(call, "pw")) ? ok() : fail(WRONG_PASSWORD, "WRONG_PASSWORD"));
        route("POST", "/v2/email/password/find", call -> {
            if (holder("email", param(call, "email")) == null) return fail(NO_USER, "NOT_EXIST_USER");
            passwordMails.add(call.param("email"));
            return ok();
        });
        route("GET", "/v2/pgs/user-keys", call -> {
            String player = GoogleSignIn.exchangeServerAuthCode(call.param("auth_token"));
            if (!"8".equals(call.param("auth_type")) || player == null) return fail(NO_IDENTITY, "INVALID_AUTH_TOKEN");
            JSONArray infos = new JSONArray();
            for (User user : users.values()) {
                if (player.equals(user.services.get("google_play"))) infos.put(user.summary());
            }
            return ok(new JSONObject().put("pgs_info", infos));
        });
        userRoute("GET", "/v2/china/real-name", (call, user) ->
                ok(new JSONObject().put("exist", user.idNumber == null ? 0 : 1).put("adult", user.idNumber != null && adult(user.idNumber) ? 1 : 0)));
        userRoute("POST", "/v2/china/real-name", (call, user) -> {
            String idNumber = param(call, "id_number");
            if (!idNumber.matches("\\d{17}[\\dX]") || param(call, "name").isEmpty()) return fail(BAD_ID_NUMBER, "INVALID_REAL_NAME");
            if (user.idNumber != null) return fail(REAL_NAME_EXISTS, "ALREADY_REGISTERED");
            if (idNumberHolder(idNumber) != null) return fail(ID_NUMBER_USED, "DUPLICATE_ID_NUMBER");
            user.idNumber = idNumber;
            return ok(new JSONObject().put("birth", idNumber.substring(6, 14)));
        });
        userRoute("GET", "/v2/china/id-number", (call, user) -> {
            User holder = idNumberHolder(param(call, "id_number"));
            return ok(new JSONObject().put("exist", holder != null && holder != user ? 1 : 0));
        });
        userRoute("POST", "/v2/characters", (call, user) -> {
            if (param(call, "character_id").isEmpty()) return fail(-400, "INVALID_CHARACTER");
            user.characters.add(call.param("character_id"));
            return ok();
        });
        userRoute("POST", "/v2/characters/delete", (call, user) ->
                user.characters.remove(param(call, "character_id")) ? ok() : fail(NO_USER, "NOT_EXIST_CHARACTER"));
        userRoute("GET", "/v2/friends", (call, user) -> {
            JSONArray friends = new JSONArray();
            for (Friendship friendship : friendships) {
                String other = friendship.from.equals(user.key) ? friendship.to : friendship.to.equals(user.key) ? friendship.from : null;
                if (other != null) friends.put(users.get(other).summary().put("status", friendship.status));
            }
            return ok(new JSONObject().put("friends", friends));
        });
        userRoute("POST", "/v2/friends", (call, user) -> {
            String other = param(call, "user_key");
            if (!users.containsKey(other) || other.equals(user.key)) return fail(NO_USER, "NOT_EXIST_USER");
            if (friendship(user.key, other) != null) return fail(ALREADY_FRIENDS, "ALREADY_REQUESTED");
            friendships.add(new Friendship(user.key, other));
            return ok();
        });
        userRoute("POST", "/v2/friends/status", (call, user) -> {
            Friendship friendship = friendship(user.key, param(call, "user_key"));
            if (friendship == null) return fail(NO_USER, "NOT_EXIST_FRIEND");
            int status = Integer.parseInt(param(call, "status"));
            if (status == 1 && !friendship.to.equals(user.key)) return fail(NOT_RECEIVED, "NOT_RECEIVED_REQUEST");
            friendship.status = status;
            return ok();
        });
        userRoute("GET", "/v2/friends/invited-count", (call, user) -> {
            int count = 0;
            for (Friendship friendship : friendships) {
                if (friendship.from.equals(user.key)) count++;
            }
            return ok(new JSONObject().put("count", count));
        });
        userRoute("GET", "/v2/users/search", (call, user) -> {
            JSONArray found = new JSONArray();
            String text = param(call, "nickname").toLowerCase();
            for (User other : users.values()) {
                if (other != user && !text.isEmpty() && other.nickname.toLowerCase().contains(text)) found.put(other.summary());
            }
            return ok(new JSONObject().put("users", found));
        });
    }

    /**
     * A login: the user holding the identity, made anew for a guest or an outside account seen for
     * the first time. JOIN makes an email account; a Facebook account must have been linked before.
     */
    private static StandInServer.Reply login(StandInServer.Call call) throws JSONException {
        if (call.headers.get("client-secret") == null) return fail(-401, "INVALID_CLIENT_SECRET");
        int type = Integer.parseInt(param(call, "login_type"));
        String[] identity = identity(call);
        if (identity[0] == null) return fail(-400, "UNKNOWN_LOGIN_TYPE");
        if (identity[1].isEmpty()) return fail(NO_IDENTITY, "INVALID_SNS_TOKEN");
        User user = holder(identity[0], identity[1]);
        if (type == 15 && user == null) return fail(NO_USER, "NOT_EXIST_USER");
        if (type == 15 && !user.password.equals(param(call, "pw"))) return fail(WRONG_PASSWORD, "WRONG_PASSWORD");
        if (type == 10 && user != null) return fail(LINKED_ELSEWHERE, "ALREADY_USED_EMAIL");
        if (type == 10 && param(call, "pw").isEmpty()) return fail(-400, "INVALID_PASSWORD");
        if (type == 4 && user == null) return fail(NO_FACEBOOK_ACCOUNT, "NOT_CONNECTED_FACEBOOK_ACCOUNT");
        if (type == 8 && call.param("pgs_user_key") != null) {
            user = users.get(call.param("pgs_user_key"));
            if (user == null || !identity[1].equals(user.services.get("google_play"))) return fail(NO_USER, "NOT_EXIST_USER");
        }
        if (user == null) {
            String key = String.valueOf(nextKey++);
            String nickname = type == 10 ? identity[1].substring(0, Math.max(0, identity[1].indexOf('@'))) : identity[0] + key;
            user = new User(key, nickname.isEmpty() ? identity[0] + key : nickname);
            user.services.put(identity[0], identity[1]);
            user.password = param(call, "pw");
            users.put(key, user);
        }
        lastUserOnDevice.put(jdid(call), user.key);
        recordGoogleDevice(call, user);
        return tokens(user);
    }

    /** Links the identity to the signed-in user, unless another user holds it or the user has another of its type. */
    private static StandInServer.Reply link(StandInServer.Call call, User user) throws JSONException {
        String[] identity = identity(call);
        if (identity[0] == null) return fail(-400, "UNKNOWN_LOGIN_TYPE");
        if (identity[1].isEmpty()) return fail(NO_IDENTITY, "INVALID_SNS_TOKEN");
        User holder = holder(identity[0], identity[1]);
        if (holder == user) return ok();
        if (holder != null) return fail(LINKED_ELSEWHERE, "ALREADY_LINKED_OTHER_ACCOUNT");
        if (user.services.containsKey(identity[0])) return fail(TYPE_ALREADY_LINKED, "ALREADY_LINKED_TYPE");
        if ("email".equals(identity[0])) {
            if (param(call, "pw").isEmpty()) return fail(-400, "INVALID_PASSWORD");
            user.password = call.param("pw");
        }
        user.services.put(identity[0], identity[1]);
        recordGoogleDevice(call, user);
        return ok();
    }

    /** Records the device for /user/get-google-link-user when the user has Google. */
    private static void recordGoogleDevice(StandInServer.Call call, User user) {
        if (user.services.containsKey("google")) CommonRoutes.googleLinkedDevices.add(jdid(call));
    }

    /**
     * The outside account a login or link names: {service type, its user id}. The id is the device
     * for a guest, the email, Kakao's player id, the Play Games player of the server auth code, the
     * id token of a web sign-in ("code:id token"), or the provider's user id (else its token, which
     * the stand-in cannot check).
     */
    private static String[] identity(StandInServer.Call call) {
        int type;
        try {
            type = Integer.parseInt(param(call, "login_type"));
        } catch (NumberFormatException e) {
            return new String[] {null, ""};
        }
        String service = SERVICE_BY_LOGIN_TYPE.get(type);
        String id;
        if (type == 1) {
            id = jdid(call);
        } else if (type == 10 || type == 15) {
            id = param(call, "email");
        } else if (type == 28) {
            id = param(call, "kakao_player_id").isEmpty() || param(call, "sns_access_token").isEmpty() ? "" : call.param("kakao_player_id");
        } else if (type == 8) {
            String player = GoogleSignIn.exchangeServerAuthCode(call.param("sns_access_token"));
            id = player == null ? "" : player;
        } else if (type == 13 || type == 14) {
            String token = param(call, "sns_access_token");
            id = token.substring(token.indexOf(':') + 1);
        } else {
            id = param(call, "third_user_id").isEmpty() ? param(call, "sns_access_token") : call.param("third_user_id");
        }
        return new String[] {service, id};
    }

    private static StandInServer.Reply tokens(User user) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user.key);
        refreshTokens.put(refresh, user.key);
        return ok(new JSONObject().put("access_token", access).put("refresh_token", refresh).put("user_key", user.key));
    }

    private static boolean isGuest(User user) {
        return user.services.size() == 1 && user.services.containsKey("guest");
    }

    private static void forgetTokens(String key) {
        accessTokens.values().removeIf(key::equals);
        refreshTokens.values().removeIf(key::equals);
    }

    private static void delete(User user) {
        forgetTokens(user.key);
        users.remove(user.key);
        friendships.removeIf(f -> f.from.equals(user.key) || f.to.equals(user.key));
        lastUserOnDevice.values().removeIf(user.key::equals);
    }

    private static Friendship friendship(String a, String b) {
        for (Friendship friendship : friendships) {
            if (friendship.from.equals(a) && friendship.to.equals(b) || friendship.from.equals(b) && friendship.to.equals(a)) {
                return friendship;
            }
        }
        return null;
    }

    private static User idNumberHolder(String idNumber) {
        for (User user : users.values()) {
            if (idNumber.equals(user.idNumber)) return user;
        }
        return null;
    }

    /** 18 or older on the birth date the ID number carries (digits 7 to 14, yyyyMMdd). */
    private static boolean adult(String idNumber) {
        LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return !birth.plusYears(18).isAfter(LocalDate.now());
    }

    private static String jdid(StandInServer.Call call) {
        for (String entry : call.headers.getOrDefault("joyple_device", "").split("; ")) {
            if (entry.startsWith("jdid=")) return entry.substring(5);
        }
        return "";
    }

    private static String param(StandInServer.Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value;
    }
}
