// Stands in for the file downloader library's listener (no registry serves that library). Every
// callback is delivered on the main thread.
package listener;

import exception.DownloadException;

public interface DownloadListener {

    // The request is queued behind another one.
    void onWaited();

    // The request's transfer begins.
    void onStart();

    // progress bytes of size have been written; size is -1 when the server sends no length.
    void onDownloading(long progress, long size);

    void onPaused();

    // The request was removed before it finished.
    void onRemoved();

    // The whole file is at the request's destination.
    void onDownloadSuccess();

    void onDownloadFailed(DownloadException e);
}
