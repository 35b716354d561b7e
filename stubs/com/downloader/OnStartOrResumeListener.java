// Stand-in for com.downloader.OnStartOrResumeListener of PRDownloader (not served by any registry).
package com.downloader;

public interface OnStartOrResumeListener {

    /** Called on the main thread when the download starts (or resumes). */
    void onStartOrResume();
}
