/*
 * Gets iCalendar data into the device calendar: a URL can be downloaded to a file by
 * CalendarDownloadTask, the file or a stream parsed with ical4j into a Calendar, and its VEVENT
 * fields copied into an ACTION_INSERT intent that starts an activity where the user confirms the
 * event. Feed and BTCommunication objects go straight into such intents without parsing, and
 * sendFileToCalendar hands a whole file to a viewer instead. Parsing first sets ical4j options
 * that are process-wide, so they also apply to later parses elsewhere in the app.
 */
package com.midenex.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.meltelin.Helper.Logger;
import com.meltelin.Helper.Utility;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.Feed;
import com.google.android.exoplayer2.ParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.util.CompatibilityHints;
import net.fortuna.ical4j.util.MapTimeZoneCache;

public class CalendarUtil {

    /**
     * iCalendar property names matched against each VEVENT property in the ics overload of
     * insertCalenderEvent.
     */
    public static final String SUMMARY = "SUMMARY";
    public static final String LOCATION = "LOCATION";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String DTEND = "DTEND";
    public static final String DTSTART = "DTSTART";

    /**
     * Returns at once; the listener is called later on the main thread with the file path or the
     * error.
     */
    public static void downloadCalendarFile(String url, CalendarDownloadTask.Listener listener) {
        CalendarDownloadTask calendarDownloadTask = new CalendarDownloadTask();
        calendarDownloadTask.registerListener(listener);
        calendarDownloadTask.execute(url);
    }

