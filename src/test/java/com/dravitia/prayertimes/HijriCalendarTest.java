/*
 * Checks the Hijri conversion on either side of a month end: 13 April 2021 is 1 Ramadan 1442, 12
 * May is 30 Ramadan and 13 May is 1 Shawwal. GregorianCalendar months count from 0, so 3 means
 * April.
 */
package com.dravitia.prayertimes;

import static org.junit.Assert.assertEquals;

import com.dravitia.prayertimes.utils.HijriCalendar;

import java.util.GregorianCalendar;

import org.junit.Test;

public class HijriCalendarTest {
    @Test
    public void tabularDatesAcrossAMonthEnd() {
        assertEquals("1 Ramadan 1442", HijriCalendar.getSimpleDate(new GregorianCalendar(2021, 3, 13)));
        assertEquals("30 Ramadan 1442", HijriCalendar.getSimpleDate(new GregorianCalendar(2021, 4, 12)));
        assertEquals("1 Shawwal 1442", HijriCalendar.getSimpleDate(new GregorianCalendar(2021, 4, 13)));
    }
}
