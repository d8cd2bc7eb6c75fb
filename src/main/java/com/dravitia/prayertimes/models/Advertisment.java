/*
 * Plain holder for a status string and an int date range.
 */
package com.dravitia.prayertimes.models;

public class Advertisment {

    public String status;
    public int dateRange;
}
