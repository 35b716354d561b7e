/*
 * Scans an MPEG audio file for Layer III frame headers. For each frame it records the byte offset,
 * size and bit-reservoir value in parallel arrays that grow as needed, and it also records the
 * sample rate and average bitrate. exportFrames then uses those arrays to copy a contiguous run of
 * frames byte for byte into a new file, so scanFrames must run first on the same object. Both
 * passes report progress to the inherited listener when one is set.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An {@link AudioFileReader} that scans the frame headers of MP3 audio files
 * and can copy a range of frames into a new file.
 */
public class Mp3Parser extends AudioFileReader {

    private int fileLength;

    // Frames
    private int frameCapacity;
    private int frameCount;
    /**
     * These three arrays are parallel: entry i describes frame i, and only the first frameCount
     * entries are filled.
     */
    private int[] frameOffsets;
    private int[] frameSizes;
    private int[] frameReservoirs;

    private int averageBitrate;
    private int sampleRate;
    private int channelMode;

    private int bitrateSum;
    private int minReservoir;
    private int maxReservoir;

    // Bitrate for MPEG 1
    private static int bitrateTableMpeg1[] = { 0, 32, 40, 48, 56, 64, 80, 96,
            112, 128, 160, 192, 224, 256, 320, 0 };

    // Bitrate for MPEG 2 and 2.5
    private static int bitrateTableMpeg2[] = { 0, 8, 16, 24, 32, 40, 48, 56, 64,
            80, 96, 112, 128, 144, 160, 0 };

    /**
     * Indexed by bits 2-3 of the third header byte. The trailing 0 marks the reserved value and
     * makes scanFrames reject the header, as do the 0 entries of the bitrate tables, which hold
     * kbps and are indexed by that byte's top four bits.
     */
    private static int sampleRateTableMpeg1[] = { 44100, 48000, 32000, 0 };
    private static int sampleRateTableMpeg2[] = { 22050, 24000, 16000, 0 };

    public static Factory getFactory() {
        Log.i("CheapMP3", "[getFactory] CheapMP3 ");
        return new Factory() {

            @Override
            public AudioFileReader create() {
                return new Mp3Parser();
            }

            @Override
            public String[] getExtensions() {
                return new String[] { "mp3", "mpeg", "aac", "ogg" };
            }

        };
    }

