/*
 * Wires a PhotoAdapter to a RecyclerView and feeds it image cursors through the activity's
 * LoaderManager under loader id 1. setup must run first, because it attaches the LoaderManager and
 * creates the adapter. loadAlbum then parcels the album into a Bundle and restarts the loader,
 * onCreateLoader reads the album back, and onLoadFinished swaps the cursor in and reports the row
 * count to the listener. Reads and writes of the selection are passed on to the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class PhotoPickerController extends AlbumLoaderBase {

  private PhotoAdapter adapter;
  private PhotoAdapter.OnSelectionListener listener;

  public void setup(Activity activity, RecyclerView rv, PhotoAdapter.OnSelectionListener listener, int maxSelection, int numColumns, int selectionMode) {
    this.setup(activity, rv, listener, maxSelection, numColumns, selectionMode, null);
  }

  public void setup(Activity activity, RecyclerView rv, PhotoAdapter.OnSelectionListener listener, int maxSelection, int numColumns, int selectionMode, Object tag) {

    super.attach(activity);
    this.listener = listener;

    adapter = new PhotoAdapter(activity, null, selectionMode, numColumns);
    adapter.setListener(listener);
    adapter.setMaxSelection(maxSelection);

    // With a non-null tag the adapter is still built and configured, but it is not set on rv.
    if (tag == null) {
      rv.setAdapter(adapter);
    }
  }


  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Album album = args.getParcelable("ARGS_ALBUM");
    // A Bundle without an album yields no loader.
    if (album == null) return null;

    return AlbumCursorLoader.createLoader(context, album);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    applyCursor(loader, (Cursor) cursor);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Drops the adapter's cursor when the loader resets, so the adapter stops reading a cursor
    // that is about to be closed.
    adapter.swapCursor(null);
  }

  public void loadAlbum(Album album) {
    Bundle args = new Bundle();
    args.putParcelable("ARGS_ALBUM", album);
    loaderManager.restartLoader(getLoaderId(), args, this);
  }

  public void loadRecentAlbum(Context context) {
    // Only the all-bucket id matters to the loader; the other fields are placeholders for display
    // and counting.
    loadAlbum(new Album(Album.ALL_BUCKET_ID, -1, context.getString(R.string.obgallerylib_album_recent), 0, ""));
  }

  public void applyCursor(Loader<Cursor> loader, Cursor c) {
    adapter.swapCursor(c);
    if (listener != null) {
      listener.onCountChanged(adapter.getItemCount());
    }
  }

  public ArrayList<String> getSelectedItems() {
    return adapter.getSelectedItems2();
  }

  public void setSelectedItems(ArrayList<String> itemsSelected) {
    adapter.setSelectedItems(itemsSelected);
  }

  @Override
  protected int getLoaderId() {
    return 1;
  }
}
