/*
 * Callback for the two commands that DownloadServiceController delivers.
 */
package com.meltelin.receivers;

public interface DownloadServiceControllerListener {
    public void stopAll();
    public void requestState();
}
