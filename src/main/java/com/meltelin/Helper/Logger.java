/*
 * Static helpers write messages to logcat and append timestamped lines to a file under external
 * storage, all gated by isLogEnable. One-argument print methods tag with LOGGER_NAME, and
 * two-argument ones use the caller's tag. The three log*Time methods turn start and end times into
 * durations and pass the text to writeLogToFile. SystemDetails captures device build fields into a
 * printable block.
 */
package com.meltelin.Helper;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	public static final int VERBOSE=2;
	public static final int DEBUG=1;
	public static final int INFO=5;
	public static final int WARNING=4;
	public static final int ERROR=3;
	public static final String CLASS_NAME= "Logger";

	private static final String LOGGER_NAME = "FreepourLogger";

	private static final long MAX_FILE_LIMIT = 20 * 1024; // compared against the file size in KB
	/**
	 * hh is the 12-hour clock with no AM/PM marker. SimpleDateFormat is not thread-safe, so this
	 * one shared instance is used only in the synchronized writeLogToFile.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
	/**
	 * Every method checks this first, so while it is false each print returns with no output and
	 * writeLogToFile writes no file.
	 */
	private static boolean isLogEnable = false;

	private Logger(){
	}

	/**
	 * TextUtils.isEmpty is true for null as well as "", so every message-based print skips both.
	 */
	public static void printVerboseMessage(String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.v(LOGGER_NAME, message);
		}
	}

	public static void printVerboseMessage(String class_TAG, String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.v(class_TAG, message);
		}
	}

	public static void printInfoMessage(String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.i(LOGGER_NAME, message);
		}
	}
	public static void printInfoMessage(String class_TAG, String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.i(class_TAG, message);
		}
	}
	public static void printWarningMessage(String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.w(LOGGER_NAME, message);
		}
	}
	public static void printWarningMessage(String class_TAG, String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.w(class_TAG, message);
		}
	}
	public static void printDebugMessage(String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.d(LOGGER_NAME, message);
		}
	}
	public static void printDebugMessage(String class_TAG, String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.d(class_TAG, message);
		}
	}

	public static void printErrorMessage(String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.e(LOGGER_NAME, message);
		}
	}
	public static void printErrorMessage(String class_TAG, String message){
		if (!isLogEnable) return;
		if(!TextUtils.isEmpty(message)){
			Log.e(class_TAG, message);
		}
	}

	/**
	 * Unlike the message variants, this one has no empty check and logs the throwable's stack
	 * trace text.
	 */
	public static void printErrorMessage(String class_TAG, Throwable error){
		if (!isLogEnable) return;
		Log.e(class_TAG, Log.getStackTraceString(error));
	}

	public static class SystemDetails {

		private String codeName;
		private String release;
		private int sdk_int;
		private String manufacture;
		private String model;
		private String product;

		/**
		 * The values are read once here, so toString reflects the build at construction time.
		 */
		public SystemDetails() {
			codeName = Build.VERSION.CODENAME;
			release = Build.VERSION.RELEASE;
			sdk_int = Build.VERSION.SDK_INT;
			manufacture = Build.MANUFACTURER;
			model = Build.MODEL;
			product = Build.PRODUCT;
		}

		private String printDetails() {

			StringBuilder sb = new StringBuilder();
			sb.append("\nDevice details :\n--------------------------------------------------------------------------------\n");
			sb.append("\nMANUFACTURE : " + manufacture);
			sb.append("\nMODEL : " + model);
			sb.append("\nRelease : " + release);
			sb.append("\nSDK INT : " + sdk_int);
			sb.append("\nPRODUCT : " + product);
			sb.append("\nCode Name : " + codeName);
			sb.append("\n\n--------------------------------------------------------------------------------\n\n");

			return sb.toString();
		}

		@Override
		public String toString() {
			return printDetails();
		}

	}

	/**
	 * Synchronized so that concurrent callers neither interleave lines nor use dateFormat at the
	 * same time. It reports its own refusal through printErrorMessage, which checks the same flag,
	 * so that message appears only when logging is on and the message is empty.
	 */
	public static synchronized void writeLogToFile(String fileName, String message) {

		if (!isLogEnable || Utility.isEmpty(message)) {
			printErrorMessage("Logging is disabled or empty log for file");
			return;
		}

		try {

			String packageFolder = Environment.getExternalStorageDirectory() + File.separator + "Attendance";

			File dirs = new File(packageFolder);
			// mkdirs returns false when the folder already exists, and the code does not treat
			// that as an error.
			dirs.mkdirs();

			File file = new File(packageFolder, fileName);

			// If file size is > MAX_FILE_LIMIT then delete the current file
			// and Create a new file
			if ((file.length() / 1024) > MAX_FILE_LIMIT) {

				// The size test divides by 1024 with integer division. For example, 21,000,000
				// bytes gives 20507 KB, which is above the 20480 KB limit, so the file is renamed
				// with a millisecond suffix and deleted, and this message starts a new file.
				File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
				file.renameTo(renamedFile);
				renamedFile.delete();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			// true = append file
			FileWriter fileWritter = new FileWriter(file, true);
			BufferedWriter bufferWritter = new BufferedWriter(fileWritter);

			// Each line is the date, a space and the message. Flushing and closing on every call
			// means the line is on disk when the method returns.
			bufferWritter.append(dateFormat.format(new Date()) + " ");
			bufferWritter.append(message.toString());
			bufferWritter.newLine();
			bufferWritter.flush();
			bufferWritter.close();

			fileWritter.close();

		} catch (IOException e) {
			// Failures are reported through printErrorMessage and the stack trace and are never
			// thrown to the caller.
			printErrorMessage("Utility.writeLogToFile() Exception: " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {
			printErrorMessage("Utility.writeLogToFile() Exception: " + e.getMessage());
			e.printStackTrace();
		}

	}

	public static void logResponseRequestTime(String logFileName, String webSite, long requestStartTime, long requestEndTime) {
		// Skips when the file name is empty or webSite is null. The duration is end minus start,
		// so a start of 1000 and an end of 1350 logs "350 milliseconds".
		if (Utility.isEmpty(logFileName) || (webSite == null)) return;

		writeLogToFile(logFileName, webSite + " Web Response Request Time : " + (requestEndTime - requestStartTime) + " milliseconds");
	}

	public static void logResponseParseTime(String logFileName, String webSite, long parseStartTime, long parseEndTime, int totalRecords) {
		if (Utility.isEmpty(logFileName) || (webSite == null)) return;

		writeLogToFile(logFileName, webSite + " Web Response Parse Time : " + (parseEndTime - parseStartTime) + " milliseconds, Records : " + totalRecords);
	}

	public static void logResponseSaveTime(String logFileName, String webSite, long saveStartTime, long saveEndTime) {
		if (Utility.isEmpty(logFileName) || (webSite == null)) return;

		writeLogToFile(logFileName, webSite + " Web Response Save Time : " + (saveEndTime - saveStartTime) + " milliseconds");
	}
}
