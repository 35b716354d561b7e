// Stand-in for com.downloader.PRDownloader (not served by any registry): downloads files over
// HTTP(S) with HttpURLConnection on a small thread pool, writes them under a temporary name and
// moves them into place when complete. Every listener is called on the main thread. A request for
// the same url, folder and name as one under way joins it and gets its outcome.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {

    private static final String TAG = "PRDownloader";
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static ExecutorService executor;
    private static Handler mainHandler;

    /** Prepares the thread pool; download(..) also does it on first use. */
    public static synchronized void initialize(Context context) {
        // The context is ignored in this stub, which, unlike PRDownloader, keeps no record of
        // partial downloads and has no pause or resume, so each run rewrites the temp file from
        // its first byte, and PAUSED and the OnPauseListener never occur.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** QUEUED or RUNNING while the download with that id is under way, else UNKNOWN. */
    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request != null ? request.status : Status.UNKNOWN;
    }

    /** Stops the download with that id; its OnCancelListener runs once it has stopped. */
    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : new ArrayList<>(requests.values())) {
            request.cancelled = true;
        }
    }

    static int idOf(String url, String dirPath, String fileName) {
        String key = url + File.separator + dirPath + File.separator + fileName;
        return key.hashCode() & 0x7fffffff;
    }

    static void enqueue(final DownloadRequest request) {
        initialize(null);
        synchronized (requests) {
            DownloadRequest running = requests.get(request.downloadId);
            if (running != null && !running.cancelled) {
                Log.w(TAG, "enqueue: download " + request.downloadId + " is already under way; joining it");
                request.status = running.status;
                running.duplicates.add(request);
                return;
            }
            request.status = Status.QUEUED;
            requests.put(request.downloadId, request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private static void execute(final DownloadRequest request) {
        if (request.cancelled) {
            finishCancelled(request, null);
            return;
        }
        request.status = Status.RUNNING;
        post(new Runnable() {
            @Override
            public void run() {
                if (request.onStartOrResumeListener != null) {
                    request.onStartOrResumeListener.onStartOrResume();
                }
            }
        });
        File dir = new File(request.dirPath);
        File target = new File(dir, request.fileName);
        File temp = new File(dir, request.fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Cannot create folder " + dir);
            }
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Redirects rest on HttpURLConnection alone, which does not follow a switch between
            // http and https, whereas PRDownloader follows redirects itself up to a fixed limit.
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                finishError(request, Error.server(code, connection.getResponseMessage()));
                return;
            }
            final long total = connection.getContentLengthLong();
            long current = 0;
            long lastReport = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(request, current, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.cancelled) {
                finishCancelled(request, temp);
                return;
            }
            reportProgress(request, current, total);
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move the download to " + target);
            }
            finish(request, Status.COMPLETED, new Outcome() {
                @Override
                public void tell(DownloadRequest told) {
                    if (told.onDownloadListener != null) {
                        told.onDownloadListener.onDownloadComplete();
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "download failed: " + request.url, e);
            temp.delete();
            finishError(request, Error.connection(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void reportProgress(final DownloadRequest request, long current, long total) {
        if (request.onProgressListener == null) {
            return;
        }
        final Progress progress = new Progress(current, total);
        post(new Runnable() {
            @Override
            public void run() {
                request.onProgressListener.onProgress(progress);
            }
        });
    }

    private static void finishError(final DownloadRequest request, final Error error) {
        finish(request, Status.FAILED, new Outcome() {
            @Override
            public void tell(DownloadRequest told) {
                if (told.onDownloadListener != null) {
                    told.onDownloadListener.onError(error);
                }
            }
        });
    }

    private static void finishCancelled(final DownloadRequest request, File temp) {
        if (temp != null) {
            temp.delete();
        }
        finish(request, Status.CANCELLED, new Outcome() {
            @Override
            public void tell(DownloadRequest told) {
                if (told.onCancelListener != null) {
                    told.onCancelListener.onCancel();
                }
            }
        });
    }

    private interface Outcome {
        void tell(DownloadRequest told);
    }

    /**
     * Ends the download: no request joins it any more, and the outcome is told on the main thread
     * to the request and then to every duplicate that joined it.
     */
    private static void finish(DownloadRequest request, Status status, final Outcome outcome) {
        final List<DownloadRequest> told = new ArrayList<>();
        synchronized (requests) {
            requests.remove(request.downloadId, request);
            told.add(request);
            told.addAll(request.duplicates);
        }
        for (DownloadRequest each : told) {
            each.status = status;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadRequest each : told) {
                    outcome.tell(each);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
