/*
 * Performs one HttpRequest on an AsyncTask. doInBackground opens an HttpURLConnection, using a TLS
 * socket factory for https, applies the method, range and custom headers, writes a body for POST
 * or PUT, and then reads the status. A 2xx response copies length, type and headers into the
 * request. Text-like bodies go to processResponse, and other bodies are streamed into a file with
 * progress published along the way. Other status codes read the error stream. Outcomes go to the
 * request's IHttpRequestManager: pre-execute, progress and post-execute from the AsyncTask
 * callbacks, and success or failure from the background thread.
 */
package com.meltelin.WebHttp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.meltelin.Helper.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The parameter type is HttpRequest. Progress carries two integers, the percentage and the bytes
 * received so far, and the String result is null.
 */
public class HttpRequestTask extends AsyncTask <HttpRequest, Integer, String>
{
    public static final String CLASS_TAG = "HttpRequestTask";
    private Context context = null;
    private HttpRequest httpRequest = null;
    /**
     * Starts at 200 and holds the last status read. The catch-all failure path reports this value,
     * so an error before any response is reported with 200.
     */
    private int responseCode = 200;

    /**
     * The request given here is the one used; the execute argument fills in only when this one is
     * null.
     */
    public HttpRequestTask(HttpRequest httpRequest, Context context)
    {
        this.httpRequest = httpRequest;
        this.context = context;
    }


