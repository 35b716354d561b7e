// Stand-in for the FFmpeg wrapper library's running-command handle: one ffmpeg process started by
// FFmpegManager.execute.
package unnamed;

public class FfmpegTask {

    private volatile Process process;
    private volatile boolean finished;
    private volatile boolean cancelled;

    void setProcess(Process process) {
        this.process = process;
        if (cancelled) {
            process.destroy();
        }
    }

    void setFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Kills the ffmpeg process. The callback gets no result after this, only onFinish.
     */
    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }
}