    /**
     * Default for MP3 is 1152 samples per frame.
     */
    @Override
    public int getSamplesPerFrame() {
        return 1152;
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int[] getFrameReservoirs() {
        return frameReservoirs;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public void scanFrames(final File audioFile) throws IOException {
        // The body reads the inherited audioFile field rather than the argument, after the
        // superclass call.
        super.scanFrames(audioFile);

        frameCount = 0;
        frameCapacity = 64;
        frameOffsets = new int[frameCapacity];
        frameSizes = new int[frameCapacity];
        frameReservoirs = new int[frameCapacity];
        bitrateSum = 0;
        // These start at the extremes so the first frame sets both. Every reservoir value is built
        // from at most 8 bits, so it stays within 0..255.
        minReservoir = 255;
        maxReservoir = 0;

        byte[] buffer = new byte[12];
        int bufAvail = 0;

        fileLength = (int) this.audioFile.length();
        int offset = 0;
        FileInputStream inputFileStream = new FileInputStream(this.audioFile);
        try {

        // The scan stops once fewer than 12 unscanned bytes remain, because each step needs a full
        // 12-byte window: the 4-byte header plus the following bytes that hold the reservoir.
        while (offset < fileLength - 12) {
            while (bufAvail < buffer.length)
                bufAvail += inputFileStream.read(buffer, bufAvail, buffer.length
                        - bufAvail);

            // Check for MP3 here.
            int pos = 0;
            // Finds the first 0xFF sync byte. When there is none, pos reaches 12 and the shift
            // below discards the whole window.
            while (pos < 12 && buffer[pos] != (byte) 0xFF)
                pos++;

            if (listener != null) {

                // A false return from reportLoadProgress ends the scan early, keeping the frames
                // found so far.
                if (!listener
                        .reportLoadProgress(offset * 1.0 / (double) fileLength))
                    break;
            }

            if (pos > 0) {
                // There might possibly a frame starting in the remainder of the
                // buffer. Copy it to the
                // beginning and refill it.
                for (int i = 0; i < 12 - pos; i++)
                    buffer[i] = buffer[pos + i];
                offset += pos;
                bufAvail = 12 - pos;
                continue;
            }

            int mpegVersion;

            // Only these four second-byte values pass, meaning MPEG 1 or 2 Layer III with or
            // without CRC. Anything else slides the window by one byte.
            if (buffer[1] == (byte) 0xFA || buffer[1] == (byte) 0xFB) {
                // MPEG 1
                mpegVersion = 1;
            } else if (buffer[1] == (byte) 0xF2 || buffer[1] == (byte) 0xF3) {
                // MPEG 2
                mpegVersion = 2;
            } else {
                // Not Mpeg; shift to next byte
                for (int i = 0; i < 11; i++)
                    buffer[i] = buffer[i + 1];
                offset++;
                bufAvail = 11;
                continue;
            }

            int bitrate;
            int sampleRate;

            if (mpegVersion == 1) {
                bitrate = bitrateTableMpeg1[((buffer[2] & 0xF0) >> 4)];
                sampleRate = sampleRateTableMpeg1[((buffer[2] & 0x0C) >> 2)];
            } else {
                bitrate = bitrateTableMpeg2[((buffer[2] & 0xF0) >> 4)];
                sampleRate = sampleRateTableMpeg2[((buffer[2] & 0x0C) >> 2)];
            }

            if (bitrate == 0 || sampleRate == 0) {
                // Weird file, perhaps not actually MP3.
                // Shift over by two bytes and continue.
                for (int i = 0; i < 10; i++)
                    buffer[i] = buffer[i + 2];
                offset += 2;
                bufAvail = 10;
                continue;
            }
            this.sampleRate = sampleRate;
            int padding = (buffer[2] & 0x02) >> 1;
            // Integer frame length in bytes: 128 kbps at 44100 Hz gives 18432000 / 44100 = 417,
            // plus one byte when the padding bit is set.
            int frameSize = bitrate * 144 * 1000 / sampleRate + padding;

            int reservoir = 0;

            // Channel-mode bits 11 mean mono, which moves the reservoir bits to later bytes. MPEG
            // 2 stereo frames keep a reservoir of 0.
            if ((buffer[3] & 0xC0) == 0xC0) {
                // Single Channel
                channelMode = 1;
                if (mpegVersion == 1)
                    reservoir = ((buffer[10] & 0x01) << 7) + ((buffer[11] & 0xFE) >> 1);
                else
                    reservoir = ((buffer[9] & 0x03) << 6) + ((buffer[10] & 0xFC) >> 2);
            } else {
                channelMode = 2;
                if (mpegVersion == 1)
                    reservoir = ((buffer[9] & 0x7F) << 1) + ((buffer[10] & 0x80) >> 7);
            }
            bitrateSum += bitrate;

            // Successfully decoded a frame.

            frameOffsets[frameCount] = offset;
            frameSizes[frameCount] = frameSize;
            frameReservoirs[frameCount] = reservoir;

            if (reservoir < minReservoir)
                minReservoir = reservoir;

            if (reservoir > maxReservoir)
                maxReservoir = reservoir;


            frameCount++;

            // When the arrays fill, they grow to the estimated total frame count plus 10%, but
            // never to less than double. For example, 4000000 bytes at 128 kbps and 44100 Hz give
            // 4000000 / 128 * 44100 / 144000 * 11 / 10 = 10527.
            if (frameCount == frameCapacity) {
                // Make a new set of arrays and copy old values into it. Since we know the average frame size,
                // we'll make a total of 10% more.
                averageBitrate = bitrateSum / frameCount;

                int max = (fileLength / averageBitrate * sampleRate / 144000 * 11) / 10;

                if (max < frameCapacity * 2)
                    max = frameCapacity * 2;

                int[] newOffsets = new int[max];
                int[] newSizes = new int[max];
                int[] newReservoirs = new int[max];
                for (int i = 0; i < frameCount; i++) {
                    newOffsets[i] = frameOffsets[i];
                    newSizes[i] = frameSizes[i];
                    newReservoirs[i] = frameReservoirs[i];
                }
                frameOffsets = newOffsets;
                frameSizes = newSizes;
                frameReservoirs = newReservoirs;
                frameCapacity = max;
            }

            // The 12 window bytes are already consumed, so skipping frameSize - 12 lands on the
            // next frame. Setting bufAvail to 0 forces a fresh 12-byte read.
            inputFileStream.skip(frameSize - 12);
            offset += frameSize;
            bufAvail = 0;
        }
        } finally {
            inputFileStream.close();
        }

        // When no frames are found, averageBitrate is left at 0 instead of dividing by zero.
        if (frameCount > 0) {
            averageBitrate = bitrateSum / frameCount;
        } else {
            averageBitrate = 0;
        }
    }

    /**
     * startFrame + numFrames must not exceed the scanned frame count, because the arrays are
     * indexed directly.
     */
    @Override
    public void exportFrames(final File targetFile, final int startFrame, final int numFrames)
            throws IOException {

        targetFile.createNewFile();
        FileInputStream inputFileStream = new FileInputStream(audioFile);
        FileOutputStream outputFileStream = new FileOutputStream(targetFile);

        int frameRead = 0;
        // Determine the largest frame size of all frames to be saved so that
        // we only need to allocate
        // the array once.
        int maxFrameSize = 0;
        for (int i = 0; i < numFrames; i++) {
            int frameSize = frameSizes[startFrame + i];
            maxFrameSize = frameSize > maxFrameSize ? frameSize : maxFrameSize;
        }
        // One buffer sized for the largest frame in the range serves every read.
        byte[] buffer = new byte[maxFrameSize];
        for (int i = 0; i < numFrames; i++) {

            // frameRead tracks the input position, so any gap before the next recorded offset,
            // such as bytes the scan passed over, is skipped rather than copied.
            int offsetDiff = frameOffsets[startFrame + i] - frameRead;
            int size = frameSizes[startFrame + i];

            if (offsetDiff > 0) {
                inputFileStream.skip(offsetDiff);
                frameRead = frameRead + offsetDiff;
            }

            inputFileStream.read(buffer, 0, size);
            outputFileStream.write(buffer, 0, size);

            frameRead = frameRead + size;

            // Progress is a percentage of the whole file. A false return from reportSaveProgress
            // is only logged, and copying continues.
            if (listener != null) {
                if (!listener
                        .reportSaveProgress((int) (frameRead * 1.0 * 100.0 / (double) fileLength)))
                    Log.i("CheapMP3",
                            "[WriteFile] "
                                    + (int) (frameRead * 1.0 * 100.0 / (double) fileLength));
            }
        }
        inputFileStream.close();
        outputFileStream.close();
    }

}
