/*
 * Receives brush size and offset slider values and background drawable choices from the eraser
 * sub-menu.
 */
package unnamed;

public interface EraserListener {
    void onSizeChanged(int value);

    void onOffsetChanged(int value);

    void onBackgroundChanged(int bgResourceId);
}
