package com.meltelin.Helper;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** The day boundaries that ResponseCache's expiries and the reminder alarms rest on, and the server's dates. */
public class DateHelperTest {

    /**
     * Captured when each test instance is created, before any test changes the zone.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is shared by the whole JVM, so a New York default left behind would
        // shift every later day boundary.
        TimeZone.setDefault(original);
    }

    @Test
    public void dayBoundariesFollowTheDeviceZoneAndServerDatesAreGmt() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // 2026-03-08T03:30:00Z is 22:30 on March 7 in New York, the evening before the clocks go forward.
        long evening = 1772940600000L;
        // 1772940600000 - 1772859600000 = 81,000,000 ms = 22.5 h since local midnight.
        assertEquals(1772859600000L, DateHelper.getDayBeginningTime(evening)); // 2026-03-07T00:00-05:00
        assertEquals(1772945999999L, DateHelper.getDayEndTime(evening));       // 2026-03-07T23:59:59.999-05:00
        // The next day, when the clocks go forward, has 23 hours.
        assertEquals(1772946000000L, DateHelper.getDayBeginningTime(1773000000000L));
        assertEquals(1773028799999L, DateHelper.getDayEndTime(1773000000000L));

        // The server's strings are read as GMT whatever the device zone; a midnight date gives
        // 1772928000000, 3.5 h before the evening above.
        assertEquals(1772940600000L, DateHelper.fromStringToLong("2026-03-08T03:30:00Z", "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        assertEquals(1772928000000L, DateHelper.fromStringToLong("2026-03-08", "yyyy-MM-dd"));
    }
}
