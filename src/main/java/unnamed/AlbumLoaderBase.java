/*
 * Shared base for loader callbacks. attach stores the activity and its LoaderManager, and release
 * destroys the loader under the subclass's id; release does nothing if attach never ran.
 */
package unnamed;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;

public abstract class AlbumLoaderBase implements LoaderManager.LoaderCallbacks<Cursor> {
  protected Context context;
  protected LoaderManager loaderManager;

  abstract protected int getLoaderId();

  protected void attach(Activity activity) {
    this.context = activity;
    loaderManager = activity.getLoaderManager();
  }

  public void release() {
    if (loaderManager != null) {
      loaderManager.destroyLoader(getLoaderId());
    }
  }
}
