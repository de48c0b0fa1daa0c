/*
 * Receives FCM messages, logs them, and turns data messages that carry a "pkg" key into a system
 * notification. Control runs from onMessageReceived to handleData to showNotification. The data
 * fields become intent extras, so tapping the notification opens MainActivity with them. Messages
 * without "pkg" are only logged.
 */
package com.dradevik.minecraftskins.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dradevik.minecraftskins.MainActivity;
import com.dradevik.minecraftskins.R;

/**
 * Service class for handling the receive FCM messages
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		Log.d("MyFMService", "FCM Message Id: " + message.getMessageId());
		Log.d("MyFMService", "FCM Notification Message: " + message.getNotification());
		Log.d("MyFMService", "FCM Data Message: " + message.getData());

        handleData(message);
	}


    public void handleData(RemoteMessage message) {

        // Only payloads with a "pkg" key produce a notification; any other key that is absent
        // reaches showNotification as null.
        if (message.getData().containsKey("pkg")) {
            String pkg = (String) message.getData().get("pkg");
            String title = (String) message.getData().get("title");
            // This value becomes the notification text and is not put into the intent.
            String msg = (String) message.getData().get("message");
            String textMessage = (String) message.getData().get("textmessage");
            String onlyMassage = (String) message.getData().get("isonlymessage");
            String img = (String) message.getData().get("img");


            showNotification(pkg, img, title, msg, textMessage, onlyMassage);
        }

    }


    private void showNotification(String pkg, String img, String title, String message, String textmessage, String onlyMassage) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myIntent = new Intent(this, MainActivity.class);
        // With both flags set, an existing MainActivity in the task is brought forward and the
        // activities above it are cleared. If it is already on top, it receives the intent through
        // onNewIntent instead of a new instance being created.
        myIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra("pkg", pkg);
        myIntent.putExtra("img", img);
        myIntent.putExtra("title", title);
        myIntent.putExtra("textmessage", textmessage);
        myIntent.putExtra("isDownload", "yes");
        myIntent.putExtra("isonlymessage", onlyMassage);
        // Random notification id, so each message gets its own notification, and its own
        // PendingIntent with that message's extras
        int randomPIN = (int)(Math.random()*9000)+1000;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. So two messages that draw the same number share the newest extras, and the
        // later notify replaces the earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, randomPIN, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("MyFMService", "randomPIN: " + randomPIN);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                ;

        mBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(randomPIN,mBuilder.build());


    }
}
