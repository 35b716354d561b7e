package unnamed;

/**
 * Font picking callback: onSelect receives the font path.
 */
public interface FontSelectListener {
    void onSelect(String path);

    void onCancel2();
}
