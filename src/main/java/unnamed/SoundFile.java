/*
 * create checks the extension and runs scanFrames. That pulls compressed samples through a
 * MediaExtractor into a MediaCodec decoder and gathers all decoded PCM into one growing
 * native-order buffer, which is then read as shorts. computeGains turns that buffer into one
 * 0..255 level per 1024-sample frame for the waveform. exportFrames turns a frame range back into
 * a file: writeWav copies the interleaved PCM behind a 44-byte header, while copyEncoded re-reads
 * the source and muxes its unchanged compressed samples for the matching time span. The whole file
 * is held decoded in memory, two bytes per sample per channel.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * A recorded or picked audio file decoded to 16-bit PCM with MediaExtractor/MediaCodec (AMR, AAC,
 * M4A, 3GP, WAV and whatever else the platform decodes). It gives the waveform a level per frame
 * of 1024 samples, and writes a range of frames: as PCM WAV for a .wav file, otherwise as the
 * source's own encoded samples for that time range.
 */
public class SoundFile extends AudioFileReader {

    public interface SoundFileProgressListener {
        /**
         * Returning false from onLoadProgress stops decoding; the return value of onSaveProgress
         * is never read.
         */
        boolean onLoadProgress(double fractionComplete);

        boolean onSaveProgress(double fractionComplete);
    }

    /**
     * Frame size in samples per channel; frame indexes in exportFrames and in the waveform use
     * this unit.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final String[] EXTENSIONS = {"amr", "aac", "m4a", "mp4", "3gp", "wav", "mp3", "ogg", "flac"};

    private SoundFileProgressListener progressListener;
    /**
     * Taken from the track and replaced by the decoder's output format when it reports one; the
     * gains and the WAV header use the final values.
     */
    private int sampleRate;
    private int channels;
    /**
     * Samples per channel: the interleaved count divided by the channel count.
     */
    private int numSamples;
    private ShortBuffer samples;
    private int[] frameGains;
    private int frameCount;

    private SoundFile() {
    }

