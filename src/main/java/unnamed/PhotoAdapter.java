/*
 * Binds image cursor rows into a grid of square cells and tracks a selection that counts repeats,
 * keyed by file path. Tapping a photo calls selectPhoto, which checks the summed counts against
 * maxSelection and then either shows a Snackbar or raises that path's SelectedItem count; the
 * minus button lowers it. Each bind first resets the cell's badge, tint and minus button and then
 * restores them from selectedItems, so selection state survives view recycling. getSelectedItems2
 * expands the counts back into a flat list of paths.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.ui.obgallarylib.widget.SquareRelativeLayout;

import java.util.ArrayList;

public class PhotoAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
  private final String logTag = "PhotoAdapter";
  private final LayoutInflater inflater;
  private final int thumbSize;
  private Context context;
  /**
   * Holds one entry per distinct path together with how many times it was picked. A path may be
   * picked more than once, up to the overall limit.
   */
  private ArrayList<SelectedItem> selectedItems;
  private int selectionMode;
  private OnSelectionListener listener;
  /**
   * Caps the sum of all counts, not the number of distinct paths. It stays 1 unless
   * setMaxSelection is called.
   */
  private int maxSelection = 1;
  private RecyclerView recyclerView;
  private ImageLoader imageLoader;

  public PhotoAdapter(Context context, Cursor c, int selectionMode, int noOfColumns) {
    super(context, c);
    this.inflater = LayoutInflater.from(context);
    // Cells are square, each one column's share of the shorter screen side: 1080px across 3
    // columns gives 360px thumbnails. DisplayUtils.init must already have run, or the width is 0.
    this.thumbSize = DisplayUtils.screenSize.x / noOfColumns;

    this.selectedItems = new ArrayList<>();
    this.selectionMode = selectionMode;
    this.context = context;
    imageLoader = new GlideImageLoader(context.getApplicationContext());
  }

  public void setListener(OnSelectionListener listener) {
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return createPhotoViewHolder(viewGroup, viewType);
  }

  @Override
  public void bindViewHolder(final RecyclerView.ViewHolder viewHolder, final Cursor cursor) {
    try {
      final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

      final Photo photo = Photo.fromCursor(cursor);
      final int position = cursor.getPosition();
      // The file path is wrapped as a file Uri and loaded at thumbnail size rather than at full
      // resolution.
      imageLoader.loadUriSized(holder.cell.photoView, new Uri.Builder().scheme("file").path(photo.getPath()).build(), thumbSize, thumbSize);

      holder.cell.photoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectPhoto(holder.cell, photo);
        }
      });

      holder.cell.minusButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          removeSelection(photo.getPath());

          if (listener != null) {
            listener.onItemRemoved(photo.getPath());
          }
        }
      });

      // 1 = multiple selection, 2 = single selection
      switch (selectionMode) {
        case 1:
          holder.cell.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selectPhoto(holder.cell, photo);
            }
          });
          break;
        case 2:
          holder.cell.checkBox.setVisibility(View.INVISIBLE);
          break;
        default:
          break;
      }

      // Every bind clears the badge, tint and minus button first, including the visibility set in
      // the switch above, so a recycled cell never shows another photo's selection.
      holder.cell.checkBox.setVisibility(View.GONE);
      holder.cell.photoView.clearColorFilter();
      holder.cell.minusButton.setVisibility(View.GONE);

      // The badge is restored only for a path already in selectedItems; unselected photos keep the
      // cleared state.
      for (SelectedItem item : selectedItems) {
        if (item.getPath().equals(photo.getPath())) {
          int total = item.getCount();
          Log.i(logTag, "Has total Selection ->" + total);
          updateSelectionBadge(holder.cell, total);
        }
      }
      holder.cell.setTag(photo.getPath());
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public PhotoViewHolder createPhotoViewHolder(ViewGroup viewGroup, int viewType) {
    View view = inflater.inflate(R.layout.obgallerylib_picker_photo_item, viewGroup, false);

    // The image view is created in code and handed to the square layout. A failure here is
    // printed, and the holder is still returned.
    try {
      SquareRelativeLayout layout = (SquareRelativeLayout) view.findViewById(R.id.photo_cell);
      ImageView photoView = new ImageView(context);
      photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      layout.setPhotoView(photoView);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return new PhotoViewHolder(view);

  }


  /**
   * The limit is checked before adding. With maxSelection 3 and counts A=2, B=1, the total is 3,
   * so the next tap only shows the limit message.
   */
  private void selectPhoto(SquareRelativeLayout cell, Photo photo) {
    Log.i(logTag, "isCountOver() ->" + isCountOver2());
    if (isCountOver2()) {
      String message = mContext.getResources().getString(R.string.obgallerylib_error_maximun_nine_photos, maxSelection);
      Snackbar.make(cell, message, Snackbar.LENGTH_LONG).show();
    } else {
      addSelection(cell, photo);
    }
  }

  /**
   * If the path is already selected, its count is raised in place and its badge updated; a new
   * path gets an entry with count 1. Either way, onItemAdded fires once.
   */
  private void addSelection(SquareRelativeLayout cell, Photo photo) {
    boolean bExist = false;
    for (SelectedItem selectedItem : selectedItems) {
      if (selectedItem.getPath().equals(photo.getPath())) {
        int total = selectedItem.getCount();
        total++;
        Log.i(logTag, "Update total to ->" + total);
        selectedItem.setCount(total);
        updateSelectionBadge(cell, total);
        bExist = true;
        break;
      }
    }

    if (!bExist) {
      SelectedItem selectedItem = new SelectedItem(photo.getPath(), 1);
      selectedItems.add(selectedItem);
      updateSelectionBadge(cell, 1);
    }
    if (listener != null) {
      listener.onItemAdded(photo.getPath());
    }
  }

  /**
   * Count 0 hides the badge and the minus button and removes the tint. Any other count shows the
   * number, tints the photo with a multiply filter and shows the minus button.
   */
  private void updateSelectionBadge(SquareRelativeLayout cell, int total) {
    cell.checkBox.setText(String.valueOf(total));
    if (total == 0) {
      cell.checkBox.setVisibility(View.GONE);
      cell.photoView.clearColorFilter();
      cell.minusButton.setVisibility(View.GONE);
    } else {
      cell.checkBox.setVisibility(View.VISIBLE);
      cell.photoView.setColorFilter(-12303292, PorterDuff.Mode.MULTIPLY);
      cell.minusButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Lowers the count of the first matching entry, or drops the entry when its count is 1, and then
   * rebinds all rows. Breaking right after the removal stops the for-each from stepping over the
   * changed list.
   */
  public void removeSelection(String url) {
    for (SelectedItem selectedItem : selectedItems) {
      if (selectedItem.getPath().equals(url)) {
        if (selectedItem.getCount() > 1) {
          selectedItem.setCount(selectedItem.getCount() - 1);
        } else {
          selectedItems.remove(selectedItem);
        }
        notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  public interface OnSelectionListener {

    void onCountChanged(int count);

    void onItemAdded(String url);

    void onItemRemoved(String url);
  }

  static class PhotoViewHolder extends RecyclerView.ViewHolder {
    SquareRelativeLayout cell;


    public PhotoViewHolder(View itemView) {
      super(itemView);
      cell = (SquareRelativeLayout) itemView.findViewById(R.id.photo_cell);

    }
  }

  private boolean isCountOver2() {
    int total = 0;
    for (SelectedItem selectedItem : selectedItems) {
      total = total + selectedItem.getCount();
    }
    return total >= maxSelection;
  }

  /**
   * Each entry is written out count times, so A with count 2 and B with count 1 yields [A, A, B].
   */
  public ArrayList<String> getSelectedItems2() {
    ArrayList<String> arrayList = new ArrayList<>();
    for (SelectedItem selectedItem : selectedItems) {
      for (int i = selectedItem.getCount(); i > 0; i--) {
        arrayList.add(selectedItem.getPath());
      }
    }
    Log.i(logTag, "getSelectedItems() size: " + arrayList.size());
    return arrayList;
  }

  /**
   * Each incoming path becomes its own entry with count 1, so [A, A] keeps two entries. The total
   * stays 2, but later picks of A raise only the first entry.
   */
  public void setSelectedItems(ArrayList<String> itemList) {
    selectedItems.clear();
    for (String item : itemList) {
      selectedItems.add(new SelectedItem(item, 1));
    }
    notifyDataSetChanged();
  }

  public void setMaxSelection(int mMaxSelection) {
    this.maxSelection = mMaxSelection;
  }
}
