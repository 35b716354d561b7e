package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ui.BusinessCardApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

    /**
     * Read once when the class is initialized, so a later change to the storage root is not seen
     * here.
     */
    public static String externalDir = Environment.getExternalStorageDirectory().toString();
    private static String logTag = "FileUtils";

    /**
     * Returns the absolute path whether or not creation succeeded, because the mkdirs result is
     * not checked. For example, "cards" gives the storage root plus "/cards".
     */
    public static String createExternalFolder(String folderName) {
        File d = new File(externalDir, folderName);
        if (!d.exists()) {
            Log.i(logTag, "Making Folder ->" + d.getName());
            d.mkdirs();
        }

        return d.getAbsolutePath();
    }


    /**
     * Writes folder/fileName.png under external storage at quality 100, replacing any existing
     * file, then asks the media scanner to index it. Returns the path, or null when the context is
     * null or anything is thrown.
     */
    public static String saveBitmapToExternal(final Context context, Bitmap bmp, String folder, String fileName, Bitmap.CompressFormat compressFormat) {
        if (context == null) return null;
        String folderPath = createExternalFolder(folder);
        File file = new File(folderPath + File.separator + fileName + ".png");
        // The delete runs inside the log string concatenation, so removing this log line would
        // also stop the old file from being deleted.
        if (file.exists()) {
            Log.i("fileUtils", "Exists?? " + file.exists() + " && " + file.delete());
            Log.i("fileUtils", "Exists?? " + file.exists());
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmp.compress(compressFormat, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the file handle even if compress throws; that
                // exception still reaches the outer catch.
                out.close();
            }


            Log.i(logTag, "Saved: " + file.getAbsolutePath());
            // scanFile runs asynchronously and its callback only logs, so this method returns
            // before scanning finishes.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i(logTag, "Scanned " + path);
                }
            });


            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same steps as saveBitmapToExternal, but inside the app's private files directory. When
     * createInternalFolder returns "", the path becomes "/" + fileName + ".png".
     */
    public static String saveBitmapToInternal(final Context context, Bitmap bmp, String folder, String fileName, Bitmap.CompressFormat compressFormat) {
        if (context == null) return null;
        String folderPath = createInternalFolder(folder, context);
        File file = new File(folderPath + File.separator + fileName + ".png");
        if (file.exists()) {
            Log.i("fileUtils", "Exists?? " + file.exists() + " && " + file.delete());
            Log.i("fileUtils", "Exists?? " + file.exists());
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmp.compress(compressFormat, 100, out);
                out.flush();
            } finally {
                out.close();
            }


            Log.i(logTag, "Saved: " + file.getAbsolutePath());
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i(logTag, "Scanned " + path);
                }
            });


            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(logTag, "Error: " + e.getMessage());
            return null;
        }
    }

    public static String createInternalFolder(String folderName, Context context) {
        // An empty string rather than null is returned when the context check fails, so callers
        // that concatenate a path get no NullPointerException.
        if (!AppUtils2.isContextAlive(context)) return "";
        File d = new File(context.getFilesDir().getAbsolutePath() + "/" + folderName);
        if (!d.exists()) {
            Log.i(logTag, "Making Folder ->" + d.getName());
            d.mkdirs();
        }

        return d.getAbsolutePath();
    }


    /**
     * Copies in 1 KB chunks and returns dstPath on success, or null when writing throws. The outer
     * finally closes the input stream on both paths.
     */
    public static String copyFile(String srcPath, String dstPath) {
        Log.i(logTag, "srcPath:" + srcPath);
        Log.i(logTag, "dstPath:" + dstPath);
        InputStream in = null;
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        try {

            in = new FileInputStream(srcFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }


        return dstPath;
    }

    /**
     * Only regular files are deleted; directories and missing paths are just logged. A null path
     * returns at once, and the delete result is not checked.
     */
    public static void deleteFile(String path) {
        if (path == null) return;//do nothing
        path = path.replace("file://", "");
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            Log.i(logTag, "deleted file: " + file);
            file.delete();
        } else {
            Log.i(logTag, "File not Exist");//file is non existant or is directory
        }

    }


    public static boolean isFileExists2(String filePath) {
        Log.i(logTag, "isFileExists() ->" + filePath);
        if (filePath == null || filePath.length() == 0) return false;
        filePath = filePath.replace("file://", "");
        File file = new File(filePath);
        return file.exists();
    }

    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole path is returned; "/a/b.png" gives
        // "b.png".
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        return fileName;
    }

    public static String getFileExtension(String filePath) {
        if (filePath == null || filePath.length() == 0) return "";
        // Everything after the last dot is lowercased, so "/x/Clip.MP4" gives "mp4". With no dot
        // the index is 0, so "README" gives "readme".
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1), filePath.length()).toLowerCase();
        return ext;
    }


    /**
     * Null or empty input gives null, so callers must check before using the File.
     */
    public static File toFile(String filePath) {
        if (filePath == null || filePath.length() == 0) return null;
        filePath = filePath.replace("file://", "");
        return new File(filePath);
    }

    public static String toFileUriString(String filePath) {
        if (filePath != null && !filePath.startsWith("file://")) {
            filePath = "file://" + filePath;
        }
        return filePath;
    }

    /**
     * Copies the named asset from the APK into the internal folder under the same name, replacing
     * any existing copy. Returns the absolute path, or null if opening or copying fails.
     */
    public static String copyAssetToFile(Context context, String assetName, String folderName) {
        File outFile = new File(createInternalFolder(folderName, context) + File.separator + assetName);
        if (outFile.exists()) {
            Log.i("fileUtils", "Exists?? " + outFile.exists());
            outFile.delete();
            Log.i("fileUtils", "Exists?? " + outFile.exists());
        }


        InputStream stream = null;
        OutputStream outStream = null;
        try {
            stream = context.getAssets().open(assetName);
            outStream = new FileOutputStream(outFile.getAbsoluteFile());
            byte[] buff = new byte[1024];
            int len;
            while ((len = stream.read(buff)) > 0) {
                outStream.write(buff, 0, len);
            }
            // Streams are closed here on success, and the finally block closes them again in every
            // case, which also covers a failure part-way through the loop.
            stream.close();
            outStream.close();

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Returns the duration in milliseconds read from METADATA_KEY_DURATION. It gives 0 for a null
     * file, an unreadable source or a value that fails to parse; a null from extractMetadata makes
     * parseLong throw, and that is caught.
     */
    public static long getVideoDuration(Context context, File file) {
        if (file == null) return 0;
        long result = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // This default makes the parse yield 0 when setDataSource throws before any value is read.
        String strDuration = "0";
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);


        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Throwable e) {
                //no need to log
            }
        }

        try {
            result = Long.parseLong(strDuration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Decides by extension only, case-insensitively through getFileExtension: "clip.MP4" and
     * "a.3gp" are true, "a.mov" is false.
     */
    public static Boolean isVideoFile(String filePath, String mime) {
        return filePath != null && !filePath.isEmpty()
                && (FileUtils2.getFileExtension(filePath).equals("mp4")
                || FileUtils2.getFileExtension(filePath).equals("3gp"));

    }


    /**
     * A folder named after BusinessCardApplication.appName inside the app's private files
     * directory, created if needed. Returns "" when the context check fails.
     */
    public static String getAppFolder(Context context) {

        return createInternalFolder(BusinessCardApplication.appName, context);

    }

}
