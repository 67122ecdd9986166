/*
 * Catches exceptions that no other handler catches, reports each one to Flurry and, when
 * DebugUtil.isDebug() is true, writes its stack trace with the app version to a file named by
 * timestamp. It then passes the exception to the handler that was the process default when this
 * instance was built, so installing it chains to that handler rather than replacing it.
 */
package com.midenex.http.utils;

import com.flurry.android.FlurryAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private String localPath;
    private String version;

    public CustomExceptionHandler(String localPath, String version) {
        this.localPath = localPath;
        // Read at construction, before this instance is installed as the default, so it holds the
        // earlier handler and not this one.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.version = version;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DebugUtil.isDebug();
        // The error is reported to Flurry with the exception class name as its id; the thread
        // argument is passed on to the previous handler.
        FlurryAgent.onError(e.getClass().getName(), e.toString() + " " +e.getMessage(), "");
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        printWriter.close();
        // The name is the current epoch milliseconds, so each crash gets its own file unless two
        // land in the same millisecond.
        writeToFile(result.toString(), System.currentTimeMillis() + ".stacktrace");
        // Forwarded only after the file is written, so the trace is on disk before the earlier
        // handler runs.
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
    }
    /**
     * Writes a "Version <version>" line and then the trace. Any failure, including a directory
     * that cannot be made, is printed and swallowed, so forwarding still happens.
     */
    private void writeToFile(String currentStacktrace, String filename) {
            if(DebugUtil.isDebug()){
            try {
                String dirPath=localPath+"/MelteLin/crashes";
                File outputFile = new File(dirPath);
                if(! outputFile.exists()){
                    outputFile.mkdirs();
                }
                // Crash files go under localPath/MelteLin/crashes, and a file with the same name
                // is overwritten.
                BufferedWriter bos = new BufferedWriter(new FileWriter(dirPath+"/"+filename));
                bos.write("Version "+version+"\n");
                bos.write(currentStacktrace);
                bos.flush();
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
