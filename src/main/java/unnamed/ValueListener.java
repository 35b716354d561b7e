/*
 * Receives enabled-state changes and index changes through separate callbacks.
 */
package unnamed;

public interface ValueListener {
    void onStateChanged(boolean isEnabled);
    void onIndexChanged(int position);
}
