/*
 * Callback reporting a single on/off state change.
 */
package unnamed;

public interface ToggleListener {
    void onToggled(boolean isOn);
}
