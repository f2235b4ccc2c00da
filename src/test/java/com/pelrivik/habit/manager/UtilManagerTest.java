package com.pelrivik.habit.manager;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilManagerTest {
    /**
     * The JVM default zone is kept here so tearDown can restore it; otherwise later tests in the
     * same JVM would run on Berlin time.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // clocks go forward on 2024-03-31 and back on 2024-10-27
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void dayAndHourDifferences() throws Exception {
        Date mar31 = time("2024-03-31 00:00");
        Date apr1 = time("2024-04-01 00:00");

        // the strip cell of MainActivity: yesterday 4, today 5, tomorrow 6, also across the change
        assertEquals(4, UtilManager.getDiffDay(UtilManager.getDiffDate(apr1, mar31)) + 5);
        assertEquals(6, UtilManager.getDiffDay(UtilManager.getDiffDate(mar31, apr1)) + 5);
        assertEquals(1, UtilManager.getDiffDay(UtilManager.getDiffDate(time("2024-10-27 00:00"), time("2024-10-28 00:00"))));
        // Five calendar days back across the spring change still gives exactly -5, even though one
        // of those days has only 23 hours.
        assertEquals(-5, UtilManager.getDiffDay(UtilManager.getDiffDate(apr1, time("2024-03-27 00:00"))));

        // calendar days: an end date of today is not before a start of now
        assertEquals(0, UtilManager.getDiffDate(time("2024-03-31 18:30"), mar31));
        // Only the sign is checked: an end one day before the start is negative, whatever the time
        // of day.
        assertEquals(-1, Long.signum(UtilManager.getDiffDate(time("2024-03-31 18:30"), time("2024-03-30 00:00"))));

        // whole hours elapsed; the spring day has 23, the autumn day 25
        assertEquals(23, UtilManager.getDiffHour(mar31, apr1));
        assertEquals(25, UtilManager.getDiffTime(time("2024-10-27 00:00"), time("2024-10-28 00:00")));

        // a reward stored through dateToString 20.5 hours ago leaves 4 of 24 hours
        Date now = time("2024-04-01 10:00");
        // 41 half hours are 20.5 hours. getDiffHour counts whole hours, so this gives 20, and 24 -
        // 20 = 4.
        String stored = UtilManager.dateToString(new Date(now.getTime() - 41 * 30 * 60 * 1000L));
        assertEquals(4, 24 - UtilManager.getDiffHour(UtilManager.stringToDate(stored), now));
    }

    private static Date time(String value) throws Exception {
        // Locale.US fixes how the digits are parsed. The zone is the default set in setUp, so each
        // value is a Berlin wall-clock time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(value);
    }
}
