/*
 * Callback reporting a position with a nullable Boolean toggle value.
 */
package unnamed;

public interface OnToggleChangeListener {
    void onValueChanged(int position, Boolean shape_shaped_apply_zoom_fit);
}
