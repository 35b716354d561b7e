// Stand-in for com.downloader.Progress of PRDownloader (not served by any registry).
package com.downloader;

public class Progress {

    public long currentBytes;
    /** The Content-Length of the answer, or -1 when the server did not send one. */
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "Progress{currentBytes=" + currentBytes + ", totalBytes=" + totalBytes + '}';
    }
}
