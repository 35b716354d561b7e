/*
 * Callbacks for refresh start and end, saved tokens, session errors and cancel.
 */
package unnamed;

public interface SessionListener {
    void onRefreshEnd();
    void onTokenSaved(String token);
    void onSessionError(String errorMessage);
    void onRefreshStart();
    void onCancel2();
}
