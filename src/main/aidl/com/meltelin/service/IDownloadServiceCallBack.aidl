package com.meltelin.service;

import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;

/** Calls from NewDownloadService and its tasks back into the bound client, which owns the database. States are Cast.DownloadState names. */
interface IDownloadServiceCallBack {
    void setSlideState(long id, String state);
    void setSlidePercentage(long id, int percentage);
    void setCastState(long id, String state);
    void setCastPercentage(long id, int percentage);
    List<Slide> getSlidesByCastIDAndStatus(long id, String state);
    List<Cast> getCastsNotFinnishedDownloads();
    List<Cast> getCastsDownloadByIDAndStatus(String state);
    List<Slide> getSlidesByCastID(long id);
    void deleteSlidesByCastID(long id);
    void deleteCast(long id);
    void castDeletedFromService(long id);
    void setSlidePercentageByCast(long id, int percentage);
    void setSlideStateByCast(long id, String state);
}
