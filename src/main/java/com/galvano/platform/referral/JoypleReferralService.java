/*
 * Wraps the content server's referral endpoints and pages, and keeps no state between calls. Data
 * requests are built by request() and sent by call(). call() turns a server failure into a fail
 * result and a success into a model via the reader it is given; list answers go through list().
 * Page methods build a URL with page() and open it in the web view through showPage. Two methods
 * chain steps. inviteFriend fetches the invite code, then opens a share UI or the web view.
 * registerCode sends the code, then may open the register page before the callback runs.
 */
package com.galvano.platform.referral;

import android.app.Activity;
import android.net.Uri;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Invite codes, invited friends, credits and their exchange for Payco points, on the content
 * server. Every request names the game (gcode) and the signed-in user (userkey); results reach
 * the callback on the main thread.
 */
public class JoypleReferralService {
    /**
     * Prefix for handler names; call() appends the calling method's name to it.
     */
    private final static String TAG = JoypleUtil.GetClassTagName(JoypleReferralService.class);

    // Paths on the content server (the code names none; the stand-in serves these).
    public static final String PATH_CODE = "/referral/code";
    public static final String PATH_REGISTER_CODE = "/referral/code/register";
    public static final String PATH_USER_INFO = "/referral/user";
    public static final String PATH_FRIENDS = "/referral/friends";
    public static final String PATH_CREDIT_HISTORY = "/referral/credit/history";
    public static final String PATH_CREDIT = "/referral/credit";
    public static final String PATH_PAYCO_USER = "/referral/payco/user";
    public static final String PATH_PAYCO_EXCHANGE = "/referral/payco/exchange";
    // Pages opened in the web view, on the content server.
    public static final String PAGE_INVITE = "/referral/page/invite";
    public static final String PAGE_REGISTER = "/referral/page/register";
    public static final String PAGE_KR_CERTIFICATION = "/referral/page/certification";
    public static final String PAGE_PAYCO_AGREE = "/referral/page/payco/agree";
    public static final String PAGE_PAYCO_AGREE_CANCEL = "/referral/page/payco/agree-cancel";
    public static final String PAGE_PAYCO_EXCHANGE = "/referral/page/payco/exchange";

    /**
     * The holder class is initialised on the first call, so the shared instance is created once,
     * when first needed.
     */
    public static JoypleReferralService GetInstance() {
        return ReferralHolder.INSTANCE;
    }

    private static final class ReferralHolder {
        static final JoypleReferralService INSTANCE = new JoypleReferralService();
    }

    /**
     * Answers with the user's own code and invite link.
     */
    public void requestCode(IJoypleResultCallback<ReferralCode> callback) {
        call(request(HttpMethod.GET, PATH_CODE), "requestCode", ReferralCode::new, callback);
    }

