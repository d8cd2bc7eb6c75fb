/*
 * Calls the Global helpers directly, without launching the activity, and checks the rules they
 * keep. These cover which time the next alarm goes to, how daylight shifts apply to today and
 * tomorrow, how addMinute wraps around midnight, and which stamps checkTiming accepts. Each test
 * starts from stored Karachi settings (6 and 1) and then Global.byDefault. scheduled() schedules
 * through setPrayerTimesAlarmNew and returns the stored alarm text, or null when the shadow alarm
 * manager holds no alarm.
 */
package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.dravitia.prayertimes.utils.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the times, alarms and caches rest on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = App.device();
        App.karachiStored(app, 6, 1);
        Global.byDefault(app);
    }

    /**
     * Stores a bell setting: 1 mutes that time and 0 lets it sound.
     */
    private void sound(int key, int value) {
        Global.storeIntegerValue(app, app.getString(key), value);
    }

    private String scheduled() {
        Global.setPrayerTimesAlarmNew(app);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() == null ? null
                : Global.getStoredStringValue(app, app.getString(R.string.KEY_PRAYER_NOTIFICATION));
    }

    @Test
    public void alarmGoesToTheFirstEligibleTimeInDayOrder() {
        App.localHour(3);
        ArrayList<String> today = Global.changePrayerTime(app);
        assertEquals("FAJAR TIME: " + today.get(0) + " (Karachi)", scheduled());
        // Unmuting Sehr moves the alarm to "SEHR ENDED" three minutes before Fajr. Muting Sehr
        // through Asr skips to Maghrib. Unmuting Iftar then wins at the same minute, so Iftar is
        // checked ahead of Maghrib.
        sound(R.string.KEY_SEHAR_SOUND, 0);
        assertEquals("SEHR ENDED: " + Global.addMinute(today.get(0), -3) + " (Karachi)", scheduled());
        for (int key : new int[]{R.string.KEY_SEHAR_SOUND, R.string.KEY_FAJAR_SOUND, R.string.KEY_DOHAR_SOUND, R.string.KEY_ASAR_SOUND}) {
            sound(key, 1);
        }
        assertEquals("MAGHRIB TIME: " + today.get(5) + " (Karachi)", scheduled());
        sound(R.string.KEY_IFTAR_SOUND, 0);
        assertEquals("IFTAR TIME: " + today.get(5) + " (Karachi)", scheduled());
    }

    @Test
    public void afterIshaTheAlarmMovesToTomorrowOrIsCancelled() {
        // At 10:30 PM Isha has passed, so the alarm uses tomorrow's times. With all five prayers
        // muted, nothing is scheduled.
        App.localHour(22.5);
        ArrayList<String> tomorrow = Global.changePrayerTimeAddOneDay(app);
        assertEquals("FAJAR TIME: " + tomorrow.get(0) + " (Karachi)", scheduled());
        for (int key : new int[]{R.string.KEY_FAJAR_SOUND, R.string.KEY_DOHAR_SOUND, R.string.KEY_ASAR_SOUND,
                R.string.KEY_SOUND_MAGRIB, R.string.KEY_ISHA_SOUND}) {
            sound(key, 1);
        }
        assertNull(scheduled());
    }

    /**
     * Parses "h:mm AM" into minutes after midnight. Hour 12 maps to 0 before PM adds 12, so 12:05
     * AM is 5 and 12:05 PM is 725.
     */
    private static int minutes(String time) {
        String[] parts = time.split("[: ]");
        return (Integer.parseInt(parts[0]) % 12 + (parts[2].equals("PM") ? 12 : 0)) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void daylightHoursShiftTodayAndTomorrowAlike() {
        // Daylight -1 must make tomorrow's Fajr exactly 60 minutes earlier than without it. It
        // must also keep today's Fajr within two minutes of tomorrow's, so both days take the same
        // shift.
        int standard = minutes(Global.changePrayerTimeAddOneDay(app).get(0));
        sound(R.string.KEY_DAY_LIGHT, -1);
        ArrayList<String> today = Global.changePrayerTime(app);
        ArrayList<String> tomorrow = Global.changePrayerTimeAddOneDay(app);
        assertEquals(standard - 60, minutes(tomorrow.get(0)));
        assertTrue(Math.abs(minutes(today.get(0)) - minutes(tomorrow.get(0))) <= 2);
    }

    @Test
    public void addMinuteWrapsAroundMidnight() {
        // 12:01 AM minus 3 wraps to 11:58 PM, 11:59 PM plus 2 wraps to 12:01 AM, and unparsable
        // input gives an empty string.
        assertEquals("11:58 PM", Global.addMinute("12:01 AM", -3));
        assertEquals("12:01 AM", Global.addMinute("11:59 PM", 2));
        assertEquals("", Global.addMinute("not a time", 1));
    }

    @Test
    public void checkTimingAcceptsOnlyRecentOrFutureStamps() {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // A stamp from now passes, and one TV_MINUTE plus 5 minutes old fails. That same old stamp
        // moved three days ahead passes as a future one. Empty and unparsable text fails.
        assertTrue(Global.checkTiming(Global.currentDateTimeOnly(), Global.TV_MINUTE));
        calendar.add(Calendar.MINUTE, -Global.TV_MINUTE - 5);
        assertFalse(Global.checkTiming(format.format(calendar.getTime()), Global.TV_MINUTE));
        calendar.add(Calendar.DATE, 3);
        assertTrue(Global.checkTiming(format.format(calendar.getTime()), Global.TV_MINUTE));
        assertFalse(Global.checkTiming("", Global.TV_MINUTE));
        assertFalse(Global.checkTiming("yesterday", Global.TV_MINUTE));
    }
}
