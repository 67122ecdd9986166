package com.meltelin.service;

import com.meltelin.service.IDownloadServiceCallBack;

/** Calls from the client (BaseActivity, DownloadManager) into NewDownloadService. */
interface IDownloadService {
    void registerCallBack(IDownloadServiceCallBack callBack);
    void initiateDownload();
    void unbind();
    void delete(long id);
    void retry(long id);
}
