/*
 * Keeps one shared manager that moves download work between the app's database and a separately
 * bound download service. init starts request sync, prepares one ServiceConnection, registers a
 * receiver for service-state broadcasts, and then tries to start downloading. When casts are
 * waiting and no service interface is held, it starts the service if needed and polls its state
 * every 200 ms; UNBOUND triggers a bind, and onServiceConnected registers the callback stub and
 * starts downloading. The service reports progress through that stub, which writes slide and cast
 * states and percentages to the database. The callback field marks a live binding.
 */
package com.meltelin.Helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.receivers.DownloadServiceController;
import com.meltelin.receivers.DownloadServiceListener;
import com.meltelin.receivers.DownloadServiceListenerListener;
import com.meltelin.receivers.RefreshReceiver;
import com.meltelin.service.IDownloadService;
import com.meltelin.service.IDownloadServiceCallBack;
import com.meltelin.service.NewDownloadService;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.utils.LogUtil;

import java.util.List;

//this class will be responsible for downloading content
public class DownloadManager  implements DownloadServiceListenerListener {

	/**
	 * Created lazily on the first getInstance call and never replaced afterwards.
	 */
	private static DownloadManager downloadManager=null;
	/**
	 * Proxy to the bound service. It is non-null only between onServiceConnected and a disconnect,
	 * pause or downloadFinished, and the code uses it to choose between calling the service
	 * directly and going through the start-and-bind path.
	 */
	private IDownloadService callback;
	private Context context=null;
	private DownloadServiceListener receiver;
	/**
	 * Created once, on the first poll, and reused, so removeMessages(11) in downloadServiceState
	 * can stop the loop it started.
	 */
	private Handler downlaodServiceHandler=null;

	//constructor for singleton
	private DownloadManager(){

	}

	//singleton instance getter
	public static DownloadManager getInstance(){

		if(downloadManager==null){

			downloadManager = new DownloadManager();

		}

		return downloadManager;

	}

	private ServiceConnection sc;
	private boolean bindToservice = false;

	/**
	 * The service calls back into this stub once onServiceConnected has registered it. Each method
	 * forwards to the manager method of the same name, so progress reported by the service lands
	 * in the slide and cast tables; deleteCast is the exception noted below.
	 */
	private IDownloadServiceCallBack.Stub binder= new IDownloadServiceCallBack.Stub() {



		@Override
		public void setSlideState(long id, String status)

		throws RemoteException {

			DownloadManager.this.setSlideState(id, status);

		}

		@Override
		public void setSlidePercentage(long id, int percentage)

		throws RemoteException {

			DownloadManager.this.setSlidePercentage(id, percentage);

		}

		@Override
		public void setCastState(long id, String status)

		throws RemoteException {

			DownloadManager.this.setCastState(id, status);

		}

		@Override
		public void setCastPercentage(long id, int percentage)

		throws RemoteException {

			DownloadManager.this.setCastPercentage(id, percentage);

		}

		@Override
		public List<Slide> getSlidesByCastIDAndStatus(long castID, String status)

		throws RemoteException {

			return DownloadManager.this.getSlidesByCastIDAndStatus(castID, status);

		}

		@Override
		public List<Cast> getCastsNotFinnishedDownloads()

		throws RemoteException {

			return DownloadManager.this.getCastsNotFinnishedDownloads();

		}

		@Override
		public List<Cast> getCastsDownloadByIDAndStatus(String status)

		throws RemoteException {

			return DownloadManager.this.getCastsDownloadByIDAndStatus(status);

		}

		@Override
		public List<Slide> getSlidesByCastID(long castID)

		throws RemoteException {

			return DownloadManager.this.getSlidesByCastID(castID);

		}

		@Override
		public void deleteSlidesByCastID(long castID)

		throws RemoteException {

			DownloadManager.this.deleteSlidesByCastID(castID);

		}

		@Override
		public void deleteCast(long castID)

		throws RemoteException {

			// The service asks for the row to be deleted; the manager's own deleteCast asks the
			// service to stop a download.
			DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.DeleteCast(castID));

		}

