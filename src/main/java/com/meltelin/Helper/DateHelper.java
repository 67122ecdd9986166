package com.meltelin.Helper;

import com.midenex.utils.DateFormatterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Current time and day boundaries in milliseconds, and date text in a given pattern.
 */
public class DateHelper {

    /**
     * The server's ISO pattern; DateFormatterUtil already parses it (in GMT).
     */
    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Static methods only.
     */
    private DateHelper() {
    }

    /**
     * Now, in milliseconds since the epoch.
     */
    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }

    /**
     * Now as text in the device time zone.
     */
    public static String getCurrentDate(String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the default
        // locale applies.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getCurrentUtcDate(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Last millisecond (23:59:59.999, device time zone) of the day that contains millis.
     */
    public static long getDayEndTime(long millis) {
        return dayTime(millis, 23, 59, 59, 999);
    }

    /**
     * Midnight (device time zone) at the start of the day that contains millis.
     */
    public static long getDayBeginningTime(long millis) {
        return dayTime(millis, 0, 0, 0, 0);
    }

    private static long dayTime(long millis, int hour, int minute, int second, int milli) {
        // Calendar uses the device time zone, so on a daylight-saving day the span from begin to
        // end is not 24 hours. E.g. millis at 15:30 gives 00:00 and 23:59:59.999 of that date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, milli);
        return calendar.getTimeInMillis();
    }

    /**
     * Parses value as a GMT date in pattern. Text that does not parse throws (ParseException, or a
     * NullPointerException for the ISO pattern, whose DateFormatterUtil parser returns null).
     */
    public static long fromStringToLong(String value, String pattern) throws ParseException {
        if (ISO_PATTERN.equals(pattern)) {
            return DateFormatterUtil.getDateFormatter(value).getTime();
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Text whose pattern holds no zone is read as GMT, not in the device zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // parse may stop before the end of value; trailing text is ignored.
        return format.parse(value).getTime();
    }
}
