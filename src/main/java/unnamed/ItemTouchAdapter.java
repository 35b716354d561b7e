/*
 * Data-side hooks that ItemTouchCallback calls for moves, removals and drag end.
 */
package unnamed;

public interface ItemTouchAdapter {

     void onItemMove(int fromPosition, int toPosition);

     void onItemDismiss(int position);

     void onDragCompleted();

}
