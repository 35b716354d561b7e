package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class LayerTouchCallback extends ItemTouchHelper.a {

    private final LayerActionHandler callback;

    public LayerTouchCallback(LayerActionHandler callback) {
        this.callback = callback;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // vertical drag only, no swipe directions
        return b(3, 0);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are read when the move happens.
        callback.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // True reports the move as done; the adapter has already reordered and notified.
        return true;
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        callback.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Superclass cleanup runs before the handler hears that the drag ended.
        super.d(recyclerView, viewHolder);
        callback.onDragFinished();
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }
}
