// Stand-in for com.downloader.OnPauseListener of PRDownloader (not served by any registry).
package com.downloader;

public interface OnPauseListener {

    /** Called on the main thread when the download is paused. */
    void onPause();
}
