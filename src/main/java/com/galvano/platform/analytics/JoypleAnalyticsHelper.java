/*
 * Sends app events and purchases to the Facebook SDK through static methods, after
 * SetIsDebugEnabled, SdkInitialize or ActivateApp have set the SDK up. Every public
 * LogEventWithType overload funnels into one private method, which takes the value as a boxed
 * Double so that null can mean "no value to sum". Purchases go through a separate path that makes
 * the same type check. For any type other than FACEBOOK, both paths only write a debug line and
 * send nothing.
 */
package com.galvano.platform.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.galvano.platform.common.log.JoypleLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class JoypleAnalyticsHelper {

    /**
     * The trailing spaces keep the tag apart from the text joined after it in each log line.
     */
    private static String TAG = "JoypleAnalyticsHelper  ";

    /**
     * Only FACEBOOK has an effect here. The APP_EVENTS logging behavior is added whether enabled
     * is true or false.
     */
    public static void SetIsDebugEnabled(JoypleAnalyticsType analyticsType, boolean enabled) {
        switch(analyticsType) {
            case FACEBOOK:
                FacebookSdk.setIsDebugEnabled(enabled);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                break;
            default:
                break;
        }
    }

    public static void SdkInitialize(Context context) {
        // The guard keeps an SDK that is already set up from being initialized a second time.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
    }

    public static void ActivateApp(Application application, String facebookAppID) {
        // The ID is set before initialization and activation, so both calls below run with it.
        FacebookSdk.setApplicationId(facebookAppID);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application);
        }
        AppEventsLogger.activateApp(application);
    }

    public static void LogEventWithType(Activity activity, JoypleAnalyticsType analyticsType, String eventName) {
        LogEventWithType(activity, analyticsType, eventName, null, null);
    }

    /**
     * Boxing the primitive selects the private Double overload. The overloads without a value pass
     * null instead.
     */
    public static void LogEventWithType(Activity activity, JoypleAnalyticsType analyticsType, String eventName, double valueTosum) {
        LogEventWithType(activity, analyticsType, eventName, Double.valueOf(valueTosum), null);
    }

    public static void LogEventWithType(Activity activity, JoypleAnalyticsType analyticsType, String eventName, Bundle parameters) {
        LogEventWithType(activity, analyticsType, eventName, null, parameters);
    }

    public static void LogEventWithType(Activity activity, JoypleAnalyticsType analyticsType, String eventName, double valueToSum, Bundle parameters) {
        LogEventWithType(activity, analyticsType, eventName, Double.valueOf(valueToSum), parameters);
    }

    /**
     * For example, LogEventWithType(a, FACEBOOK, "level", 2.5) reaches here with valueToSum 2.5
     * and null parameters, and the three-argument logEvent call sends it.
     */
    private static void LogEventWithType(Activity activity, JoypleAnalyticsType analyticsType, String eventName, Double valueToSum, Bundle parameters) {
        if (analyticsType != JoypleAnalyticsType.FACEBOOK) {
            JoypleLogger.d(TAG + analyticsType + " not develop");
        } else {
            JoypleLogger.d(TAG + "analyticsType : " + analyticsType + "\neventName : " + eventName + "\nvalueToSum : " + valueToSum + "\nparameters : " + parameters);

            // A new logger is created from the given activity on every call.
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            // A null value picks the logEvent form that carries no value to sum.
            if (valueToSum == null)
                logger.logEvent(eventName, parameters);
            else
                logger.logEvent(eventName, valueToSum, parameters);
        }
    }

    /**
     * Delegates with null parameters, so this and the five-argument form share one code path.
     */
    public static void LogPurchaseWithType(Activity activity, JoypleAnalyticsType analyticsType, BigDecimal purchaseAmount, Currency currency) {
        LogPurchaseWithType(activity, analyticsType, purchaseAmount, currency, null);
    }

    public static void LogPurchaseWithType(Activity activity, JoypleAnalyticsType analyticsType, BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (analyticsType != JoypleAnalyticsType.FACEBOOK) {
            JoypleLogger.d(TAG + analyticsType + " not develop");
        } else {
            JoypleLogger.d(TAG + "analyticsType : " + analyticsType + "\neventName : purchase" + "\npurchaseAmount : " + purchaseAmount + "\ncurrency : " + currency + "\nparameters : " + parameters);
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logPurchase(purchaseAmount, currency, parameters);
        }
    }
}
