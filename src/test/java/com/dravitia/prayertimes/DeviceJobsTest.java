/*
 * Drives the launched main activity through its feature screens under Robolectric and checks what
 * each screen shows, stores and schedules. Every test starts from the same state: the local hour
 * is set to 3, Karachi settings (6 and 1) are stored, and the activity is launched. Expected
 * values come from the same Global helpers the screens use, such as changePrayerTime and
 * addMinute, so the tests check wiring rather than astronomy. The helpers below read stored
 * integers, the resource name behind an ImageView's drawable, the shadow alarm manager and the
 * stored alarm text. tap clicks a view and then idles, so fragment transactions finish before any
 * assertion.
 */
package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitia.prayertimes.activities.MainActivity;
import com.dravitia.prayertimes.fragments.NotificationImage;
import com.dravitia.prayertimes.fragments.PrayerCalendarFragment;
import com.dravitia.prayertimes.fragments.QiblaDirectionFragment;
import com.dravitia.prayertimes.fragments.RamadanCalendarFragment;
import com.dravitia.prayertimes.fragments.RamadanTimeFragment;
import com.dravitia.prayertimes.fragments.SettingAdhanFragment;
import com.dravitia.prayertimes.fragments.SettingFragment;
import com.dravitia.prayertimes.push_notification.MyFirebaseMessagingService;
import com.dravitia.prayertimes.system_notification.AlarmReceiver;
import com.dravitia.prayertimes.system_notification.NotificationDismissedReceiver;
import com.dravitia.prayertimes.utils.Global;
import com.dravitia.prayertimes.utils.HijriCalendar;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stub.Device;

