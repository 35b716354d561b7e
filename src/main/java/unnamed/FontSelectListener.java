package unnamed;

/**
 * Session callback of the font picker: onSelect receives a new session token, onLoginRequired
 * asks the host to open its sign-up / upgrade screen.
 */
public interface FontSelectListener {
    void onSelect(String token);

    void onLoginRequired();
}
