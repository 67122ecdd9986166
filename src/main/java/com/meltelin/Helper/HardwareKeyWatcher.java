/*
 * Turns system-dialog close broadcasts into home-key and recent-apps callbacks by reading the
 * broadcast's reason extra. The receiver exists only after a listener is set, so startWatch and
 * stopWatch do nothing before setOnHardwareKeyClickListener.
 */
package com.meltelin.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HardwareKeyWatcher {
	
	public final static String CLASS_TAG = "HardwareKeyWatcher";
	private IntentFilter	intentFilter;
	
	private Context context;
	private BroadcastReceiverEx broadcastReceiver;
	private OnHardwareKeyClickListener onHardwareKeyClickListener;
	
	public interface OnHardwareKeyClickListener {
		public void onHomeKeyPressed();
		public void onRecentAppKeyPressed();
	}
	
	public HardwareKeyWatcher(Context context) {
		this.context = context;
		this.intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	
	/**
	 * Each call builds a new receiver, so set the listener before startWatch, since stopWatch
	 * unregisters whichever receiver the field holds.
	 */
	public void setOnHardwareKeyClickListener(OnHardwareKeyClickListener onHardwareKeyClickListener) {
		this.onHardwareKeyClickListener = onHardwareKeyClickListener;
		broadcastReceiver = new BroadcastReceiverEx();
	}
	
	public void startWatch() {
		if(broadcastReceiver!=null){
			context.registerReceiver(broadcastReceiver, intentFilter);
		}
	}
	
	public void stopWatch() {
		if(broadcastReceiver!=null){
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered, so call this only after startWatch.
			context.unregisterReceiver(broadcastReceiver);
		}
	}
	
	private class BroadcastReceiverEx extends BroadcastReceiver {
		final  String SYSTEM_DIALOG_REASON_KEY = "reason";
		final  String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final  String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 

				// A null reason is ignored, and any reason other than the two known values is
				// logged and then dropped.
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
    			if (reason != null) {
    				
    				Log.e(CLASS_TAG, "action:" + action + ", reason:" + reason);
    				
    				if(onHardwareKeyClickListener!=null) {
    					// Home
	    				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
	    					onHardwareKeyClickListener.onHomeKeyPressed();
	    				}
    					
	    				// Recent apps
	    				else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
	    					onHardwareKeyClickListener.onRecentAppKeyPressed();
	    				}
    				}
    		    }
			}
		}
	}
}
