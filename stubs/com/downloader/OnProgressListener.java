// Stand-in for com.downloader.OnProgressListener of PRDownloader (not served by any registry).
package com.downloader;

public interface OnProgressListener {

    /** Called on the main thread as bytes arrive. */
    void onProgress(Progress progress);
}
