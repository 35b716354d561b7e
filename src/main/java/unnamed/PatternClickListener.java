package unnamed;

/**
 * A background pattern was picked in the shape editor's pattern list.
 */
public interface PatternClickListener {
    void onPatternClick(String patternUrl);
}
