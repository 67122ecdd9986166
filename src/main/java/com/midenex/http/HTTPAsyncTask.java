/*
 * Runs one HTTP request on the shared static HttpClient as a MyAsyncTask and reports the outcome
 * to an HTTPAsyncTaskListener. asyncTask dispatches on type to a builder for GET, POST, PUT or
 * DELETE. Each builder passes its request to doIt, which applies authorization and transfer
 * headers, executes the request, decodes the body through the DataTarnsferType and returns {code,
 * data, headers}. Any exception is instead returned as {exception, null}. postTaskUI then sends
 * the first shape to listener.response and the second to listener.ioerror.
 */
package com.midenex.http;

import android.os.Environment;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.client.params.HttpClientParams;
import ch.boye.httpclientandroidlib.conn.ConnectTimeoutException;
import ch.boye.httpclientandroidlib.conn.params.ConnManagerParams;
import ch.boye.httpclientandroidlib.conn.params.ConnPerRouteBean;
import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.Scheme;
import ch.boye.httpclientandroidlib.conn.scheme.SchemeRegistry;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpProtocolParams;

import com.midenex.http.utils.DebugUtil;
import com.midenex.http.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class HTTPAsyncTask extends MyAsyncTask<Object[]> implements StringEntryMonitorListener{

	private HTTPAsyncTaskListener listener;
	private DataTarnsferType dataTransferType;
	private HTTPType type;
	private String url;
	private String postData;
	private AuthorizationProvider authorization;
	private AuthenticationProvider authentification;
	
	/**
	 * Only a POST with an authentication provider registers this task as the upload progress
	 * listener.
	 */
	private boolean needPercentages;
	
	/**
	 * Shared by all tasks, so pool limits and timeouts apply across every request in the process.
	 */
	private static HttpClient httpclient;
	
	/**
	 * Synchronized so concurrent first calls create a single client: at most 5 connections in
	 * total and 5 per route, a 20 s connect timeout, and no read timeout set here.
	 */
	public static synchronized HttpClient getHttpClient() {
       if (httpclient == null) {
    	   BasicHttpParams params = new BasicHttpParams();
           HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
           HttpProtocolParams.setContentCharset(params, "UTF-8");
           HttpClientParams.setCookiePolicy(params, "rfc2109");

           ConnManagerParams.setMaxTotalConnections(params, 5);
           ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));

           HttpConnectionParams.setConnectionTimeout(params, 20000);
           
           SchemeRegistry schemeRegistry = new SchemeRegistry();
           schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
           schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

           ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,schemeRegistry);
           httpclient = new DefaultHttpClient(cm, params);
       }
       return httpclient;
   }
	
	public HTTPAsyncTask(HTTPAsyncTaskListener listener,String url,String postData,HTTPType type,DataTarnsferType dataTransferType,AuthorizationProvider authorization,AuthenticationProvider authentification,boolean needPercentages) {
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.postData = postData;
		this.dataTransferType = dataTransferType;
		this.authorization = authorization;
		this.authentification = authentification;
		this.needPercentages = needPercentages;
	}
	
	@Override
	protected void preTaskUI() {
	}

	private static void printHeaders(Header[] headers) {
		if(!DebugUtil.isDebug()) {
			return;
		}
		StringBuffer sb = new StringBuffer("------------\n");
		for(Header h : headers) {
			sb.append(h.toString()+"\n");
		}
		sb.append("------------");
		LogUtil.log("HTTP Header", sb.toString());
	}
	
	@Override
	protected Object[] asyncTask() {
		try {
			switch(type) {
				case GET: {
					return doGet();
				}
				case POST: {
					return doPost();
				}
				case PUT: {
					return doPut();
				}
				case DELETE: {
					return doDelete();
				}
				// Any type other than the four above is sent as GET.
				default: {
					return doGet();
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return new Object[] {e,null};
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return new Object[] {e,null};
		} catch (IOException e) {
			e.printStackTrace();
			return new Object[] {e,null};
		} catch (Exception e) {
			e.printStackTrace();
			return new Object[] {e,null};
		}
	}

	private Object[] doPost() throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		// With authentication, postData is ignored and the signed JSON-RPC body is sent instead,
		// so the header and the body match.
		if(authentification != null) {
			String data = authentification.provideAuthentification(post);
			StringEntryMonitor ent = new StringEntryMonitor(data,"UTF-8");
			if(needPercentages) {
				ent.setListener(this);
			}
			post.setEntity(ent);
		} else {
			if(postData != null) {
				post.setEntity(new StringEntryMonitor(postData,"UTF-8"));
			}
		}
		return doIt(post);
	}

	@Override
	public void percentageChaned(int percentage) {
		listener.postPercentageChanged(percentage);
	}
	
	private Object[] doGet() throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(url);
		return doIt(get);
	}
	
	private Object[] doPut() throws ClientProtocolException, IOException {
		HttpPut put = new HttpPut(url);
		if(authentification != null) {
			// As for POST, the signed JSON is the body.
			put.setEntity(new StringEntryMonitor(authentification.provideAuthentification(put),"UTF-8"));
		} else if(postData != null) {
			put.setEntity(new StringEntryMonitor(postData,"UTF-8"));
		}
		return doIt(put);
	}
	
	private Object[] doDelete() throws ClientProtocolException, IOException {
		HttpDelete del = new HttpDelete(url);
		return doIt(del);
	}
	
    private Object[] doIt(HttpRequestBase base) throws IOException {
    	LogUtil.log("Request", url+"\n"+type.toString()+"\nPOST "+postData);
    	
    	HttpClient client = getHttpClient();
        HttpResponse response = null;
        HttpEntity entity = null;
        
        String data = null;
        String code = null;
        
		// Every method carries the authorization header; transfer headers go on last, after
		// authorization and authentication.
		if(authorization != null) {
			authorization.provideAthorization(base);
		}
		dataTransferType.prepareReuqest(base);
		printHeaders(base.getAllHeaders());
		
		// Any IOException from execute or from reading the body propagates to asyncTask, which
		// turns it into the {exception, null} result.
		response = client.execute(base);
		entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			data = dataTransferType.prepareResponse(instream);
			instream.close();
		}
		
		// The status is kept as text, for example "200"; 4xx and 5xx statuses still count as a
		// response, not an error.
		code = String.valueOf(response.getStatusLine().getStatusCode());	
		
		printHeaders(response.getAllHeaders());
		
		LogUtil.log("Response", url+"\n"+code+" "+(data != null?data.length():0)+" "+data);
		
		// A response without an entity gives data as null.
		return new Object[] {code , data , response.getAllHeaders()};
    }

    /**
     * Writes data to a fixed folder under external storage, creating it if needed. Any existing
     * file of that name is deleted first, so append mode effectively overwrites. IO errors are
     * only printed.
     */
    private void saveResponseToFile (String data,String fileName) {
    	String path = Environment.getExternalStorageDirectory().toString()+"/MelteLin/responses";
		File file = new File(path);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		File output = new File(path+"/"+fileName);
		output.delete();
		
    	FileWriter filewriter = null;
		try {
			filewriter = new FileWriter(output, true);
			filewriter.write(data);
			filewriter.flush();
			LogUtil.log("File Manager", "Write file to: "+output.getAbsolutePath()+" size: "+output.length());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(filewriter != null) {
					filewriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    
	@Override
	protected boolean postTaskUI(Object[] obj) {
		// A null result reports nothing to the listener and returns false.
		if(obj != null) {
			Object code = obj[0];
			Object data = obj[1];
			if(code instanceof Exception) {
				listener.ioerror((Exception)code);
				return false;
			}
			// The listener's boolean becomes the task's result from postTaskUI.
			return listener.response((String)code, (String)data, (Header[])obj[2]);
		} else {
			return false;
		}
		
	}

}
