package com.galvano.platform.unity;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.internal.image.ImageLoader;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.MutexLock;
import com.galvano.platform.common.utils.ObjectUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Push 메시지를 수신 받을 Intent service 입니다.
 */
@SuppressLint("DefaultLocale")
public class PushIntentService extends IntentService {
    /** Push Title을 위한 tagging String */
    private static final String TITLE_TAG = "title";
    /** Push message를 위한 tagging String */
    private static final String MESSAGE_TAG = "msg";
    /** Push Image url을 위한 tagging String */
    private static final String CAPTION_TAG = "img";

    private static final String TAG = "[GcmIntentService]";

    /** Push Notification을 인스턴스 객체 */
    private NotificationManager mNotificationManager;
    /** Notification 식별 번호 */
    private AtomicInteger notificationIdentifier = new AtomicInteger(0x01);

    /** default constructor */
    public PushIntentService() {
        // TAG also names the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // 수신한 메시지의 타입을 확인
        String messageType = gcm.getMessageType(intent);

        JoypleLogger.d("[GcmIntentService]onHandleIntent(), Extras = %s, messageType = %s", extras.toString(), messageType);

        // Only GCM data messages with non-empty extras produce a notification. Other message
        // types, such as send errors or deleted notices, are only logged.
        if (!extras.isEmpty()/*extra가 비어있지않으면.*/ && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            final String title = extras.getString(TITLE_TAG);
            final String message = extras.getString(MESSAGE_TAG);
            final String caption = extras.getString(CAPTION_TAG);

            // Image url이 존재한다면 image load해서 보여주고 아닌 경우 일반적인 제목,메시지만 보여준다.
            if(ObjectUtils.isEmpty(caption)) {
                sendNotification(title, message);
            } else {
                JoypleLogger.d("[GcmIntentService]Request Image load = %s", caption);
                // The image is fetched asynchronously, so this notification is posted from the
                // listener only once loading completes. This worker waits for it, so the service
                // and the wake lock released at the end of this method last until then.
                final MutexLock posted = MutexLock.CreateLock();
                ImageLoader.getInstance(this).loadBitmap(caption, new ImageLoader.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        sendNotification(title, message, bitmap);
                        JoypleLogger.d("[GcmIntentService]%s", "Completed load image");
                        posted.unlock();
                    }
                });
                posted.lock();
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        PushBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Post a notification with the message as big text.
     *
     * @param title push message title
     * @param msg push message
     */
    private void sendNotification(String title, String msg) {
        // The app icon is decoded again for every notification and shown as the large icon too.
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), getIconResId());
        // All notifications use request code 0 and the same launch intent, so FLAG_UPDATE_CURRENT
        // makes them share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLanuchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getIconResId())
                        .setLargeIcon(largeIconBitmap)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The summary line is always the fixed text "Galvano", whatever the message.
        style.setSummaryText("Galvano");
        style.setBigContentTitle(title);
        style.bigText(msg);
        mBuilder.setStyle(style);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each post takes a fresh id from incrementAndGet, so notifications stack instead of
        // replacing one another. The counter starts at 0x01, so the first id is 2.
        mNotificationManager.notify(notificationIdentifier.incrementAndGet(), mBuilder.build());
    }

    /**
     * Post a notification with the loaded caption image.
     * <p>
     * Push 메시지로 받은 image를 big picture 스타일로 보여줍니다.
     * </p>
     */
    private void sendNotification(String title, String msg, Bitmap captionImage) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLanuchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getIconResId())
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        // In big picture style the message appears as the summary line under the image.
        style.setSummaryText(msg);
        style.bigPicture(captionImage);
        mBuilder.setStyle(style);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationIdentifier.incrementAndGet(), mBuilder.build());
        // intValue() is read after the increment above, so the logged number is the id just
        // posted.
        JoypleLogger.d("[GcmIntentService]Notification = #%d title = %s  messsage = %s image = %s",
                notificationIdentifier.intValue(), title, msg, String.valueOf(captionImage));
    }

    /**
     * Push 메시지 클릭시 실행 할 인텐트를 반환한다.
     *
     * @return intent
     */
    private Intent getLanuchIntent() {
        String uriString = String.format("com.galvano.app.%d://?", JoypleGameInfoManager.GetInstance().getGameCode());
        JoypleLogger.d("[GcmIntentService]Intent Custom scheme = %s", uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(uriString);
        intent.setData(data);

        return intent;
    }

    /**
     * Application Icon Resource Id를 반환한다.
     *
     * @return Application Icon resource id
     */
    private int getIconResId() {
        // The launcher icon of the host application serves as the small icon.
        return getApplication().getApplicationInfo().icon;
    }
}