    /**
     * Builds a TLS context with the default key and trust managers (the null arguments) and a new
     * SecureRandom, once for each https request.
     */
    private static SSLSocketFactory getSslSocketFactory() throws Exception
    {
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new java.security.SecureRandom());
        return sc.getSocketFactory();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Runs on the main thread before doInBackground. A request without a manager gets no
        // callbacks at all.
        if (this.httpRequest != null && this.httpRequest.getHttpRequestManager() != null)
        {
            this.httpRequest.getHttpRequestManager().onRequestPreExecute(this.httpRequest);
        }
    }

    @Override
    protected String doInBackground(HttpRequest... httpRequestList)
    {
        try
        {
            if (this.httpRequest == null)
            {
                if (httpRequestList != null && httpRequestList.length > 0)
                {
                    this.httpRequest = httpRequestList[0];
                }
            }

            final String strUrl = this.httpRequest.getRequestURL().toString();
            final String httpMethod = this.httpRequest.getHttpMethod();


            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Connect timeout of 15000 ms. No read timeout is set here.
            int connectTimeout = 15000;

            urlConnection.setConnectTimeout(connectTimeout);


            String protocol = url.getProtocol().toLowerCase();


            // Only https connections get the custom factory; the cast holds because an https URL
            // opens an HttpsURLConnection.
            if (protocol.equals("https"))
            {
                HttpsURLConnection conHttp = ((HttpsURLConnection) urlConnection);
                conHttp.setSSLSocketFactory(getSslSocketFactory());


            }

            // A headers-only request is sent as HEAD. A method named HEAD marks the request
            // headers-only, so the body is not read later. Any other method is set as given, and a
            // positive start offset adds a Range header: for example, offset 1024 gives
            // bytes=1024-.
            if (this.httpRequest.isGetResponseHeadersOnly())
            {
                urlConnection.setRequestMethod("HEAD");
            }
            else if(httpMethod.equalsIgnoreCase("HEAD"))
            {
                this.httpRequest.setGetResponseHeadersOnly(true);
            }
            else
            {
                // Specify specific method
                urlConnection.setRequestMethod(httpMethod);

                if (this.httpRequest.getStartRange() > 0)
                {
                    final String rangeHeader = "bytes=" + this.httpRequest.getStartRange() + "-";
                    urlConnection.setRequestProperty("Range", rangeHeader);
                }
            }

            // Custom headers are applied after the Range header, so a caller-supplied Range
            // replaces it.
            LinkedHashMap<String, String> requestHeaders = this.httpRequest.getRequestHeaders();

            for (String currentHeader : requestHeaders.keySet())
            {
                urlConnection.setRequestProperty(currentHeader, requestHeaders.get(currentHeader));
            }

            urlConnection.setDoInput(true);

            // Only POST and PUT send a body, encoded as UTF-8; for other methods the request body
            // is not sent.
            if (httpMethod.equalsIgnoreCase("POST") || httpMethod.equalsIgnoreCase("PUT"))
            {
                urlConnection.setDoOutput(true);
                String requestBody = this.httpRequest.getRequestBody().toString();

                //Send requestBody
                OutputStream outputStream = urlConnection.getOutputStream();

                outputStream.write(requestBody.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
            }

            // Called after the request has been sent and before the status is read.
            this.httpRequest.onAttemptComplete();

            responseCode = urlConnection.getResponseCode();

            // Only codes 200 to 299 count as success; anything else takes the error-stream branch.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE)
            {
                // getContentLength returns -1 when the server sends no Content-Length.
                final int contentLength = urlConnection.getContentLength();
                this.httpRequest.setContentLength(contentLength);

                final String contentType = urlConnection.getContentType();
                this.httpRequest.setResponseContentType(contentType);

                final Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

                for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
                {
                    // Each header's values are stored as the List's toString form, for example
                    // [text/html].
                    this.httpRequest.addResponseHeader(entry.getKey(), entry.getValue().toString());
                }

                this.httpRequest.processHeaders();

                boolean isDownloadCompleted = false;

                // A headers-only request or a 204 response counts as complete without any body
                // being read.
                if (!this.httpRequest.isGetResponseHeadersOnly() && responseCode != HttpURLConnection.HTTP_NO_CONTENT)
                {
                    // The type check is a substring test, so application/json; charset=utf-8 goes
                    // to processResponse. The response counts as complete once that call returns.
                    if (contentType.contains("html") || contentType.contains("xml") || contentType.contains("json") || contentType.contains("calendar"))
                    {
                        this.httpRequest.processResponse(urlConnection.getInputStream());
                        isDownloadCompleted = true;
                    }
                    else
                    {
                        // Read from Stream and write to file if necessary
                        final String absoluteFileName = getAbsoluteFileName();
                        this.httpRequest.setResponseFilePath(absoluteFileName);

                        InputStream inputStream = null;
                        OutputStream outputStream = null;

                        try
                        {
                            inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            outputStream = new FileOutputStream(absoluteFileName);

                            // Copies the body in chunks of up to 1024 bytes and publishes progress
                            // after each one.
                            byte data[] = new byte[1024];
                            int count;
                            int totalTransfered = 0;

                            while ((count = inputStream.read(data)) != -1)
                            {
                                totalTransfered = totalTransfered + count;

                                // write to the FileOutputStream
                                outputStream.write(data, 0, count);
                                // Example: 51200 of 204800 bytes gives 25. The product is a long,
                                // so files above about 21 MB do not overflow it. A content length
                                // of -1 (not sent) gives a negative percentage.
                                final int currentPercentage = (int) ((totalTransfered * 100L) / contentLength);
                                // The two values reach onProgressUpdate as the percentage and the
                                // running byte total.
                                publishProgress(currentPercentage, totalTransfered);
                            }

                            // Success needs the byte count to equal Content-Length; with no
                            // declared length (-1), reading to the end of the stream is success.
                            if (totalTransfered == contentLength || contentLength == -1)
                            {
                                isDownloadCompleted = true;
                            }

                        }
                        catch (IOException e)
                        {
                            // A read or write error leaves isDownloadCompleted false, which is
                            // reported below as a 206 failure.
                            e.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            try
                            {
                                outputStream.flush();
                                outputStream.close();
                                inputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else
                {
                    isDownloadCompleted = true;
                }
                if (this.httpRequest.getHttpRequestManager() != null)
                {
                    if (isDownloadCompleted)
                    {
                        this.httpRequest.getHttpRequestManager().onRequestSuccess(this.httpRequest);
                    }
                    else
                    {

                        // An incomplete body, for example 1000 of 2000 declared bytes, is reported
                        // as a failure with 206 (HTTP_PARTIAL).
                        String errorMsg = "InComplete Response";

                        this.httpRequest.getHttpRequestManager().onRequestFailure(this.httpRequest, HttpURLConnection.HTTP_PARTIAL, errorMsg);
                    }
                }
            }
            else
            {
                // For a non-2xx code, the error body is read line by line with the line breaks
                // dropped and passed on as the message. A 500 gets a fixed text instead.
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String line;
                StringBuilder errorMsg = new StringBuilder();

                while((line=errorReader.readLine())!=null)
                {
                    errorMsg.append(line);
                }

                errorReader.close();

                if (this.httpRequest != null && this.httpRequest.getHttpRequestManager() != null)
                {
                    String errorDescription = errorMsg.toString();


                    if(responseCode ==  HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        errorDescription=" Internal Server Error (Code : 500)";
                    }

                    this.httpRequest.getHttpRequestManager().onRequestFailure(this.httpRequest, responseCode,errorDescription );
                }
            }

            // Reached only when no exception was thrown above.
            urlConnection.disconnect();
        }
        catch (MalformedURLException e)
        {
        }
        catch(Exception e)
        {
            // Any other exception is reported as a failure with the last status code and a null
            // message.
            if (this.httpRequest != null && this.httpRequest.getHttpRequestManager() != null)
            {
                this.httpRequest.getHttpRequestManager().onRequestFailure(this.httpRequest, responseCode, null );
            }
        }

        // Do NOT return any result.
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progressInfo)
    {
        // Runs on the main thread. It stores the percentage, passes the running byte total to
        // onChunkReceived, and then notifies the manager.
        if (this.httpRequest != null && this.httpRequest.getHttpRequestManager() != null)
        {
            this.httpRequest.setCurrentProgress(progressInfo[0]);
            this.httpRequest.onChunkReceived(progressInfo[1]);
            this.httpRequest.getHttpRequestManager().onRequestProgressUpdate(this.httpRequest, progressInfo[0]);
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the main thread after doInBackground returns; with HttpRequestQueue as the
        // manager, this frees the concurrency slot.
        if (this.httpRequest != null && this.httpRequest.getHttpRequestManager() != null)
        {
            this.httpRequest.getHttpRequestManager().onRequestPostExecute(this.httpRequest);
        }
    }


    /**
     * Joins directory, base name and the part of the content type after the slash. For example,
     * directory /data/dl, file report.bin and type application/pdf give /data/dl/report.pdf. An
     * empty directory falls back to the external storage root.
     */
    private String getAbsoluteFileName()
    {
        String responseDirectory = this.httpRequest.getResponseDirectory();

        if (Utility.isEmpty(responseDirectory))
        {
            responseDirectory = Environment.getExternalStorageDirectory() + File.separator;
        }
        else if(!Utility.isEmpty(responseDirectory) &&  responseDirectory.lastIndexOf(File.separator) != (responseDirectory.length() - 1))
        {
            // append '/' if necessary
            responseDirectory = responseDirectory + File.separator;
        }

        String responseFileName = this.httpRequest.getResponseFileName();

        if (!Utility.isEmpty(responseFileName))
        {
            // Any existing extension is stripped, so the content type alone decides it.
            if (responseFileName.lastIndexOf(".") > -1)
            {
                responseFileName = responseFileName.substring(0, responseFileName.lastIndexOf("."));
            }
        }

        final String responseContentType = this.httpRequest.getResponseContentType();
        String fileName = responseFileName.concat("." + responseContentType.substring(responseContentType.indexOf("/") + 1));

        // check for file existence, delete if exists
        String fullPath = responseDirectory.concat(fileName);
        File responseFile = new File(fullPath);

        // An existing file at the target path is deleted before the download writes it.
        if (responseFile.exists())
        {
            responseFile.delete();
        }

        return responseDirectory.concat(fileName);
    }

    synchronized private void logHeaders()
    {
        LinkedHashMap<String, String> responseHeaders = this.httpRequest.getResponseHeaders();
        String headerValue;

        for(String headerKey: responseHeaders.keySet())
        {
            headerValue = responseHeaders.get(headerKey);
        }
    }
}
