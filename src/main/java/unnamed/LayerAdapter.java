/*
 * Shows sticker layers in a RecyclerView, one row per StickerItem with a thumbnail, a lock toggle
 * and a visibility toggle. It reorders its list when LayerTouchCallback reports moves through
 * LayerActionHandler. Drag start (thumb touch or row long click), each move and drag end are
 * passed on to a DragListener. Lock and visibility taps flip the flag on the StickerItem and
 * report the row's position and item to a LayerStateListener. The list is kept by reference, so
 * moves and removals here also change the caller's list.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.Collections;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter implements LayerActionHandler {

    private List<StickerItem> layers;
    private DragListener dragListener;
    private LayerStateListener layerListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder returning a LayerViewHolder for every view type.
        bindLayerViewHolder((LayerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLayerViewHolder(parent, viewType);
    }

    public LayerAdapter(List<StickerItem> layers) {
        this.layers = layers;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setLayerListener(LayerStateListener listener) {
        this.layerListener = listener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item by adjacent swaps so the items in between shift by one, which is what
        // notifyItemMoved describes. For example, moving 1 to 3 in A,B,C,D swaps (1,2) and then
        // (2,3), giving A,C,D,B. A single swap(1,3) would give A,D,C,B instead.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(layers, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(layers, i, i - 1);
            }
        }
        // The list is already updated here, so the RecyclerView animates the same move the data
        // made.
        notifyItemMoved(fromPosition, toPosition);
        if (dragListener != null)
        dragListener.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The position must be in range, or remove throws before any notification is sent.
        layers.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDragFinished() {
        if (dragListener != null) {
            dragListener.onDragFinished();
        }
    }

    public LayerViewHolder createLayerViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layer_list, parent, false);
        return new LayerViewHolder(view);
    }

    public void bindLayerViewHolder(LayerViewHolder holder, int position) {
        // The click handlers below toggle this captured item, but they report the item found at
        // the holder's current adapter position.
        final StickerItem sticker = layers.get(position);
        holder.showThumbnail(sticker);
        holder.thumbView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener is read at touch time, so a listener set after binding is still
                // used. Returning false leaves the touch unconsumed for other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN && dragListener != null) {
                    dragListener.onDragStarted(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dragListener != null)
                    dragListener.onDragStarted(holder);
                return false;
            }
        });
        // Icons are set on every bind because recycled holders may still show a previous item's
        // state.
        holder.lockButton.setImageResource(
                sticker.isLocked() ?
                        R.drawable.ic_editor_lock :
                        R.drawable.ic_editor_unlock
        );
        holder.visibleButton.setImageResource(
                sticker.isVisible() ?
                        R.drawable.ic_editor_eye_open :
                        R.drawable.ic_editor_eye_close
        );

        holder.lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the row has no adapter position, such as during removal.
                // With no layerListener set, the flag is not toggled either.
                if (layerListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    sticker.setLocked(!sticker.isLocked());
                    holder.lockButton.setImageResource(
                            sticker.isLocked() ?
                                    R.drawable.ic_editor_lock:
                                    R.drawable.ic_editor_unlock
                    );
                    layerListener.onLockChanged(holder.getAdapterPosition(), layers.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.visibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    sticker.setVisible(!sticker.isVisible());
                    holder.visibleButton.setImageResource(
                            sticker.isVisible() ?
                                    R.drawable.ic_editor_eye_open:
                                    R.drawable.ic_editor_eye_close
                    );
                    layerListener.onVisibilityChanged(holder.getAdapterPosition(), layers.get(holder.getAdapterPosition()));
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return layers == null ? 0 : layers.size();
    }

    class LayerViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerView;
        ImageView thumbView;
        ImageView lockButton;
        ImageView visibleButton;

        public LayerViewHolder(View view) {
            super(view);
            stickerView = view.findViewById(R.id.stickerView);
            thumbView = view.findViewById(R.id.btnLayerThumb);
            lockButton = view.findViewById(R.id.btnStickerLock);
            visibleButton = view.findViewById(R.id.btnStickerVisible);
        }

        /**
         * Works on a mutated copy so setting full opacity does not change the sticker's own
         * drawable. If no copy can be made, the original is shown at its current alpha. A null
         * drawable throws inside copyDrawable; the error is printed and the image is left as it
         * was.
         */
        public void showThumbnail(StickerItem sticker) {
            try {
                final Drawable drawable = copyDrawable(sticker.getDrawable());
                if (drawable != null) {
                    drawable.setAlpha(255);
                }
                stickerView.setImageDrawable(drawable == null
                        ? sticker.getDrawable() : drawable);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives drag start from row touches, plus each move and the end of a drag, using adapter
     * positions.
     */
    public interface DragListener {
        void onItemMoved(int fromPos, int toPos);
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
        void onDragFinished();
    }

    /**
     * index is the row's adapter position at the moment of the tap.
     */
    public interface LayerStateListener {
        void onVisibilityChanged(int index, StickerItem sticker);
        void onLockChanged(int index, StickerItem sticker);
    }

    /**
     * newDrawable().mutate() gives an instance whose state can change without affecting drawables
     * that share the same constant state. Returns null when the drawable has no constant state.
     */
    private Drawable copyDrawable(Drawable drawable) {
        return drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate()
                : null;
    }
}
