package com.galvano.platform.account.core.china;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.EditText;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.utils.MessageUtils;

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
     * The real-name screen: a user who registered already gets the registration at once; otherwise
     * the input screen asks for the name and ID number until the server takes them (a refusal is
     * shown there) and then answers the registration, or -501 when the user leaves it.
     */
    public void showChineseRealNameAuthUI(final Activity activity, final IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        CheckExistChineseRealName(activity, result -> {
            if (!result.isSuccess() || result.getContent().isExist()) {
                callback.onResult(result);
                return;
            }
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(JR.layout("joyple_china_real_name"));
            final EditText name = dialog.findViewById(JR.id("joyple_china_real_name_edit"));
            final EditText idNumber = dialog.findViewById(JR.id("joyple_china_id_number_edit"));
            dialog.findViewById(JR.id("joyple_china_confirm_btn")).setOnClickListener(v ->
                    AddChineseRealName(activity, name.getText().toString(), idNumber.getText().toString(), added -> {
                        if (!added.isSuccess()) {
                            MessageUtils.showErrorToast(activity, added.getErrorMessage(), added.getErrorCode());
                            return;
                        }
                        dialog.dismiss();
                        CheckExistChineseRealName(activity, callback);
                    }));
            dialog.findViewById(JR.id("joyple_china_cancel_btn")).setOnClickListener(v -> dialog.cancel());
            dialog.setOnCancelListener(d -> callback.onResult(JoypleResult.GetFailResult(-501, "USER_CANCELED")));
            dialog.show();
        });
    }

    private static IJoypleResultCallback<JSONObject> info(IJoypleResultCallback<JoypleChineseRealNameInfo> callback) {
        return result -> callback.onResult(result.isSuccess()
                ? JoypleResult.GetSuccessResult(new JoypleChineseRealNameInfo(result.getContent()))
                : JoypleResult.<JoypleChineseRealNameInfo>GetFailResult(result));
    }
}
