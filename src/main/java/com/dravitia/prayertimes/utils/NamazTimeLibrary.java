package com.dravitia.prayertimes.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prayer-time calculator. Times come back in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib,
 * Isha, formatted "hh:mm a" in Locale.US, e.g. "05:01 AM".
 */
public class NamazTimeLibrary {

    public static final int Time12 = 1;
    public static final int AngleBased = 3;

    /**
     * Per method, indexed as PrayerTimeConstant: Fajr angle, Maghrib angle (0 means sunset),
     * Isha angle, and Isha minutes after Maghrib (used when above 0).
     */
    private static final double[][] METHODS = {
            {18, 0, 17, 0},     // 0 Algeria
            {18, 0, 17, 0},     // 1 Diyanet
            {19.5, 0, 17.5, 0}, // 2 Egyptian
            {20, 0, 18, 0},     // 3 Egyptian (Bis)
            {15, 0, 15, 0},     // 4 France 15
            {18, 0, 18, 0},     // 5 France 18
            {18, 0, 18, 0},     // 6 Karachi
            {20, 0, 18, 0},     // 7 JAKIM
            {20, 0, 18, 0},     // 8 MUIS
            {18, 0, 17, 0},     // 9 Muslim World League
            {12, 0, 12, 0},     // 10 France 12
            {15, 0, 15, 0},     // 11 ISNA
            {20, 0, 18, 0},     // 12 SIHAT/KEMENAG
            {16, 4, 14, 0},     // 13 Shia Ithna Ashari
            {18, 0, 18, 0},     // 14 Tunisia
            {18.2, 0, 18.2, 0}, // 15 UAE
            {18.5, 0, 0, 90},   // 16 Umm al-Qura
            {17.7, 4.5, 14, 0}, // 17 Tehran
    };
    private static final double SUN_HORIZON = 0.833;

    private int timeFormat = Time12;
    private int calcMethod = PrayerTimeConstant.MUSLIM_WORLD_LEAGUE;
    private int asrJuristic = 0;
    private int adjustHighLats = AngleBased;
    private int[] offsets = new int[7];

    private double latitude;
    private double longitude;
    private double julianDate;

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /**
     * Minute offsets in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
     */
    public void tune(int[] offsets) {
        this.offsets = offsets.clone();
    }

    /**
     * The device's standard offset from UTC in hours; summer time is the app's own DST setting.
     */
    public double getTimeZone1() {
        return TimeZone.getDefault().getRawOffset() / 3600000.0;
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.julianDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH)) - longitude / (15 * 24.0);
        double[] method = METHODS[calcMethod];

        // Day fractions of rough first guesses, refined by one pass of the sun's position
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < t.length; i++) t[i] /= 24;
        double[] times = new double[7];
        times[0] = sunAngleTime(method[0], t[0], true);
        times[1] = sunAngleTime(SUN_HORIZON, t[1], true);
        times[2] = midDay(t[2]);
        times[3] = asrTime(1 + asrJuristic, t[3]);
        times[4] = sunAngleTime(SUN_HORIZON, t[4], false);
        times[5] = method[1] > 0 ? sunAngleTime(method[1], t[5], false) : times[4];
        times[6] = method[3] > 0 ? times[5] + method[3] / 60 : sunAngleTime(method[2], t[6], false);

        for (int i = 0; i < times.length; i++) {
            times[i] += timeZone - longitude / 15;
        }
        if (adjustHighLats == AngleBased) {
            adjustHighLatitudes(times, method);
        }

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            result.add(format(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    /**
     * Fajr no earlier than sunrise less angle/60 of the night; Isha no later than sunset plus
     * angle/60 of the night, unless Isha is a number of minutes after Maghrib.
     */
    private void adjustHighLatitudes(double[] times, double[] method) {
        double night = fix(times[1] - times[4], 24);
        double fajrPortion = method[0] / 60 * night;
        if (Double.isNaN(times[0]) || fix(times[1] - times[0], 24) > fajrPortion) {
            times[0] = times[1] - fajrPortion;
        }
        if (method[3] == 0) {
            double ishaPortion = method[2] / 60 * night;
            if (Double.isNaN(times[6]) || fix(times[6] - times[4], 24) > ishaPortion) {
                times[6] = times[4] + ishaPortion;
            }
        }
    }

    private String format(double time) {
        if (Double.isNaN(time)) {
            return "";
        }
        int minutes = (int) Math.floor(fix(time + 0.5 / 60, 24) * 60);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        String pattern = timeFormat == Time12 ? "hh:mm a" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * The time, in hours UT at longitude 0, at which the sun is the given angle below the horizon,
     * before noon when ccw is set.
     */
    private double sunAngleTime(double angle, double dayFraction, boolean ccw) {
        double declination = sunPosition(julianDate + dayFraction)[0];
        double noon = midDay(dayFraction);
        double cosHourAngle = (-sin(angle) - sin(declination) * sin(latitude))
                / (cos(declination) * cos(latitude));
        double hours = Math.toDegrees(Math.acos(cosHourAngle)) / 15;
        return noon + (ccw ? -hours : hours);
    }

    /**
     * Asr: the shadow equals factor times the object plus its noon shadow (1 Shafi, 2 Hanafi).
     */
    private double asrTime(int factor, double dayFraction) {
        double declination = sunPosition(julianDate + dayFraction)[0];
        double angle = -Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(latitude - declination))))));
        return sunAngleTime(angle, dayFraction, false);
    }

    private double midDay(double dayFraction) {
        double equationOfTime = sunPosition(julianDate + dayFraction)[1];
        return fix(12 - equationOfTime, 24);
    }

    /**
     * The sun's declination in degrees and the equation of time in hours at a Julian date.
     */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fix(357.529 + 0.98560028 * d, 360);
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = fix(q + 1.915 * sin(g) + 0.020 * sin(2 * g), 360);
        double e = 23.439 - 0.00000036 * d;
        double ra = fix(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15, 24);
        double declination = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        double equationOfTime = q / 15 - ra;
        return new double[]{declination, equationOfTime};
    }

    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double fix(double value, double range) {
        value = value - range * Math.floor(value / range);
        return value < 0 ? value + range : value;
    }
}
