package com.dratalor.syrotix.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.SmartHomeApp;
import com.dratalor.syrotix.ui.dashboard.Dashboard;

import app.syrotix.util.AppUtils;

import app.ui.screens.FeedbackFragment;

import java.io.IOException;
import java.util.Random;

/**
 * Receives Firebase Cloud Messaging messages and shows them as notifications.
 */
public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @SuppressLint("ApplySharedPref")
    public static void clearFcmToken() throws IOException {
        SharedPreferences sp = SmartHomeApp.getPreferences();

        // commit() writes synchronously, so the stored token is gone before the Firebase deletion
        // starts. The lint suppression above is for this call.
        sp.edit().remove("fcm_id").commit();

        // delete token from firebase
        FirebaseInstanceId.getInstance().deleteInstanceId();
    }

    /**
     * Displays notification in tray.
     */
    private void showNotification(String title, String message, Intent intent) {

        // Nothing is shown unless both title and message are present. A data message without the
        // notification fields therefore adds no tray entry.
        if(title != null && message != null) {

            // Intents that differ only in extras share one PendingIntent for request code 0.
            // FLAG_UPDATE_CURRENT therefore makes earlier notifications with the same target open
            // with the latest extras.
            // FLAG_IMMUTABLE: from Android 12 a PendingIntent must state its mutability.
            PendingIntent touchIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // This channel id must match the channel created below on Oreo and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel.fcm")
                    .setSmallIcon(R.drawable
                            .ic_notification_icon).setColor(getResources().getColor(R.color
                            .colorAccent))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(touchIntent)
                    .setStyle(new NotificationCompat.BigTextStyle());

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not duplicate it, so doing this
                // for every notification is harmless.
                NotificationChannel channel = new NotificationChannel("channel.fcm",
                        getString(R.string.channel_fcm),
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(channel);
            }

            // A random id keeps each notification separate. A repeated id would replace the
            // earlier notification instead.
            notificationManager.notify(new Random().nextInt(),
                    builder.build());
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // on tap intent for notification
        // the activity to be opened will depend on notification type
        Intent intent = new Intent(this, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A message may carry both a notification payload and data fields. Both branches then run,
        // and two notifications can appear for one message.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "FCM Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody(), intent);
        }

        if(remoteMessage.getData() != null) {
            Log.d(TAG, "FCM Data : " + remoteMessage.getData().toString());

            // Supported command keywords are 'sync' and 'feedback'
            String cmd = remoteMessage.getData().get("cmd");

            if("sync".equals(cmd))
                AppUtils.startSync();
            else if("feedback".equals(cmd)) {

                // The ticket id may be null when the field is absent; it is passed on unchanged.
                String ticketId = remoteMessage.getData().get("ticket_id");
                // The tap intent is replaced, so the notification shown below opens the feedback
                // screen instead of the Dashboard. The same intent is also broadcast locally so an
                // open screen can react to it.
                intent = FeedbackFragment.createIntent(this, ticketId);

                Intent i = new Intent("com.dratalor.syrotix.action.fcm");
                i.putExtra("cmd", cmd);
                i.putExtra(Intent.EXTRA_INTENT, intent);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }

            // Notification title and message are sent as data fields.
            String title = remoteMessage.getData().get("notification_title");
            // showNotification skips display if either of these two fields is missing.
            String message = remoteMessage.getData().get("notification_message");
            showNotification(title, message, intent);
        }

    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        // Save token for later use
        AppUtils.putPrefString("fcm_id", token);
    }

    @Override
    public void onDeletedMessages() {
        // This runs when pending messages were dropped. A full sync covers whatever those messages
        // would have triggered.
        AppUtils.startSync();
    }


}
