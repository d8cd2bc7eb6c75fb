/*
 * Handles boot-completed broadcasts and prayer alarm broadcasts. On boot it only calls
 * Global.setPrayerTimesAlarmNew. Any other action also calls that method, then plays the azan
 * chosen in stored settings through the shared Global.mPlayer. It then posts a notification, on O
 * and above through Global.setOreoPlusNotification and below that through AlarmService, started
 * with a wake lock. NotificationDismissedReceiver later stops the same player.
 */
package com.dravitia.prayertimes.system_notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dravitia.prayertimes.R;
import com.dravitia.prayertimes.utils.Global;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only NullPointerException is caught; any other exception propagates out of onReceive.
        try {
            // A null action skips this test and falls to the alarm branch; the comparison ignores
            // case.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {


                Global.setPrayerTimesAlarmNew(context);
            } else {
                String heading = Global.getStoredStringValue(context, context.getString(R.string.KEY_PRAYER_NOTIFICATION));

                // The heading is read before this call, and the sound and notification run after
                // it.
                Global.setPrayerTimesAlarmNew(context);
                int azanSound = Global.getStoredIntegerValue(context, context.getString(R.string.KEY_AZAN_SOUND));
                // Stored choice 0 means silence. Values 1 to 5 pick a raw resource, and any other
                // value, e.g. 6 or -1, falls back to azan_short.
                if (azanSound == 0)
                    Global.mPlayer=null;
                else if (azanSound == 1)
                    Global.mPlayer = MediaPlayer.create(context, R.raw.azan_madina);
                else if (azanSound == 2)
                    Global.mPlayer = MediaPlayer.create(context, R.raw.azan_makkah);
                else if (azanSound == 3)
                    Global.mPlayer = MediaPlayer.create(context, R.raw.azan_faizan_madina);
                else if (azanSound == 4)
                    Global.mPlayer = MediaPlayer.create(context, R.raw.azan_short);
                else if (azanSound == 5)
                    Global.mPlayer = MediaPlayer.create(context, R.raw.beap);
                else
                    Global.mPlayer = MediaPlayer.create(context, R.raw.azan_short);

                    // The player is null both for choice 0 and when MediaPlayer.create fails,
                    // which it reports by returning null.
                    if(Global.mPlayer!=null)
                    Global.mPlayer.start();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        Global.setOreoPlusNotification(context, heading, 2);
                    } catch (Exception ignored) {
                    }
                } else {
                    // Point the intent at AlarmService and start it while holding a wake lock
                    final ComponentName comp = new ComponentName(context.getPackageName(), AlarmService.class.getName());
                    // The heading goes under the same key that AlarmService reads for the
                    // notification title.
                    intent.putExtra(context.getString(R.string.KEY_PRAYER_NOTIFICATION), heading);
                    WakefulBroadcastReceiver.startWakefulService(context, (intent.setComponent(comp)));
                    setResultCode(Activity.RESULT_OK);
                }
            }
        } catch (NullPointerException ignored) {

        }
    }
}
