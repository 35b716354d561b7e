/*
 * Reports an item or menu tap with its object and position, and a clear with a count.
 */
package unnamed;

public interface StockItemListener {
    void onItemAction(boolean isMenuClick, Object object, int position);
    void onCleared(int itemCount);
}
