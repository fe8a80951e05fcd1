// Stand-in for Firebase Cloud Messaging, which is not served. Not the real library: it keeps
// only the members the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A Service that is handed each push message. */
public class FirebaseMessagingService extends Service {

    /**
     * This stub never calls it; Firebase calls it for each message received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
