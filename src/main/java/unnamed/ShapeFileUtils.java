package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ShapeFileUtils {
    private static String TAG = "ObCShapeFileUtils";

    /**
     * This is read once, when the class loads, from the external storage directory.
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    /**
     * Saves a bitmap image to the storage folder and notifies the media scanner.
     *
     * @param context         The application context.
     * @param bitmap          The bitmap to be saved.
     * @param storageFolder   Unused.
     * @param fileName        The name of the file, without extension.
     * @param fileType        The format in which the bitmap should be saved (e.g., JPEG, PNG).
     *
     * @return The absolute path of the saved file, or null if an error occurred.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String storageFolder, String fileName, Bitmap.CompressFormat fileType) {
        // A null context returns null before any file work. A null bitmap throws inside the try
        // and also ends in null.
        if (context == null) {
            return null;
        }

        // The name always ends in .png, whatever fileType is. The folder always comes from
        // getStorageFolder(); storageFolder is not read.
        File file = new File(getStorageFolder() + File.separator + fileName + ".png");

        // An existing file is deleted inside the log string expression, so removing that log line
        // also removes the delete.
        if (file.exists()) {
            // If file exists, delete it
            Log.i("fileUtils", "Exists?? " + file.exists() + " && " + file.delete());
            Log.i("fileUtils", "Exists?? " + file.exists());
        } else {
            Log.i(TAG, "saveFileInCShapeInternalStorage file : " + file);
        }

        FileOutputStream fileOutputStream = null;
        try {
            // Write bitmap to file
            fileOutputStream = new FileOutputStream(file);
            // Quality 100; lossless formats such as PNG ignore this value.
            bitmap.compress(fileType, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            fileOutputStream = null;

            Log.i(TAG, "Saved: " + file.getAbsolutePath());

            // Notify media scanner to scan the new file
            Uri uri = Uri.fromFile(file);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            // The broadcast lets media apps pick up the new file without a full rescan.
            context.sendBroadcast(mediaScanIntent);

            return file.getAbsolutePath();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(TAG, "Error: " + throwable.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns the absolute path of the storage folder specified in the configuration.
     * If the folder doesn't exist, it creates the folder.
     *
     * @return The absolute path of the storage folder.
     */
    public static String getStorageFolder() {
        // The path comes from ShapeConfigManager.storagePath.
        File folder = new File(ShapeConfigManager.storagePath);

        // If folder doesn't exist, create it
        if (!folder.exists()) {
            Log.i(TAG, "Making Folder ->" + folder.getName());
            // The path is returned whether or not mkdirs succeeds; a failure shows up later, when
            // the file is opened.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
