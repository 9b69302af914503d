/*
 * A lazily created singleton whose sendLog reads the PowerDebug flag from the shared properties,
 * logs whether it is on or off, and returns early when it is off.
 */
package com.galvano.common.log.extra;

import android.app.Activity;

import com.galvano.common.log.GalvanoCommonLogProperties;
import com.galvano.common.log.utils.LocalLog;

public class ExtraLogManager {
    static private ExtraLogManager INSTANCE;
    static public final String JOYPLE_TRACKER_LOG_URI = "https://sdk-deploy.example/debug/save";

    static public ExtraLogManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ExtraLogManager();
        }
        return INSTANCE;
    }

    public void sendLog(Activity activity, ExtraLogInfo extraLogInfo) {
        boolean debug = false;
        try {
            // The stored value is converted to text and parsed with Boolean.valueOf, so only
            // "true", ignoring case, turns debugging on. Any other text, or an exception such as
            // from a missing value, leaves it false.
            debug = Boolean.valueOf(GalvanoCommonLogProperties.getInstance().getObject("PowerDebug").toString());
        } catch (Exception e) {
            // missing or unreadable flag leaves power debug off
        }
        if (debug == false) {
            LocalLog.i("Joyple Power Debug Off");
            return;
        } else {
            LocalLog.i("Joyple Power Debug On!!!");
        }
    }
}
