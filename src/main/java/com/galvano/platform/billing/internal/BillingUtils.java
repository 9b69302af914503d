package com.galvano.platform.billing.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvano.platform.billing.pg.IIabService;
import com.galvano.platform.billing.pg.facebook.FacebookIabService;
import com.galvano.platform.billing.pg.galvano.GalvanoIabService;
import com.galvano.platform.billing.pg.google.GoogleIabService_v1;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingUtils {
    /** The payment services the market info's "pg" names. */
    public static final String PG_GOOGLE = "google";
    public static final String PG_FACEBOOK = "facebook";
    public static final String PG_JOYPLE = "joyple";
    /** The server's answer to a receipt it has already saved: the purchase may be consumed. */
    public static final int ERROR_RECEIPT_ALREADY_SAVED = -417;

    private static final String PAY_INFO_PREFERENCES = "joyple_billing_pay_info";

    private BillingUtils() {
    }

    /**
     * The payment service that the server's market info names, or null when it names none that
     * this build has (and for markets that take no market info).
     */
    public static IIabService CreateIabServe(Activity activity, JSONObject marketInfo) {
        String pg = marketInfo == null ? "" : marketInfo.optString("pg");
        switch (pg) {
            case PG_GOOGLE:
                return new GoogleIabService_v1(activity);
            case PG_FACEBOOK:
                return new FacebookIabService(activity);
            case PG_JOYPLE:
                return new GalvanoIabService(marketInfo.optString("pay_url"));
            default:
                return null;
        }
    }

    /** Success only when billing was started and its service is ready. */
    public static JoypleResult<Void> CheckDefaultBilling(IIabService service) {
        if (service == null || !service.isIabServiceInitialized()) {
            return JoypleResult.GetFailResult(-3601, "BILLING_ERROR_NOT_INITIALIZED");
        }
        return JoypleResult.GetSuccessResult();
    }

    /** The server's payment_key: one key, a comma list or a JSON array of keys. */
    public static List<String> GetPaymentKeys(String paymentKey) {
        List<String> keys = new ArrayList<>();
        String text = paymentKey == null ? "" : paymentKey.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    addKey(keys, array.optString(i));
                }
            } catch (JSONException e) {
                return keys;
            }
        } else {
            for (String key : text.split(",")) {
                addKey(keys, key);
            }
        }
        return keys;
    }

    private static void addKey(List<String> keys, String key) {
        if (!key.trim().isEmpty()) {
            keys.add(key.trim());
        }
    }

    /** Whether a failed receipt save still lets the purchase be consumed. */
    public static boolean IsConsume(int errorCode) {
        return errorCode == ERROR_RECEIPT_ALREADY_SAVED;
    }

    public static void SaveLocalPayInfo(Context context, String paymentKey, String orderId) {
        preferences(context).edit().putString(paymentKey, orderId).apply();
    }

    /** The recorded subscription payment, or null when this device has none under the key. */
    public static LocalPayInfo GetLocalPayInfo(Context context, String paymentKey) {
        String orderId = preferences(context).getString(paymentKey, null);
        return orderId == null ? null : new LocalPayInfo(orderId);
    }

    /** The symbol of a store's formatted price, e.g. "₩" of "₩5,500" or "US$" of "US$0.99". */
    public static String GetCurrencySymbol(String formattedPrice) {
        return formattedPrice == null ? "" : formattedPrice.replaceAll("[\\d.,\\s\u00a0]", "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PAY_INFO_PREFERENCES, Context.MODE_PRIVATE);
    }
}
