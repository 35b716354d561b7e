/*
 * Receives an id with its new enabled state as a Boolean.
 */
package unnamed;

public interface ToggleListener2 {
    void onToggle(int id, Boolean isEnabled);
}