    /**
     * With useOtherAppInvitation the user's invite link is shared through the apps the user picks;
     * without, the invite page opens in the web view. The callback is told when either closes.
     */
    public void inviteFriend(Activity activity, boolean useOtherAppInvitation, IJoypleResultCallback<Void> callback) {
        // The invite link has to be fetched first. If that fails, the failure reaches the callback
        // and no UI opens.
        requestCode(result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
            } else if (useOtherAppInvitation) {
                JoypleCommonService.GetInstance().showShareUI(activity, result.getContent().getInviteUrl(), callback);
            } else {
                // The second argument is false here, while showPage passes true for the other
                // referral pages.
                JoypleCommonService.GetInstance().showWebview(activity, false, result.getContent().getInviteUrl(), callback);
            }
        });
    }

    /**
     * Registers the code; with usePopupUI the register page then shows the outcome, and the callback
     * gets the registration result when the web view closes.
     */
    public void registerCode(Activity activity, boolean usePopupUI, String code, IJoypleResultCallback<RegisterCodeInfo> callback) {
        // The code goes to the server as a POST parameter. The answer's content is read into the
        // credit the registration gave.
        call(request(HttpMethod.POST, PATH_REGISTER_CODE).addParameter("code", code), "registerCode",
                RegisterCodeInfo::new, result -> {
                    // Without the popup, the registration result reaches the callback straight
                    // away, failure included.
                    if (!usePopupUI) {
                        callback.onResult(result);
                        return;
                    }
                    // The page gets the code and, in "result", an empty string on success or the
                    // server's error message on failure. For example, code ABC that fails with
                    // message M opens the register page with code=ABC&result=M after gcode and
                    // userkey. Whatever the web view reports on closing is ignored; the callback
                    // gets the registration result.
                    showPage(activity, page(PAGE_REGISTER).appendQueryParameter("code", code)
                            .appendQueryParameter("result", result.isSuccess() ? "" : result.getErrorMessage()),
                            closed -> callback.onResult(result));
                });
    }

    public void requestUserInfo(IJoypleResultCallback<ReferralUserInfo> callback) {
        call(request(HttpMethod.GET, PATH_USER_INFO), "requestUserInfo", ReferralUserInfo::new, callback);
    }

    public void requestFriends(IJoypleResultCallback<List<FriendsInfo>> callback) {
        // A missing "friends" array gives an empty list. Otherwise there is one entry per element,
        // in server order.
        call(request(HttpMethod.GET, PATH_FRIENDS), "requestFriends",
                content -> list(content.optJSONArray("friends"), FriendsInfo::new), callback);
    }

    /** startPage counts from 1; a page past the end comes back empty. */
    public void requestCreditHistory(int startPage, int pageCount, IJoypleResultCallback<CreditHistory> callback) {
        // page and count are sent as given, with no checks. For example, page 2 with count 20 asks
        // for the second page of 20 entries.
        call(request(HttpMethod.GET, PATH_CREDIT_HISTORY).addParameter("page", startPage).addParameter("count", pageCount),
                "requestCreditHistory", CreditHistory::new, callback);
    }

    public void requestCredit(IJoypleResultCallback<CreditInfo> callback) {
        call(request(HttpMethod.GET, PATH_CREDIT), "requestCredit", CreditInfo::new, callback);
    }

    public void requestPaycoUserInfo(IJoypleResultCallback<List<PaycoUserInfo>> callback) {
        // Reads the "payco_users" array the same way as the friends list; a missing array gives an
        // empty list.
        call(request(HttpMethod.GET, PATH_PAYCO_USER), "requestPaycoUserInfo",
                content -> list(content.optJSONArray("payco_users"), PaycoUserInfo::new), callback);
    }

    public void requestExchangePaycoPoint(String paycoUserGameCnsltId, int exchangePoint, IJoypleResultCallback<PaycoPointInfo> callback) {
        // A POST naming the linked account's ID, as taken from the account list, and the number of
        // points to exchange. The answer holds the points and the credit left afterwards.
        call(request(HttpMethod.POST, PATH_PAYCO_EXCHANGE)
                        .addParameter("payco_user_game_cnslt_id", paycoUserGameCnsltId)
                        .addParameter("exchange_point", exchangePoint),
                "requestExchangePaycoPoint", PaycoPointInfo::new, callback);
    }

    public void showKRUserCertificationUI(Activity activity, IJoypleResultCallback<Void> callback) {
        // Each of these page openers adds only the game code and user key to its path; the
        // callback runs when the web view closes.
        showPage(activity, page(PAGE_KR_CERTIFICATION), callback);
    }

    public void showPaycoAgreeUI(Activity activity, IJoypleResultCallback<Void> callback) {
        showPage(activity, page(PAGE_PAYCO_AGREE), callback);
    }

    public void showPaycoAgreeCancelUI(Activity activity, IJoypleResultCallback<Void> callback) {
        showPage(activity, page(PAGE_PAYCO_AGREE_CANCEL), callback);
    }

    public void showExchangePaycoPointUI(Activity activity, IJoypleResultCallback<Void> callback) {
        showPage(activity, page(PAGE_PAYCO_EXCHANGE), callback);
    }

    /** A page on the content server for the game and the signed-in user. */
    private static Uri.Builder page(String path) {
        // The game code is turned into a string because Uri query parameters take strings.
        // appendQueryParameter encodes each value.
        return Uri.parse(JoypleServer.getInstance().getContentServerUrl() + path).buildUpon()
                .appendQueryParameter("gcode", String.valueOf(JoypleGameInfoManager.GetInstance().getGameCode()))
                .appendQueryParameter("userkey", Profile.getLoginUserKey());
    }

    /** Opens the page in the web view with the user's token; the callback is told when it closes. */
    private static void showPage(Activity activity, Uri.Builder page, IJoypleResultCallback<Void> callback) {
        // The builder is built only here, so callers can add query parameters, as registerCode
        // does, before the page opens.
        JoypleCommonService.GetInstance().showWebview(activity, true, page.build().toString(), callback);
    }

    private static JoypleHttpRequest.Builder request(HttpMethod method, String path) {
        // Unlike the recommendation requests, no content type is set here, and the caller picks
        // the method.
        return new JoypleHttpRequest.Builder(JoypleServer.getInstance().getContentServerUrl() + path)
                .method(method)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("userkey", Profile.getLoginUserKey());
    }

    /** A server failure is passed on with its own code and message; a success is read into T. */
    private static <T> void call(JoypleHttpRequest.Builder request, String desc, Function<JSONObject, T> reader,
            IJoypleResultCallback<T> callback) {
        // Each handler gets the TAG plus the caller's name, for example TAG + "requestCredit".
        JoypleHttpCall.call(request.build(), new ServerResponseHandler(TAG + desc, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // The reader runs only on success, and it gets the whole content object, not a
            // sub-field.
            callback.onResult(JoypleResult.GetSuccessResult(reader.apply(result.getContent())));
        }));
    }

    /**
     * A null array gives an empty list. Each element is read in order, so the list keeps the
     * server's order.
     */
    private static <T> List<T> list(JSONArray array, Function<JSONObject, T> reader) {
        List<T> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(reader.apply(array.optJSONObject(i)));
        }
        return items;
    }
}
