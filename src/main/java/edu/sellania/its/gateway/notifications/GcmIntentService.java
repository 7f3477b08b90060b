package edu.sellania.its.gateway.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import edu.sellania.its.gateway.BaseActivity;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.oauth.OAuthLogin;

/**
 * IntentService responsible for displaying data from the GCM message.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Processes the notification message, strips out any markup or links, and
     * sends the notification to the notification manager for display.
     * 
     * @param intent the GCM notification
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!bundle.isEmpty() // has effect of unparcelling Bundle
                && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            Log.i("TAG", "Completed work @ " + SystemClock.elapsedRealtime());
            String messageString = bundle.getString("message");
            int equalsIndex = messageString.indexOf('=');
            messageString = messageString.substring(equalsIndex + 1, messageString.length());
            messageString = messageString.replaceAll("<a href=.*\">", "");
            messageString = messageString.replaceAll("</a>", "");
            messageString = messageString.replaceAll("\"http://lib.calpoly.edu.*\">", "");
            sendNotification(messageString);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Formats the notification data for display into the status bar. When the
     * user is logged in, tapping the notification opens the app.
     * 
     * @param msg the contents of the GCM message.
     */
    private void sendNotification(String msg) {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Cal Poly").setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true).setTicker("Cal Poly Notification");

        // Only attach a content intent when the user is logged in
        if (OAuthLogin.isLoggedIn(this)) {
            Intent intent = new Intent();
            intent.setClass(this, BaseActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }

        notificationManager.notify(1, builder.build());
    }
}
