/*
 * Callback for changes to an index and to an enabled flag.
 */
package unnamed;

public interface ProgressCallback {

    void onIndexChanged(int index);

    void onEnabledChanged(boolean enabled);

}
