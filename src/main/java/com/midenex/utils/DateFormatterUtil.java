/*
 * Converts between Date and String for a set of fixed patterns, each with a formatting method that
 * returns null for a null date and a parsing method that returns null for blank or unparsable
 * text. These pattern helpers all work in GMT, while the system and local helpers use the device's
 * date format settings, locale and default time zone. fromDateStringToDateFilterString chains a
 * parse and a format to move a date from one pattern to the other.
 */
package com.midenex.utils;

import android.content.Context;
import android.text.format.DateUtils;

import j$.util.DesugarTimeZone;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds shared SimpleDateFormat instances, all fixed to GMT. SimpleDateFormat is not thread-safe,
 * so the methods using these shared formatters are synchronized.
 */
public class DateFormatterUtil {
    /**
     * The trailing 'Z' is a literal, not a zone field; times mean GMT only because of the zone set
     * below, e.g. "2024-03-05T14:30:00Z".
     */
    private static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static SimpleDateFormat DATE = new SimpleDateFormat("dd/MM/yyyy");
    private static SimpleDateFormat DATE_DOT = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Two-digit year, month, day, e.g. 5 Mar 2024 gives "240305".
     */
    private static SimpleDateFormat DATE_FILTER = new SimpleDateFormat("yyMMdd");
    private static SimpleDateFormat TIME = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat DATE_MONTH_YEAR = new SimpleDateFormat("MM/yyyy");
    private static SimpleDateFormat DATE_OPA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat DATE_FULL = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Month names follow the default locale when the class loads, so "Mar 05, 2024" parses only
     * where that locale uses English month abbreviations.
     */
    private static SimpleDateFormat DATE_DISPLAY = new SimpleDateFormat("MMM dd, yyyy");

    static {
        // With every pattern in GMT, an instant at midnight GMT on 5 Mar 2024 prints "05/03/2024"
        // through DATE even on a device at UTC-5, where local time is still 4 Mar.
        FORMATTER.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_DOT.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_FILTER.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        TIME.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_MONTH_YEAR.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_OPA.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_FULL.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_FORMAT.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
        DATE_DISPLAY.setTimeZone(DesugarTimeZone.getTimeZone("gmt"));
    }

    private DateFormatterUtil() {
    }

    /**
     * Returns the device's date format from user settings, in the default time zone rather than
     * GMT. The two-argument methods below that take a formatter are not synchronized, so a shared
     * formatter must not be used from several threads.
     */
    public static DateFormat getSystemFormatter(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static String getSystemString(Context ctx, Date date) {
        return getSystemString(date, getSystemFormatter(ctx));
    }

    public static Date getSystem(Context context, String date) {
        return getSystem(date, getSystemFormatter(context));
    }

    public static String getSystemString(Date date, DateFormat formatter) {
        return formatter.format(date);
    }

    /**
     * Returns null when the text does not parse. Text after a successfully parsed prefix is
     * ignored by DateFormat.parse.
     */
    public static Date getSystem(String date, DateFormat formatter) {
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static synchronized String getDateOpaString(Date date) {
        return date == null ? null : DATE_OPA.format(date);
    }

    /**
     * Every parser in this class returns null for null or whitespace-only input before touching
     * the formatter, and logs and returns null on a ParseException.
     */
    public static synchronized Date getDateOpa(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_OPA.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateDisplayString(Date date) {
        return date == null ? null : DATE_DISPLAY.format(date);
    }

    public static synchronized Date getDateDisplay(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_DISPLAY.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateFormatterString(Date date) {
        return date == null ? null : FORMATTER.format(date);
    }

    public static synchronized Date getDateFormatter(String date) {
        if (isEmpty(date))
            return null;
        try {
            return FORMATTER.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateFormatString(Date date) {
        return date == null ? null : DATE_FORMAT.format(date);
    }

    public static synchronized Date getDateFormat(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateFullString(Date date) {
        return date == null ? null : DATE_FULL.format(date);
    }

    /**
     * Builds a new medium-style formatter per call in the default locale and zone, so no
     * synchronization is needed.
     */
    public static String getDateFullStringLocal(Date date) {
        if (date == null) return null;
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        df.setTimeZone(TimeZone.getDefault());
        df.setCalendar(Calendar.getInstance());
        return df.format(date);
    }


    public static String getDateFullStringLocalSmall(Date date) {
        if (date == null) return null;
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(TimeZone.getDefault());
        df.setCalendar(Calendar.getInstance());
        return df.format(date);
    }

    /**
     * Formats in the device time zone with date, year, abbreviated month and time; the date must
     * not be null.
     */
    public static String getDateTimeString(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String getDateTimeStringSmall(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Expects day.month.year with hours and minutes, e.g. "05.03.2024 14:30".
     */
    public static synchronized Date getDateFull(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_FULL.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateString(Date date) {
        return date == null ? null : DATE.format(date);
    }

    /**
     * Parsing is lenient, the SimpleDateFormat default, so "32/01/2024" becomes 1 Feb 2024 instead
     * of failing.
     */
    public static synchronized Date getDate(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateMonthYearString(Date date) {
        return date == null ? null : DATE_MONTH_YEAR.format(date);
    }

    /**
     * The missing day defaults to 1, so "03/2024" becomes 1 Mar 2024 00:00 GMT.
     */
    public static synchronized Date getDateMonthYear(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_MONTH_YEAR.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDateDotString(Date date) {
        return date == null ? null : DATE_DOT.format(date);
    }

    public static synchronized Date getDateDot(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_DOT.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param date
     * @return a date like yyMMdd
     */
    public static synchronized String getDateFilterString(Date date) {
        return date == null ? null : DATE_FILTER.format(date);

    }

    /**
     * Two-digit years resolve to a year within 80 years before and 20 years after the formatter
     * was created.
     */
    public static synchronized Date getDateFilter(String date) {
        if (isEmpty(date))
            return null;
        try {
            return DATE_FILTER.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The date must not be null; 14:30 GMT gives "14:30".
     */
    public static synchronized String getTimeString(Date date) {
        return TIME.format(date);
    }

    /**
     * Only hours and minutes are set, so "14:30" becomes 1 Jan 1970 14:30 GMT, which is 52,200,000
     * ms.
     */
    public static synchronized Date getTime(String date) {
        if (isEmpty(date))
            return null;
        try {
            return TIME.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isEmpty(String date) {
        // Whitespace-only text counts as empty.
        return date == null || date.trim().equals("");
    }

    /**
     * Turns "05/03/2024" into "240305"; blank or unparsable text makes getDate return null, which
     * getDateFilterString passes through as null. Both steps use GMT, so the day does not shift.
     */
    public static String fromDateStringToDateFilterString(String date) {
        if (date == null) return null;
        Date date2 = getDate(date);
        return getDateFilterString(date2);
    }

}
