/*
 * Callbacks that DownloadServiceListener invokes for service state reports and finished downloads.
 */
package com.meltelin.receivers;

import com.meltelin.service.NewDownloadService;

public interface DownloadServiceListenerListener {
    public void downloadServiceState(NewDownloadService.DownloadServiceState state);
    public void videoFinished();
    public void downloadFinished();
    
}
