package com.midenex.http;

import android.os.AsyncTask;

/**
 * AsyncTask whose lifecycle can also be run inline through synchExecute. inProgress and executed
 * track the state so that callers can refuse overlaps or rebuild the task.
 */
public abstract class MyAsyncTask<ResponseT> extends
		AsyncTask<Void, Void, ResponseT> {

	protected abstract void preTaskUI();
	protected abstract ResponseT asyncTask();
	protected abstract boolean postTaskUI(ResponseT response);
	
	private boolean inProgress,executed;
	@Override
	protected final void onPreExecute() {
		// preTaskUI runs only if the task is not yet marked in progress, and only then is it set
		// to true.
		if(!isInProgress())
			preTaskUI();
		inProgress = true;
	}
	
	/**
	 * Runs the pre step, the work and the post step in sequence on the current thread, with no
	 * background thread involved.
	 */
	public boolean synchExecute(){
		onPreExecute();
		return postExec(asyncTask());
	}

	@Override
	protected final ResponseT doInBackground(Void... params) {
		return asyncTask();
	}

	@Override
	protected final void onPostExecute(ResponseT response) {
		postExec(response);
	}

	private boolean postExec(ResponseT response) {
		executed = true; inProgress = false; 
		return postTaskUI(response);
	}
	public final boolean isInProgress(){
		return inProgress;
	}

	public final boolean isExecuted(){
		return executed;
	}
}
