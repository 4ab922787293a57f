// Stands in for the file downloader library's request (no registry serves that library): one
// HTTP file to fetch to a destination path, with the listener that hears how it goes.
package request;

import java.util.concurrent.atomic.AtomicInteger;

import listener.DownloadListener;

public class DownloadRequest {

    private static final AtomicInteger counter = new AtomicInteger();

    private final String url;
    private final String destination;
    private final String tag;
    private volatile DownloadListener listener;
    volatile boolean removed;

    private DownloadRequest(String url, String destination) {
        this.url = url;
        this.destination = destination;
        this.tag = "download-" + counter.incrementAndGet();
    }

    public String getUrl() {
        return url;
    }

    public String getDestination() {
        return destination;
    }

    // A name of this request for logs.
    public String getTag() {
        return tag;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private String url;
        private String destination;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        // The full path of the file to write.
        public Builder setDestination(String destination) {
            this.destination = destination;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, destination);
        }
    }
}
