// Stand-in for Firebase Instance ID's service (a cloud service, not rebuilt): the system calls
// onTokenRefresh when the token changes; subclasses react to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
        // a hook: the new token is read with FirebaseInstanceId.getInstance().getToken()
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
