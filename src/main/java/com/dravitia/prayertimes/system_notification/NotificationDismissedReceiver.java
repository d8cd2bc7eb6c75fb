/*
 * Runs when a notification built with this delete intent is dismissed. It stops the shared azan
 * player and cancels the notification id carried in the intent.
 */
package com.dravitia.prayertimes.system_notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravitia.prayertimes.utils.Global;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    /**
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Intents without the id key are ignored, so the player keeps playing for them.
            if (intent.hasExtra("com.my.app.notificationId")) {
                // hasExtra succeeded, so getExtras is non-null here.
                int notificationId = intent.getExtras().getInt("com.my.app.notificationId");
                // Stops whatever player AlarmReceiver started, no matter which notification id was
                // dismissed.
                if (Global.mPlayer != null) {
                    Global.mPlayer.stop();
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
        }
    }


}
