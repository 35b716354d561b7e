/*
 * Callback for the down, move and up phases of a touch on an ObCShapeStickerView; CircleSticker
 * implements it as a relay.
 */
package unnamed;

import android.view.MotionEvent;

import com.talrono.obshapecrop.ui.view.sticker.ObCShapeStickerView;

public interface OnStickerTouchListener {
    void onStickerTouchDown(ObCShapeStickerView stickerView, MotionEvent event);

    void onStickerTouchMove(ObCShapeStickerView stickerView, MotionEvent event);

    void onStickerTouchUp(ObCShapeStickerView stickerView, MotionEvent event);
}
