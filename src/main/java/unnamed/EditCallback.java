/*
 * Defines the shape editor's actions as abstract methods that the implementing activity supplies,
 * plus default methods under the panels' names. Each default method only forwards to one abstract
 * method, passing its arguments through unchanged. An implementer therefore writes only the
 * abstract set.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * The shape editor's callback from its tool panels to ObCShapeMainActivity. The panels call the
 * short names (zoomIn, onColorChanged, ...); each forwards to the method the activity implements.
 */
public interface EditCallback {
    void onShapeChange(String shapePath);

    void onScaleUp();

    void onScaleDown();

    void onStickerScale(boolean increase);

    void onRotateClockwise();

    void onRotateCounterClockwise();

    void onRotationChange(float rotation);

    void onEditAction();

    void onBackgroundTransparent();

    void onBackgroundColorChange(int position, int color);

    void onBackgroundGradientChange(GradientDrawable gradientDrawable);

    void onBackgroundPatternChange(String url);

    void onPanelClosed();

    default void onShapeClick(String url) {
        onShapeChange(url);
    }

    default void zoomIn() {
        onScaleUp();
    }

    default void zoomOut() {
        onScaleDown();
    }

    /**
     * increase true asks for a larger scale and false for a smaller one; the flag is passed on as
     * it is.
     */
    default void zoomTo(boolean increase) {
        onStickerScale(increase);
    }

    default void rotateClockwise() {
        onRotateClockwise();
    }

    default void rotateAntiClockwise() {
        onRotateCounterClockwise();
    }

    default void rotateTo(float rotation) {
        onRotationChange(rotation);
    }

    /**
     * The end of a seek bar drag is reported as onEditAction, with no value.
     */
    default void onSeekEnd() {
        onEditAction();
    }

    default void onTransparentSelected() {
        onBackgroundTransparent();
    }

    default void onColorChanged(int position, int color) {
        onBackgroundColorChange(position, color);
    }

    default void onGradientChanged(GradientDrawable gradientDrawable) {
        onBackgroundGradientChange(gradientDrawable);
    }

    default void onPatternSelected(String url) {
        onBackgroundPatternChange(url);
    }

    /**
     * close and onCancel both end in onPanelClosed, so the implementer cannot tell a close from a
     * cancel.
     */
    default void close() {
        onPanelClosed();
    }

    default void onCancel() {
        onPanelClosed();
    }
}
