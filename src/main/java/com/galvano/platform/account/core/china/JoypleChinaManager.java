package com.galvano.platform.account.core.china;

import android.app.Activity;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.HttpMethod;

import org.json.JSONObject;

/** The real-name registration that games in China need: the signed-in user's name and ID number. */
public class JoypleChinaManager {

    private JoypleChinaManager() {
    }

    private static final class Holder {
        static final JoypleChinaManager INSTANCE = new JoypleChinaManager();
    }

    public static JoypleChinaManager GetInstance() {
        return Holder.INSTANCE;
    }

    /** Whether the signed-in user has registered a real name, and whether the user is an adult. */
    public void CheckExistChineseRealName(Activity activity, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleAccountAPI.request(HttpMethod.GET, JoypleAccountAPI.CHINA_REAL_NAME_URI, info(callback));
    }

    /** Whether another user already registered the ID number. */
    public void CheckDuplicateExistChineseIDNumber(Activity activity, String idNumber, IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        JoypleAccountAPI.request(HttpMethod.GET, JoypleAccountAPI.CHINA_ID_NUMBER_URI, info(callback), "id_number", idNumber);
    }

    /** Registers the name and ID number; the answer is the birth date (yyyyMMdd) the ID number carries. */
    public void AddChineseRealName(Activity activity, String name, String idNumber, final IJoypleResultCallback<String> callback) {
        JoypleAccountAPI.request(HttpMethod.POST, JoypleAccountAPI.CHINA_REAL_NAME_URI, result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(result.getContent().optString("birth"))
                : JoypleResult.<String>GetFailResult(result)), "name", name, "id_number", idNumber);
    }

    /**
     * The real-name screen: a user who registered already gets the registration at once; the input
     * screen belongs to the account screens.
     */
    public void showChineseRealNameAuthUI(Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        CheckExistChineseRealName(activity, result -> {
            if (!result.isSuccess() || result.getContent().isExist()) {
                callback.onResult(result);
                return;
            }
            callback.onResult(JoypleResult.GetFailResult(-699, "Real-name input screen is not available"));
        });
    }

    private static IJoypleResultCallback<JSONObject> info(IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        return result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(new JoypleChineseRealNameInfo(result.getContent()))
                : JoypleResult.<JoypleChineseRealNameInfo>GetFailResult(result));
    }
}
