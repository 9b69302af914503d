/*
 * Receives Firebase Cloud Messaging callbacks and passes their results on. A newly issued
 * registration token goes to the result receiver held by JoypleMessageService.Instance. Each
 * incoming message is flattened into a Bundle of strings, wrapped in a JoyplePushMessage and
 * handed to the JoypleNotificationHandler singleton, which decides whether and how to show it.
 */
package com.galvano.platform.message.fcm

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.message.JoypleMessageService
import com.galvano.platform.message.internal.JoypleNotificationHandler
import com.galvano.platform.message.model.JoyplePushMessage

/**
 * Galvano Platform FCM Service.
 */
class JoypleFcmService : FirebaseMessagingService() {
    /**
     * Firebase calls this when a token is first issued or later refreshed, so the receiver may get
     * several tokens over the app's life.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        JoypleLogger.d("$TAG new Issued Token - $token")
        sendTokenToReceiver(token)
    }

    companion object {
        val TAG: String = JoypleUtil.GetClassTagName(JoypleFcmService::class.java)
    }

    /**
     * If no receiver is registered when the token arrives, the token is only logged and dropped
     * here.
     */
    private fun sendTokenToReceiver(token: String) {
        JoypleLogger.d("$TAG sendTokenToReceiver")
        val resultReceiver = JoypleMessageService.Instance.receiver
        if (null == resultReceiver) {
            JoypleLogger.d(TAG + " JoyplePushService receiver is null")
            return
        }
        val bundle = Bundle()
        bundle.putString("service_tag", TAG)
        if (TextUtils.isEmpty(token)) {
            // An empty token is reported with result code 1 and no bundle, so service_tag is not
            // sent; a valid token goes with RESULT_OK.
            resultReceiver.send(1, null)
        } else {
            bundle.putString("registration_id", token)
            resultReceiver.send(Activity.RESULT_OK, bundle)
        }
    }

    /**
     * A data payload wins over a notification payload: the notification's title and body are read
     * only when the data map is empty. If both are absent, an empty Bundle is still passed on.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val pushBundle = Bundle()
        if (remoteMessage.data.isNotEmpty()) {
            pushBundle.putString("topic", remoteMessage.from)
            // Keys are copied after "topic" is stored, so a data entry named "topic" overwrites
            // the sender value.
            for ((key, value) in remoteMessage.data) {
                pushBundle.putString(key, value)
            }
        } else if (remoteMessage.notification != null) {
            pushBundle.putString(
                JoyplePushMessage.TITLE_TAG,
                remoteMessage.notification?.title
            )
            pushBundle.putString(
                JoyplePushMessage.MESSAGE_TAG,
                remoteMessage.notification?.body
            )
        }
        val joyplePushMessage = JoyplePushMessage(applicationContext, pushBundle)
        JoypleNotificationHandler
            .GetInstance()
            .onReceive(applicationContext, joyplePushMessage)
    }
}
