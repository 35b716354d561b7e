/*
 * Wraps one MediaPlayer that is prepared synchronously on the SoundFile's file in the constructor.
 * The playback calls pass straight through to it, with positions in milliseconds. A failed prepare
 * releases the player and throws IllegalArgumentException, so any AudioPlayer that exists is ready
 * to play. The completion callback reads the listener field when playback ends, so the listener
 * can be set or replaced at any time.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a loaded SoundFile's file with a MediaPlayer, with positions in milliseconds, and reports
 * the end of playback.
 */
public class AudioPlayer {

    public interface PlaybackCompletionListener {
        void onPlaybackComplete();
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private PlaybackCompletionListener completionListener;

    public AudioPlayer(SoundFile soundFile) {
        try {
            mediaPlayer.setDataSource(soundFile.getFile().getAbsolutePath());
            // prepare() blocks until the file is ready, so start() and seekTo() work right after
            // construction.
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("AudioPlayer", "cannot play " + soundFile.getFile(), e);
            // The caller gets no object back to free the player with, so it is released here
            // before the throw.
            mediaPlayer.release();
            throw new IllegalArgumentException("cannot play " + soundFile.getFile(), e);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onPlaybackComplete();
                }
            }
        });
    }

    public void setOnCompletionListener(PlaybackCompletionListener listener) {
        this.completionListener = listener;
    }

    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        // The player stays prepared, so start() after stop() plays again from position 0.
        pause();
        mediaPlayer.seekTo(0);
    }

    public void release() {
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }
}
