/*
 * Turns a JoyplePushMessage into a posted Android notification plus a group summary. onReceive
 * drops messages that are unavailable, hidden while the game is in the foreground, or have push
 * disabled. It then calls sendNotification either at once or from the image loader's callback once
 * the caption image has loaded. sendNotification builds two notifications that share style,
 * content, intent and group key, registers channels on Android 8 and above, and posts them. One
 * shared instance is reached through GetInstance.
 */
package com.galvano.platform.message.internal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.internal.image.ImageLoader
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.message.model.JoyplePushMessage

/**
 * Galvano Platform Notification Handler
 */
class JoypleNotificationHandler {

    /**
     * The checks run in a fixed order: availability first, then the foreground rule, then the
     * disable flag. Only a message that passes all three reaches sendNotification.
     */
    fun onReceive(context: Context, joyplePushMessage: JoyplePushMessage) {
        if (!joyplePushMessage.isAvailable) {
            JoypleLogger.e(TAG + "Push Bundle is null")
            return
        }
        // Foreground 로 앱이 실행이 경우 우선 순위에 따라 Push 처리
        if (!joyplePushMessage.isShowForeground && JoypleGameInfoManager.GetInstance().isForeground()) {
            JoypleLogger.d(TAG + "push Message is not show Forground")
            return
        }
        // 푸시가 비활성화된 경우 처리하지 않음
        if (joyplePushMessage.disableJoyplePush()) {
            return
        }

        // With a caption URL the notification is posted only when the loader invokes its callback,
        // so a load that never completes posts nothing.
        if (TextUtils.isEmpty(joyplePushMessage.captionUrl)) {
            sendNotification(context, joyplePushMessage, null)
        } else {
            val imageLoader = ImageLoader.getInstance(context)
            imageLoader.loadBitmap(joyplePushMessage.captionUrl) { bitmap ->
                JoypleLogger.d(TAG + "%s", "Completed load image")
                sendNotification(context, joyplePushMessage, bitmap)
            }
        }
    }

