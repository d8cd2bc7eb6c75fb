/*
 * IntentService that AlarmReceiver starts on devices below O. It takes the heading extra from the
 * intent and posts notification id 0 with that title. Tapping it opens MainActivity with
 * screen_move set to 2. Dismissing it sends id 0 to NotificationDismissedReceiver, which stops the
 * azan player and cancels the notification.
 */
package com.dravitia.prayertimes.system_notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.activities.MainActivity;

public class AlarmService extends IntentService {
    /**
     * Looked up again on each sendNotification call and used only there.
     */
    private NotificationManager alarmNotificationManager;

    public AlarmService() {
        // The name passed to IntentService labels its worker thread, where onHandleIntent runs.
        super("AlarmService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        {
            // A null intent or a missing extra gives an empty heading instead of a null title.
            sendNotification(intent != null && intent.hasExtra(getString(R.string.KEY_PRAYER_NOTIFICATION)) ? intent.getStringExtra(getString(R.string.KEY_PRAYER_NOTIFICATION)) : "");
        }
    }

    // Post the prayer notification that opens the main screen when tapped.
    private void sendNotification(String heading) {

        alarmNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.putExtra("screen_move", 2);

        // With request code 0 and flags 0, an equal existing pending intent is reused; its extras
        // are constant, so nothing is lost.
        PendingIntent pendingIntent = PendingIntent.getActivity
                (
                        this, 0, notifyIntent, 0
                );


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "1")
                        .setContentTitle(heading)
                        .setSmallIcon(R.mipmap.icon_logo)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText("Click to open"))
                        .setDeleteIntent(createOnDismissedIntent(this, 0))
                        .setContentText("Click to open");

        // Set the intent that will fire when the user taps the notification
        mBuilder.setContentIntent(pendingIntent);

        // The fixed id 0 means each alarm replaces the previous prayer notification.
        alarmNotificationManager.notify(0, mBuilder.build());
    }

    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("com.my.app.notificationId", notificationId);

        return PendingIntent.getBroadcast(context.getApplicationContext(),
                notificationId, intent, 0);
    }
}
