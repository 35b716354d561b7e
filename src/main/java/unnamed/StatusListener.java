/*
 * Callbacks reporting a changed count and a changed enabled state.
 */
package unnamed;

public interface StatusListener {
    void onCountChanged(int count);
    void onEnabledChanged(boolean state);
}
