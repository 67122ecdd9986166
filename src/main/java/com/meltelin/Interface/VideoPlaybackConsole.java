/*
 * Callbacks raised by ProcessVideoCommunication as the player prepares, starts, pauses, stops or
 * fails.
 */
package com.meltelin.Interface;

public interface VideoPlaybackConsole {

    public void onCommunicationComplete();

    public void onCommunicationError(Exception e, String errorMessage);

    public void onCommunicationStop();

    public void onCommunicationStart();

    public void onCommunicationPrepare();

    public void onCommunicationPause();
}
