/*
 * Wraps one HTTP request in an abstract proxy that subclasses complete by supplying the URL, body,
 * cache lookup and the checks that turn a raw response into a result. execute first offers a
 * non-null raw cache and then a held cache. If neither is used, it checks mobile or WiFi
 * connectivity and starts an HTTPAsyncTask. The task's callback classifies the reply in
 * manageResponse as a coded Object array, and sendResponse maps that code to one listener method.
 * The listener is held weakly, and the task is rebuilt once it has run.
 */
package com.midenex.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.App;
import com.midenex.http.utils.LogUtil;

import java.lang.ref.WeakReference;

public abstract class HTTPServiceProxy {
	/**
	 * Created lazily by initTask and replaced after it has executed, so getUrl and getPostData are
	 * read again for each new task.
	 */
	private HTTPAsyncTask task = null;
	private HTTPType type;
	protected abstract Object isStatusError(String responseCode,String response);
	protected abstract Object isSystemError(String response);
	protected abstract Object isServiceError(String response);
	protected abstract Object parseResponse(String response);
	protected abstract String getUrl();
	/**
	 * Weak, so the proxy does not keep its listener alive; once the listener is collected or
	 * detached, every callback guarded by hasListener is skipped.
	 */
	private WeakReference<HTTPServiceProxyListener> listener = null;
	private Object tag;
	private Object cache;
	private String key;
	private boolean synchron = false;
	private boolean checkErrors = true;
	private DataTarnsferType dataTransferType;
	private AuthorizationProvider authorization;
	private AuthenticationProvider authentification;
	private boolean needPercentages;
	
	/**
	 * Leaves key null and disables upload percentage reporting.
	 */
	public HTTPServiceProxy(HTTPType type,DataTarnsferType dataTransferType,AuthorizationProvider authorization,AuthenticationProvider authentification){
		this(null,type,dataTransferType,authorization,authentification,false);
	}
	
	public HTTPServiceProxy(String key,HTTPType type,DataTarnsferType dataTransferType,AuthorizationProvider authorization,AuthenticationProvider authentification,boolean needPercentages){
		this.type = type;
		this.key = key;
		this.dataTransferType = dataTransferType;
		this.authorization = authorization;
		this.authentification = authentification;
		this.needPercentages = needPercentages;
	}

	public boolean isCheckErrors() {
		return checkErrors;
	}
	
	public void setCheckErrors(boolean checkErrors) {
		this.checkErrors = checkErrors;
	}
	
	public boolean isSynchron() {
		return synchron;
	}

	public void setSynchron(boolean synchron) {
		this.synchron = synchron;
	}

	public void setTag(Object tag){
		this.tag = tag;
	}
	
	protected String getPostData() {
		return null;
	}

	public String getKey() {
		return key;
	}

	private void initTask(){
		// In synchronous mode the reply is classified and delivered on the calling thread;
		// otherwise classification runs in doInBackground of a new AsyncTask and delivery happens
		// in onPostExecute.
		task = new HTTPAsyncTask(new HTTPAsyncTaskListener() {
			
			@Override
			public boolean response(final String responseCode,final String res,final Header[] responseHeaders) {
				if(synchron){
					sendResponse(manageResponse(responseCode, res), responseHeaders);
					return true;
				}
				new AsyncTask<Void, Void, Object[]>() {

					@Override
					protected Object[] doInBackground(Void... params) {
						return manageResponse(responseCode, res);
					}
					@Override
					protected void onPostExecute(Object[] result) {
						sendResponse(result, responseHeaders);
					}

				}.execute((Void[])null);
				return false;
			}
			
			@Override
			public void ioerror(Exception e) {
				if(hasListener())
					listener.get().onIOError(HTTPServiceProxy.this,e);
			}

			@Override
			public void postPercentageChanged(int percentage) {
				if(hasListener())
					listener.get().postPercentage(HTTPServiceProxy.this, percentage);				
			}
		}, getUrl(), getPostData(),type,dataTransferType,authorization,authentification,needPercentages);
	}

	public boolean execute(Context context) {
		return execute(context,false);
	}
	
	/**
	 * A non-null raw cache wins over everything else and is delivered as an ordinary response with
	 * no headers. That path, like the others, skips the callback when there is no listener.
	 */
	public boolean execute(Context context,boolean atThisMomentmayUseCache) {
		Object backCache = checkRawCache();
		if(backCache!=null){
			if(hasListener())
				listener.get().onResponse(this, backCache, tag,new Header[0]);
			return false;
		}		
		if(task == null)
			initTask();
		if(task.isInProgress()){
			onInProgress();
			return false;
		}
		return doRealExecute(context,atThisMomentmayUseCache);
	}
	
	public boolean isInProgress(){
		return task!=null?this.task.isInProgress():false;
	}

