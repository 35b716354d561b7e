package unnamed;

/**
 * Tap callback of the shape list: receives the tapped shape's image URL.
 */
public interface ItemClickListener2 {
    void onItemClick(String url);
}
