package unnamed;

/**
 * Callback for a chosen shape URL and for cancelling.
 */
public interface OnShapeActionListener {
    void onShapeSelected(String url);
    void onCancel2();
}