		@Override
		public void castDeletedFromService(long castID)

		throws RemoteException {

			DownloadManager.this.castDeletedFromService(castID);

		}

		@Override
		public void setSlidePercentageByCast(long castID, int percentage)

		throws RemoteException {

			DownloadManager.this.setSlidePercentageByCast(castID, percentage);

		}

		@Override
		public void setSlideStateByCast(long castID, String status)

		throws RemoteException {

			DownloadManager.this.setSlideStateByCast(castID, status);

		}



		// Wraps the default dispatch so that any exception thrown while handling a call from the
		// service is logged, and the call returns false, meaning the code was not handled, instead
		// of propagating.
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,

		int flags) {

			try{

				return super.onTransact(code, data, reply, flags);

			}catch(RemoteException e){

				LogUtil.log("NewDownload","My Log111 "+e.getMessage()+" "+e.getClass().getName());

				e.printStackTrace();

			}catch(RuntimeException e){

				LogUtil.log("NewDownload","My Log112 "+e.getMessage()+" "+e.getClass().getName());

				e.printStackTrace();

			}catch(Exception e){

				LogUtil.log("NewDownload","My Log113 "+e.getMessage()+" "+e.getClass().getName());

				e.printStackTrace();

			}

			return false;

		}



	};

	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

			key.equals("pref_language");

		}

	};



	/**
	 * Must be set before init and before any service or broadcast call, since each of them passes
	 * this context on.
	 */
	public void setContext(Context context){

		this.context = context;

	}

	/**
	 * A failure anywhere in setup is printed and swallowed, so a failed init leaves the later
	 * steps undone without telling the caller.
	 */
	public void init(){

		try{

			//start request sync
			HttpRequestQueue.getInstance().startSync(context);

			//set the service connection, kept for later inits so bind and unbind use the same one
			if (sc == null) sc = new ServiceConnection(){

				@Override
				public void onServiceDisconnected(ComponentName name) {

					DownloadManager.this.onServiceDisconnected(name);

				}
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {

					DownloadManager.this.onServiceConnected(name, service);

				}
			};

			//generate the listener for the service broardcast
			receiver = DownloadServiceListener.generateReceiver(context, 1, this);

			//bind to the download service
			initiateDownloadService();

		}catch(Exception e){

			e.printStackTrace();

		}

	}

	/**
	 * Tears down in order: it asks the service to unbind, unbinds the shared connection, clears
	 * callback so the next initiateDownloadService goes through the start-and-poll path, and then
	 * unregisters the state receiver. An IllegalArgumentException from any of these steps is
	 * printed and skipped.
	 */
	public void pause(){

		try{

			if(callback!=null){

				try {

					callback.unbind();

				} catch (RemoteException e) {

					e.printStackTrace();

				}

				NewDownloadService.unbind(context, sc);

				callback = null;

			}

			this.unregister();

		}catch(IllegalArgumentException e){

			e.printStackTrace();

		}

	}

	public void unregister(){

		receiver.unregister(context);

	}


	/**
	 * Returns 0 when no download row matches castID. Audio casts read the audio percentage query,
	 * and every other type reads the video one.
	 */
	public int getDownloadPercentage(int castID){

		int result = 0;

		Cast cast = (Cast)DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByID(castID));

		if(cast!=null){

			if(cast.getType().equals(DownloadsTableRequests.DownloadType.audio)){

				result = (Integer)DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetAudioDownloadPercentages(cast));

			}else{

				result = (Integer)DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetVideoDownloadPercentages(cast));

			}

		}

		return result;

	}

	public Cast.DownloadState getDownloadState(int castID){

		return Cast.DownloadState.downloading;

	}

	public void bindToDownloadService(){

		this.initiateDownloadService();

	}

	/**
	 * Synchronized with the connection callbacks so callback is not read while it is being set or
	 * cleared. With nothing downloading or waiting it returns before touching the service. With a
	 * live binding it only asks the service to start. Otherwise it starts the service if it is not
	 * running and begins polling its state.
	 */
	public synchronized void initiateDownloadService(){

		LogUtil.log("NewDownload", "initiateDownloadService");

		if(!this.hasCastsToDownload()){

			return;

		}

		if(callback==null){


			LogUtil.log("NewDownload", "initiateDownloadService callback not alive");

			//check if the service is not running
			//if not start the service
			if(!NewDownloadService.isRunning(context)){

				NewDownloadService.load(context);

			}

			this.checkForDownloadServiceState();

		}else{

			LogUtil.log("NewDownload", "initiateDownloadService callback alive");

			try {

				callback.initiateDownload();

			} catch (RemoteException e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the first call must come from a
	 * thread that has one. Message 11 reposts itself every 200 ms, each time requesting the
	 * service state, until downloadServiceState removes it.
	 */
	private void checkForDownloadServiceState(){

		LogUtil.log("NewDownload", "checkForDownloadServiceState");

		if(downlaodServiceHandler==null){

			downlaodServiceHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {

					super.handleMessage(msg);

					DownloadServiceController.requestState(context);

					downlaodServiceHandler.sendEmptyMessageDelayed(11, 200);

				}

			};

		}else{

			// Drops a pending poll before sending a fresh one, so repeated calls keep a single
			// polling chain rather than several that each repost.
			downlaodServiceHandler.removeMessages(11);

		}

		downlaodServiceHandler.sendEmptyMessage(11);

	}




	/**
	 * True when either list holds at least one cast, with a null list counting as empty. For
	 * example, 0 downloading casts and 2 notDownloading casts give true.
	 */
	private synchronized boolean hasCastsToDownload(){

		boolean result = false;

		List<Cast> currentlyDownlaodingCasts = this.getCastsDownloadByIDAndStatus(Cast.DownloadState.downloading.name());

		List<Cast> castsToDownlaod = this.getCastsDownloadByIDAndStatus(Cast.DownloadState.notDownloading.name());

		if((castsToDownlaod!=null && castsToDownlaod.size()!=0) || (currentlyDownlaodingCasts!=null && currentlyDownlaodingCasts.size()!=0)){

			result = true;

		}

		LogUtil.log("NewDownload", "hasCastsToDownload "+ result);

		return result;

	}

	/**
	 * Moves every downloading cast back to notDownloading. hasCastsToDownload counts both states,
	 * so these casts still trigger a later start.
	 */
	public void changeStatesForCurrentDownloads(){

		List<Cast> currentlyDownlaodingCasts = this.getCastsDownloadByIDAndStatus(Cast.DownloadState.downloading.name());

		for(Cast c : currentlyDownlaodingCasts){

			DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdateDownloadsDownloaded(c.getId(), Cast.DownloadState.notDownloading));

		}

	}


	public List<Cast> getCastsDownloadByIDAndStatus(String status)
	{
		// Cast.DownloadState.valueOf throws IllegalArgumentException for a string that is not a
		// constant name, so status must be an exact state name such as "downloading". Every other
		// valueOf-based method here shares that rule.
		return (List<Cast>)DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.valueOf(status)));
	}

	public static void startDownload(ViewCommunicationResponse data){

	}

	/**
	 * Only acts while bound; with no live binding the request is dropped.
	 */
	protected void deleteCast(long videoID){

		if(callback!=null){

			try {

				callback.delete(videoID);

			} catch (RemoteException e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * With a live binding it asks the service to start downloading. Otherwise it runs the full
	 * start path, which still does nothing when no cast is waiting.
	 */
	public void retryCast(long castID){

		if(callback!=null){

			try {

				callback.initiateDownload();

			} catch (RemoteException e) {

				e.printStackTrace();

			}

		}else{

			initiateDownloadService();

		}

	}

	/**
	 * Clearing callback makes the next initiateDownloadService or retryCast start and rebind the
	 * service instead of calling a dead proxy.
	 */
	private synchronized void onServiceDisconnected(ComponentName name)
	{
		LogUtil.log("NewDownload", "onServiceDisconnected");
		callback = null;
	}


	/**
	 * The stub is registered before initiateDownload so that progress reported as soon as
	 * downloading begins has somewhere to go. A RemoteException on either call is printed, and
	 * callback stays set.
	 */
	private synchronized void onServiceConnected(ComponentName name, IBinder service)
	{
		LogUtil.log("NewDownload", "onServiceConnected");
		callback = IDownloadService.Stub.asInterface(service);
		try {
			callback.registerCallBack(binder);
			callback.initiateDownload();
		} catch (RemoteException e) {
			e.printStackTrace();

		}

	}

	/**
	 * The stub calls this method and the write methods below it. Status strings go through
	 * DownloadState.valueOf, and percentages are stored as given.
	 */
	public void setSlideState(long id, String status){

		DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdateSlidesDownloaded(id, Cast.DownloadState.valueOf(status)));

	}

	public void setSlidePercentage(long id, int percentage){

		DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdatePercentages(id, percentage));

	}

	public void setCastState(long id, String status){

		DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdateDownloadsDownloaded(id, Cast.DownloadState.valueOf(status)));

	}

	public void setCastPercentage(long id, int percentage){

		DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdatePercentages(id, percentage));

	}

	public List<Slide> getSlidesByCastIDAndStatus(long castID, String status){

		return (List<Slide>)DBUtilExecuter.executeDBRequest(new SlidesTableRequests.GetSlidesByCastIDAndStatus(castID, Cast.DownloadState.valueOf(status)));

	}

	public List<Cast> getCastsNotFinnishedDownloads(){

		return (List<Cast>)DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetNotFinnishedDownloads());

	}

	public List<Slide> getSlidesByCastID(long castID){

		return (List<Slide>)DBUtilExecuter.executeDBRequest(new SlidesTableRequests.GetSlidesByCastID(castID));

	}

	public void deleteSlidesByCastID(long castID){

		DBUtilExecuter.executeDBRequest(new SlidesTableRequests.DeleteSlidesByCastID(castID));

	}

	public void castDeletedFromService(long castID) throws RemoteException{

		// Sends a refresh broadcast through RefreshReceiver once the service reports a cast as
		// deleted.
		RefreshReceiver.sendRefreshBroadCast(context);

	}

	public void setSlidePercentageByCast(long castID, int percentage) throws RemoteException{

		DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdatePercentagesByCast(castID, percentage));

	}

	public void setSlideStateByCast(long castID, String status) throws RemoteException{

		DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdateSlidesDownloadedByCast(castID, Cast.DownloadState.valueOf(status)));

	}

	/**
	 * Receives the answers to the state requests sent by the poll loop. BOUND or UNBOUND ends
	 * polling, and UNBOUND also binds with the shared connection, which leads to
	 * onServiceConnected. Any other state leaves polling running, so the next request goes out 200
	 * ms later.
	 */
	@Override
	public void downloadServiceState(NewDownloadService.DownloadServiceState state) {

		LogUtil.log("NewDownload", "downloadServiceState "+ state.name());

		switch(state){

			case BOUND :{

				downlaodServiceHandler.removeMessages(11);
				break;

			}

			case UNBOUND :{

				downlaodServiceHandler.removeMessages(11);
				NewDownloadService.bind(context, sc);
				break;

			}

			default :{

				break;

			}

		}

	}

	/**
	 * Unbinds and stops the service only while bound, so a repeat call leaves the service alone,
	 * but the task-downloaded broadcast is sent every time.
	 */
	@Override
	public void downloadFinished() {

		LogUtil.log("NewDownload", "downloadFinished");

		//we need to kill the binding here
		//and the service
		try{

			if(callback!=null){

				NewDownloadService.unbind(context, sc);

				NewDownloadService.stop(context);

				callback = null;

			}


		}catch(IllegalArgumentException e){

			e.printStackTrace();

		}

		RefreshReceiver.sendTaskDownloadedBroadCast(context);

	}

	@Override
	public void videoFinished() {

		// Sends the same broadcast as downloadFinished but leaves the binding and the service
		// running.
		RefreshReceiver.sendTaskDownloadedBroadCast(context);

	}



}
