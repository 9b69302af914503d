/*
 * Talks to three policy endpoints on the common server and shows one dialog.
 * requestPopUpPolicyInfo fetches the policy list. showPolicyUI builds on that list and lets the
 * user tick each policy, turning the ticks into JoypleUserPolicyInfo answers. checkUserPolicy
 * reads the signed-in user's stored answers, and updateUserPolicy posts answers back as JSON. The
 * type names written by updateUserPolicy are the same enum names that typeOf parses, so answers
 * read back in the same form. Each server failure is passed on to the callback unchanged.
 */
package com.galvano.platform.common.policy;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's policies (terms of service, ad information, night push) on the system server: the
 * list the game shows, the signed-in user's answers, and the screen where a user gives them.
 * Entries of a kind this SDK does not know are skipped. Callbacks arrive on the main thread.
 */
public class JoyplePolicyManager {
    /**
     * Joined with the method name to label each ServerResponseHandler.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePolicyManager.class);

    /** GET gcode, lan: {"policy_list":[{"type","title","url"}]}. */
    static final String POLICY_INFO_PATH = "/policy/info";
    /** GET gcode, signed in: {"agree_require":0|1,"policy_list":[{"type","agree":0|1}]}. */
    static final String USER_POLICY_PATH = "/policy/user";
    /** POST JSON {"gcode","policy_list":[{"type","agree":0|1}]}, signed in. */
    static final String UPDATE_USER_POLICY_PATH = "/policy/user/update";

    private JoyplePolicyManager() {
    }

    private static final class Holder {
        /**
         * Created on the first GetInstance call, when the JVM initialises the holder class.
         */
        static final JoyplePolicyManager INSTANCE = new JoyplePolicyManager();
    }

    public static JoyplePolicyManager GetInstance() {
        return Holder.INSTANCE;
    }

