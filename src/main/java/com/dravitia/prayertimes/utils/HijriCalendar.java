package com.dravitia.prayertimes.utils;

import java.util.Calendar;

/**
 * Hijri dates by the tabular (arithmetic) Islamic calendar, which agrees with Umm al-Qura within
 * about a day.
 */
public class HijriCalendar {

    private static final String[] MONTHS = {"Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani",
            "Jumada al-Awwal", "Jumada al-Thani", "Rajab", "Shaban", "Ramadan", "Shawwal",
            "Dhu al-Qadah", "Dhu al-Hijjah"};

    /**
     * "day MonthName year" for the calendar's date, e.g. "1 Ramadan 1442" for 13 April 2021.
     */
    public static String getSimpleDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Julian day number of the Gregorian date
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        long jdn = day + (153 * m + 2) / 5 + 365L * y + y / 4 - y / 100 + y / 400 - 32045;

        // Days since the Hijri epoch, split into 30-year cycles of 10631 days
        long l = jdn - 1948440 + 10632;
        long n = (l - 1) / 10631;
        l = l - 10631 * n + 354;
        long j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
        l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
        int hijriMonth = (int) ((24 * l) / 709);
        int hijriDay = (int) (l - (709 * hijriMonth) / 24);
        int hijriYear = (int) (30 * n + j - 30);
        return hijriDay + " " + MONTHS[hijriMonth - 1] + " " + hijriYear;
    }
}
