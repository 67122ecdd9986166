/*
 * Downloads a URL into a local file and can resume a partial one. getFileLength reports the
 * partial file's length, creating the file if needed; getUrlConnection asks the server to start at
 * that byte through a Range header; and downloadFile appends the response to the file. A
 * FileDownloadCallback, if given, receives progress through callBack, can cancel between chunks
 * via stopAndDelete, and is told of failures through ioerror.
 */
package com.midenex.utils;

import ch.boye.httpclientandroidlib.Header;

import com.midenex.http.utils.DebugUtil;
import com.midenex.http.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class IOUtil
{

	/**
	 * Returns false both when the path does not exist and when deletion fails.
	 */
	public static boolean deleteFile(String path){
		File file=new File(path);
		if (file.exists())
			return file.delete();
		return false;
	}
	
	/**
	 * Downloads the url into localPath, appending to what is already there.
	 * Returns null on error.
	 */
	public static  File downloadFile(String url,String localPath,FileDownloadCallback listener){
		BufferedInputStream in=null;
  		BufferedOutputStream out=null;
  		try {
  			URL urlObj=new URL(url);
  			// Resumes from the current on-disk length; a missing file is created empty here, so
  			// the request starts at byte 0.
  			URLConnection connection=getUrlConnection(urlObj,getFileLength(localPath));
  			connection.connect();
  			 // After a ranged request this header holds the bytes still to send, not the whole
  			 // file; it stays 0 when absent, and a non-numeric value is caught below and reported
  			 // as an error.
  			 List<String> list=connection.getHeaderFields().get("content-Length");
  			 long serverFileSize=0L;
  			 if (list!=null && !list.isEmpty()){
  				 String s=list.get(0);
  				 if (s!=null){
  					 serverFileSize=Long.valueOf(s);
  				 }
  			 }
  			 in=new BufferedInputStream(connection.getInputStream());
             File file=new File(localPath);
             // Opens in append mode so the new bytes follow the partial data already on disk.
             out=new BufferedOutputStream(new FileOutputStream(file,true));
             byte[] bytes=new byte[1024*16+2];
             int index;
             long downloadedData=0L;
             // Cancellation is polled after each read and before that chunk is written.
             while ((index=in.read(bytes))!=-1 && !(listener!=null && listener.stopAndDelete())){                  	  
            	  out.write(bytes,0,index);
            	  downloadedData+=index;
            	  if (listener!=null){
            		  // Both totals add the file length as it is on disk at this moment, so
            		  // progress counts bytes from earlier runs as well as this one.
            		  long tmpserverFileSize=serverFileSize+getFileLength(localPath);
                	  listener.callBack(tmpserverFileSize,downloadedData+getFileLength(localPath));
            	  }
             }           
             in.close();
             out.close();
             // A cancelled download is removed entirely, including bytes from earlier runs, yet
             // the File object is still returned.
             if ((listener!=null && listener.stopAndDelete()) ){
            	 file.delete();
             }
             return file;
		} catch (IOException e) {
			e.printStackTrace();
			if (listener!=null){	
				listener.ioerror();
			}
		}catch (Exception e) {
			e.printStackTrace();
				if (listener!=null){
					listener.ioerror();
			}
		}finally{
			if (in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out!=null){
				 try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * If the file not exits yet, it create a new one.
	 */
	private static long getFileLength(String path){
		// Returns 0 for a newly created file and also when creating it fails, for instance when
		// the path has no parent directory.
		try {
			File file=new File(path);
			if (file.exists()){
				return file.length();
			}else{
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}
	
	 /**
	  * Logs only in debug mode, one header per line between dashed rules.
	  */
	 public static void printHeaders(Header[] headers) {

		if (DebugUtil.isDebug()) {
			StringBuffer sb = new StringBuffer("------------\n");
			for (Header h : headers) {
				sb.append(h.toString()).append("\n");
			}
			LogUtil.log("HTTP Header", sb.append("------------").toString());
		}
	 }
	 
	 
	 /**
	  * The Range header is set on both https and plain http connections, so the request starts
	  * from the given byte.
	  */
	 public static URLConnection getUrlConnection(URL url,long size) throws IOException{
		 // For size 5000 the header is "bytes=5000-", asking for everything from that byte to the
		 // end; HTTPS connections also get the socket factory of a fresh TLS context from
		 // SSLContextProvider.
		 HttpsURLConnection httpsURLConnection=null;
			HttpURLConnection httpURLConnection=null;
			if (url.getProtocol().toLowerCase().equals("https")) {		       
			       httpsURLConnection=(HttpsURLConnection)url.openConnection();
			       httpsURLConnection.setSSLSocketFactory(SSLContextProvider.getSSLContext().getSocketFactory());
			       httpsURLConnection.setRequestProperty("Range","bytes="+size+"-");
			       return httpsURLConnection;
			} else {
				httpURLConnection=(HttpURLConnection)url.openConnection();
				httpURLConnection.setRequestProperty("Range","bytes="+size+"-");
				return httpURLConnection;
			} 
	 }
	 
	 /**
	  * Progress callback
	  */
	 public static abstract class FileDownloadCallback{
		 /**
		  * Last reported percentage; -1 means nothing has been reported yet.
		  */
		 private int percentages=-1;
		 /**
		  * Returns the current percentage, capped at 100.
		  */
		 public final int callBack(long total,long current){
			 // Truncates rather than rounds, so 999 of 1000 bytes gives 99 and 500 of 2000 gives
			 // 25; percentageChanged fires only when this number differs from the last one.
			 int percentate=(int) (((double)current/(double)total)*100);
			 if (percentate>100) percentate=100;
			 if (percentages!=percentate){
				 percentages=percentate;			 
				 percentageChanged(percentages);
			 }
			 return percentages; 
		 }
		 /**
		  * Called when the download percentage changes.
		  */
		 protected abstract void percentageChanged(int percentages);
		 /**
		  * Return true to stop the download and delete the file.
		  */
		 protected abstract boolean stopAndDelete();
		 /**
		  * Called when the download fails.
		  */
		 protected abstract void ioerror();
	 }
}
