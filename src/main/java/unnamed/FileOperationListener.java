/*
 * Callbacks reporting a ready file's uri, index and title, and progress counts.
 */
package unnamed;

public interface FileOperationListener {
    public void onFileReady(String uri, int index, String title);
    public void onProgress(long count, long fileLength);
}
