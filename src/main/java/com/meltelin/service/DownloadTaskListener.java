package com.meltelin.service;

/**
 * Owner of the download tasks (NewDownloadService), which gives them its lock and the bound
 * client's callback and learns how each task ended.
 */
public interface DownloadTaskListener {
    /**
     * Tasks hold this monitor for every callback call and direct database update they make.
     */
    public Object getLock();

    /**
     * Null while no client is bound; the tasks then use the database directly.
     */
    public IDownloadServiceCallBack getCallback();

    /**
     * success: the task ended on a stop or retry request (the cast is deleted, or downloaded again
     * when needRedownload); appeardProblem: the download failed and the cast was marked error.
     * Both false: the cast was downloaded.
     */
    public void taskFinished(DownloadTask task, boolean success, boolean needRedownload, boolean appeardProblem);
}