    /**
     * Opens the downloaded calendar file in the calendar app, through the app's FileProvider.
     * False is returned when the file cannot be shared or starting the activity throws.
     */
    public static boolean sendFileToCalendar(Context context, String filePath) {
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority string must match a FileProvider declared by the app, or getUriForFile
            // throws and false is returned.
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.meltelin.fileprovider", file), "text/calendar");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a prefilled insert intent rather than writing to the calendar provider, so nothing is
     * stored until the user saves. Any exception from startActivity reaches the caller.
     */
    public static void insertCalenderEvent(Feed events, Context context) throws Exception {
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.Events.TITLE, events.getTitle());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, events.getSummary());
        // The Feed overload stores getCommunication() in _ID; its begin time below is the exact
        // start, as in the BTCommunication overload.
        calIntent.putExtra(CalendarContract.Events._ID, events.getCommunication());
        Log.e("BTLog", "" + events.getStart());
        // Year, month and day are formatted separately and rebuilt; calDate only gives the
        // time-zone name put in the location. The month name depends on locale, and getMonth
        // falls back to January for any name it does not know.
        String year = android.text.format.DateFormat.format("yyyy", events.getStart()).toString();
        String month = android.text.format.DateFormat.format("MMM", events.getStart()).toString();
        String day = android.text.format.DateFormat.format("dd", events.getStart()).toString();
        // Example: a start on 5 Mar 2024 formats to "2024", "Mar" and "05", which become
        // GregorianCalendar(2024, 2, 5).
        GregorianCalendar calDate = new GregorianCalendar(Integer.parseInt(year),
                getMonth(month), Integer.parseInt(day));
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				events.getStart().getTime());
		calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION,
				calDate.getTimeZone().getDisplayName());
		      // NEW_TASK lets the activity start from a non-activity context such as the
		      // application context.
		      calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(calIntent);
    }

    /**
     * Same intent as the Feed overload, using getCommID and getDate, and it also turns on an
     * alarm.
     */
    public static void insertCalenderEvent(BTCommunication events, Context context) throws Exception {
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.Events.TITLE, events.getTitle());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, events.getSummary());
        calIntent.putExtra(CalendarContract.Events._ID, events.getCommID());
        String year = android.text.format.DateFormat.format("yyyy", events.getDate()).toString();
        String month = android.text.format.DateFormat.format("MMM", events.getDate()).toString();
        String day = android.text.format.DateFormat.format("dd", events.getDate()).toString();
        GregorianCalendar calDate = new GregorianCalendar(Integer.parseInt(year),
                getMonth(month), Integer.parseInt(day));
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
				events.getDate().getTime());
        // Asks for an alert reminder 10 minutes before the start.
        calIntent.putExtra(CalendarContract.Events.HAS_ALARM, true);
        calIntent.putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        calIntent.putExtra(CalendarContract.Reminders.MINUTES, 10);
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION,
				calDate.getTimeZone().getDisplayName());
		      calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(calIntent);

    }

	
	/**
	 * Reads SUMMARY, DESCRIPTION, DTSTART, DTEND and LOCATION from the VEVENTs of a parsed
	 * calendar and opens a prefilled insert screen tagged with the given id. It returns without
	 * doing anything for a null calendar.
	 */
	public static void insertCalenderEvent(Context context, String id, Calendar icsCalendarEventDetails) throws Exception {
		if(icsCalendarEventDetails == null) return;
		Log.d("MelteLin",icsCalendarEventDetails.toString());
		List ics = icsCalendarEventDetails.getComponents("VEVENT");
		Iterator iterator = ics.iterator();
		// Empty defaults mean a missing SUMMARY, DESCRIPTION or LOCATION gives an empty field
		// rather than null.
		String summary = "", description = "", startDate = "", endDate = "", location = "";
		// Each event overwrites these variables, so with several VEVENTs the last one carrying a
		// property wins, and fields can come from different events.
		while (iterator.hasNext()) {
			Component nextEvent = (Component) iterator.next();
			PropertyList properties = nextEvent.getProperties();
			Collection<Property> propertiesList = properties.getAll();
			for (Property property : propertiesList) {
				switch (property.getName()) {
				case SUMMARY:
					summary = property.getValue();
					break;
				case DESCRIPTION:
					description = property.getValue();
					break;
				case DTSTART:
					startDate = property.getValue();
					break;
				case DTEND:
					endDate = property.getValue();
					break;
				case LOCATION:
					location = property.getValue();
					break;
					default:
						break;
				}				
			}
		}
		
        // No intent is started when the calendar holds no VEVENT.
        if(ics == null || ics.isEmpty()) return;
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.Events.TITLE, summary);
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        calIntent.putExtra(CalendarContract.Events._ID, id);
        // The raw DTSTART and DTEND values are parsed as date-time, for example 20240101T100000Z,
        // or as a date, for example 20240101. A missing DTEND leaves the end time unset.
        Date calExpiryDate = parseIcsDate(startDate);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
        		calExpiryDate.getTime());
        if (!endDate.isEmpty()) {
            Date calEndDate = parseIcsDate(endDate);
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
            		calEndDate.getTime());
        }
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION,
        		location);
        calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(calIntent);
	}

    /**
     * Parse errors from ical4j propagate to the caller through the throws clause.
     */
    private static Date parseIcsDate(String value) throws Exception {
        return value.contains("T") ? new DateTime(value) : new Date(value);
    }

    /**
     * Maps English three-letter month abbreviations to the 0-based month numbers GregorianCalendar
     * expects, for example "Mar" to 2.
     */
    private static int getMonth(String month) {
        switch (month) {
            case "Jan":
                return 0;
            case "Feb":
                return 1;
            case "Mar":
                return 2;
            case "Apr":
                return 3;
            case "May":
                return 4;
            case "Jun":
                return 5;
            case "Jul":
                return 6;
            case "Aug":
                return 7;
            case "Sep":
                return 8;
            case "Oct":
                return 9;
            case "Nov":
                return 10;
            case "Dec":
                return 11;
        }
        return 0;
    }

    public static void removeAllCalenderEvents()
    {
    }
	
    /**
     * Parses an .ics file into an ical4j Calendar. It returns null for an empty path, a missing
     * file, or any failure while reading or parsing; failures are logged through Logger.
     */
    public static Calendar getCalendarEventDetails(String path) {

		if (Utility.isEmpty(path))return null;	
		
		// Makes ical4j keep time zones in an in-memory map. It is set on each call, before the
		// builder is created, so the builder picks it up.
		System.setProperty( "net.fortuna.ical4j.timezone.cache.impl", MapTimeZoneCache.class.getName());
		// Relaxed parsing and unfolding let ical4j accept files that bend the iCalendar format.
		// These hints are static and stay on for the whole process.
		CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
		CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_UNFOLDING, true);
		CalendarBuilder builder = null;
		Calendar calendar = null;
		try {
			File file = new File(path);
			if (!file.exists())
				return null;
			FileInputStream fin = new FileInputStream(file);

			try {
				builder = new CalendarBuilder();
				calendar = builder.build(fin);
			} finally {
				fin.close();
			}
		} catch (ParserException e) {
			Logger.printErrorMessage("CalendarUtil", e);
			e.printStackTrace();
		} catch (IOException e) {
			Logger.printErrorMessage("CalendarUtil", e);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.printErrorMessage("CalendarUtil", e);
			e.printStackTrace();
		}
		return calendar;
	}
    
    /**
     * Parses iCalendar data from a stream with the same settings and null-on-failure rule as the
     * path overload. The stream is not closed here, so the caller still owns it.
     */
    public static Calendar getCalendarEventDetails(InputStream inputStream) {

		if (inputStream == null)return null;		
		
		System.setProperty( "net.fortuna.ical4j.timezone.cache.impl", MapTimeZoneCache.class.getName());
		CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
		CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_UNFOLDING, true);
		CalendarBuilder builder = null;
		Calendar calendar = null;
		try {
			builder = new CalendarBuilder();
			calendar = builder.build(inputStream);
		} catch (ParserException e) {
			Logger.printErrorMessage("CalendarUtil", e);
			e.printStackTrace();
		} catch (IOException e) {
			Logger.printErrorMessage("CalendarUtil", e);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.printErrorMessage("CalendarUtil", e);
			e.printStackTrace();
		}
		return calendar;
	}


}
