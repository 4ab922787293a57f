// Stands in for the file downloader library's exception (no registry serves that library): the
// reason a download failed, handed to DownloadListener.onDownloadFailed.
package exception;

public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
