package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns ItemTouchHelper drag events into LayerActionHandler calls. onMove reports each move, and
 * clearView reports the end of the drag.
 */
public class LayerTouchCallback extends ItemTouchHelper.Callback {

    private final LayerActionHandler callback;

    public LayerTouchCallback(LayerActionHandler callback) {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // vertical drag only, no swipe directions
        return makeMovementFlags(3, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        callback.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, because the handler has
        // already reordered the list.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        callback.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs when the drag interaction ends. The super call resets the row's view
        // before the end of the drag is reported.
        super.clearView(recyclerView, viewHolder);
        callback.onDragFinished();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press does not start a drag here. A drag begins only through an explicit start on
        // the helper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
