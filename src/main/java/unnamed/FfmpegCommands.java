package unnamed;

import android.util.Log;

public class FfmpegCommands {
    /**
     * Builds args that scale the video and the overlay image to the same even size and center the
     * overlay; input 0 is the video, input 1 the image.
     */
    public static String[] buildOverlayImageArgs(String inputVideo, String overlayImage, float screenWidth, float screenHeight, String outputFile) {
        Log.i("FFMPEGConverter", "appendOverlayImageOnVideo:  inputVideo : " + inputVideo + "\n overlayImage : " + overlayImage + "\n width :" + screenWidth + "\n height : " + screenHeight + "\n output : " + outputFile);
        // trunc(x/2)*2 rounds each dimension down to even, e.g. 721.0 gives 720. Because both
        // inputs get the same size, the centering offsets come out as zero.
        return new String[]{
                "-i", inputVideo,
                "-hide_banner",
                "-framerate", "60",
                "-i", overlayImage,
                "-strict", "experimental",
                "-filter_complex", "[0:v]scale="
                + "trunc(" + screenWidth + "/2)*2:" + "trunc(" + screenHeight + "/2)*2"
                + "[bg];"
                + "[1:v]scale=" +
                "trunc(" + screenWidth + "/2)*2:" + "trunc(" + screenHeight + "/2)*2"
                + "[ovrl];"
                + "[bg][ovrl]overlay=x=(main_w-overlay_w)/2:y=(main_h-overlay_h)/2",
                "-preset", "veryfast",
                outputFile
        };
    }

    /**
     * Adds input 2, a concat-demuxer list; -safe 0 permits any paths in it. Output takes video
     * from input 0 and audio from input 2, and -shortest ends at the shorter stream.
     */
    public static String[] buildOverlayImageAudioArgs(String inputVideo, String overlayImage, String audioList, float screenWidth, float screenHeight, String outputFile) {
        Log.i("FFMPEGConverter", "appendOverlayImage_AudioOnVideo:  inputVideo : " + inputVideo + "\n overlayImage : " + overlayImage + "\n audioList : " + audioList + "\n width :" + screenWidth + "\n height : " + screenHeight + "\n output : " + outputFile);
        return new String[]{
                "-i", inputVideo,
                "-hide_banner",
                "-framerate", "60",
                "-i", overlayImage,
                "-f", "concat",
                "-safe", "0",
                "-i", audioList,
                "-map", "0:v",
                "-map", "2:a",
                "-strict", "experimental",
                "-filter_complex", "[0:v]scale="
                + "trunc(" + screenWidth + "/2)*2:" + "trunc(" + screenHeight + "/2)*2"
                + "[bg];"
                + "[1:v]scale=" +
                "trunc(" + screenWidth + "/2)*2:" + "trunc(" + screenHeight + "/2)*2"
                + "[ovrl];"
                + "[bg][ovrl]overlay=x=(main_w-overlay_w)/2:y=(main_h-overlay_h)/2",
                "-preset", "veryfast",
                "-shortest",
                outputFile
        };
    }

    /**
     * Same as buildOverlayImageArgs, but volume=0.0 silences the audio and -shortest ends at the
     * shorter stream.
     */
    public static String[] buildMuteOverlayArgs(String inputVideo, String overlayImage, float screenWidth, float screenHeight, String outputFile) {
        Log.i("FFMPEGConverter", "appendOverlayImageOnMuteVideo:  inputVideo : " + inputVideo + "\n overlayImage : " + overlayImage + "\n width :" + screenWidth + "\n height : " + screenHeight + "\n output : " + outputFile);
        return new String[]{
                "-i", inputVideo,
                "-hide_banner",
                "-framerate", "60",
                "-i", overlayImage,
                "-strict", "experimental",
                "-filter_complex", "[0:v]scale="
                + "trunc(" + screenWidth + "/2)*2:" + "trunc(" + screenHeight + "/2)*2"
                + "[bg];"
                + "[1:v]scale=" +
                "trunc(" + screenWidth + "/2)*2:" + "trunc(" + screenHeight + "/2)*2"
                + "[ovrl];"
                + "[bg][ovrl]overlay=x=(main_w-overlay_w)/2:y=(main_h-overlay_h)/2",
                "-preset", "veryfast",
                "-shortest",
                "-filter:a", "volume=0.0",
                outputFile
        };
    }
}
