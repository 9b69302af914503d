// Stand-in for Firebase Cloud Messaging's service (outside code): the base of the app's messaging
// service. Firebase would call onNewToken and onMessageReceived; here the host (or a test) does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
