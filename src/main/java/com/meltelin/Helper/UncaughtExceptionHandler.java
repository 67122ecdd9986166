/*
 * Builds a plain-text crash report from an uncaught throwable: its message, a numbered stack
 * trace, the first cause, and device and app details. The report is saved to a private app file.
 * The handler then posts itself to the activity's UI thread, where run() reads the file back,
 * writes it to the log and opens a send intent addressed to the support mailbox. The saved file is
 * deleted only when some activity can handle that intent, so a report that could not be offered
 * stays on disk for a later run() or sendExceptionReportToAuthor() call. After saving, the
 * throwable is passed on to the handler that was the default when this object was created.
 */
package com.meltelin.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Serves both as the thread's exception handler and as the Runnable that submit() posts to the UI
 * thread.
 */
public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler, Runnable {
    private static final String CLASS_NAME = UncaughtExceptionHandler.class.getSimpleName();

    private String mailSubject = "Acme - Exception Report";;
    private static final String mailTo = "support@acme.example";
    private static final String MAIL_BODY = "Please help by sending this email. No personal information is being sent (you can check by reading the rest of the email).";

    private Activity activity = null;
    private static final String ExceptionReportFilename = "HelpStack.trace";
    /**
     * Captured when the instance is created, so installing this object as the default afterwards
     * still chains to the earlier handler instead of to itself.
     */
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    public UncaughtExceptionHandler(Activity activity, String applicationName) {
        this.activity = activity;
        this.mailSubject = applicationName + " - Exception Report";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // The report is written to storage before the earlier handler gets the throwable.
        submit(exception);
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(thread, exception);
        }
    }

    public String getExceptionReport(Throwable exception) {
        // The pattern "#0." puts a dot after each frame index, so 1 becomes "1." and 12 becomes
        // "12.".
        NumberFormat nf = new DecimalFormat("#0.");

        // Build report
        String returnVal;

        returnVal = (activity.getPackageName() + " generated the following exception:\n");
        returnVal += (exception.toString() + "\n\n");

        StackTraceElement[] arr = exception.getStackTrace();
        if (arr.length > 0) {
            returnVal += ("--------- Stack trace ---------\n");
            // Frames are numbered from 1, not 0.
            for (int i = 0; i < arr.length; i++) {
                returnVal += (nf.format(i + 1) + "\t" + arr[i].toString() + "\n");
            }

            returnVal += ("-------------------------------\n\n");
        }

        // Only the immediate cause is reported; causes nested deeper than that are not walked.
        Throwable cause = exception.getCause();
        if (cause != null) {
            returnVal += ("----------- Cause -----------\n");
            returnVal += (cause.toString() + "\n\n");
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                returnVal += (nf.format(i + 1) + "\t" + arr[i].toString() + "\n");
            }

            returnVal += ("-----------------------------\n\n");
        }

        PackageManager pm = activity.getPackageManager();
        PackageInfo pi;
        try {
            // Flags of 0 request only basic package information, which is all the App line below
            // needs.
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback values so the App line can still be built when the package lookup fails.
            pi = new PackageInfo();
            pi.versionName = "unknown";
            pi.versionCode = 69;
        }

        Date date = new Date(System.currentTimeMillis());
        // The pattern separates the date parts and the time parts with dots and joins date, time
        // and zone name with underscores, so the value contains no spaces or colons.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz");
        returnVal += ("-------- Environment --------\n");
        // The printed time is the current clock when the report is built.
        returnVal += ("Time\t=" + formatTime.format(date) + "\n");
        returnVal += ("Device\t=" + Build.FINGERPRINT + "\n");
        try {
            // MANUFACTURER is read by reflection; if that fails, the Make line is left out and the
            // rest of the report is still built.
            Field field = Build.class.getField("MANUFACTURER");
            returnVal += ("Make\t=" + field.get(null) + "\n");
        } catch (SecurityException e) {
            Logger.printErrorMessage(CLASS_NAME, e);
        } catch (NoSuchFieldException e) {
            Logger.printErrorMessage(CLASS_NAME, e);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
            Logger.printErrorMessage(CLASS_NAME, e);
        }

        returnVal += ("Model\t=" + Build.MODEL + "\n");
        returnVal += ("Product\t=" + Build.PRODUCT + "\n");
        returnVal += ("App\t\t=" + activity.getPackageName() + ", version " + pi.versionName) + " (build " + pi.versionCode + ")\n";
        // The locale comes from the activity's resource configuration, not from the JVM default
        // locale.
        returnVal += ("Locale=" + activity.getResources().getConfiguration().locale.getDisplayName() + "\n");
        returnVal += ("-----------------------------\n\n");
        returnVal += ("END REPORT.");

        return (returnVal);
    }

    protected void saveExceptionReport(String exceptionReport) {
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest crash report is kept.
            FileOutputStream trace = activity.openFileOutput(ExceptionReportFilename, Context.MODE_PRIVATE);
            trace.write(exceptionReport.getBytes());
            trace.close();
        } catch (IOException ioe) {
            Logger.printErrorMessage(CLASS_NAME, ioe);
        }
    }

    public void sendExceptionReportToAuthor() {
        /*
        If there is a saved exception report, read it, send it to the author and delete it (if sending started).
         */
        try {
            String reportString = "";
            // When no report has been saved, opening the file throws FileNotFoundException, which
            // is caught below; it is logged and nothing is sent.
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.openFileInput(ExceptionReportFilename)));
            String line = null;

            // Each line gets a "\n" added back, so the rebuilt text always ends with a newline.
            while ((line = reader.readLine()) != null) {
                reportString += line + "\n";
            }
            // The report is logged before sending is attempted, so it reaches the log even when no
            // app can take the intent.
            writeExceptionReportToFile(reportString); //  just for safe, write crash report to console
            if (sendExceptionReportToAuthor(reportString)) {  // send report by email
                activity.deleteFile(ExceptionReportFilename); // delete saved report only if sending started.
            }
        } catch (FileNotFoundException fnfe) {
            Logger.printErrorMessage(CLASS_NAME, fnfe);
        } catch (IOException ioe) {
            Logger.printErrorMessage(CLASS_NAME, ioe);
        }
    }

    /*
    Send an exception report by emailing them to the author
     */
    public Boolean sendExceptionReportToAuthor(String exceptionReportString) {

        // A null report returns true without sending anything.
        Boolean returnValue = true;
        if (exceptionReportString != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String subject = mailSubject;
            String bodyText = "\n" + MAIL_BODY + "\n\n" + exceptionReportString + "\n\n";
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.setType("text/plain");

            PackageManager pManager = activity.getPackageManager();
            // With flags of 0 this lists every activity that can take a text/plain send.
            // startActivity is called only when at least one exists, which avoids
            // ActivityNotFoundException.
            List<ResolveInfo> resolveInfoList = pManager.queryIntentActivities(intent, 0);
            Boolean gmailFound = (resolveInfoList.size() > 0);
            if (gmailFound) {
                activity.startActivity(intent);
            } else {
                returnValue = false;
            }
        }
        return returnValue;
    }

    /*
    Write exception report to console
     */
    private void writeExceptionReportToFile(String exceptionReportString) {
        // Wraps the report in start and end banners and writes it to the log at info level, not to
        // a file.
        StringBuffer consoleMessage = new StringBuffer();
        consoleMessage.append("\n")
                .append("****************************************************").append("\n")
                .append("Custom Crash Log - Start of Stack Trace ").append("\n")
                .append("----------------------------------------------------").append("\n")
                .append("\n")
                .append(exceptionReportString + "\n\n")
                .append("----------------------------------------------------").append("\n")
                .append("\n")
                .append("Custom Crash Log - End of Stack Trace ").append("\n")
                .append("****************************************************").append("\n")
        ;
        Log.i("DefaultExceptionHandler", consoleMessage.toString());
    }

    @Override
    public void run() {
        /*
        Load any saved exception reports and send them to the author
         */
        sendExceptionReportToAuthor();
    }

    /**
     * Runs on the crashing thread: the report is built and saved synchronously, then run() is
     * queued on the UI thread to read it back and offer it for sending.
     */
    public void submit(Throwable exception) {

        saveExceptionReport(getExceptionReport(exception));
        activity.runOnUiThread(this);
    }
}
