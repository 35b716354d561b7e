// Stand-in for the DownloadRequest of PRDownloader (not served by any registry): one file to fetch,
// its listeners, and start(..), which queues it on PRDownloader's background threads.
package com.downloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadRequest {

    final String url;
    final String dirPath;
    final String fileName;
    final int downloadId;

    OnStartOrResumeListener onStartOrResumeListener;
    OnPauseListener onPauseListener;
    OnCancelListener onCancelListener;
    OnProgressListener onProgressListener;
    OnDownloadListener onDownloadListener;

    volatile Status status = Status.UNKNOWN;
    volatile boolean cancelled;
    /** Requests for the same download that joined this one while it was under way. */
    final List<DownloadRequest> duplicates = new ArrayList<>();

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downloadId = PRDownloader.idOf(url, dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        this.onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Queues the download and returns its id (the same for the same url, folder and name). */
    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        PRDownloader.enqueue(this);
        return downloadId;
    }
}
