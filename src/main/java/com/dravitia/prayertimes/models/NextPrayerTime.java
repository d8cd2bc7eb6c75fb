/*
 * Mutable holder for one day's data: a date, an Islamic date, six time strings and an int
 * condition. The accessors pass values through unchanged and do not parse or check the time
 * strings. Nothing initializes the fields, so strings stay null and Condition stays 0 until a
 * setter runs.
 */
package com.dravitia.prayertimes.models;

public class NextPrayerTime {

    public String getDate() {
        return Date;
    }

    /**
     * Date and date differ only in case, so this bare assignment targets the field without needing
     * this.
     */
    public void setDate(String date) {
        Date = date;
    }

    public String getSunriseTime() {
        return SunriseTime;
    }

    public void setSunriseTime(String sunriseTime) {
        SunriseTime = sunriseTime;
    }

    public String getFajarTime() {
        return FajarTime;
    }

    public void setFajarTime(String fajarTime) {
        FajarTime = fajarTime;
    }

    public String getZoharTime() {
        return ZoharTime;
    }

    public void setZoharTime(String zoharTime) {
        ZoharTime = zoharTime;
    }

    public String getAsarTime() {
        return AsarTime;
    }

    public void setAsarTime(String asarTime) {
        AsarTime = asarTime;
    }

    public String getMagribTime() {
        return MagribTime;
    }

    public void setMagribTime(String magribTime) {
        MagribTime = magribTime;
    }

    public String getIshaTime() {
        return IshaTime;
    }

    public void setIshaTime(String ishaTime) {
        IshaTime = ishaTime;
    }

    /**
     * Condition is a plain int with no range check, and it reads 0 until it is set.
     */
    public int getCondition() {
        return Condition;
    }

    public void setCondition(int condition) {
        Condition = condition;
    }

    public String getDateIslam() {
        return DateIslam;
    }

    public void setDateIslam(String dateIslam) {
        DateIslam = dateIslam;
    }

    /**
     * The fields are declared after the accessors; Java allows that, and the fields start as null.
     */
    private String Date;
    private String SunriseTime;
    private String FajarTime;
    private String ZoharTime;
    private String AsarTime;
    private String MagribTime;
    private String IshaTime;


    private int Condition;
    private String DateIslam;
}
