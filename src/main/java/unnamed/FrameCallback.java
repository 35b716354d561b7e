package unnamed;

/**
 * Receives each extracted video frame (MediaUtils.extractFrames) with the interval between frames
 * in milliseconds. Called on the extraction thread.
 */
public interface FrameCallback<T1, T2> {
    void onFrameExtracted(T1 frame, T2 interval);
}
