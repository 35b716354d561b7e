// Stand-in for ExoMedia 4.x's OnErrorListener (the library is not served): told when playback
// fails; true means the error was handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
