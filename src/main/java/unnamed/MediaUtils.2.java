package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MediaUtils
{
    private static final String TAG = "azw";

    /**
     * These are computed once, when the class loads, so a later screen size change is not picked
     * up.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth();
    public static final int margin = DisplayUtils.dpToPx(35);
    public static final int usableWidth = screenWidth - (margin * 2);
    /**
     * The usable width is split into 60 slices with integer division, e.g. screen 1080 px and
     * margin 100 px gives (1080 - 200) / 60 = 14.
     */
    private static final int frameWidth = (screenWidth - (margin * 2)) / 60;
    private static final int frameHeight = DisplayUtils.dpToPx(50);



    /**
     * startValue and endValue are in milliseconds and become whole seconds for ffmpeg, e.g. 5500
     * and 12500 give "-ss 5" and "-t 7".
     */
    public static void trimVideo(Context context, String inputPath, String outputPath, long startValue, long endValue, final TrimCallback callback)
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // outputPath is a prefix joined directly to the name, so it needs a trailing separator;
        // two trims in the same second reuse one name.
        final String outputPath2 = outputPath + "trimmedVideo_" + timeStamp + ".mp4";

        long start = startValue / 1000;
        String startString = formatTime(start);
        String endString = formatTime(endValue - start);

        Log.i(TAG, "trim: start : " + startString);
        Log.i(TAG, "trim: End : " + endValue);
        Log.i(TAG, "trim: duration : " + endString);
        Log.i(TAG, "trim: OutputPath" + outputPath2);

        // Get Frame Rate using MediaExtractor
        MediaExtractor mediaExtractor = new MediaExtractor();
        // The frame-rate probe only logs; if it fails, trimming still goes ahead, and the
        // extractor is always released.
        try
        {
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
                "-ar", "22050","-c:v", "libx264", "-preset", "ultrafast", outputPath2
        };

        Log.i(TAG, "trim: Command : " + Arrays.toString(complexCommand));

        try
        {
            // If execute() throws, it is only printed and neither callback method fires.
            FFmpegManager.getInstance(context).execute(complexCommand, new FFmpegCallback.Adapter()
            {
                @Override
                public void onSuccess(String message)
                {
                    callback.onTrimmed(outputPath2);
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
     * frames must be at least 2; with 1 the interval divides by zero and the error goes to the
     * uncaught handler. Times are in milliseconds.
     */
    public static void extractFrames(final Context context, Uri data, final int frames, final long start, final long end, final FrameCallback<Bitmap, Integer> callback)
    {
        BackgroundTask.execute(new BackgroundTask.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(context, data);
                    long videoLengthInMs = end - start;

                    long numThumbs = frames;
                    // E.g. start 0, end 9000 and frames 10 give an interval of 1000 ms, so frames
                    // are taken at 0 to 9 seconds.
                    long interval = videoLengthInMs / (numThumbs - 1);
                    for (long i = 0; i < numThumbs; ++i)
                    {
                        // getFrameAtTime expects microseconds, hence the factor of 1000.
                        long frameTime = (start + (interval * i)) * 1000;
                        // CLOSEST_SYNC snaps to a nearby key frame, so neighbouring thumbnails can
                        // be identical.
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap != null)
                        {
                            try
                            {
                                // Every thumbnail is forced to 100x50 regardless of aspect ratio;
                                // if scaling fails, the full-size frame is passed on.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 50, false);
                            }
                            catch (Throwable th)
                            {
                                th.printStackTrace();
                            }
                            // Null frames are skipped, so onFrame can fire fewer than frames
                            // times.
                            callback.onFrame(bitmap, (int) interval);
                        }
                    }
                    mediaMetadataRetriever.release();
                }
                catch (final Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    /**
     * Converts milliseconds to "MM:SS", with "HH:" added only when hours > 0, e.g. 3725000 gives
     * "01:02:05" and 65000 gives "01:05".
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
