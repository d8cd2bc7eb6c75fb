/*
 * Public-field holder for a status, two int offsets, and a time zone id and name.
 */
package com.dravitia.prayertimes.models;

public class TimeZoneGoogleApi {
    public String status;
    public int dstOffset;
    public int rawOffset;
    public String timeZoneId;
    public String timeZoneName;
}
