/*
 * Icon handler that rotates the selected sticker while the finger moves; StickerView works out the
 * angle from each event.
 */
package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * Turns the current sticker around its centre while the finger moves.
 */
public class RotateIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.rotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // A finished rotation is reported through the same onStickerZoomEnded callback as scaling,
        // and only when both a listener and a selected sticker exist.
        if (stickerView.getOnStickerOperationListener() != null && stickerView.getCurrentSticker() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomEnded(stickerView.getCurrentSticker());
        }
    }
}
