package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads an audio file frame by frame for the trim editor: the frame count, a level per frame for
 * the waveform, the sample rate, and writes a range of frames to a new file. Subclasses handle
 * one family of formats each; create picks one by the file's extension.
 */
public abstract class AudioFileReader {

    /** Makes readers for the extensions it lists. */
    public interface Factory {
        AudioFileReader create();

        String[] getExtensions();
    }

    /** Progress of a scan or a write, as a fraction; false from the load callback stops the scan. */
    public interface ProgressListener {
        boolean reportLoadProgress(double fractionComplete);

        boolean reportSaveProgress(double fractionComplete);
    }

    private static final List<Factory> factories = new ArrayList<>();

    static {
        factories.add(Mp3Parser.getFactory());
    }

    protected File audioFile;
    protected ProgressListener listener;

    protected AudioFileReader() {
    }

    /**
     * Scans path with the reader registered for its extension; null when no reader takes that
     * extension.
     */
    public static AudioFileReader create(String path, ProgressListener listener) throws IOException {
        String extension = extensionOf(path);
        for (Factory factory : factories) {
            for (String supported : factory.getExtensions()) {
                if (supported.equals(extension)) {
                    AudioFileReader reader = factory.create();
                    reader.listener = listener;
                    reader.scanFrames(new File(path));
                    return reader;
                }
            }
        }
        return null;
    }

    static String extensionOf(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getSamplesPerFrame() {
        return 0;
    }

    public int getFrameCount() {
        return 0;
    }

    /** One level per frame (0..255 for MP3 frames), drawn as the waveform. */
    public int[] getFrameReservoirs() {
        return null;
    }

    public int getSampleRate() {
        return 0;
    }

    public void scanFrames(File file) throws IOException {
        this.audioFile = file;
    }

    public void exportFrames(File outputFile, int startFrame, int numFrames) throws IOException {
    }

    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        exportFrames(outputFile, startFrame, numFrames);
    }
}