    /**
     * With a bitmap the picture style is used and no large icon is set. Without one, a big-text
     * style is used with a large icon built from largeIconResId.
     */
    private fun sendNotification(
        context: Context,
        joyplePushMessage: JoyplePushMessage,
        captionImage: Bitmap?
    ) {
        // 알림 채널은 Android 8 (Oreo, 26) 버전부터 적용 되었습니다.
        val channelId = "GalvanoGameChannel"
        val channelName: CharSequence = "GalvanoGameChannel"
        val channelGroupId = "GalvanoGameGroup"
        val channelGroupName: CharSequence = "GalvanoGameGroupChannel"
        // The group summary shares the message's style, content and group.
        val messageBuilder = NotificationCompat.Builder(context)
        val summaryBuilder = NotificationCompat.Builder(context)
        if (null != captionImage) {
            val style = NotificationCompat.BigPictureStyle()
            style.setBigContentTitle(joyplePushMessage.title)
            style.setSummaryText(joyplePushMessage.content)
            style.bigPicture(captionImage)
            messageBuilder.setStyle(style)
            summaryBuilder.setStyle(style)
        } else {
            var drawable: Drawable? = null
            var isAdaptIcon = false
            // Below API 26 drawable stays null, so the icon always comes from BitmapFactory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                drawable = context.getDrawable(joyplePushMessage.largeIconResId)
            }
            var iconBitmap: Bitmap? = null
            // An adaptive icon is defined in XML, which BitmapFactory cannot decode. Its
            // background and foreground layers are therefore drawn onto a Canvas to produce the
            // bitmap.
            if (drawable is AdaptiveIconDrawable) {
                val adaptiveIcon = drawable
                val backgroundDr = adaptiveIcon.background
                val foregroundDr = adaptiveIcon.foreground
                val layers = arrayOf(backgroundDr, foregroundDr)
                val layerDrawable = LayerDrawable(layers)
                // A LayerDrawable reports the largest intrinsic size among its layers, so the
                // bitmap covers both layers.
                val width = layerDrawable.intrinsicWidth
                val height = layerDrawable.intrinsicHeight
                val adaptiveBitmap = Bitmap.createBitmap(
                    width, height,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(adaptiveBitmap)
                layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
                layerDrawable.draw(canvas)
                iconBitmap = adaptiveBitmap
                isAdaptIcon = true
            }
            if (!isAdaptIcon) {
                iconBitmap = BitmapFactory.decodeResource(
                    context.resources,
                    joyplePushMessage.largeIconResId
                )
            }
            val style = NotificationCompat.BigTextStyle()
            style.setBigContentTitle(joyplePushMessage.title)
            style.bigText(joyplePushMessage.content)
            messageBuilder.setStyle(style)
            messageBuilder.setLargeIcon(iconBitmap)
            summaryBuilder.setStyle(style)
            summaryBuilder.setLargeIcon(iconBitmap)
        }
        // Without a pending intent nothing is posted at all, even if an image or icon was already
        // prepared.
        val pendingIntent = joyplePushMessage.appPendingIntent
        if (null == pendingIntent) {
            return
        }
        messageBuilder.setWhen(System.currentTimeMillis())
        messageBuilder.setSmallIcon(joyplePushMessage.smallIconResId)
        messageBuilder.setAutoCancel(true)
        messageBuilder.setContentIntent(pendingIntent)
        messageBuilder.setTicker(joyplePushMessage.title)
        messageBuilder.setContentTitle(joyplePushMessage.title)
        messageBuilder.setContentText(joyplePushMessage.content)
        // The message and the summary share this group key, which lets Android 7 and above bundle
        // them under the summary.
        messageBuilder.setGroup(channelGroupId)
        summaryBuilder.setWhen(System.currentTimeMillis())
        summaryBuilder.setSmallIcon(joyplePushMessage.smallIconResId)
        summaryBuilder.setAutoCancel(true)
        summaryBuilder.setContentIntent(pendingIntent)
        summaryBuilder.setTicker(joyplePushMessage.title)
        summaryBuilder.setContentTitle(joyplePushMessage.title)
        summaryBuilder.setContentText(joyplePushMessage.content)
        summaryBuilder.setGroup(channelGroupId)
        // Apart from this flag, the summary is configured the same way as the message.
        summaryBuilder.setGroupSummary(true)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels are recreated on every call; registering an existing id does not reset user
        // settings. The message channel uses high importance, the summary channel low.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val messageChannel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(messageChannel)
            messageBuilder.setChannelId(messageChannel.id)

            // This channel's id is the same literal as channelGroupName. channelGroupId serves
            // only as the group key and is never registered as a channel group.
            val summaryChannel = NotificationChannel(
                "GalvanoGameGroupChannel",
                channelGroupName,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(summaryChannel)
            summaryBuilder.setChannelId(summaryChannel.id)
        } else {
            // Below API 26 there are no channels, so importance is expressed through
            // per-notification priority instead.
            messageBuilder.priority = NotificationCompat.PRIORITY_HIGH
            summaryBuilder.priority = NotificationCompat.PRIORITY_LOW
        }
        // The id comes from the message, so a later message with the same notificationId replaces
        // this one.
        notificationManager.notify(joyplePushMessage.notificationId, messageBuilder.build())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The summary always uses id 0, so each new message replaces the single existing
            // summary rather than adding another.
            notificationManager.notify(0, summaryBuilder.build())
        }
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(
            JoypleNotificationHandler::class.java
        )

        /**
         * The holder object is initialised on first access, so the instance is created only when
         * GetInstance is first called.
         */
        fun GetInstance(): JoypleNotificationHandler = JoypleNotificationHandlerHolder.instance
    }

    private object JoypleNotificationHandlerHolder {
        val instance = JoypleNotificationHandler()
    }
}
