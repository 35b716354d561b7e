/*
 * Static helpers for a media app: converting between millisecond or second counts and "HH:mm:ss"
 * or "mm:ss" text, turning paths into "file:/" URLs and back, handling file names and extensions,
 * checking storage and permissions, and two video tasks. trimVideo builds an ffmpeg argument list
 * from a start and end in milliseconds and hands it to FFmpegManager. The result, either the
 * output path or a failure, comes back through a TrimCallback. extractFrames samples evenly spaced
 * thumbnails on a BackgroundExecutor thread and passes each one to a FrameCallback. The static
 * fields are computed once when the class loads, and no method changes them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import iknow.android.utils.thread.BackgroundExecutor;

public class MediaUtils {

    private static String externalStoragePath = Environment.getExternalStorageDirectory().toString();

    /**
     * Truncates a possibly fractional second count: "3725.9" gives 3725, which splits into 1 h, 2
     * min and 5 s and formats as "01:02:05". Text that is not a number yields null.
     */
    public static String formatSeconds(String durationSeconds) {
        try {
            int seconds = (int) Double.parseDouble(durationSeconds);
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int secs = seconds % 60;

            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same "HH:mm:ss" layout from milliseconds and drops any sub-second remainder. Hours
     * are not wrapped at 24, so 90000000 ms gives "25:00:00".
     */
    public static String formatMillis(long millis){
        try{
            long seconds = millis/1000L;
            int hours = (int) (seconds / 3600);
            int minutes = (int) ((seconds / 60) % 60);
            int secs = (int) (seconds % 60);

            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String joinWithColons(String first, String second, String third) {
        return first + ":" + second + ":" + third;
    }

    /**
     * Accepts "mm:ss" or "HH:mm:ss" and returns milliseconds: "02:05" is padded to "00:02:05" and
     * gives 125000. Parsing and the Calendar both use the default time zone, so the hour-of-day
     * read back equals the parsed hour. Because only that field is read, hours of 24 or more wrap.
     * Empty, unparseable or null input returns 0.
     */
    public static long parseTimeToMillis(String timeStr) {
        try {
            if (timeStr.length() == 5){
                timeStr = "".concat("00:").concat(timeStr);
            }

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            if (timeStr.length() > 0) {
                Date date = null;
                try {
                    date = formatter.parse(timeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                long seconds = (long) cal.get(Calendar.SECOND);
                long minutes = (long) cal.get(Calendar.MINUTE);
                long hours = (long) cal.get(Calendar.HOUR_OF_DAY);

                return ((hours * 3600) * 1000) + ((minutes * 60) * 1000) + (seconds * 1000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String validateFileUrl(String fileUrl) {
        if (fileUrl != null && !fileUrl.startsWith("file:/")) {
            fileUrl = "file:/" + fileUrl;
            Log.i("ObMediaUtils", "validateFileUrl()" + fileUrl);
        }
        return fileUrl;
    }

    public static File toFile(String urlFile) {
        File file = new File(urlFile);
        if (urlFile != null && urlFile.startsWith("file://")) {
            file = new File(urlFile.replace("file:/", ""));
        }
        return file;
    }

    /**
     * Unlike toFile, this strips every "file:/" occurrence whatever the prefix. Only an existing
     * regular file is deleted; directories and missing paths are just logged.
     */
    public static void deleteFile(String urlFile) {
        if (urlFile == null) return;
        File file = new File(urlFile.replace("file:/", ""));
        if (file.exists() && file.isFile()) {
            file.delete();
            Log.i("ObMediaUtils", "deleted file: " + file);
        } else {
            Log.i("ObMediaUtils", "File not Exist");
        }
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none, because
     * lastIndexOf then gives -1.
     */
    public static String getFileName(String urlFile){
        return urlFile.substring(urlFile.lastIndexOf('/')+1);
    }

    /**
     * Convert Date 3:27:00 to 03:27:00
     *
     * @param inputText time in HH:mm:ss form
     * @return 03:27:00
     */
    public static String reformatTime(String inputText) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            try {
                // Parsing and reformatting with the same pattern zero-pads each field. Input that
                // does not parse returns null.
                Date dateOutput = inputFormat.parse(inputText);
                String s = outputFormat.format(dateOutput);
                return s;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the text after the last '.', lower-cased, so "a/B.MP4" gives "mp4". With no dot, the
     * whole string comes back lower-cased.
     */
    public static String getExtension(String urlPath) {
        return urlPath.substring(urlPath.lastIndexOf(".") + 1, urlPath.length()).toLowerCase();
    }


    public static String formatDuration(String duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date;
        try {
            // Recordings store their length as "mm:ss" (formatDurationMillis); like
            // parseTimeToMillis, five characters get a zero hour field.
            if (duration.length() == 5) duration = "00:" + duration;
            date = formatter.parse(duration);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Log.i("ObMediaUtils", "[setDurationMusic] " + date + " time:" + cal.getTimeInMillis());

            long seconds = (long) cal.get(Calendar.SECOND);
            long minutes = (long) cal.get(Calendar.MINUTE);
            long hours = (long) cal.get(Calendar.HOUR_OF_DAY);
            DecimalFormat df = new DecimalFormat("00");

            StringBuilder sb = new StringBuilder();

            // The hour field appears only when it is non-zero, so "00:03:07" returns "03:07" while
            // "01:02:05" is kept whole.
            if (hours > 0) {
                sb.append(df.format(hours));
                sb.append(":");
            }

            sb.append(df.format(minutes));
            sb.append(":");
            sb.append(df.format(seconds));

            return sb.toString();

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (NumberFormatException e) {
            Log.i("ObMediaUtils", "ERROR");
            return null;
        }
    }

    /**
     * Produces formatDuration's output shape from a millisecond count: 125000 gives "02:05" and
     * 3725000 gives "01:02:05".
     */
    public static String formatDurationMillis(long durationMilli) {
        try {
            long seconds = durationMilli / 1000L;
            int hours = (int) (seconds / 3600);
            int minutes = (int) ((seconds / 60) % 60);
            int secs = (int) (seconds % 60);

            DecimalFormat df = new DecimalFormat("00");
            StringBuilder sb = new StringBuilder();

            if (hours > 0) {
                sb.append(df.format(hours));
                sb.append(":");
            }

            sb.append(df.format(minutes));
            sb.append(":");
            sb.append(df.format(secs));

            return sb.toString();
        } catch (NumberFormatException e) {
            Log.i("ObMediaUtils", "ERROR");
            return null;
        }
    }

    /**
     * Any non-Activity context counts as alive. An Activity must not be finishing, and on API 17
     * and later, where isDestroyed exists, it must not be destroyed either.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed() && !activity.isFinishing();
            } else {
                return !activity.isFinishing();
            }
        }
        return true;
    }

    @SuppressWarnings({"deprecation"})
    public static long getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        // Older APIs lack the long getters, so both int results are widened before multiplying to
        // keep large volumes from overflowing int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        // Integer division floors to whole MiB, so 1610612736 bytes give 1536.
        long megAvailable = bytesAvailable / (1024 * 1024);

        return megAvailable;
    }

    /**
     * Returns the retriever's duration value, a string of milliseconds, or null when the file has
     * none. release runs even when setDataSource throws, and that exception still reaches the
     * caller.
     */
    public static String getDurationMetadata(File file) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(file.getAbsolutePath());
            return metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inside the character class the escaped slash is a plain '/'. The set is therefore semicolon,
     * slash, colon, asterisk, question mark, double quote, angle brackets, pipe, ampersand and
     * apostrophe, each replaced by '_', so "a/b:c" becomes "a_b_c".
     */
    public static String sanitizeFileName(String value) {
        String regex = "[;\\/:*?\"<>|&']";
        return value.replaceAll(regex, "_");
    }

    /**
     * Checks every permission without stopping at the first denial, so each result is logged. An
     * empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean allSuccess = true;
        for (String permission : permissions) {
            if (checkPermission(context, permission) == false)
                allSuccess = false;
        }
        return allSuccess;
    }

    /**
     * checkCallingOrSelfPermission grants when either the current IPC caller or this app holds the
     * permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        Log.v("ObMediaUtils", "permission: " + permission + " = \t\t" + ((res == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED"));
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Removes the last dot and the non-dot text after it at the end of the string: "clip.v2.mp4"
     * gives "clip.v2". Names without a dot, or ending in one, are unchanged.
     */
    public static String removeExtension(String filePath) {
        return filePath.replaceFirst("[.][^.]+$", "");
    }

    private static final String TAG = "azw";

    /**
     * Computed once at class load from ScreenUtils and DisplayUtils. usableWidth is the screen
     * width minus a 35 dp margin on each side, and frameWidth splits that width into 60 equal
     * slots.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    public static final int margin = DisplayUtils.dpToPx(35);
    public static final int usableWidth = screenWidth - (margin * 2);
    private static final int frameWidth = (screenWidth - (margin * 2)) / 60;
    private static final int frameHeight = DisplayUtils.dpToPx(50);



    public static void trimVideo(Context context, String inputPath, String outputPath, long startValue, long endValue, final TrimCallback callback)
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The timestamped name is appended directly to outputPath, so outputPath has to end with a
        // path separator.
        final String trimmedVideoPath = outputPath + "trimmedVideo_" + timeStamp + ".mp4";

        // ffmpeg receives -ss and -t as whole seconds: startValue 65500 and endValue 125900 give
        // "-ss 65" and "-t 60", while the logged start reads "01:05".
        long start = startValue / 1000;
        String startString = formatTime(startValue);
        String endString = formatTime(endValue - startValue);

        Log.i(TAG, "trim: start : " + startString);
        Log.i(TAG, "trim: End : " + endValue);
        Log.i(TAG, "trim: duration : " + endString);
        Log.i(TAG, "trim: OutputPath" + trimmedVideoPath);

        // Get Frame Rate using MediaExtractor
        MediaExtractor mediaExtractor = new MediaExtractor();
        try
        {
            // The extractor here only logs the video frame rate. An unreadable input is printed,
            // and the trim is still attempted.
            mediaExtractor.setDataSource(inputPath);


            // Get track count
            int trackCount = mediaExtractor.getTrackCount();


            // Iterate through tracks to find video tracks
            for (int i = 0; i < trackCount; i++)
            {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/"))
                {
                    // Check if frame rate is available
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                    {
                        int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        Log.i(TAG, "trim: Frame Rate : " + frameRate);
                    }
                }
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            mediaExtractor.release();
        }


        String[] complexCommand = new String[]{
                "-ss",  "" + start, "-y", "-i", inputPath, "-t", "" + (endValue - startValue) / 1000,
                "-r", "15", "-vcodec", "mpeg4", "-b:v", "1M", "-b:a", "48000", "-ac", "2",
                "-ar", "22050","-c:v", "libx264", "-preset", "ultrafast", trimmedVideoPath
        };

        Log.i(TAG, "trim: Command : " + Arrays.toString(complexCommand));

        try
        {
            // Completion arrives through the adapter: onSuccess passes on the trimmed path and
            // onFailure reports the failure. If execute itself throws, the exception is printed
            // and the callback receives nothing.
            FFmpegManager.getInstance(context).execute(complexCommand, new FFmpegCallback.Adapter()
            {
                @Override
                public void onSuccess(String message)
                {
                    callback.onTrimmed(trimmedVideoPath);
                }



                @Override
                public void onFailure()
                {
                    callback.onTrimFailed();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a BackgroundExecutor thread, so callbacks arrive off the calling thread. Frames are
     * spaced (end - start) / (frames - 1) ms apart, so frames must be at least 2. For example,
     * start 0, end 10000 and 11 frames sample every 1000 ms from 0 through 10000.
     */
    public static void extractFrames(final Context context, Uri data, final int frames, final long start, final long end, final FrameCallback<Bitmap, Integer> callback)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try
                {
                    mediaMetadataRetriever.setDataSource(context, data);
                    long videoLengthInMs = end - start;

                    long numThumbs = frames;
                    long interval = videoLengthInMs / (numThumbs - 1);
                    for (long i = 0; i < numThumbs; ++i)
                    {
                        // getFrameAtTime takes microseconds, hence the factor of 1000.
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame rather than the frame
                        // at the exact time.
                        long frameTime = (start + (interval * i)) * 1000;
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap != null)
                        {
                            try
                            {
                                // If scaling to 100x50 throws, the unscaled bitmap is still
                                // delivered. Null frames are skipped, so fewer callbacks than
                                // frames can arrive.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 50, false);
                            }
                            catch (Throwable th)
                            {
                                th.printStackTrace();
                            }
                            callback.onFrameExtracted(bitmap, (int) interval);
                        }
                    }
                }
                catch (final Throwable e)
                {
                    // Any failure, including a setDataSource error, goes to the default uncaught
                    // handler rather than to the callback.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
                finally
                {
                    try
                    {
                        mediaMetadataRetriever.release();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Gives the same result as formatDurationMillis: 65500 gives "01:05", with hours shown only
     * when non-zero.
     */
    public static String formatTime(long milliSeconds)
    {
        try
        {
            long seconds = milliSeconds / 1000;

            int hours = (int) (seconds / 3600);
            int minutes = (int) ((seconds / 60) % 60);
            int secs = (int) (seconds % 60);

            DecimalFormat decimalFormat = new DecimalFormat("00");
            StringBuilder builder = new StringBuilder();

            if (hours > 0)
            {
                builder.append(decimalFormat.format(hours)).append(":");
            }
            builder.append(decimalFormat.format(minutes)).append(":").append(decimalFormat.format(secs));

            return builder.toString();
        }
        catch (NumberFormatException e)
        {
            Log.i("ObMediaUtils","ERROR");
        }
        return null;
    }
}