	/**
	 * Returns true only for a synchronous request whose task reports true; asynchronous starts,
	 * cache hits and missing connectivity all return false.
	 */
	private boolean doRealExecute(Context context,boolean atThisMomentmayUseCache) {
		boolean inBackground = false;
		// The held cache is handed to onCache and no request is made.
		if(atThisMomentmayUseCache&&cache!=null){
			listener.get().onCache(this, cache, tag);
			return inBackground;
		}
		
		// A null context falls back to the application context.
		if(context==null)
			context = App.getContext();
		
		NetworkInfo mobile = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Mobile data is checked first and WiFi only when mobile is down or absent. The WiFi
		// lookup may be absent too.
		boolean hasConnection = mobile != null && mobile.isConnected();
		if (!hasConnection) {
			NetworkInfo wifi = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			hasConnection = wifi != null && wifi.isConnected();
		}
		if (hasConnection) {
			// An executed task is rebuilt before running because an Android AsyncTask instance can
			// be executed only once; listeners are then told isNewTask is false, and true when the
			// existing task ran for the first time.
			if (task.isExecuted()) {
				initTask();
				inBackground = executeTask();
				onStartService(false);
			} else {
				inBackground = executeTask();
				onStartService(true);
			}
		} else
			onNoInternetConnection();
		return inBackground;
	}

	/**
	 * Asynchronous tasks go to the shared thread pool so several proxies can run in parallel.
	 */
	private boolean executeTask() {
		if(!this.synchron){
			this.task
		  		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			return false;
		}
		return this.task.synchExecute();
	}

	public void setTaskListener(HTTPServiceProxyListener listener) {
		this.listener = new WeakReference<HTTPServiceProxyListener>(listener);
	}
	
	public void dettachTaskListener() {
		// Replaces the reference with an empty one rather than null, so hasListener simply reports
		// false.
		this.listener =  new WeakReference<HTTPServiceProxyListener>(null);
	}
	
	public void onStartService(boolean isNewTask) {
		if(hasListener())
			listener.get().onStartService(HTTPServiceProxy.this, isNewTask);
	}

	public void onNoInternetConnection() {
		if(hasListener())
			listener.get().onNoInternetConnection(this);
	}

	public void onInProgress() {
		if(hasListener())
			listener.get().onInProgress(this);
	}

	/**
	 * Checks run in a fixed order, and the first match wins. Status error gives {1, result, code}.
	 * An empty body gives {0}. When checkErrors is set, a system error gives {2, result} and a
	 * service error gives {5, result}. A parsed value gives {3, value}, and anything else gives
	 * {4, raw}. For example, a 200 reply with body "" that passes isStatusError yields {0}.
	 * Returns null when no listener is attached.
	 */
	protected Object[] manageResponse(String responseCode,String response) {
		if(hasListener()){
			LogUtil.log("HTTPServiceProxyLog", responseCode+"--"+response);
			Object tmp;
			if ((tmp = isStatusError(responseCode,response)) != null) {
				return new Object[]{1,tmp,responseCode};
			} else if (response.length() == 0) {
				return new Object[]{0};
			} else if ((checkErrors&&(tmp = isSystemError(response)) != null)) {
				return new Object[]{2,tmp};
			} else if ((checkErrors&&(tmp = isServiceError(response)) != null)) {
				return new Object[]{5,tmp};
			} else if ((tmp = parseResponse(response)) != null) {
				return new Object[]{3,tmp};
			}else {// invalid response
				return new Object[]{4,response};
			}
		}
		return null;
	}

	private void sendResponse(Object[] res, Header[] responseHeaders) {
		// The early return also covers the null array that manageResponse produces when no
		// listener was attached.
		if(listener==null||listener.get()==null)
			return;
		switch((Integer)res[0]){
		case 1:
			 listener.get().onStatusError(HTTPServiceProxy.this, res[1],(String)res[2],tag);
			return;
		case 2:
			 listener.get().onSystemError(HTTPServiceProxy.this, res[1],tag);
			return;
		case 5:
			 listener.get().onServiceError(HTTPServiceProxy.this, res[1]);
			return;
		case 3:
			 listener.get().onResponse(HTTPServiceProxy.this, res[1],tag,responseHeaders);
			return;
		case 4:
			 listener.get().onUnexpectedResponse(HTTPServiceProxy.this, (String) res[1]);
			return;
		case 0:
			// An empty body is delivered as an ordinary response whose object is the empty string.
			res = new Object[]{""};
			listener.get().onResponse(HTTPServiceProxy.this, res[0],tag,responseHeaders);
			return;
		}
		return;
	}
	
	protected abstract Object checkRawCache();

	public void clearCache() {
		cache = null;
	}
	
	protected boolean hasListener() {
		return this.listener!=null&&this.listener.get()!=null;
	}
}
