// Stand-in for ExoMedia 4.x's VideoView (the library is not served), built on Android's own
// VideoView and MediaPlayer: plays a uri, loops when the repeat mode asks for it, and either keeps
// the video's aspect ratio or fills the view.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {

    /** Player.REPEAT_MODE_OFF / ONE / ALL, as ExoMedia takes them. */
    private int repeatMode;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean measureBasedOnAspectRatio = true;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(repeatMode != 0);
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Without a listener true keeps Android's own error dialog away, as ExoMedia does.
                return errorListener == null
                        || errorListener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
            }
        });
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        this.measureBasedOnAspectRatio = enabled;
        requestLayout();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    /** Plays again from the start (once prepared, if it is not yet). */
    public boolean restart() {
        seekTo(0);
        start();
        return true;
    }

    /** Stops playback and frees the player. */
    public void release() {
        stopPlayback();
        suspend();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureBasedOnAspectRatio && scaleType != ScaleType.FIT_XY && scaleType != ScaleType.NONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Fill the space the layout gives, whatever the video's own shape.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
