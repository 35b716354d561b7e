/*
 * Callback passing a count and a boxed Boolean state, which may be null.
 */
package unnamed;

public interface LoadMoreListener {
    void onLoadMore(int count, Boolean state);
}
