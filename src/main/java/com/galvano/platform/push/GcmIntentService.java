/*
 * Turns push intents delivered by Google Cloud Messaging into system notifications. onHandleIntent
 * reads a title, a message and an optional image URL from the extras. Without a URL it posts a
 * big-text notification at once; with one it asks the image loader for the bitmap and posts a
 * big-picture notification from the callback. Both builders share the launch-intent and app-icon
 * helpers. Every branch ends by handing the intent back to GcmBroadcastReceiver to release its
 * wake lock, so that call must stay last.
 */
package com.galvano.platform.push;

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
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvano.platform.common.internal.image.ImageLoader;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.MutexLock;
import com.galvano.platform.common.utils.ObjectUtils;

@SuppressLint("DefaultLocale")
public class GcmIntentService extends IntentService {
	/**
	 * Keys of the payload extras: "msg" is the body, "title" the heading, and "img" the image URL
	 * that selects the picture style.
	 */
	private static final String MESSAGE_TAG = "msg";
	private static final String TITLE_TAG = "title";
	private static final String CAPTION_TAG = "img";
	private static final String TAG = "[GcmIntentService]";
	
	/**
	 * IntentService uses this name for its single worker thread, and onHandleIntent runs on that
	 * thread.
	 */
	public GcmIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		
		JoypleLogger.d("[GcmIntentService]onHandleIntent(), Extras = %s, messageType = %s", extras.toString(), messageType);
		// Empty extras, or a type other than MESSAGE_TYPE_MESSAGE (such as the send-error or
		// deleted-messages types), post nothing but still reach the wake-lock release below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				final String title = extras.getString(TITLE_TAG);
				final String message = extras.getString(MESSAGE_TAG);
				final String captionUrl = extras.getString(CAPTION_TAG);
				
				// A null or empty caption URL gives a text-only notification; otherwise nothing is
				// shown until the bitmap callback fires, which this worker waits for so that the
				// service and the wake lock last until the notification is posted.
				if(ObjectUtils.isEmpty(captionUrl)) {
					sendNotification(title, message);
				} else {
					JoypleLogger.d("[GcmIntentService]Request Image load = %s", captionUrl);
					final MutexLock posted = MutexLock.CreateLock();
					ImageLoader.getInstance(this).loadBitmap(captionUrl, new ImageLoader.ImageLoadingListener() {

						@Override
						public void onLoadingComplete(Bitmap bitmap) {
							sendNotification(title, message, bitmap);
							JoypleLogger.d("[GcmIntentService]%s","Completed load image");
							posted.unlock();
						}
					});
					// Only onLoadingComplete calls unlock, so this worker moves on only after the
					// picture notification has been posted.
					posted.lock();
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(final String title, final String message) {
		// The ID keeps the low 32 bits of the current millisecond time, so separate posts normally
		// get different IDs and stack; two posts in the same millisecond share an ID, and the
		// later one replaces the earlier.
		final int notiID = (int) System.currentTimeMillis();
		// The large icon is decoded from the same application icon used as the small icon; the
		// picture variant sets no large icon.
		final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), getIconResId());

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setBigContentTitle(title);
		style.bigText(message);

		// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
		// for the same launch intent, and FLAG_IMMUTABLE stops whoever fires it from filling in
		// the intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLanuchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// This one-argument constructor and Notification.PRIORITY_HIGH are the deprecated calls
		// that the annotation on this method covers.
		NotificationCompat.Builder notificationBulider = new NotificationCompat.Builder(this);

		// Defaults add vibration only; the default notification tone is set explicitly, and
		// auto-cancel removes the notification once it is tapped.
		notificationBulider
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setStyle(style)
				.setSmallIcon(getIconResId())
				.setLargeIcon(largeIcon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		notificationManager.notify(notiID, notificationBulider.build());
	}
	
	@SuppressWarnings("deprecation")
	private void sendNotification(final String title, final String message, Bitmap captionImage) {
		final int notiID = (int) System.currentTimeMillis();
		final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		
		style.setBigContentTitle(title);
		style.setSummaryText(message);
		style.bigPicture(captionImage);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLanuchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setStyle(style)
				.setSmallIcon(getIconResId())
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.notify(notiID, mBuilder.build());
	}
	
	/**
	 * Resolves the app's launcher activity; CLEAR_TOP reuses a running instance and closes the
	 * activities stacked above it.
	 */
	private Intent getLanuchIntent() {
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return launchIntent;
	}
	
	/**
	 * Reads the icon from the manifest's application entry. It must be a drawable resource because
	 * it is also used as the status-bar small icon.
	 */
	private int getIconResId() {
		return getApplication().getApplicationInfo().icon;
	}
	
}
