/*
 * Unit tests for the static ScheduleListFragment.parseSchedule, which turns a schedule JSON string
 * into rows of two strings each, a title and a time range. The tests check which array entries
 * become rows, what unreadable fields give, and that missing or broken input yields no rows.
 */
package com.alvefen.news.ui.sublist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListFragmentTest {

    /**
     * Formats hours and minutes in UTC with a US locale, so the expected strings do not depend on
     * the machine's time zone or locale.
     */
    private static DateFormat utcTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Test
    public void scheduleRowsCarryTitleAndTimes() {
        String json = "{\"schedule\":["
                + "{\"title\":\"Morning News\",\"start\":\"2024-05-01T11:00:00Z\",\"end\":\"2024-05-01T13:00:00Z\"},"
                + "{\"title\":\"Late\",\"start\":\"tonight\",\"end\":\"2024-05-01T23:00:00Z\"},"
                + "1,{\"title\":null,\"start\":\"2024-05-01T23:00:00Z\",\"end\":\"2024-05-02T00:00:00Z\"}]}";
        // The formatter is passed in, which pins the zone: an input time of 11:00Z prints as
        // 11:00.
        List<String[]> rows = ScheduleListFragment.parseSchedule(json, utcTime());

        // Of the four array entries, three are expected to come back as rows.
        assertEquals(3, rows.size());
        assertEquals("Morning News", rows.get(0)[0]);
        assertEquals("11:00 – 13:00", rows.get(0)[1]);
        // An unreadable time keeps the show, with no time.
        assertEquals("Late", rows.get(1)[0]);
        assertEquals("", rows.get(1)[1]);
        // An entry that is no show is skipped; a show with no title keeps its time.
        assertEquals("", rows.get(2)[0]);
        assertEquals("23:00 – 00:00", rows.get(2)[1]);
    }

    @Test
    public void missingOrBrokenScheduleGivesNoRows() {
        // null, text that is not JSON, and an object with no schedule key are each expected to
        // give an empty list rather than an exception.
        assertTrue(ScheduleListFragment.parseSchedule(null, utcTime()).isEmpty());
        assertTrue(ScheduleListFragment.parseSchedule("not json", utcTime()).isEmpty());
        assertTrue(ScheduleListFragment.parseSchedule("{\"other\":[]}", utcTime()).isEmpty());
    }
}
