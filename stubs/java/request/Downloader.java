// Stands in for the file downloader library's download queue (no registry serves that library):
// requests are fetched over HTTP one at a time, in the order they were enqueued, on a background
// thread; their listeners hear of it on the main thread.
package request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import exception.DownloadException;
import listener.DownloadListener;

public class Downloader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Deque<DownloadRequest> queue = new ArrayDeque<>();
    private DownloadRequest running;

    public synchronized void enqueue(DownloadRequest request) {
        queue.addLast(request);
        if (running != null) {
            post(request, DownloadListener::onWaited);
        } else {
            startNext();
        }
    }

    // Drops the requests still waiting; the one in progress goes on.
    public synchronized void clearQueue() {
        queue.clear();
    }

    // Stops the request, whether it waits or is in progress; its partial file is deleted.
    public synchronized void remove(DownloadRequest request) {
        if (request.removed) {
            return;
        }
        request.removed = true;
        if (queue.remove(request) || request == running) {
            post(request, DownloadListener::onRemoved);
        }
    }

    private synchronized void startNext() {
        running = queue.pollFirst();
        if (running != null) {
            final DownloadRequest request = running;
            Thread worker = new Thread(() -> download(request), request.getTag());
            worker.setDaemon(true);
            worker.start();
        }
    }

    private synchronized void finished(DownloadRequest request) {
        if (running == request) {
            startNext();
        }
    }

    private void download(DownloadRequest request) {
        post(request, DownloadListener::onStart);
        File file = new File(request.getDestination());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + request.getUrl());
            }
            final long size = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long progress = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.removed) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    progress += n;
                    // Progress is reported at most every 64 KB, and at the end.
                    if (progress - lastReport >= 65536 || progress == size) {
                        lastReport = progress;
                        final long done = progress;
                        post(request, l -> l.onDownloading(done, size));
                    }
                }
            }
            if (request.removed) {
                file.delete();
            } else if (size >= 0 && progress != size) {
                throw new IOException("Connection closed after " + progress + " of " + size + " bytes");
            } else {
                post(request, DownloadListener::onDownloadSuccess);
            }
        } catch (Exception e) {
            file.delete();
            if (!request.removed) {
                final DownloadException error = new DownloadException(String.valueOf(e.getMessage()), e);
                post(request, l -> l.onDownloadFailed(error));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            finished(request);
        }
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    private void post(final DownloadRequest request, final Call call) {
        mainHandler.post(() -> {
            DownloadListener listener = request.getListener();
            if (listener != null) {
                call.on(listener);
            }
        });
    }
}
