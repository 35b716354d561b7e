package com.talrono.audiopicker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.AudioFileReader;

/**
 * The trim editor's waveform: the same view as RecordWaveformView, reached by the short names the
 * trim dialog calls and reporting to its short-named listener.
 */
public class WaveformView extends RecordWaveformView {

    /**
     * a(x) touch start, b(x) drag, c() touch end, c(vx) fling, d() drawn, e() zoom in,
     * f() zoom out.
     */
    public interface a {
        void a(float x);

        void b(float x);

        void c();

        void c(float velocityX);

        void d();

        void e();

        void f();
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final a listener) {
        setListener(new RecordWaveformListener() {
            @Override
            public void onWaveformTouchStart(float x) {
                listener.a(x);
            }

            @Override
            public void onWaveformDrag(float x) {
                listener.b(x);
            }

            @Override
            public void onWaveformTouchEnd() {
                listener.c();
            }

            @Override
            public void onWaveformFling(float velocityX) {
                listener.c(velocityX);
            }

            @Override
            public void onWaveformMeasured() {
                listener.d();
            }

            @Override
            public void zoomIn() {
                listener.e();
            }

            @Override
            public void zoomOut() {
                listener.f();
            }
        });
    }

    /** hasSoundFile */
    public boolean a() {
        return hasSoundFile();
    }

    /** isInitialized */
    public boolean b() {
        return isInitialized();
    }

    /** setDensity */
    public void a(float density) {
        setDensity(density);
    }

    /** getMaxPos */
    public int g() {
        return getMaxPos();
    }

    /** pixelsToSeconds */
    public double a(int pixels) {
        return pixelsToSeconds(pixels);
    }

    /** secondsToFrames */
    public int a(double seconds) {
        return secondsToFrames(seconds);
    }

    /** secondsToPixels */
    public int b(double seconds) {
        return secondsToPixels(seconds);
    }

    /** millisecsToPixels */
    public int b(int msecs) {
        return millisecsToPixels(msecs);
    }

    /** pixelsToMillisecs */
    public int c(int pixels) {
        return pixelsToMillisecs(pixels);
    }

    /** setParameters */
    public void a(int start, int end, int offset) {
        setParameters(start, end, offset);
    }

    /** zoomIn */
    public void d() {
        zoomIn();
    }

    /** zoomOut */
    public void f() {
        zoomOut();
    }
}
