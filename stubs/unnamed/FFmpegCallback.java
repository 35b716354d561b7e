// Stand-in for the FFmpeg wrapper library's execute callback (the FFmpegAndroid / android-ffmpeg
// response handler): onStart, one onProgress per output line, then onSuccess or onFailure with the
// collected output, then onFinish. All calls arrive on the main thread.
package unnamed;

public abstract class FFmpegCallback {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }

    /**
     * For callers that only want to know that the command failed, not why.
     */
    public static class Adapter extends FFmpegCallback {

        public void onFailure() {
        }

        @Override
        public void onFailure(String message) {
            onFailure();
        }
    }
}
