// Stand-in for com.downloader.OnDownloadListener of PRDownloader (not served by any registry).
package com.downloader;

public interface OnDownloadListener {

    /** Called on the main thread when the whole file is in place. */
    void onDownloadComplete();

    /** Called on the main thread when the download failed; the partial file is removed. */
    void onError(Error error);
}