    /**
     * Decodes path; null when its extension is not one this class reads. Runs on the caller's
     * thread; the listener can stop it by returning false.
     */
    public static SoundFile create(String path, SoundFileProgressListener listener) throws IOException {
        String extension = extensionOf(path);
        boolean supported = false;
        for (String e : EXTENSIONS) {
            // Exact, case-sensitive comparison with each entry of EXTENSIONS; any one match is
            // enough.
            supported |= e.equals(extension);
        }
        if (!supported) {
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.progressListener = listener;
        // Decoding happens here, synchronously, so create blocks for the whole decode.
        soundFile.scanFrames(new File(path));
        return soundFile;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int[] getFrameReservoirs() {
        return frameGains;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public File getFile() {
        return audioFile;
    }

    @Override
    public void scanFrames(File file) throws IOException {
        super.scanFrames(file);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        // Uses the first track whose MIME type starts with "audio/"; other tracks, such as video
        // in an MP4, are ignored.
        int track = audioTrack(extractor);
        if (track < 0) {
            extractor.release();
            throw new IOException("No audio track in " + file);
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            throw e;
        }
        // Starts at 1 MiB in native order, the order in which MediaCodec writes 16-bit PCM, so the
        // short view later reads the samples correctly.
        ByteBuffer pcm = ByteBuffer.allocate(1 << 20).order(ByteOrder.nativeOrder());
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            while (!outputDone) {
                if (!inputDone) {
                    // Waits up to 10 ms for a free input buffer. When none is free the loop goes
                    // on to drain output, so input and output take turns without blocking each
                    // other.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer flagged end of stream tells the decoder no more
                            // input follows; the loop still runs until that flag comes out on the
                            // output side.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long timeUs = extractor.getSampleTime();
                            codec.queueInputBuffer(in, 0, size, timeUs, 0);
                            extractor.advance();
                            // Progress is the sample's time over the track duration: 1.5 s into 6
                            // s gives 0.25. With no known duration, nothing is reported. A false
                            // return leaves the loop at once, and the PCM decoded so far becomes
                            // the sound.
                            if (progressListener != null && durationUs > 0
                                    && !progressListener.onLoadProgress(Math.min(1d, (double) timeUs / durationUs))) {
                                break;
                            }
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    if (info.size > 0 && buffer != null) {
                        if (pcm.remaining() < info.size) {
                            // Grows to twice the capacity, or to exactly what this chunk needs
                            // when that is larger: a full 1 MiB buffer with 5000 bytes arriving
                            // becomes 2 MiB. Flip and put copy the bytes written so far into the
                            // new buffer.
                            ByteBuffer bigger = ByteBuffer.allocate(Math.max(pcm.capacity() * 2, pcm.position() + info.size))
                                    .order(ByteOrder.nativeOrder());
                            pcm.flip();
                            bigger.put(pcm);
                            pcm = bigger;
                        }
                        // The decoder's valid data is the slice of info.size bytes starting at
                        // info.offset.
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        pcm.put(buffer);
                    }
                    codec.releaseOutputBuffer(out, false);
                    // Output ends only when the decoder passes the end-of-stream flag back, which
                    // can come on an empty buffer.
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
        } finally {
            // Runs on normal end, on cancellation and on exceptions, so codec and extractor are
            // released on each path.
            codec.stop();
            codec.release();
            extractor.release();
        }
        pcm.flip();
        samples = pcm.asShortBuffer();
        // The short count is interleaved, so dividing by channels gives samples per channel: 88200
        // shorts of stereo give 44100.
        numSamples = samples.limit() / Math.max(1, channels);
        computeGains();
    }

    private static int audioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    /** Per frame: the root mean square of the samples (all channels), scaled to 0..255. */
    private void computeGains() {
        // Rounds up so a partial last frame still gets a level: 44100 samples give (44100 + 1023)
        // / 1024 = 44 frames.
        frameCount = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[frameCount];
        int ch = Math.max(1, channels);
        for (int f = 0; f < frameCount; f++) {
            // Indexes count interleaved shorts, so one frame covers 1024 samples of every channel.
            int from = f * SAMPLES_PER_FRAME * ch;
            int to = Math.min(samples.limit(), from + SAMPLES_PER_FRAME * ch);
            double sum = 0;
            for (int i = from; i < to; i++) {
                double s = samples.get(i);
                sum += s * s;
            }
            double rms = to > from ? Math.sqrt(sum / (to - from)) : 0;
            // Dividing the RMS by 128 maps full scale to 255, since 32767 / 128 is 255.99 and the
            // cast truncates; an RMS of 12800 gives 100.
            frameGains[f] = (int) Math.min(255, rms / 128d);
        }
    }

    @Override
    public void exportFrames(File outputFile, int startFrame, int numFrames) throws IOException {
        // The format depends only on the output name, compared case-insensitively; anything not
        // ending in .wav is muxed as compressed audio.
        if (outputFile.getName().toLowerCase(Locale.US).endsWith(".wav")) {
            writeWav(outputFile, startFrame, numFrames);
        } else {
            copyEncoded(outputFile, startFrame, numFrames);
        }
        if (progressListener != null) {
            // Completion is reported after either writer returns; an exception skips the report.
            progressListener.onSaveProgress(1d);
        }
    }

    private void writeWav(File outputFile, int startFrame, int numFrames) throws IOException {
        int ch = Math.max(1, channels);
        // Both bounds are clamped to the decoded data, so a range past the end writes fewer
        // samples, and a start past the end writes a header with no data.
        int from = Math.min(samples.limit(), startFrame * SAMPLES_PER_FRAME * ch);
        int to = Math.min(samples.limit(), (startFrame + numFrames) * SAMPLES_PER_FRAME * ch);
        // Two bytes per 16-bit sample; one mono frame is 1024 samples, 2048 data bytes, and a RIFF
        // size of 36 + 2048 = 2084.
        int dataBytes = (to - from) * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataBytes).put("WAVE".getBytes("US-ASCII"));
        // Format 1 is plain PCM. Byte rate and block align at 44100 Hz stereo are 176400 bytes per
        // second and 4 bytes per sample frame.
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) ch)
                .putInt(sampleRate).putInt(sampleRate * ch * 2).putShort((short) (ch * 2)).putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt(dataBytes);
        OutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(header.array());
            // Samples are written little-endian as WAV requires, in 8 KiB chunks flushed whenever
            // fewer than two bytes remain.
            ByteBuffer chunk = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = from; i < to; i++) {
                if (chunk.remaining() < 2) {
                    out.write(chunk.array(), 0, chunk.position());
                    chunk.clear();
                }
                chunk.putShort(samples.get(i));
            }
            // Writes the last, partly filled chunk.
            out.write(chunk.array(), 0, chunk.position());
        } finally {
            out.close();
        }
    }

    /** Copies the source's encoded samples between the two frames' times into an MP4/3GP file. */
    private void copyEncoded(File outputFile, int startFrame, int numFrames) throws IOException {
        // The long cast comes first so frame times samples cannot overflow int; frame 43 at 44100
        // Hz gives 43 * 1024 * 1000000 / 44100 = 998458 us.
        long startUs = (long) startFrame * SAMPLES_PER_FRAME * 1000000L / sampleRate;
        long endUs = (long) (startFrame + numFrames) * SAMPLES_PER_FRAME * 1000000L / sampleRate;
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(audioFile.getAbsolutePath());
        int track = audioTrack(extractor);
        MediaFormat format = extractor.getTrackFormat(track);
        String mime = format.getString(MediaFormat.KEY_MIME);
        // AMR-NB ("audio/3gpp") and AMR-WB go into a 3GPP container, and every other codec into
        // MPEG-4.
        int muxerFormat = mime != null && mime.startsWith("audio/3gpp") || "audio/amr-wb".equals(mime)
                ? MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
        MediaMuxer muxer = new MediaMuxer(outputFile.getAbsolutePath(), muxerFormat);
        try {
            extractor.selectTrack(track);
            // Seeking to the closest sync sample can land before startUs; such samples get
            // timestamp 0 through the clamp below.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // A sample starting exactly at endUs is still copied; the first sample after it
                // ends the copy.
                if (size < 0 || timeUs > endUs) {
                    break;
                }
                // Timestamps are shifted so the output starts at 0.
                info.set(0, size, Math.max(0, timeUs - startUs), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                if (progressListener != null && endUs > startUs) {
                    // Reported as the share of the span covered so far: 2 s into a 4 s span gives
                    // 0.5.
                    progressListener.onSaveProgress((double) (timeUs - startUs) / (endUs - startUs));
                }
                extractor.advance();
            }
            muxer.stop();
        } catch (IllegalStateException | IllegalArgumentException e) {
            // Illegal-state and illegal-argument failures from muxer and extractor reach the
            // caller as IOException, carrying the original message.
            throw new IOException("Cannot write " + outputFile + ": " + e.getMessage());
        } finally {
            muxer.release();
            extractor.release();
        }
    }
}
