// Stand-in for Firebase Instance ID, which is not served. Not the real library: it keeps only
// the members the app calls.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The token is made on this device the first time it is asked for and kept in the application's
 * SharedPreferences for as long as the app is installed. It is never null.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFERENCES = "com.google.firebase.iid.stand-in";
    private static final String KEY = "token";

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase's getToken() gives null until its servers issue a token; this stub makes a UUID
     * locally.
     */
    public synchronized String getToken() {
        Context application = currentApplication();
        if (application == null) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return token;
        }
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY, null);
        if (stored == null) {
            stored = token != null ? token : UUID.randomUUID().toString();
            preferences.edit().putString(KEY, stored).commit();
        }
        token = stored;
        return token;
    }

    // getInstance() takes no Context, as in Firebase; the running application is found here.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
