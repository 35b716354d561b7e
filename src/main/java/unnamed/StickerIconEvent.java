package unnamed;

import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * What a StickerIcon does when it is touched; StickerView forwards the gesture to the icon under
 * the finger.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
