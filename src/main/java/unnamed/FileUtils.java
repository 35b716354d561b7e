package unnamed;

import android.os.Environment;

public class FileUtils {

    private static String logTag = "FileUtils";

    public static String externalStorageDir = Environment.getExternalStorageDirectory()
            .toString();

    /**
     * With no slash, lastIndexOf returns -1, so the whole path comes back; "/a/b.mp4" gives
     * "b.mp4".
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public static String toFileUri(String path) {
        if (path == null || path.startsWith("file://")) {
            return path;
        }
        return "file://" + path;
    }
}