/** Prayer times, Sehr/Iftar, calendars, Qibla, settings, adhan, alarms and push, on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Application app;
    /**
     * Kept as the controller, not only the activity, so the Qibla test can pause and resume the
     * activity's lifecycle.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = App.device();
        // Hour 3 is before Fajr in Karachi, so the first alarm a test sees is the day's first
        // eligible time, Fajr.
        App.localHour(3);
        // The two numbers are the calculation method and fiqah that the settings screen later
        // shows as the checked radio children at indexes 6 and 1.
        App.karachiStored(app, 6, 1);
        controller = App.launch();
        activity = controller.get();
    }

    /**
     * Reads a stored integer setting through the resource string that names its key. For the
     * bells, 0 means sounding and 1 means muted, as the toggles below show.
     */
    private int stored(int key) {
        return Global.getStoredIntegerValue(app, app.getString(key));
    }

    /**
     * Returns the resource entry name the drawable was created from, such as icon_bell_on, so a
     * test can check which icon shows without comparing bitmaps.
     */
    private String icon(int id) {
        ImageView view = activity.findViewById(id);
        return app.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The text stored for the next scheduled alarm. It begins with a label and time such as "FAJAR
     * TIME: " plus Fajr's time, and GlobalRulesTest shows it ends with the city in brackets.
     */
    private String alarmText() {
        return Global.getStoredStringValue(app, app.getString(R.string.KEY_PRAYER_NOTIFICATION));
    }

    /**
     * Idling after the click runs posted work and fragment replacements, so the next assertion
     * sees the settled screen and stored values.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        App.idle();
    }

    @Test
    public void prayerTimesScreenShowsTimesAndFlipsBells() {
        tap(R.id.ivPrayerTimes);
        // The list is indexed 0 Fajr, 1 sunrise, 2 Dhuhr, 5 Maghrib and 6 Isha, which matches the
        // order NamazTimeLibraryTest checks.
        ArrayList<String> times = Global.changePrayerTime(app);
        assertEquals(times.get(0), App.text(activity, R.id.tvFajarTime));
        assertEquals(times.get(1), App.text(activity, R.id.tvSunRiseTime));
        assertEquals(times.get(5), App.text(activity, R.id.tvMagribTime));
        assertEquals(times.get(6), App.text(activity, R.id.tvIshaTime));
        assertEquals("Location: Karachi", App.text(activity, R.id.tvCity));
        assertEquals("Hanafi", App.text(activity, R.id.tvFiqah));
        // With Fajr's bell on at 3 AM, the alarm targets today's Fajr.
        assertEquals("icon_bell_on", icon(R.id.ivSoundFajar));
        assertTrue(alarmText().startsWith("FAJAR TIME: " + times.get(0)));

        // Muting Fajr stores 1, and the alarm skips to the next eligible time, Dhuhr at index 2.
        // Tapping again stores 0 and brings back the on icon.
        tap(R.id.ivSoundFajar);
        assertEquals(1, stored(R.string.KEY_FAJAR_SOUND));
        assertEquals("icon_bell_off", icon(R.id.ivSoundFajar));
        assertTrue(alarmText().startsWith("DHUHR TIME: " + times.get(2)));
        tap(R.id.ivSoundFajar);
        assertEquals(0, stored(R.string.KEY_FAJAR_SOUND));
        assertEquals("icon_bell_on", icon(R.id.ivSoundFajar));

        // A prayer's row opens the adhan settings. Back returns to the times screen, whose
        // settings link opens the general settings.
        tap(R.id.llAsr);
        assertTrue(App.screen(activity) instanceof SettingAdhanFragment);
        activity.onBackPressed();
        App.idle();
        tap(R.id.tvSettings);
        assertTrue(App.screen(activity) instanceof SettingFragment);
    }

    @Test
    public void sehrIftarScreenAndBells() {
        tap(R.id.ivRamadanTimes);
        assertTrue(App.screen(activity) instanceof RamadanTimeFragment);
        ArrayList<String> times = Global.changePrayerTime(app);
        // Sehr is shown one minute before Fajr and Iftar one minute after Maghrib. The Jafria line
        // widens both gaps to 11 minutes; for example, Fajr at 5:20 AM gives Sehr 5:19 AM and
        // Jafria Sehr 5:09 AM.
        assertEquals(Global.addMinute(times.get(0), -1), App.text(activity, R.id.tvSehr));
        assertEquals(Global.addMinute(times.get(5), 1), App.text(activity, R.id.tvIftar));
        assertEquals("Fiqah Jafria: Sehr " + Global.addMinute(times.get(0), -11) + "  Iftar " + Global.addMinute(times.get(5), 11),
                App.text(activity, R.id.tvJafaria));
        // Unlike the prayer bells, Sehr starts muted. Turning it on moves the alarm to "SEHR
        // ENDED" three minutes before Fajr, because that now comes first in the day.
        assertEquals("icon_bell_off", icon(R.id.ivSoundSehar));
        tap(R.id.ivSoundSehar);
        assertEquals(0, stored(R.string.KEY_SEHAR_SOUND));
        assertEquals("icon_bell_on", icon(R.id.ivSoundSehar));
        assertTrue(alarmText().startsWith("SEHR ENDED: " + Global.addMinute(times.get(0), -3)));
        // Iftar's bell uses the same toggle and stores 0 when tapped.
        tap(R.id.ivSoundIftar);
        assertEquals(0, stored(R.string.KEY_IFTAR_SOUND));
    }

    /**
     * RecyclerView binds no child rows until it is measured and laid out, so the list gets a 1000
     * by 4000 pixel layout first. The cast assumes every child of a row is a TextView.
     */
    private List<String> row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        android.view.ViewGroup row = (android.view.ViewGroup) list.getChildAt(position);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) texts.add(((TextView) row.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void ramadanAndPrayerCalendars() {
        // Method 9 and fiqah 0 replace the setUp values before the calendar reads them.
        App.karachiStored(app, 9, 0);
        tap(R.id.ivRamadanCalendar);
        assertTrue(App.screen(activity) instanceof RamadanCalendarFragment);
        RecyclerView list = activity.findViewById(R.id.rvNextPrayer);
        // The Ramadan calendar holds 30 rows. The first row is 13 Apr 2021, which
        // HijriCalendarTest confirms is 1 Ramadan 1442.
        assertEquals(30, list.getAdapter().getItemCount());
        Calendar start = Calendar.getInstance();
        start.set(2021, Calendar.APRIL, 13);
        ArrayList<String> times = Global.changeNextPrayerTime(app, start);
        List<String> first = row(list, 0);
        assertEquals("13 Apr 2021", first.get(0));
        // The Hijri cell keeps the day and month with a trailing space and no year.
        assertEquals("1 Ramadan ", first.get(1));
        // The Sehr cell is Fajr plus 1 minus 3, two minutes earlier, and column 6 is Maghrib minus
        // 1 plus 2, one minute later. For example, Fajr 5:00 AM gives 4:58 AM.
        assertEquals(Global.addMinute(times.get(0), 1 - 3), first.get(2));
        assertEquals(Global.addMinute(times.get(5), -1 + 2), first.get(6));

        activity.onBackPressed();
        App.idle();
        tap(R.id.ivPrayerCalendar);
        assertTrue(App.screen(activity) instanceof PrayerCalendarFragment);
        list = activity.findViewById(R.id.rvNextPrayer);
        // The prayer calendar starts at the first of the current month, shown as "dd MMM" in US
        // English.
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        first = row(list, 0);
        assertEquals(new java.text.SimpleDateFormat("dd MMM", java.util.Locale.US).format(firstOfMonth.getTime()), first.get(0));
        // The Hijri cell matches the day before the row's date, with its trailing year digits
        // stripped.
        firstOfMonth.add(Calendar.DATE, -1);
        assertEquals(HijriCalendar.getSimpleDate(firstOfMonth).replaceAll("\\d+$", ""), first.get(1));
        // The next-day variant returns seven times for any date, like changePrayerTime.
        assertEquals(Global.changeNextPrayerTime(app, Calendar.getInstance()).size(), 7);
    }

    @Test
    public void qiblaShowsThePlaceAndTurnsWithTheSensors() throws Exception {
        tap(R.id.ivQibla);
        QiblaDirectionFragment qibla = (QiblaDirectionFragment) App.screen(activity);
        assertEquals("LOCATION: Karachi", App.text(activity, R.id.tvLocation));
        // A heading of 90 degrees must leave the private currentDegree at -90, within 1, read here
        // by reflection. The compass must also have been given a rotation animation.
        Device.heading(app, 90);
        java.lang.reflect.Field degree = QiblaDirectionFragment.class.getDeclaredField("currentDegree");
        degree.setAccessible(true);
        assertEquals(-90f, degree.getFloat(qibla), 1f);
        assertNotNull(activity.findViewById(R.id.ivCompass).getAnimation());
        // Turning past north moves the compass a little, not a whole turn round.
        for (int i = 0; i < 100; i++) {
            // The check runs on each of the 100 readings at 359 degrees, so a single large step at
            // any reading fails the test.
            Device.heading(app, 359);
            android.view.animation.Animation turn = activity.findViewById(R.id.ivCompass).getAnimation();
            // The rotation's start and end angles are private to the animation and are read by
            // reflection.
            float from = org.robolectric.util.ReflectionHelpers.getField(turn, "mFromDegrees");
            float to = org.robolectric.util.ReflectionHelpers.getField(turn, "mToDegrees");
            assertTrue(from + " to " + to, Math.abs(to - from) < 30);
        }

        // The sensors are off while the screen is paused or left, and on again when it is back.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(qibla));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(qibla));
        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Replacing the Qibla screen with settings counts as leaving it, and popping settings with
        // back counts as returning to it.
        App.idle();
        assertTrue(App.screen(activity) instanceof SettingFragment);
        assertFalse(shadowOf(sensors).hasListener(qibla));
        activity.onBackPressed();
        App.idle();
        assertTrue(shadowOf(sensors).hasListener(qibla));
    }

    @Test
    public void qiblaWithoutAFixShowsTheSnackbar() {
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last known GPS fix leaves the Qibla screen with no location. It reports
        // this in a Snackbar, not a toast.
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
        tap(R.id.ivQibla);
        android.view.View snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Please turn on your Location", ((TextView) snackbar).getText().toString());
    }

    @Test
    public void settingsRestoreAndStoreChoices() {
        tap(R.id.ivSettings);
        RadioGroup methods = activity.findViewById(R.id.rgCalMethod);
        // The setUp values come back checked: method child 6, Asr child 1, automatic location, and
        // the stored city.
        assertTrue(((RadioButton) methods.getChildAt(6)).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) activity.findViewById(R.id.rgAsrMethod)).getChildAt(1)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbAutomatic)).isChecked());
        assertEquals("Karachi", App.text(activity, R.id.etAutomaticLocation));

        // The alarm text is kept so the test can show that a method change reschedules with new
        // times.
        String before = alarmText();
        ((RadioButton) methods.getChildAt(16)).setChecked(true);
        // The index of the checked child, here 16, is stored directly as the method, and a toast
        // confirms the save.
        assertEquals(16, stored(R.string.KEY_CALC_METHOD));
        assertEquals("Setting Saved", ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, alarmText());
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.rgAsrMethod)).getChildAt(0)).setChecked(true);
        // Asr child 0 stores fiqah 0, and the minus-hour daylight option stores -1.
        assertEquals(0, stored(R.string.KEY_FIQAH));
        ((RadioButton) activity.findViewById(R.id.rbMinusHour)).setChecked(true);
        assertEquals(-1, stored(R.string.KEY_DAY_LIGHT));
    }

    @Test
    public void automaticLocationReadsThePlaceAgain() {
        App.karachiStored(app, 9, 0);
        // Position 1 with the city Makkah stands for a manual place. Switching back to automatic
        // must restore Karachi, method 6 and position 0 from the device, overriding the method 9
        // stored just before.
        Global.storeIntegerValue(app, app.getString(R.string.KEY_LOCATION_POSITION), 1);
        Global.storeStringValue(app, app.getString(R.string.KEY_CITY), "Makkah");
        tap(R.id.ivSettings);
        ((RadioButton) activity.findViewById(R.id.rbAutomatic)).setChecked(true);
        App.idle();
        assertEquals("Karachi", App.text(activity, R.id.etAutomaticLocation));
        assertEquals(6, stored(R.string.KEY_CALC_METHOD));
        assertEquals(0, stored(R.string.KEY_LOCATION_POSITION));
    }

    /**
     * Reads one of the adhan screen's private MediaPlayer fields by name, so the test can check
     * each player's state after the screen acts.
     */
    private static android.media.MediaPlayer player(SettingAdhanFragment screen, String name) throws Exception {
        java.lang.reflect.Field field = SettingAdhanFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(screen);
    }

    @Test
    public void adhanChoiceIsStoredAndPreviewPlaysAndPauses() throws Exception {
        tap(R.id.ivPrayerTimes);
        tap(R.id.llFajar);
        // The short adhan starts checked. Checking Makkah stores 2 and unchecks short, so only one
        // choice stays checked.
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.ctvShort)).isChecked());
        ((android.widget.CheckBox) activity.findViewById(R.id.ctvMakkah)).setChecked(true);
        assertEquals(2, stored(R.string.KEY_AZAN_SOUND));
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.ctvShort)).isChecked());
        SettingAdhanFragment adhan = (SettingAdhanFragment) App.screen(activity);
        // The player held before any preview is kept, to check that a preview replacing it
        // releases it.
        android.media.MediaPlayer replaced = player(adhan, "mPlayer3");
        // The first tap plays the third preview and shows pause; the second tap pauses it and
        // shows play.
        tap(R.id.ivAzan3);
        assertEquals("icon_pause", icon(R.id.ivAzan3));
        tap(R.id.ivAzan3);
        assertEquals("icon_play", icon(R.id.ivAzan3));

        // The player a preview replaces is released, and leaving the screen releases them all.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        activity.onBackPressed();
        App.idle();
        // After back, each of the five players, mPlayer2 to mPlayer6, must be in END.
        for (String name : new String[]{"mPlayer2", "mPlayer3", "mPlayer4", "mPlayer5", "mPlayer6"}) {
            assertEquals(name, ShadowMediaPlayer.State.END, shadowOf(player(adhan, name)).getState());
        }
    }

    @Test
    public void alarmFiresPlaysPostsAndDismissStops() throws Exception {
        // Sound 1 selects the adhan whose raw resource is azan_madina, checked below.
        Global.storeIntegerValue(app, app.getString(R.string.KEY_AZAN_SOUND), 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The text is read before firing because handling the alarm schedules the next one, which
        // stores new text.
        String text = alarmText();
        // Sending the PendingIntent runs the receiver as the system would. A next alarm must then
        // exist, Global.mPlayer must be playing, and notification 1 must carry the old alarm text
        // as its title.
        alarm.operation.send();
        App.idle();
        assertNotNull(alarms().peekNextScheduledAlarm());
        assertTrue(Global.mPlayer.isPlaying());
        assertEquals(R.raw.azan_madina, shadowOf(Global.mPlayer).getSourceResId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals(text, posted.extras.getString(Notification.EXTRA_TITLE));

        // The delete intent acts as the user dismissing the notification. Playback stops and
        // notification 1 is gone.
        posted.deleteIntent.send();
        App.idle();
        assertFalse(Global.mPlayer.isPlaying());
        assertNull(shadowOf(notifications).getNotification(1));

        Global.storeIntegerValue(app, app.getString(R.string.KEY_AZAN_SOUND), 0);
        // With sound 0, a receive even with an empty intent leaves Global.mPlayer null, so no
        // adhan is prepared.
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(Global.mPlayer);

        // Taking the pending alarm off the shadow's queue first proves that the alarm found
        // afterwards was set by the boot broadcast.
        alarms().getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        App.idle();
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    /**
     * Delivers a data message with a title, a message and an id, and checks that notification 22
     * carries the title. It returns the intent the notification's tap would send, which the test
     * then launches the activity with.
     */
    private Intent pushAndTap(String id) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Ramadan");
        data.put("message", "New screen");
        data.put("id", id);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22);
        assertEquals("Ramadan", posted.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void pushNotificationOpensItsScreen() {
        // Id 201 opens the Ramadan calendar and id 208 opens the notification image screen.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, pushAndTap("201")).setup().get();
        App.idle();
        assertTrue(App.screen(opened) instanceof RamadanCalendarFragment);
        opened = Robolectric.buildActivity(MainActivity.class, pushAndTap("208")).setup().get();
        App.idle();
        assertTrue(App.screen(opened) instanceof NotificationImage);
    }
}
