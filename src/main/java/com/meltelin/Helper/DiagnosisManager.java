/*
 * Records caught exceptions in an app-private text log, can alert the user with a modal dialog,
 * and lets the user mail the log along with device details. Every ReportError and
 * ReportErrorWithPrompt overload passes its arguments on to the seven-argument ReportError. That
 * method formats an entry with buildErrorString, appends it through writeLogToFile, and shows a
 * dialog only for Action.prompt_production_user. When the log passes the size cap it moves to a
 * second file, and each new log starts with a header built from SystemDetails. The dialog's Report
 * button hands off to MailHelper, and the static visibleAlertPopUps counter keeps a second dialog
 * from opening while one is still showing.
 */
package com.meltelin.Helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequestQueue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiagnosisManager {

    /**
     * Used as the Log tag for every message printed by printErrorMessage.
     */
    private static final String DIAGNOSIS_MANAGER = "DiagnosisManager_1.0";

    /**
     * Both getFilePath and MailHelper build their paths from this name under
     * Context.getFilesDir(), so the writer and the mail attachments look in the same directory.
     */
    private static final String REPORT_DIR = "DiagnosisReport";
    private static final String REPORT_FILE = "melteLin_report.txt";
    /**
     * Receives the current log when it outgrows the cap, so only one older generation is kept
     * under this name.
     */
    private static final String REPORT_FILE_OLD = "melteLin_report_old.txt";

    /**
     * Compared against the file length divided by 1024, so the unit is kilobytes. With integer
     * division a 20,971,520-byte file gives 20480, which is not greater, so rotation starts at
     * 20,972,544 bytes (20481).
     */
    private static final long MAX_FILE_LIMIT = 20 * 1024; //20 MB
    /**
     * Passed as EXTRA_EMAIL, which takes an array of addresses.
     */
    private static final String[] MAIL_RECIPIENT = new String[]{"reports@mail.example"};
    /**
     * The pattern uses a 12-hour hour field without an AM/PM marker, so 1 PM and 1 AM print the
     * same. This shared formatter is used only from synchronized static methods.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");

    /**
     * Checked by writeLogToFile and printErrorMessage; when false, nothing goes to the file or to
     * Logcat.
     */
    private static boolean isLogEnable = true;
    /**
     * Counts dialogs shown through showDialog that no button has closed yet; showDialog refuses to
     * open another while this is above zero.
     */
    private static int visibleAlertPopUps = 0;

    /**
     * Write error to file, and if the action is prompt_production_user will
     * show popup to user to email
     *
     * @param TAG        Class and method Tag  Ex: "ClassName.MethodName"
     * @param e          Exception thrown.
     * @param action     Posible Values:
     * a) DiagnosisManager.Action.prompt_production_user: Will prompt the given message to User.
     * b) DiagnosisManager.Action.prompt_debug_user:      Will Log exception and will not prompt to User.
     * c) DiagnosisManager.Action.no_prompt_only_log:     Will Log exception and will not prompt to User.
     * @param msg        Optional Custom message that you wish.
     * @param prompt_msg Message shown in the popup.
     * @param context    Context used to locate the report file and show the popup.
     * @param errorCode  Error code deciding the popup content.
     */

    public static void ReportError(String TAG, Exception e, Action action, String msg, String prompt_msg, Context context, int errorCode) {
        // A null context returns before anything is logged, even the stack trace, because both the
        // file path and the dialog need it.
        if (context == null)
            return;
        // The trace is also printed to standard error. A null exception is still logged, with
        // "<Info>" in the trace column.
        if (e != null)
            e.printStackTrace();
        writeLogToFile(REPORT_FILE, buildErrorString(TAG, e, msg), context);

        // Only this action shows a dialog; prompt_debug_user and no_prompt_only_log behave the
        // same here and only log.
        if (action == Action.prompt_production_user) {
            errorAlertDialog(prompt_msg, context, errorCode);
        }
    }

    /**
     * This overload passes error code 0, while the other shorthand overloads default to 200.
     */
    public static void ReportError(String TAG, Exception e, Action action, String msg, String prompt_msg, Context context) {
        if (context == null)
            return;
        ReportError(TAG, e, action, msg, prompt_msg, context, 0);
    }

    public static void ReportError(String TAG, Exception e, Action action, String msg, Context context) {
        if (context == null)
            return;
        // An empty prompt makes showDialog use its generic message if a dialog is shown.
        ReportError(TAG, e, action, msg, "", context, 200);
    }

    public static void ReportError(String TAG, Exception e, Action action, String msg, Context context, int errorCode) {
        if (context == null)
            return;
        ReportError(TAG, e, action, msg, "", context, errorCode);
    }

    public static void ReportError(String TAG, Exception e, Action action, Context context) {
        if (context == null)
            return;
        ReportError(TAG, e, action, "", "", context, 200);
    }

    public static void ReportError(String TAG, Exception e, Action action, Context context, int errorCode) {
        if (context == null)
            return;
        ReportError(TAG, e, action, "", "", context, errorCode);
    }

    public static void ReportError(String TAG, Exception e, Context context) {
        if (context == null)
            return;
        // Defaults to prompt_debug_user, so this overload and the next one never show a dialog.
        ReportError(TAG, e, Action.prompt_debug_user, "", "", context, 200);
    }

    public static void ReportError(String TAG, Exception e, Context context, int errorCode) {
        if (context == null)
            return;
        ReportError(TAG, e, Action.prompt_debug_user, "", "", context, errorCode);
    }

    public static void ReportErrorWithPrompt(String TAG, Exception e, String prompt_msg, Context context) {
        if (context == null)
            return;
        // Always prompts. The caller's text is shown unless errorCode is the queue-overflow code,
        // which swaps in the heavy-traffic string.
        ReportError(TAG, e, Action.prompt_production_user, "", prompt_msg, context, 200);
    }

    public static void ReportErrorWithPrompt(String TAG, Exception e, String prompt_msg, Context context, int errorCode) {
        if (context == null)
            return;
        ReportError(TAG, e, Action.prompt_production_user, "", prompt_msg, context, errorCode);
    }

    public static void ReportErrorWithPrompt(String TAG, Exception e, Context context) {
        // The null check has to come before context.getString below, which would otherwise
        // dereference null.
        if (context == null)
            return;
        ReportError(TAG, e, Action.prompt_production_user, "", context.getString(R.string.error_prompt_message0), context, 200);
    }

    public static void ReportErrorWithPrompt(String TAG, Exception e, Context context, int errorCode) {
        if (context == null)
            return;
        ReportError(TAG, e, Action.prompt_production_user, "", context.getString(R.string.error_prompt_message0), context, errorCode);
    }

    /**
     * Synchronized on the class because the shared SimpleDateFormat is not thread-safe;
     * createNewFile locks the same monitor.
     */
    static synchronized String buildErrorString(String TAG, Exception e, String msg) {
        StringBuilder errorString = new StringBuilder();
        StringWriter stringWriter = new StringWriter();
        // Fills the stack-trace column when no exception is given, so plain messages keep the same
        // tab layout.
        String stackTrace = "<Info>";

        if (e != null) {
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // The trace is written through a PrintWriter into the StringWriter, so it becomes one
            // multi-line string inside the entry.
            e.printStackTrace(printWriter);
            stackTrace = stringWriter.toString();
        }

        //building error: <date> <version> <tagLoc> <stackTrace> <msg>
        errorString.append(("\n" + dateFormat.format(new Date()) + "\t" + "2.17.0" + "\t" + TAG + "\t\t" + stackTrace + "\t" + msg));
        return String.valueOf(errorString);
    }

    /**
     * Appends one entry, rotating the file first when needed. IO and other exceptions are caught
     * and printed, so a logging failure never reaches the caller.
     */
    static void writeLogToFile(String fileName, String data, Context context) {
        if (isLogEnable && !Utility.isEmpty(data)) {
            try {
                String path = getFilePath(context);
                // mkdirs is harmless when the directory already exists, and its result is ignored;
                // a failure surfaces as an IOException when the writer opens.
                new File(path).mkdirs();
                File file = new File(path, fileName);

                // The size is checked before appending, so the entry that crosses the limit still
                // lands in the current file and the next write rotates it.
                if (file.length() / 1024 > MAX_FILE_LIMIT) {
                    File oldFile = new File(path, REPORT_FILE_OLD);
                    // After the rename the current name no longer exists, so the check below
                    // starts a fresh file with a header. The renameTo result is ignored; if the
                    // rename fails, writes keep appending to the large file.
                    file.renameTo(oldFile);
                }
                if (!file.exists()) {
                    createNewFile(file);
                }

                // True opens the writer in append mode, so earlier entries are kept.
                FileWriter fileWriter = new FileWriter(file, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.append(data.toString());
                bufferedWriter.newLine();
                bufferedWriter.flush();
                // Closing the BufferedWriter also closes the FileWriter underneath, so the second
                // close has no further effect.
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException io) {
                printErrorMessage("DiagnosisManager.writeLogToFile() Exception: " + io.getMessage());
                io.printStackTrace();
            } catch (Exception e) {
                printErrorMessage("DiagnosisManager.writeLogToFile() Exception: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            printErrorMessage("Logging is disabled or empty log for file");
        }
    }

    /**
     * Creates the file and writes a creation timestamp and the device-details block, then blank
     * lines, before any entry is appended.
     */
    private static synchronized void createNewFile(File file) {
        try {
            file.createNewFile();

            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            bufferedWriter.append("Created on : " + dateFormat.format(new Date()) + "\n");
            bufferedWriter.append(getSystemDetails());
            bufferedWriter.newLine();
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();
            fileWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new snapshot on each call; both the log header and the mail body use it.
     */
    private static String getSystemDetails() {
        return new DiagnosisManager.SystemDetails().printDetails();
    }

    /**
     * Copies the Build fields once, at construction. The version name and code are fixed literals
     * here and are not read from the package.
     */
    public static class SystemDetails {
        private String codeName;        //Eclair
        private String release;         //2.1
        private int sdk_int;        //7
        private String manufacture;    //Samsung
        private String model;          //Nexus s
        private String product;       //crespo
        private String version;
        private String versionCode;

        public SystemDetails() {
            this.codeName = Build.VERSION.CODENAME;             //Eclair
            this.release = Build.VERSION.RELEASE;               //2.1
            this.sdk_int = Build.VERSION.SDK_INT;               //7
            this.manufacture = Build.MANUFACTURER;              //Samsung
            this.model = Build.MODEL;                           //Nexus s
            this.product = Build.PRODUCT;                       //crespo
            this.version = "2.17.0";
            this.versionCode = String.valueOf(202);
        }

        /**
         * Private, but the outer class can still reach it, as Java allows for members of nested
         * classes.
         */
        private String printDetails() {
            StringBuilder deviceDetail = new StringBuilder();
            deviceDetail.append("\nDevice details :\n--------------------------------------------------------------------------------\n\n");
            deviceDetail.append("MANUFACTURE : " + manufacture + "\n");
            deviceDetail.append("MODEL : " + model + "\n");
            deviceDetail.append("Release : " + release + "\n");
            deviceDetail.append("SDK INT : " + sdk_int + "\n");
            deviceDetail.append("PRODUCT : " + product + "\n");
            deviceDetail.append("Code Name : " + codeName + "\n");
            deviceDetail.append("Version Name : " + version + "\n");
            deviceDetail.append("Version Code : " + versionCode + "\n");
            deviceDetail.append("\n--------------------------------------------------------------------------------\n\n");
            return deviceDetail.toString();
        }

        @Override
        public String toString() {
            return printDetails();
        }
    }

    /**
     * Skips null or empty messages, since TextUtils.isEmpty treats null as empty.
     */
    static void printErrorMessage(String errorMsg) {
        if (isLogEnable && !TextUtils.isEmpty(errorMsg))
            Log.e(DIAGNOSIS_MANAGER, errorMsg);
    }

    /**
     * If showing fails after showDialog has already incremented the counter, the decrement here
     * undoes it, so later errors can still show a dialog.
     */
    static void errorAlertDialog(String message, Context context, int errorCode) {
        try {
            showDialog(message, context, errorCode);
        } catch (Exception e) {
            visibleAlertPopUps--;
            showSystemDialog(message, context);
        }
    }

    /**
     * Returns silently while another dialog is open, so a burst of errors produces a single alert.
     */
    private static void showDialog(String message, Context context, int errorCode) {
        if (visibleAlertPopUps > 0)
            return;
        visibleAlertPopUps++;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("MelteLin");
        builder.setCancelable(false);

        // The queue-overflow code replaces any caller message with a string resource and also
        // drops the Report button below, leaving only Ok.
        if (errorCode == HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE)
            message = context.getResources().getString(R.string.msg_heavy_traffic_error);
        else if (message == null || message.equals(""))
            message = "Something went wrong. Try again.";

        if (errorCode != HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE) {
            builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The error code is passed along, but the mail subject depends only on the
                    // type.
                    MailHelper.sendMail(MailHelper.MailType.report, context, errorCode);
                    // The counter is decremented from the button handlers, or when showing fails; the dialog is not
                    // cancelable, so every way of closing it passes through one of them and
                    // reopens the slot.
                    visibleAlertPopUps--;
                }
            });
        }
        // Ok dismisses the dialog and frees the slot for the next one.
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                visibleAlertPopUps--;
            }
        });
        builder.setMessage(message);
        // Any exception from create or show propagates to errorAlertDialog, which rolls back the
        // counter.
        builder.create().show();
    }

    private static void showSystemDialog(String message, Context context) {
        // No fallback dialog is shown.
    }

    public static class MailHelper {
        public enum MailType {
            request, report, custom
        }

        /**
         * @param mailType  Type of Mail that you are sending.
         * @param context   Context used to start the mail chooser.
         * @param errorCode Error code that triggered the mail.
         */
        public static void sendMail(MailType mailType, Context context, int errorCode) {
            // custom gets an empty subject. This overload always sends an empty body, so the mail
            // carries only device details and, for reports, the attachments.
            String subject = null;
            switch (mailType) {
                case request:
                    subject = "Request for feature";
                    break;
                case report:
                    subject = "Report a bug";
                    break;
                case custom:
                    subject = "";
                    break;
            }
            sendMail(mailType, subject, "", context, errorCode);
        }

        private static void sendMail(MailType mailType, String subject, String body, Context context, int errorCode) {
            // Device details are prepended so every mail carries them, even when nothing is
            // attached.
            String systemDetails = DiagnosisManager.getSystemDetails() + "\n";
            body = systemDetails + body;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_EMAIL, MAIL_RECIPIENT);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setType("text/plain");
                // Lets the chosen mail app read the FileProvider URIs attached below.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (mailType == MailType.report) {
                    // You can also attach multiple items by passing an ArrayList of Uris

                    ArrayList<Uri> uriList = new ArrayList<>();

                    // Rebuilds the same directory that getFilePath gives the writer, and looks for
                    // the current file and the rotated one in it.
                    File reportDir = new File(context.getFilesDir(), REPORT_DIR);
                    File file1 = new File(reportDir, REPORT_FILE);
                    File file2 = new File(reportDir, REPORT_FILE_OLD);

                    // Missing or empty files are skipped; if neither file qualifies, an empty list
                    // is still put into the extra.
                    if (file1.exists() && file1.length() != 0) {
                        // The authority must match a FileProvider declared for the app, and this
                        // directory must be one of its shared paths, or getUriForFile throws and
                        // the generic catch below logs the error.
                        Uri uri = FileProvider.getUriForFile(context, "com.meltelin.fileprovider", file1);
                        uriList.add(uri);
                    }
                    if (file2.exists() && file2.length() != 0) {
                        Uri uri2 = FileProvider.getUriForFile(context, "com.meltelin.fileprovider", file2);
                        uriList.add(uri2);
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                }

                context.startActivity(Intent.createChooser(intent, "Send mail"));
            } catch (ActivityNotFoundException e) {
                // With no mail app, the error is logged and the user sees a dialog with this text;
                // that dialog's Report button leads back into this method.
                ReportErrorWithPrompt("DiagnosisManager.MailHelper", e, "There is no email client installed on users device. Please configure your mail client to send mails.", context);
            } catch (Exception e) {
                // Any other failure, such as a FileProvider error, is only printed to Logcat.
                printErrorMessage("DiagnosisManager.writeLogToFile() Exception: " + e.getMessage());
            }

        }
    }

    /**
     * Only prompt_production_user changes behaviour in ReportError; the other two values both just
     * log.
     */
    public enum Action {
        prompt_production_user,
        prompt_debug_user,
        no_prompt_only_log;
    }

    /**
     * Joins the files directory and REPORT_DIR; writeLogToFile creates the directory when it is
     * missing.
     */
    static String getFilePath(Context context) {
        return context.getFilesDir() + File.separator + REPORT_DIR;
    }
}
