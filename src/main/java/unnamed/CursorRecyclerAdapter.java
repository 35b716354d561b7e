package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor: one item per row, bound by the subclass with the cursor
 * already moved to that row. swapCursor replaces the rows (null empties the list).
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    private Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor c) {
        this.mContext = context;
        this.cursor = c;
    }

    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Puts newCursor in place of the current one and returns the old one (not closed). */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
