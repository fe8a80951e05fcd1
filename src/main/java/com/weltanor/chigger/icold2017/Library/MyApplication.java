package com.weltanor.chigger.icold2017.Library;

import android.app.Application;

/**
 * The application object. UpdateActivity syncs on the first resume while justStarted is true and
 * clears it once a user id is known.
 */
public class MyApplication extends Application {
    /**
     * Starts true in every new process, so each fresh start of the app syncs on its first resume.
     */
    public boolean justStarted = true;
}
