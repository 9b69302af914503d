package com.galvano.platform.message.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

/**
 * One push as the notification handler shows it, read from the extras of a remote message or of
 * a local push. Remote data arrives as strings, a local push puts ints.
 */
public class JoyplePushMessage {
    public static final String TITLE_TAG = "title";
    public static final String MESSAGE_TAG = "msg";
    private static final String CAPTION_TAG = "img";
    /** 1: shown while the game is in the foreground too; anything else: only in the background. */
    public static final String DISPLAY_TYPE_TAG = "display_type";
    static final String LOCAL_PUSH_EVENT_ID = "local_push_event_id";

    private final Context context;
    private final Bundle bundle;
    private final int notificationId;

    public JoyplePushMessage(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        Object eventId = bundle == null ? null : bundle.get(LOCAL_PUSH_EVENT_ID);
        // A local push keeps its event ID, so sending the same ID again replaces it.
        notificationId = eventId instanceof Integer ? (Integer) eventId : (int) System.currentTimeMillis();
    }

    public boolean isAvailable() {
        return bundle != null && !bundle.isEmpty();
    }

    public boolean isShowForeground() {
        return "1".equals(String.valueOf(bundle.get(DISPLAY_TYPE_TAG)));
    }

    /** True when the user has turned the app's notifications off. */
    public boolean disableJoyplePush() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled();
    }

    public String getTitle() {
        return bundle.getString(TITLE_TAG);
    }

    public String getContent() {
        return bundle.getString(MESSAGE_TAG);
    }

    public String getCaptionUrl() {
        return bundle.getString(CAPTION_TAG);
    }

    public int getNotificationId() {
        return notificationId;
    }

    /** The icon named by SetNotificationIconStyle, else the app's icon. */
    public int getSmallIconResId() {
        return iconResId(JoypleSharedPreferenceManager.getNotificationSmallIconName(context));
    }

    public int getLargeIconResId() {
        return iconResId(JoypleSharedPreferenceManager.getNotificationLargeIconName(context));
    }

    private int iconResId(String name) {
        int id = 0;
        if (!TextUtils.isEmpty(name)) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            }
        }
        return id != 0 ? id : context.getApplicationInfo().icon;
    }

    /** Opens the game with the push's extras; null when the app has no launcher activity. */
    public PendingIntent getAppPendingIntent() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return null;
        }
        launch.putExtras(bundle);
        return PendingIntent.getActivity(context, notificationId, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
