/*
 * Receives Amazon Device Messaging callbacks as an ADMMessageHandlerBase and turns each message
 * into a system notification. It follows the same text and picture paths as the GCM service: a
 * missing image URL posts a big-text notification right away, and otherwise the worker waits for
 * the image loader callback to post a big-picture one. The nested MessageAlertReceiver links ADM
 * broadcasts to this handler class. The registration callbacks only log, because
 * JoypleNotificationService reads the registration ID straight from ADM.
 */
package com.galvano.platform.push;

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

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.galvano.platform.common.internal.image.ImageLoader;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.MutexLock;
import com.galvano.platform.common.utils.ObjectUtils;

public class JoypleADMMessageHandler extends ADMMessageHandlerBase {
	private static final String TAG = "[JoypleADMMessageHandler] ";
	private static final String MESSAGE_TAG = "msg";
	private static final String TITLE_TAG = "title";
	private static final String CAPTION_TAG = "img";

	/**
	 * The receiver passes this handler class to its superclass, and that is how incoming ADM
	 * intents reach onMessage here.
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {
		public MessageAlertReceiver() {
			super(JoypleADMMessageHandler.class);
		}
	}

	/**
	 * Android creates the handler through this public no-argument constructor; the class name
	 * becomes the service's worker name.
	 */
	public JoypleADMMessageHandler() {
		super(JoypleADMMessageHandler.class.getName());
	}

	/**
	 * Lets a caller supply a different service name.
	 */
	public JoypleADMMessageHandler(final String className) {
		super(className);
	}

	@Override
	protected void onMessage(final Intent intent) {
		// Any of the three keys may be absent, which gives a null string; a null caption URL
		// chooses the text-only path.
		final Bundle extras = intent.getExtras();
		final String title = extras.getString(TITLE_TAG);
		final String message = extras.getString(MESSAGE_TAG);
		final String captionUrl = extras.getString(CAPTION_TAG);

		if (ObjectUtils.isEmpty(captionUrl)) {
			sendNotification(title, message);
		} else {
			JoypleLogger.d(TAG + "Request Image load = %s", captionUrl);
			// The worker waits for the picture, so the service lasts until the notification is posted.
			final MutexLock posted = MutexLock.CreateLock();
			ImageLoader.getInstance(this).loadBitmap(captionUrl, new ImageLoader.ImageLoadingListener() {

				@Override
				public void onLoadingComplete(Bitmap bitmap) {
					sendNotification(title, message, bitmap);
					JoypleLogger.d(TAG + "%s", "Completed load image");
					posted.unlock();
				}
			});
			// Only onLoadingComplete calls unlock, so onMessage returns only after the picture
			// notification has been posted.
			posted.lock();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void sendNotification(final String title, final String message) {
		// The ID is the current millisecond time cast to int, so posts in different milliseconds
		// stack, and a post in the same millisecond replaces the earlier one.
		final int notiID = (int) System.currentTimeMillis();
		// Uses the application icon as the large icon; the picture variant below omits it.
		final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), getIconResId());

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.setBigContentTitle(title);
		style.bigText(message);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, and FLAG_IMMUTABLE blocks fill-in changes when it is sent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getLanuchIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBulider = new NotificationCompat.Builder(this);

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
		// The message appears as the summary beneath the expanded picture and as the collapsed
		// content text.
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
	 * Unlike the GCM service, no flags are added, so a tap starts the launcher activity exactly as
	 * the package manager returns it.
	 */
	private Intent getLanuchIntent() {
		return getPackageManager().getLaunchIntentForPackage(getPackageName());
	}
	
	private int getIconResId() {
		return getApplication().getApplicationInfo().icon;
	}

	@Override
	protected void onRegistrationError(final String error) {
		// Registration errors are only logged; nothing here retries.
		JoypleLogger.e(TAG + "JoypleADMMessageHandler:onRegistrationError " + error);
	}

	@Override
	protected void onRegistered(final String registrationId) {
		JoypleLogger.i(TAG + "JoypleADMMessageHandler:onRegistered");
		// The ID is only logged, not stored; getRegistrationId in JoypleNotificationService asks
		// ADM for it each time.
		JoypleLogger.i(TAG + registrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		// Nothing is cleared on unregistration; the event is only logged.
		JoypleLogger.i(TAG + "JoypleADMMessageHandler:onUnregistered");
	}
}
