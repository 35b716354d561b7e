/*
 * Holds thumbnail bitmaps in the order they arrive and shows each in a center-cropped ImageView of
 * fixed size; frames are appended one at a time and removed all at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The trimmer's horizontal strip of video thumbnails. Each frame is a tenth of the usable width
 * and 50 dp high, so ten frames span the range bar.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    private final List<Bitmap> frames = new ArrayList<>();
    private final int itemWidth;

    public FrameAdapter(Context context) {
        // The width is read from MediaUtils.usableWidth once, at construction; integer division
        // drops the remainder, so 1085 px gives 108 px items and ten items cover 1080 px.
        this.itemWidth = MediaUtils.usableWidth / 10;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, DisplayUtils.dpToPx(50)));
        return new FrameHolder(imageView);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        holder.imageView.setImageBitmap(frames.get(position));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public void addBitmap(Bitmap bitmap) {
        frames.add(bitmap);
        // Notifies only the new last position, so existing items are not rebound as frames arrive.
        notifyItemInserted(frames.size() - 1);
    }

    public void clear() {
        frames.clear();
        // A full-change notification, since every position disappears at once.
        notifyDataSetChanged();
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        FrameHolder(ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }
}