    public void requestPopUpPolicyInfo(Activity activity, final IJoypleResultCallback<List<JoyplePolicyInfo>> callback) {
        // An anonymous COMMON request: only gcode and lan are sent.
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + POLICY_INFO_PATH)
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.COMMON)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage())
                .build(), new ServerResponseHandler(TAG + "requestPopUpPolicyInfo", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // A missing policy_list gives an empty list, not a failure. Otherwise entries keep the
            // server's order.
            List<JoyplePolicyInfo> policies = new ArrayList<>();
            JSONArray list = result.getContent().optJSONArray("policy_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject policy = list.optJSONObject(i);
                // A null entry or an unknown type gives null, so the optString calls below only
                // ever run on a real JSON object.
                PolicyType type = typeOf(policy);
                if (type != null) {
                    // If title or url is absent, optString gives an empty string in its place.
                    policies.add(new JoyplePolicyInfo(type, policy.optString("title"), policy.optString("url")));
                }
            }
            callback.onResult(JoypleResult.GetSuccessResult(policies));
        }));
    }

    /**
     * Lists the game's policies, each with a box to tick, nothing ticked; a policy's title opens its
     * page in the web view. Confirm can be pressed once every required policy is ticked and gives
     * the user's answer to each; cancel or Back gives -501.
     */
    public void showPolicyUI(final Activity activity, final IJoypleResultCallback<List<JoypleUserPolicyInfo>> callback) {
        // The dialog appears only after the list arrives; if the fetch fails, the failure goes
        // straight to the callback and no dialog is shown.
        requestPopUpPolicyInfo(activity, result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            final List<JoyplePolicyInfo> policies = result.getContent();
            // Parallel to policies: boxes[i] is the tick for policies.get(i). Both requiredTicked
            // and the confirm handler index the two arrays together.
            final CheckBox[] boxes = new CheckBox[policies.size()];
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setPadding(48, 24, 48, 0);
            for (int i = 0; i < boxes.length; i++) {
                final JoyplePolicyInfo policy = policies.get(i);
                TextView title = new TextView(activity);
                title.setText(policy.getTitle());
                // The underline marks the title as the thing to tap.
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Opens the policy's page, titled with the policy's title, in the SDK web view.
                title.setOnClickListener(v -> JoypleWebViewManager.GetInstance().showWebView(activity, false, policy.getUrl(), policy.getTitle(), null));
                boxes[i] = new CheckBox(activity);
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(boxes[i]);
                row.addView(title);
                list.addView(row);
            }
            AlertDialog screen = new AlertDialog.Builder(activity)
                    .setView(list)
                    .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"), (dialog, which) -> {
                        // Builds one answer per listed policy, in list order, from whether its box
                        // is ticked.
                        List<JoypleUserPolicyInfo> answers = new ArrayList<>();
                        for (int i = 0; i < boxes.length; i++) {
                            answers.add(new JoypleUserPolicyInfo(policies.get(i).getType(), boxes[i].isChecked()));
                        }
                        callback.onResult(JoypleResult.GetSuccessResult(answers));
                    })
                    .setNegativeButton(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"), (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> callback.onResult(JoypleResult.GetFailResult(-501, "POLICY_UI_CANCELED")))
                    .show();
            // AlertDialog creates its buttons during show(), so the button is looked up only after
            // the dialog is shown.
            final Button confirm = screen.getButton(AlertDialog.BUTTON_POSITIVE);
            // With an empty list, or one with no SERVICE or SERVICE_AD entry, confirm is enabled
            // at once; otherwise it starts disabled, since no box is ticked.
            confirm.setEnabled(requiredTicked(policies, boxes));
            for (CheckBox box : boxes) {
                // Each tick or untick checks all the required boxes again.
                box.setOnCheckedChangeListener((b, isChecked) -> confirm.setEnabled(requiredTicked(policies, boxes)));
            }
        });
    }

    /** Whether every required policy of the list (SERVICE, SERVICE_AD) is ticked. */
    private static boolean requiredTicked(List<JoyplePolicyInfo> policies, CheckBox[] boxes) {
        // For example, types [SERVICE, SERVICE_AD] with the boxes [ticked, unticked] return false
        // at i = 1. Boxes for other kinds never affect the result.
        for (int i = 0; i < boxes.length; i++) {
            PolicyType type = policies.get(i).getType();
            if ((type == PolicyType.SERVICE || type == PolicyType.SERVICE_AD) && !boxes[i].isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void checkUserPolicy(Activity activity, final IJoypleResultCallback<JoypleCheckUserPolicyResult> callback) {
        // AUTHORIZATION request type with gcode only; the server works out the user from the
        // request itself.
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + USER_POLICY_PATH)
                .method(HttpMethod.GET)
                .requestType(HttpRequestType.AUTHORIZATION)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .build(), new ServerResponseHandler(TAG + "checkUserPolicy", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            List<JoypleUserPolicyInfo> answers = new ArrayList<>();
            JSONArray list = result.getContent().optJSONArray("policy_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject policy = list.optJSONObject(i);
                PolicyType type = typeOf(policy);
                if (type != null) {
                    // Only agree equal to 1 counts as agreed; 0, a missing field or any other
                    // number gives false.
                    answers.add(new JoypleUserPolicyInfo(type, policy.optInt("agree") == 1));
                }
            }
            // A missing agree_require reads as 0, so the result reports that the required policies
            // are not agreed.
            boolean agreedRequire = result.getContent().optInt("agree_require") == 1;
            callback.onResult(JoypleResult.GetSuccessResult(new JoypleCheckUserPolicyResult(agreedRequire, answers)));
        }));
    }

    public void updateUserPolicy(Activity activity, List<JoypleUserPolicyInfo> userPolicyList, final IJoypleResultCallback<Void> callback) {
        // The answers are turned into JSON before any request is made, so a JSON error stops the
        // call with nothing sent.
        JSONArray list = new JSONArray();
        try {
            for (JoypleUserPolicyInfo info : userPolicyList) {
                // name() writes the enum constant's name, the same text that typeOf reads back
                // with valueOf.
                list.put(new JSONObject().put("type", info.getType().name()).put("agree", info.isAgreePolicy() ? 1 : 0));
            }
        } catch (JSONException e) {
            // Ends the call here with -611; no request is sent.
            callback.onResult(JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR"));
            return;
        }
        // A POST with a JSON body holding gcode and the policy_list array built above.
        JoypleHttpCall.call(new JoypleHttpRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + UPDATE_USER_POLICY_PATH)
                .method(HttpMethod.POST)
                .requestType(HttpRequestType.AUTHORIZATION)
                .contentType(HttpContentType.JSON)
                .addParameter("gcode", JoypleGameInfoManager.GetInstance().getGameCode())
                .addParameter("policy_list", list)
                .build(), new ServerResponseHandler(TAG + "updateUserPolicy", result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // Success carries no content.
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    private static PolicyType typeOf(JSONObject policy) {
        try {
            // valueOf needs the exact, case-sensitive enum name. A missing type or any other text
            // throws, so the catch below gives null and the caller skips the entry.
            return policy == null ? null : PolicyType.valueOf(policy.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
