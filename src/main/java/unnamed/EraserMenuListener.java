package unnamed;

/**
 * The eraser tool menu's callback: EraserMenuFragment reports the chosen mode, EraserFragment
 * switches to it. The menu calls the on...() names, each forwarding to the mode method.
 */
public interface EraserMenuListener {
    /** Mode 1. */
    void selectEraseMode();

    /** Mode 4. */
    void selectFillMode();

    /** Mode 7. */
    void selectLassoMode();

    /** Mode 2. */
    void selectRestoreMode();

    /** Mode 0. */
    void selectPanMode();

    void resetToOriginal();

    default void onEraserSelected() {
        selectEraseMode();
    }

    default void onAutoSelected() {
        selectFillMode();
    }

    default void onLassoSelected() {
        selectLassoMode();
    }

    default void onRestoreSelected() {
        selectRestoreMode();
    }

    default void onZoomSelected() {
        selectPanMode();
    }

    default void onReset() {
        resetToOriginal();
    }
}
