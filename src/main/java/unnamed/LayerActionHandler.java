/*
 * Callbacks an item-touch helper sends to apply row moves, removals and drag end.
 */
package unnamed;

public interface LayerActionHandler {
    void onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
    void onDragFinished();
}
