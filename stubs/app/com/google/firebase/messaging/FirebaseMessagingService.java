// Stand-in for Firebase Cloud Messaging's service (a cloud service, not rebuilt): the system hands
// each push message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // a hook: subclasses handle the message
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
