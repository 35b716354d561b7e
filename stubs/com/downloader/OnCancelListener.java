// Stand-in for com.downloader.OnCancelListener of PRDownloader (not served by any registry).
package com.downloader;

public interface OnCancelListener {

    /** Called on the main thread once a cancelled download has stopped. */
    void onCancel();
}
