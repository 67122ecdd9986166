package com.meltelin.service;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.IOUtil;

import java.util.List;

/**
 * Downloads one cast: its media file into the cast's destination, then, for audio, the files of
 * its slides still in notDownloading. Progress and states go through the bound client's callback,
 * or straight to the database when no client is bound, always under the service's lock.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * This is the owning service; it supplies the lock and the callback, and receives
     * taskFinished.
     */
    private final DownloadTaskListener listener;
    private final Cast cast;
    // Set from the service's threads and polled by IOUtil before every buffer write.
    private volatile boolean stopped = false;
    private volatile boolean redownload = false;

    public DownloadTask(DownloadTaskListener listener, Cast cast) {
        this.listener = listener;
        this.cast = cast;
    }

    public Cast getCast() {
        return cast;
    }

    /**
     * Ends the running file at its next buffer and deletes that partial file.
     */
    public void stopDownload() {
        stopped = true;
    }

    /**
     * Stops like stopDownload; the service then keeps the cast and starts it again.
     */
    public void retryDownload() {
        // Written before stopped, so a thread that sees stopped as true also sees redownload as
        // true.
        redownload = true;
        stopped = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        LogUtil.log("NewDownload", "DownloadTask start " + cast.getId());
        // A media file already at 100 percent is complete; IOUtil would request it again from its
        // end, so only the slides are fetched then.
        boolean downloaded = cast.getPercents() == 100 || download(cast.getUrl(), cast.getDestination(), null);
        // Slides are fetched only for audio casts.
        if (downloaded && cast.getType().equals(DownloadsTableRequests.DownloadType.audio)) {
            List<Slide> slides = getSlidesToDownload();
            // The loop stops at the first failed slide, and the rest stay notDownloading. If
            // listing the slides hit a RemoteException, slides is null and the cast is still
            // marked downloaded.
            for (int i = 0; downloaded && slides != null && i < slides.size(); i++) {
                downloaded = download(slides.get(i).getUrl(), slides.get(i).getDestination(), slides.get(i));
            }
        }
        // A stopped cast is left to the service, which deletes it or downloads it again.
        if (!stopped) {
            // Runs on the background thread, under the service's lock like every other state
            // write.
            setState(null, downloaded ? Cast.DownloadState.downloaded : Cast.DownloadState.error);
        }
        return downloaded;
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        LogUtil.log("NewDownload", "DownloadTask end " + cast.getId() + " " + downloaded + " " + stopped);
        // Runs on the main thread. A retry passes (true, true, false), a plain stop passes (true,
        // false, false), a failure (false, false, true) and a finished download (false, false,
        // false).
        listener.taskFinished(this, stopped, stopped && redownload, !stopped && !downloaded);
    }

    /**
     * slide is null for the cast's own media file. False when the fetch failed or was stopped.
     */
    private boolean download(String url, String destination, final Slide slide) {
        // A null result from downloadFile counts as a failed fetch.
        boolean fetched = IOUtil.downloadFile(url, destination, new IOUtil.FileDownloadCallback() {
            @Override
            protected void percentageChanged(int percentages) {
                setPercentage(slide, percentages);
            }

            @Override
            protected boolean stopAndDelete() {
                return stopped;
            }

            @Override
            protected void ioerror() {
                LogUtil.log("NewDownload", "DownloadTask ioerror " + cast.getId());
            }
        }) != null;
        // Checked again because a stop may land after the last buffer. The file is then reported
        // as not downloaded even if it is complete.
        if (!fetched || stopped) {
            return false;
        }
        // Each slide's state is set as soon as its file is done. The cast's own state is set once,
        // at the end of doInBackground.
        if (slide != null) {
            setState(slide, Cast.DownloadState.downloaded);
        }
        return true;
    }

    private List<Slide> getSlidesToDownload() {
        // As in setState and setPercentage, the callback is read and used while the lock is held.
        synchronized (listener.getLock()) {
            IDownloadServiceCallBack callBack = listener.getCallback();
            try {
                if (callBack != null) {
                    // The remote call takes the state by its enum name, while the database request
                    // takes the enum itself.
                    return callBack.getSlidesByCastIDAndStatus(cast.getId(), Cast.DownloadState.notDownloading.name());
                }
                return (List<Slide>) DBUtilExecuter.executeDBRequest(new SlidesTableRequests.GetSlidesByCastIDAndStatus(cast.getId(), Cast.DownloadState.notDownloading));
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * There are four targets: the client or the database, each for a slide or for the cast itself.
     */
    private void setState(Slide slide, Cast.DownloadState state) {
        synchronized (listener.getLock()) {
            IDownloadServiceCallBack callBack = listener.getCallback();
            try {
                if (callBack != null && slide != null) {
                    callBack.setSlideState(slide.getId(), state.name());
                } else if (callBack != null) {
                    callBack.setCastState(cast.getId(), state.name());
                } else if (slide != null) {
                    DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdateSlidesDownloaded(slide.getId(), state));
                } else {
                    DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdateDownloadsDownloaded(cast.getId(), state));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void setPercentage(Slide slide, int percentage) {
        // This takes the lock on every progress report from IOUtil.
        synchronized (listener.getLock()) {
            IDownloadServiceCallBack callBack = listener.getCallback();
            try {
                if (callBack != null && slide != null) {
                    callBack.setSlidePercentage(slide.getId(), percentage);
                } else if (callBack != null) {
                    callBack.setCastPercentage(cast.getId(), percentage);
                } else if (slide != null) {
                    DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdatePercentages(slide.getId(), percentage));
                } else {
                    DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdatePercentages(cast.getId(), percentage));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
