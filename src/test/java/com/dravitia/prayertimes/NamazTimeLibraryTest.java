/*
 * Checks the prayer time calculator against a separate solar model written in the test, within two
 * minutes. reference returns minutes after local midnight for a sun zenith angle: 0 means solar
 * noon, and a negative value means Asr with that shadow factor. times builds a calculator with
 * 12-hour output, the given method and Asr rule, angle-based high-latitude handling and zero
 * tuning. Further tests cover Hanafi Asr, tuning offsets and the high-latitude rule.
 */
package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravitia.prayertimes.utils.NamazTimeLibrary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class NamazTimeLibraryTest {

    /** NOAA's solar approximations, as an independent reference: minutes after local midnight. */
    private static double reference(int year, int month, int day, double lat, double lng, double zone, double zenith, boolean morning) {
        // The first pass takes the sun at noon UT. The second pass takes it at the estimate's UT
        // hour; for example, 360 minutes in zone 5 gives 6 - 5 = 1.
        double first = reference(year, month, day, lat, lng, zone, zenith, morning, 12);
        return reference(year, month, day, lat, lng, zone, zenith, morning, first / 60 - zone);
    }

    /** The sun's position taken at the given hour (UT) of the day. */
    private static double reference(int year, int month, int day, double lat, double lng, double zone, double zenith, boolean morning, double hour) {
        int doy = new GregorianCalendar(year, month - 1, day).get(Calendar.DAY_OF_YEAR);
        // g is the fractional year in radians, moved by the hour's distance from midday.
        double g = 2 * Math.PI / 365 * (doy - 1 + (hour - 12) / 24);
        double eqtime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double phi = Math.toRadians(lat);
        // Solar noon in local minutes is 720, minus 4 per degree of east longitude, minus the
        // equation of time, plus the zone. Karachi gives about 720 - 268 + 300 = 752 before
        // eqtime.
        double noon = 720 - 4 * lng - eqtime + zone * 60;
        if (zenith == 0) return noon;
        if (zenith < 0) { // Asr with shadow factor -zenith
            // The Asr shadow is the factor plus the noon shadow tan(|lat - decl|). It is turned
            // into a zenith angle for the hour-angle step; the callers pass factor 1 for Shafi and
            // 2 for Hanafi.
            double altitude = Math.atan(1 / (-zenith + Math.tan(Math.abs(phi - decl))));
            zenith = 90 - Math.toDegrees(altitude);
        }
        // Gives the hour angle, in degrees, at which the sun reaches the zenith. Each degree is 4
        // minutes before or after noon.
        double ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(zenith)) / (Math.cos(phi) * Math.cos(decl))
                - Math.tan(phi) * Math.tan(decl)));
        return noon + (morning ? -4 : 4) * ha;
    }

    private static double minutes(String time) {
        String[] parts = time.split("[: ]");
        int hour = Integer.parseInt(parts[0]) % 12 + (parts[2].equals("PM") ? 12 : 0);
        return hour * 60 + Integer.parseInt(parts[1]);
    }

    private static ArrayList<String> times(int method, int asr, int year, int month, int day, double lat, double lng, double zone) {
        NamazTimeLibrary library = new NamazTimeLibrary();
        library.setTimeFormat(NamazTimeLibrary.Time12);
        library.setCalcMethod(method);
        library.setAsrJuristic(asr);
        library.setAdjustHighLats(NamazTimeLibrary.AngleBased);
        library.tune(new int[7]);
        return library.getPrayerTimes(new GregorianCalendar(year, month - 1, day), lat, lng, zone);
    }

    private static void check(int method, int asr, double fajr, double isha, int y, int m, int d, double lat, double lng, double zone) {
        ArrayList<String> t = times(method, asr, y, m, d, lat, lng, zone);
        // Follows the library's order: Fajr at 90 plus the method's angle, sunrise at 90.833 for
        // refraction and the sun's radius, then noon, Asr, and sunset twice. Isha comes last, at
        // its angle, or for a negative value that many minutes after sunset, so -90 gives 90
        // minutes.
        double[] expected = {
                reference(y, m, d, lat, lng, zone, 90 + fajr, true),
                reference(y, m, d, lat, lng, zone, 90.833, true),
                reference(y, m, d, lat, lng, zone, 0, false),
                reference(y, m, d, lat, lng, zone, -(1 + asr), false),
                reference(y, m, d, lat, lng, zone, 90.833, false),
                reference(y, m, d, lat, lng, zone, 90.833, false),
                isha > 0 ? reference(y, m, d, lat, lng, zone, 90 + isha, false)
                        : reference(y, m, d, lat, lng, zone, 90.833, false) - isha};
        assertEquals(7, t.size());
        for (int i = 0; i < 7; i++) {
            assertTrue(t + " item " + i + " vs " + expected[i], Math.abs(minutes(t.get(i)) - expected[i]) <= 2);
        }
    }

    @Test
    public void timesAgreeWithAnIndependentSolarReference() {
        check(6, 1, 18, 18, 2026, 12, 17, 24.8607, 67.0011, 5);   // Karachi, Hanafi
        check(2, 0, 19.5, 17.5, 2026, 6, 21, 30.0444, 31.2357, 3); // Cairo, Egyptian, summer time
        check(16, 0, 18.5, -90, 2021, 4, 13, 21.4225, 39.8262, 3); // Makkah, Umm al-Qura: Isha 90 min after Maghrib
    }

    @Test
    public void hanafiAsrIsLaterThanShafi() {
        // These are the same day and place with fiqah 0 and 1. Hanafi's doubled shadow must push
        // Asr more than 30 minutes later.
        double shafi = minutes(times(6, 0, 2026, 6, 1, 24.86, 67.0, 5).get(3));
        double hanafi = minutes(times(6, 1, 2026, 6, 1, 24.86, 67.0, 5).get(3));
        assertTrue(hanafi - shafi > 30);
    }

    @Test
    public void tunedOffsetsShowInTheResult() {
        NamazTimeLibrary library = new NamazTimeLibrary();
        library.setTimeFormat(NamazTimeLibrary.Time12);
        library.setCalcMethod(13);
        // Tuning offsets follow list order. Fajr, Dhuhr and Isha must move by exactly -5, +5 and
        // +4 minutes against an untuned run.
        library.tune(new int[]{-5, 1, 5, 0, 1, 1, 4});
        ArrayList<String> tuned = library.getPrayerTimes(new GregorianCalendar(2026, 0, 10), 24.86, 67.0, 5);
        ArrayList<String> plain = times(13, 0, 2026, 1, 10, 24.86, 67.0, 5);
        assertEquals(-5, minutes(tuned.get(0)) - minutes(plain.get(0)), 0);
        assertEquals(5, minutes(tuned.get(2)) - minutes(plain.get(2)), 0);
        assertEquals(4, minutes(tuned.get(6)) - minutes(plain.get(6)), 0);
    }

    @Test
    public void angleBasedRuleBoundsFajrAndIshaAtHighLatitudes() {
        // Reykjavik in June: the sun never sinks 18 degrees, so Fajr and Isha come from the night's portions.
        ArrayList<String> t = times(9, 0, 2026, 6, 21, 64.1466, -21.9426, 0);
        // The night runs from sunset (4) to sunrise (1), wrapped by adding 1440 and taking mod
        // 1440. Fajr must fall 18/60 of the night before sunrise and Isha 17/60 after sunset,
        // within 1.5 minutes.
        double night = (minutes(t.get(1)) - minutes(t.get(4)) + 24 * 60) % (24 * 60);
        assertEquals(18 / 60.0 * night, (minutes(t.get(1)) - minutes(t.get(0)) + 24 * 60) % (24 * 60), 1.5);
        assertEquals(17 / 60.0 * night, (minutes(t.get(6)) - minutes(t.get(4)) + 24 * 60) % (24 * 60), 1.5);
    }
}
