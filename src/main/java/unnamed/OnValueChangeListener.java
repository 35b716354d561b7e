/*
 * Callback for a boolean enabled flag and an integer z-order.
 */
package unnamed;

public interface OnValueChangeListener {
    void onBooleanValueChanged(boolean enabled);

    void onIntValueChanged(int zOrder);
}
