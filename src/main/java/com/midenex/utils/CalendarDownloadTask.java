/*
 * Downloads a calendar file from a URL on a background thread into a fixed path, event.ics under
 * the app's external files directory. It then reports the path, or the exception that stopped the
 * download, to a registered listener on the main thread. The background step and the result step
 * share state only through the filePath and error fields, and registerListener must be called
 * before the task finishes.
 */
package com.midenex.utils;

import android.os.AsyncTask;

import com.meltelin.App;
import com.midenex.http.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class CalendarDownloadTask extends AsyncTask<String, String, String> {
    private static final String TAG = CalendarDownloadTask.class.getSimpleName();
    private final String filePath;
    private Listener listener;
    private Exception error;
    public CalendarDownloadTask() {
        // Every task uses the same directory and file name, so a new download replaces the
        // previous one.
        String dirPath = App.getContext().getExternalFilesDir(null) + "/calendar";
        File file=new File(dirPath);
        if(!file.exists())file.mkdirs();
        filePath = dirPath + "/event.ics";
        File file2=new File(filePath);
        // An existing file from an earlier run is deleted; otherwise an empty file is created. The
        // download recreates the file either way.
        if(file2.exists()){
            file2.delete();
        }else{
            try {
                file2.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * HTTPS connections get their socket factory from SSLContextProvider; all other URLs are cast
     * to HttpURLConnection, so a URL whose connection is not HTTP fails the cast.
     */
    public static URLConnection getUrlConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = null;
        if (url.getProtocol().toLowerCase().equals("https")) {
            urlConnection = (HttpsURLConnection) url.openConnection();
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
            httpsUrlConnection.setSSLSocketFactory(SSLContextProvider.getSSLContext().getSocketFactory());
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        return urlConnection;
    }
    public void registerListener(Listener listener) {
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtil.log(TAG, "Start downloading ics file");
    }

    @Override
    protected String doInBackground(String... string) {

        try {
            // Only the first argument is used as the URL.
            URL url = new URL(string[0]);
            URLConnection connection = getUrlConnection(url);
            connection.connect();

            // The body is read through the same connection, so the custom socket factory applies.
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(filePath);

            // Copies through a 5000-byte buffer until read returns -1, writing only the count
            // actually read each time.
            byte data[] = new byte[5000];

            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            LogUtil.log(TAG, "File downloading exception");
            // The error is kept and reported from onPostExecute on the main thread.
            error = e;
        }
        return null;

    }


    @Override
    protected void onPostExecute(String unused) {
        // Called after every run; a failed run reports its error instead of the path.
        if (error != null) {
            this.listener.onCalendarFileError(error);
            return;
        }
        this.listener.onCalendarFileDownloaded(filePath);
    }

    public interface Listener {
        void onCalendarFileDownloaded(String path);

        void onCalendarFileError(Exception e);
    }
}
