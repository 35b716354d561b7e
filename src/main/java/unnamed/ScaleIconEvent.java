/*
 * Icon handler that resizes the selected sticker while the finger moves; StickerView works out the
 * scale from each event.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Scales the current sticker about its centre while the finger moves.
 */
public class ScaleIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.scaleCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The end of the gesture is reported once, on lift, and only when both a listener and a
        // selected sticker exist.
        if (stickerView.getOnStickerOperationListener() != null && stickerView.getCurrentSticker() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomEnded(stickerView.getCurrentSticker());
        }
    }
}
