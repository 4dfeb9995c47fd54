/*
 * Receives Firebase Cloud Messaging pushes and turns each one that has a notification payload into
 * a local system notification that opens IntroActivity when tapped. onMessageReceived filters and
 * logs the message. alertNotification then fills in a default title or body where one is missing,
 * creates the channel on API 26 and later, and posts the notification. Every notification uses id
 * 0, so a new one replaces any earlier one still shown. New registration tokens are handed to
 * PropertyManager.
 */
package com.rallato.whatsapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.act.IntroActivity;
import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.utils.OgLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class WhatsApp_FirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // data-only messages carry no notification payload to show
        if (remoteMessage.getData() == null || remoteMessage.getNotification() == null) return;

        OgLog.d(remoteMessage.getNotification().getTitle());
        OgLog.d(remoteMessage.getNotification().getBody());

        alertNotification(remoteMessage.getNotification());
    }

    private void alertNotification(RemoteMessage.Notification notification) {
        String title;

        // A null or empty title falls back to the app name, and a null or empty body falls back to
        // the notifications string, so the notification never shows blank text.
        if (!TextUtils.isEmpty(notification.getTitle())) {
            title = notification.getTitle();
        } else {
            title = getString(R.string.app_name);
        }

        String body;

        if (!TextUtils.isEmpty(notification.getBody())) {
            body = notification.getBody();
        } else {
            body = getString(R.string.whatsapp_notifications);
        }

        Intent intent = new Intent(this, IntroActivity.class);
        // CLEAR_TOP removes the activities above an existing IntroActivity in the task instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and request code 0 is the same for
        // every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; there, sound, lights and vibration come
        // from the channel. Creating a channel with an existing id updates at most its name and
        // description, so the sound and vibration set here take effect only when the channel is
        // first created.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelID = "whatsapp_notification_channel_id";
            NotificationChannel mChannel = new NotificationChannel(channelID, title, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(title);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mChannel.setSound(defaultSoundUri, null);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The id must match the channel id created above; below API 26 it is not used.
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this, "whatsapp_notification_channel_id");

        notificationCompatBuilder.setAutoCancel(true);
        // DEFAULT_ALL asks for the default sound, vibration and lights on versions that read them
        // from the notification itself.
        notificationCompatBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationCompatBuilder.setWhen(System.currentTimeMillis());
        notificationCompatBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationCompatBuilder.setContentTitle(title);
        notificationCompatBuilder.setContentText(body);
        notificationCompatBuilder.setContentIntent(pendingIntent);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationCompatBuilder.setSound(defaultSoundUri);
            // Pattern: wait 500 ms, then vibrate 500 ms.
            notificationCompatBuilder.setVibrate(new long[]{500, 500});
        }

        mNotificationManager.notify(0, notificationCompatBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Saves each new token through PropertyManager's shared instance.
        PropertyManager.getInstance().setPushToken(token);
    }
}
