package unnamed;

/**
 * Callback of the shape-crop screens: a new session token, and opening the purchase screen.
 */
public interface OnShapeActionListener {
    void onSessionTokenChanged(String token);
    void onCancel2();
}
