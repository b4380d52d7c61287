/*
 * Turns each push intent delivered by GCMBroadcastReceiver into a system notification and a stored
 * NotificationDB row. onHandleIntent runs on the IntentService worker thread, classifies the
 * intent with GoogleCloudMessaging, and passes a title, text and optional id to showNotification.
 * showNotification picks the tap target by checking for a saved token, posts the notification,
 * then writes the row inside an ActiveAndroid transaction. The wake lock taken by the receiver is
 * released after each intent, whatever the outcome.
 */
package com.fenbenor.easysim.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.Login;
import com.fenbenor.easysim.Notification;
import com.fenbenor.easysim.R;
import com.fenbenor.easysim.Utils.AppSettings;
import com.fenbenor.easysim.databaseModels.NotificationDB;

public class GCMMessageHandler extends IntentService {

    private Handler handler;
    NotificationDB notificationStore;
    AppHelper session;

    public GCMMessageHandler() {
        super("GCMMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        notificationStore = new NotificationDB();
        // Built in onCreate because the application context is available there; showNotification
        // checks its preferences for a TOKEN key.
        session = new AppHelper(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Maps the intent to a GCM message type; an intent whose extras are not empty but whose
        // type matches none of the three branches posts nothing.
        String messageType = gcm.getMessageType(intent);
        try {
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                        .equals(messageType)) {
                    showNotification("Error", "Send error: "
                            + extras.toString(),null);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                    showNotification("Message Deleted", "Deleted messages on server: "
                            + extras.toString(),null);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {
                    // A data message supplies its own title, description and id from the extras;
                    // Bundle.getString returns null for any missing key.
                    showNotification(extras.getString("title"), extras.getString("description"),extras.getString("id"));
                }
            }
        } finally {
            // Runs for every intent, including ignored ones and those that fail, so the wake lock
            // taken by GCMBroadcastReceiver is released.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }

    }

    // Shows the push notification and stores it in the local database
    private void showNotification(String title,
                                  String description, String id) {
        Intent intent;
        // A stored TOKEN preference sends the tap to the Notification screen; without one the tap
        // opens Login.
        if (session.getPreferences().contains("TOKEN")) {
            intent = new Intent(this, Notification.class);
        } else  intent = new Intent(this, Login.class);
        AppSettings.setNotificationType("PUSH");
        // makeRestartActivityTask clears any existing task and starts the target as its new root;
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                Intent.makeRestartActivityTask(intent.getComponent()),
                PendingIntent.FLAG_ONE_SHOT);

        final NotificationManager mgr = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // API 21 and above get the easysimalt icon, older versions the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(this).setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(R.mipmap.easysimalt);
        } else {
            builder = new NotificationCompat.Builder(this).setContentTitle(title)
                    .setContentText(description)
                    .setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setContentIntent(contentIntent);
        builder.setDefaults(android.app.Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        // Every post uses id 0, so a new message replaces the notification this service showed
        // before instead of stacking beside it.
        mgr.notify(0, builder.build());

        // The save is committed only if setTransactionSuccessful is reached; an exception skips
        // that call, and endTransaction in finally then rolls the write back.
        ActiveAndroid.beginTransaction();
        try {
            // A new row for each message. Send errors and deleted-message notices carry no id and
            // are stored without one; any other id must be a decimal integer, or
            // NumberFormatException is thrown after the notification has already been posted.
            notificationStore = new NotificationDB();
            notificationStore.notificationId = id == null ? null : Integer.parseInt(id);
            notificationStore.notificationTitle = title;
            notificationStore.notificationDescription = description;
            notificationStore.notificationPush = true;
            notificationStore.notificationViewed = false;
            notificationStore.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }


}
