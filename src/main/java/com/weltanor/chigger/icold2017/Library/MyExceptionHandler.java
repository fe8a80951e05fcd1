package com.weltanor.chigger.icold2017.Library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches an uncaught exception, opens the given activity with the stack trace as the String
 * extra "uncaughtException" (Navigation sends it to crash.php) and ends the process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Class<?> activityClass;

    public MyExceptionHandler(Activity activity, Class<?> activityClass) {
        // Keeps the application context rather than the activity, so the handler does not hold a
        // finished activity alive.
        this.context = activity.getApplicationContext();
        this.activityClass = activityClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(context, activityClass);
        intent.putExtra("uncaughtException", stackTrace.toString());
        // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TOP
        // drops any screens above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // The default handler is never called, so its crash dialog never appears. The crash screen
        // comes up in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
