/*
 * Receives Firebase Cloud Messaging messages, logs their sender and payloads, and hands the body
 * of any notification payload to buildNotification. That method checks whether this app owns the
 * most recent running task. Only then does it play the bundled notification sound and call
 * showMessage, so a message that arrives while another app is in front produces no UI from this
 * code. showMessage posts its work to the main thread. If the messages activity is the top
 * activity of any running task, it asks that screen to fetch new messages; otherwise it shows an
 * indefinite snackbar whose View action opens Conversation.
 */
package com.weltanor.chigger.icold2017.Library.Messaging;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.weltanor.chigger.icold2017.Activities.Networking.Conversation;
import com.weltanor.chigger.icold2017.Activities.Networking.messages;
import com.weltanor.chigger.icold2017.Library.SnackbarWrapper;
import com.weltanor.chigger.icold2017.R;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private Context mContext;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Only the notification payload drives the UI; a data-only message is logged and nothing
        // else.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Icon"+remoteMessage.getNotification().getSound());
            buildNotification(remoteMessage.getNotification().getBody());
        }
    }
    private void sendNotification(String messageBody){
        Intent intent = new Intent(this, Conversation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent , PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(R.raw.notification);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0,notificationBuilder.build());
    }
    public void buildNotification(String message) {
        boolean isActivityFound = false;
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
          // getRunningTasks lists tasks most recent first, so index 0 is the task the user is
          // currently in.
          List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        // Package names are compared, so any activity of this app at the top counts as found, not
        // just the messages screen.
        if (taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(
                getApplicationContext().getPackageName())) {
            isActivityFound = true;
        }

        // When the app is not in front, the method returns without playing a sound or showing a
        // message.
        if (isActivityFound) {
            //Vybrani zvuku
            final MediaPlayer mp = MediaPlayer.create(this, R.raw.notification);
            mp.setLooping(false);
            // The player is released once the sound has played.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();//Spusteni prehravani
                // The message appears while the sound is still playing, since start does not
                // block.
                showMessage(message);
        }

    }

    /* Posts to the main thread either a refresh of the open messages screen
      or a snackbar that leads to the conversation.
     */
    public void showMessage(final String text) {
        ArrayList<String> topActivities = new ArrayList<String>();
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < tasks.size(); i++)
        {
            // Inserting at index 0 reverses the order, so the list ends up last task first; each
            // pass logs the task it just added.
            topActivities.add(0,tasks.get(i).topActivity.toString());
            Log.e("Aktivita", topActivities.get(0));
        }

        String packageName = getPackageName();

        // Matches the ComponentName string form; for package a.b the sought entry is
        // ComponentInfo{a.b/a.b.Activities.Networking.messages}. Because every task's top activity
        // is in the list, the messages screen counts even when its task is not the foremost one.
        if (topActivities.contains("ComponentInfo{"+packageName+"/"+packageName+".Activities.Networking.messages}"))
        {
            Log.e("YES","yf");
            // UI work is posted to the main looper because message callbacks in this service do
            // not run on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                        // The open screen is refreshed through a static call, so no snackbar
                        // prompt is shown.
                        messages.fetchNewMessages();
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or replaced;
                    // the application context is used because the service has no activity of its
                    // own.
                    SnackbarWrapper snackbarWrapper = SnackbarWrapper.make(getApplicationContext(), text, Snackbar.LENGTH_INDEFINITE);
                    snackbarWrapper.setAction(getResources().getString(R.string.View), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(FirebaseMessagingService.this, Conversation.class);
                            // NEW_TASK is needed because the activity is started from a service
                            // context, not from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    snackbarWrapper.show();
                }
            });
        }
    }
}
