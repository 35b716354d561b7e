package unnamed;

/**
 * A tag chip in a stock-video tag list was tapped.
 */
public interface TagClickListener {
    void onTagClick(String tag);
}
