// Stand-in for the FFmpeg wrapper library (FFmpegAndroid / android-ffmpeg): runs the same command
// lines with an ffmpeg executable found on the system (e.g. Debian's /usr/bin/ffmpeg) through
// ProcessBuilder on a background thread, and reports to the FFmpegCallback on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegManager {

    private static final String TAG = "FFmpegManager";
    private static FFmpegManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpegManager(Context context) {
        this.context = context;
    }

    public static synchronized FFmpegManager getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegManager(context != null ? context.getApplicationContext() : null);
        }
        return instance;
    }

    /**
     * The ffmpeg executable: the first one found on PATH, then the usual system places; null when
     * there is none.
     */
    static String findBinary() {
        // Looks for an ffmpeg already installed on the host, unlike the Android wrapper libraries,
        // which run an ffmpeg binary they ship and copy into the app's own files.
        List<String> dirs = new ArrayList<>();
        String path = System.getenv("PATH");
        if (path != null) {
            dirs.addAll(Arrays.asList(path.split(File.pathSeparator)));
        }
        dirs.addAll(Arrays.asList("/usr/bin", "/usr/local/bin", "/system/bin", "/system/xbin"));
        for (String dir : dirs) {
            File f = new File(dir, "ffmpeg");
            if (f.isFile() && f.canExecute()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    public boolean isSupported() {
        return findBinary() != null;
    }

    /**
     * Starts "ffmpeg cmd..." and returns at once. The callback gets onStart, each output line as
     * onProgress, then onSuccess (exit code 0) or onFailure with the whole output, then onFinish.
     */
    public FfmpegTask execute(final String[] cmd, final FFmpegCallback callback) {
        final FfmpegTask task = new FfmpegTask();
        final String binary = findBinary();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                post(callback, 0, null);
                StringBuilder output = new StringBuilder();
                boolean ok = false;
                try {
                    if (binary == null) {
                        throw new IllegalStateException("ffmpeg not found");
                    }
                    List<String> command = new ArrayList<>();
                    command.add(binary);
                    command.add("-nostdin");
                    command.addAll(Arrays.asList(cmd));
                    Log.i(TAG, "execute: " + command);
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    task.setProcess(process);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        if (!task.isCancelled()) {
                            post(callback, 1, line);
                        }
                    }
                    ok = process.waitFor() == 0;
                } catch (Throwable e) {
                    Log.e(TAG, "execute failed", e);
                    output.append(e.toString());
                }
                task.setFinished();
                if (!task.isCancelled()) {
                    post(callback, ok ? 2 : 3, output.toString());
                }
                post(callback, 4, null);
            }
        }, "ffmpeg");
        worker.start();
        return task;
    }

    private void post(final FFmpegCallback callback, final int what, final String message) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case 0:
                        callback.onStart();
                        break;
                    case 1:
                        callback.onProgress(message);
                        break;
                    case 2:
                        callback.onSuccess(message);
                        break;
                    case 3:
                        callback.onFailure(message);
                        break;
                    default:
                        callback.onFinish();
                        break;
                }
            }
        });
    }
}
