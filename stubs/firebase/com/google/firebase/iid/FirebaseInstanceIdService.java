// Stand-in for Firebase Instance ID, which is not served. Not the real library: it keeps only
// the members the app calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A Service told when the instance ID token changes. */
public class FirebaseInstanceIdService extends Service {

    /**
     * This stub never calls it; Firebase calls it when the token changes.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
