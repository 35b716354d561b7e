package unnamed;

/**
 * Session callback of the font picker: onSessionTokenChanged receives a new session token, onLoginRequired
 * asks the host to open its sign-up / upgrade screen.
 */
public interface FontSelectListener {
    void onSessionTokenChanged(String token);

    void onLoginRequired();
}
