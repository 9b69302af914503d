/*
 * Fetches recommended item lists and a purchase grade from the content server, and caches them for
 * the user who was signed in when the request went out. RequestInfo rebuilds the whole cache under
 * the lock on mItems. GetItems and GetUserPurchasePower read the cache under the same lock, and
 * answer empty or null when the current sign-in key differs from the cached one. ViewLog only
 * reports items to the server and touches no cached state. Both requests start from request(),
 * which fixes the method, authorization, JSON body, game code and user key.
 */
package com.galvano.platform.recommend;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Item recommendations from the content server. RequestInfo fetches and keeps the recommended
 * lists and the user's purchase power for the signed-in user; GetItems and GetUserPurchasePower
 * read what it kept while that user stays signed in.
 */
public class JoypleRecommendService {
    /**
     * Each response handler is named with this tag plus the method name, so handlers of this class
     * can be told apart.
     */
    private final static String TAG = JoypleUtil.GetClassTagName(JoypleRecommendService.class);

    // Paths on the content server (the code names none; the stand-in serves these).
    public static final String PATH_INFO = "/recommend/info";
    public static final String PATH_VIEW_LOG = "/recommend/view-log";

    /**
     * Holds one list per ItemType. The map is also the lock object that guards mPurchasePower and
     * mUserKey, so all three fields must be read and written inside synchronized (mItems).
     */
    private final Map<ItemType, List<JoypleRecommendItem>> mItems = new EnumMap<>(ItemType.class);
    private JoypleRecommendUserPurchasePower mPurchasePower;
    /**
     * The sign-in key that the last successful RequestInfo was sent for. It is null until then, so
     * the readers' equals check fails and they return empty or null.
     */
    private String mUserKey;

    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes sure
     * the shared instance is created only once, even across threads.
     */
    public static JoypleRecommendService GetInstance() {
        return RecommendHolder.INSTANCE;
    }

    private static final class RecommendHolder {
        static final JoypleRecommendService INSTANCE = new JoypleRecommendService();
    }

    /** On failure the lists kept before stay. */
    public void RequestInfo(JoypleRecommendRequestParam param, IJoypleResultCallback<Void> callback) {
        // The key is read before the request is sent, so the cache is tagged with the user it was
        // fetched for, even if sign-in changes before the answer comes back.
        String userKey = Profile.getLoginUserKey();
        // The product IDs go out as a JSON array; for example, the list p1, p2 is sent as
        // ["p1","p2"].
        JoypleHttpRequest.Builder request = request(PATH_INFO).addParameter("product_ids", new JSONArray(param.getProductIds()));
        JoypleHttpCall.call(request.build(), new ServerResponseHandler(TAG + "RequestInfo", result -> {
            // On failure nothing below runs, so the earlier lists, purchase power and owner key
            // stay as they were.
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            JSONObject content = result.getContent();
            // A missing "items" or "purchase_power" object gives null. That null becomes empty
            // lists and a null purchase power below.
            JSONObject items = content.optJSONObject("items");
            JSONObject power = content.optJSONObject("purchase_power");
            // The key, the purchase power and every list change inside one lock, so a reader never
            // pairs the new user key with the old lists.
            synchronized (mItems) {
                mUserKey = userKey;
                mPurchasePower = power == null ? null : new JoypleRecommendUserPurchasePower(power);
                // Every type gets a fresh list even when the answer leaves it out. For example, an
                // answer that holds only "personal" sets POPULAR to an empty list rather than
                // keeping the old one.
                for (ItemType type : ItemType.values()) {
                    List<JoypleRecommendItem> list = new ArrayList<>();
                    JSONArray array = items == null ? null : items.optJSONArray(type.getKey());
                    // The null check in the loop condition covers a missing array. Items are added
                    // in the order the server sent them.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(new JoypleRecommendItem(array.optJSONObject(i), type));
                    }
                    mItems.put(type, list);
                }
            }
            // The callback runs after the lock is released, so it can call GetItems without
            // waiting on this handler.
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    /** The items of that list from the signed-in user's last RequestInfo; empty before it. */
    public List<JoypleRecommendItem> GetItems(ItemType scope) {
        synchronized (mItems) {
            List<JoypleRecommendItem> items = mItems.get(scope);
            // A copy is returned so callers cannot change the cache. A key mismatch, for example
            // after another user signs in, gives an empty list, as does a type that was never
            // filled.
            return items == null || !Profile.getLoginUserKey().equals(mUserKey) ? new ArrayList<>() : new ArrayList<>(items);
        }
    }

    /** The purchase power from the signed-in user's last RequestInfo; null before it. */
    public JoypleRecommendUserPurchasePower GetUserPurchasePower() {
        synchronized (mItems) {
            // Gives null for a different user as well as before any successful RequestInfo.
            return Profile.getLoginUserKey().equals(mUserKey) ? mPurchasePower : null;
        }
    }

    /** Tells the server that the user was shown these items. */
    public void ViewLog(List<JoypleRecommendItem> items, IJoypleResultCallback<Void> callback) {
        // Each item becomes an object with its product_id and its list key, for example
        // {"product_id":"p1","type":"popular"}. An empty list sends [].
        JSONArray viewed = new JSONArray();
        for (JoypleRecommendItem item : items) {
            viewed.put(new JSONObject(Map.of("product_id", item.getProductId(), "type", item.getType().getKey())));
        }
        JoypleHttpCall.call(request(PATH_VIEW_LOG).addParameter("items", viewed).build(),
                new ServerResponseHandler(TAG + "ViewLog", result -> callback.onResult(result.isSuccess()
                        ? JoypleResult.GetSuccessResult() : JoypleResult.GetFailResult(result))));
    }

    /**
     * Returns the builder unbuilt so callers can add their own parameters before build().
     */
    private static JoypleHttpRequest.Builder request(String path) {
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getContentServerUrl() + path)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .contentType(HttpContentType.JSON)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("userkey", Profile.getLoginUserKey());
    }
}
