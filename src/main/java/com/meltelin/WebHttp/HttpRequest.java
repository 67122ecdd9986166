/*
 * Base class for one HTTP request and its response state. Subclasses describe a request by
 * overriding getRequestURL, getHttpMethod, getRequestBody and buildHeaders, and handle the reply
 * through processHeaders, processResponse and onChunkReceived. execute passes the object to
 * HttpRequestTask, which works with the stored headers, progress, content length and response file
 * settings. The manager and status receiver are held weakly, so a pending request does not keep
 * them in memory.
 */
package com.meltelin.WebHttp;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.meltelin.Helper.Utility;
import com.midenex.utils.ResourcesUtil;
import com.midenex.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpRequest {
	protected static String HTTP_GET = "GET";
    protected static String HTTP_POST = "POST";
    protected static String HTTP_DELETE = "DELETE";
    protected static String HTTP_HEAD = "HEAD";
    protected static String HTTP_PUT = "PUT";

	private final static String CLASS_TAG = HttpRequest.class.getSimpleName();
	private String baseUrl;
	/**
	 * Weak references; once their targets are collected, the getters return null.
	 */
	private WeakReference<IHttpRequestManager> httpRequestManager;
	private WeakReference<IHttpRequestStatusReceiver> httpRequestStatusReceiver;
	private Context context;
	private LinkedHashMap<String, String> requestHeaders;
	private LinkedHashMap<String, String> responseHeaders;
	private String responseContentType;
	private int responseCode;
	private int contentLength;
	private int currentProgress;
	private Priority priority;
	private boolean isGetResponseHeadersOnly;
	private String responseDirectory;
	private String responseFileName;
	private String responseFilePath;
	private boolean isOverWriteContent;
	/**
	 * Raised by one on each onAttemptComplete call and never reset.
	 */
	private int attemptCount;
	// Chunk start value
	private int startRange;
	// Display name
	private String displayName;
	/**
	 * Holds whatever result the request's processing produced, set through setProcessedObject.
	 */
	private Object processedObject;
	public static enum Priority { HIGH, NORMAL, LOW };
    public HttpRequest(Context context) {
    	this.context = context;
    	httpRequestManager = null;
    	httpRequestStatusReceiver = null;
    	requestHeaders = new LinkedHashMap<String, String>();
    	responseHeaders = new LinkedHashMap<String, String>();
    	// These defaults stay until a response overwrites them; responseCode starts at -1.
    	responseContentType = "text/html";
    	responseCode = -1;
    	contentLength = 0;
    	currentProgress = 0;
    	priority = Priority.HIGH;
    	isGetResponseHeadersOnly = false;
    	// Ends with a separator, so the default file is the storage root plus "response".
    	responseDirectory = Environment.getExternalStorageDirectory()+File.separator;
    	responseFileName = "response";
    	isOverWriteContent = true;
    	attemptCount = 0;
    	startRange = 0;
    	displayName = "";
    }

	/**
	 * Returns a header name and value pair, such as {"Cookie", "BTSESSION=abc"}, or null when no
	 * user token is stored.
	 */
	protected static String[] getCookie () {
		String btSession = SharedPreferencesUtil.getUserToken();
		if (btSession != null) {
			return new String[]{"Cookie", "BTSESSION=" + btSession};
		}
		return null;
	}

	public Object getProcessedObject() {
		return processedObject;
	}
	public void setProcessedObject(Object responseObject) {
		this.processedObject = responseObject;
	}

	public String getAPIID() {
		// Only the URL path is used; any query string is dropped.
		return getRequestURL().build().getPath();
	}

	public String getShortAPIID() {
		String apiId = getAPIID();
		// The path needs at least two segments, or the index below falls outside the array.
		String[] seperated = apiId.split("\\/");
		String shortAPIId = "";
		// Example: "/api/v1/users/profile" keeps the first three characters of the last two
		// segments, which gives "use" plus "pro", or "usepro".
		if(seperated[seperated.length-2].length()<=3) {
			shortAPIId += seperated[seperated.length-2];
		} else {
			shortAPIId += seperated[seperated.length-2].substring(0,3);
		}
		if(seperated[seperated.length-1].length()<=3) {
			shortAPIId += seperated[seperated.length-1];
		} else {
			shortAPIId += seperated[seperated.length-1].substring(0,3);
		}

		return shortAPIId;
	}

	/**
	 * Hook with no body by default.
	 */
	public void onChunkReceived(int chunkSize) {}

	public Context getContext() {
		return context;
	}
	public String getBaseUrl() {
		// Read from ResourcesUtil on each call.
		return ResourcesUtil.getBaseUrl();
	}

	public Uri.Builder getRequestURL() {
		// Each call returns a fresh builder, so subclasses can append a path or query without
		// changing any shared state.
		return Uri.parse(getBaseUrl()).buildUpon();
	}
	public StringBuilder getRequestBody() {
		return new StringBuilder();
	}

	public String getHttpMethod() {
		// Default is GET; a subclass overrides this to return another method such as HTTP_POST.
		return "GET";
	}
	public Priority getPriority() {
		return priority;
	}
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public boolean isGetResponseHeadersOnly() {
		return isGetResponseHeadersOnly;
	}

	public void setGetResponseHeadersOnly(boolean isGetResponseHeadersOnly) {
		this.isGetResponseHeadersOnly = isGetResponseHeadersOnly;
	}

	public String getResponseDirectory() {
		return responseDirectory;
	}

	public void setResponseDirectory(String responseDirectory) {
		this.responseDirectory = responseDirectory;
	}

	public String getResponseFileName() {
		return responseFileName;
	}

	public void setResponseFileName(String responseFileName) {
		this.responseFileName = responseFileName;
	}

	public String getResponseFilePath() {
		return responseFilePath;
	}

	public void setResponseFilePath(String responseFilePath) {
		this.responseFilePath = responseFilePath;
	}

	public boolean isOverWriteContent() {
		return isOverWriteContent;
	}

	public void setOverWriteContent(boolean isOverWriteContent) {
		this.isOverWriteContent = isOverWriteContent;
	}
	public int getAttemptCount() {
		return attemptCount;
	}
	public void onAttemptComplete() {
		 attemptCount+=1;
	}

	public LinkedHashMap<String, String> getRequestHeaders() {
		// buildHeaders runs on every call; re-putting the same names replaces earlier values
		// instead of adding duplicates, and the LinkedHashMap keeps insertion order.
		buildHeaders();
		return requestHeaders;
	}

	public void addRequestHeader(String headerName,String headerValue) {
		requestHeaders.put(headerName, headerValue);
	}

	public LinkedHashMap<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public String getResponseHeader(String headerName) {
		return responseHeaders.get(headerName);
	}

	public void addResponseHeader(String headerName,String headerValue) {
		responseHeaders.put(headerName, headerValue);
	}
	public IHttpRequestManager getHttpRequestManager() {
		if(httpRequestManager!=null) {
			return httpRequestManager.get();
		}
		return null;
	}
	public void setHttpRequestManager(IHttpRequestManager httpRequestManager) {
		this.httpRequestManager = new WeakReference<IHttpRequestManager>(httpRequestManager);
	}
	public IHttpRequestStatusReceiver getHttpRequestStatusReceiver() {
		// Returns the receiver only if it has not been collected and
		// Utility.isHttpStatusReceiverLive accepts it; otherwise null.
		if(httpRequestStatusReceiver!=null && Utility.isHttpStatusReceiverLive(httpRequestStatusReceiver.get())) {
			return httpRequestStatusReceiver.get();
		}
		return null;
	}
	public void setHttpRequestStatusReceiver(IHttpRequestStatusReceiver httpRequestStatusReceiver) {
		this.httpRequestStatusReceiver = new WeakReference<IHttpRequestStatusReceiver>(httpRequestStatusReceiver);
	}
	public int getContentLength() {
		return contentLength;
	}
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	public String getResponseContentType() {
		return responseContentType;
	}
	public void setResponseContentType(String responseContentType) {
		this.responseContentType = responseContentType;
	}
	public int getCurrentProgress() {
		return currentProgress;
	}
	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}
	public int getStartRange() {
		return startRange;
	}
	public void setStartRange(int startRange) {
		this.startRange = startRange;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Empty hooks that subclasses override to read headers, consume the response stream and fill
	 * requestHeaders.
	 */
	public void processHeaders() {
	}

	public void processResponse(InputStream response) {
	}
	public void buildHeaders() {
	}
	/**
	 * Meant to be called from a subclass's buildHeaders; the Cookie header is added only while a
	 * user token is stored.
	 */
	protected void addCommonHeaders(){
		addRequestHeader("MelteLin-API-Client", "android-app");
		addRequestHeader("Connection", "keep-alive");
		if (SharedPreferencesUtil.getUserToken() != null) {
			addRequestHeader("Cookie", "BTSESSION=" + SharedPreferencesUtil.getUserToken());
		}

	}
	protected String getValue(String tag, Element element) {
		// Assumes the tag exists and its first element has a child node; if not, a
		// NullPointerException is thrown.
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		return node.getNodeValue();
	}

	public void execute(){
		// Each call starts a new HttpRequestTask on the shared thread pool, so several requests
		// can run at once and may finish in any order.
		new HttpRequestTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
