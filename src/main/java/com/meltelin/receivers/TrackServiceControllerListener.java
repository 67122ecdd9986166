/*
 * Callback that TrackServiceController calls when a state request arrives.
 */
package com.meltelin.receivers;

public interface TrackServiceControllerListener {
	public void requestState();
}
