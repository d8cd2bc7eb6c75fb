/*
 * Shared helpers that put the simulated device and the app into a known state and run its main
 * looper. device and karachiStored give the device and its stored preferences Karachi's place,
 * localHour moves the default time zone, and launch builds MainActivity. idle advances the looper
 * by 100 ms of simulated time. until repeats idle with short real sleeps until a condition holds,
 * and screen and text read what the activity shows.
 */
package com.dravitia.prayertimes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dravitia.prayertimes.activities.MainActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.Device;

/** The simulated device and the app on it, for the tests. */
class App {
    /**
     * These match the strings that karachiStored writes.
     */
    static final double KARACHI_LAT = 24.8607, KARACHI_LNG = 67.0011;

    static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Device.setUp(app, KARACHI_LAT, KARACHI_LNG, "Asia/Karachi");
        return app;
    }

    /** Moves the device's clock zone so that its local time now is about the given hour. */
    static void localHour(double hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        double now = utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0;
        // The hour difference is brought into the range -12 to 12 and rounded to whole hours. For
        // example, at 14.5 UTC with hour 20: 5.5, then 41.5 % 24 = 17.5, minus 12 = 5.5, rounded
        // to 6, so +360 minutes.
        long minutes = Math.round(((hour - now) % 24 + 36) % 24 - 12) * 60;
        if (minutes < -12 * 60) minutes += 24 * 60;
        // getTimeZone returns a fresh instance, so setting its offset leaves other zones alone.
        // The default becomes a zone called UTC with this fixed offset and no summer time.
        TimeZone zone = TimeZone.getTimeZone("UTC");
        zone.setRawOffset((int) minutes * 60000);
        TimeZone.setDefault(zone);
    }

    /** Stores Karachi as the place already found, with the given method and fiqah. */
    static void karachiStored(Context context, int method, int fiqah) {
        // commit writes synchronously, so the values are in place before an activity reads them.
        // The time zone is stored as hours in string form.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.KEY_LATITUDE), "24.8607")
                .putString(context.getString(R.string.KEY_LONGITUDE), "67.0011")
                .putString(context.getString(R.string.KEY_TIMEZONE), "5.0")
                .putString(context.getString(R.string.KEY_CITY), "Karachi")
                .putInt(context.getString(R.string.KEY_CALC_METHOD), method)
                .putInt(context.getString(R.string.KEY_FIQAH), fiqah).commit();
    }

    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // launch already idles once, so work posted during setup has run before the controller
        // returns.
        idle();
        return controller;
    }

    static void idle() {
        // Advances the looper's clock by 100 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (network answers), at most 20 s. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        idle();
        // Real 20 ms sleeps between looper runs let background threads finish. On timeout it
        // returns without failing, so the caller has to check the condition itself.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(android.app.Activity activity, int id) {
        // Throws if the id is not found or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
