/*
 * Parcelable record of one image row: media id, display name and file path. fromCursor builds it
 * from the current row of an AlbumCursorLoader cursor, and the parcel constructor reads the fields
 * in the order writeToParcel writes them.
 */
package unnamed;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class Photo implements Parcelable {
  public static final Creator<Photo> CREATOR = new Creator<Photo>() {
    @Override
    public Photo createFromParcel(Parcel in) {
      return new Photo(in);
    }

    @Override
    public Photo[] newArray(int size) {
      return new Photo[size];
    }
  };
  private final long id;
  private final String displayName;
  private final String path;

  public Photo(long id, String displayName, String path) {
    this.id = id;
    this.displayName = displayName;
    this.path = path;
  }

  protected Photo(Parcel in) {
    this.id = in.readLong();
    this.displayName = in.readString();
    this.path = in.readString();
  }

  /**
   * Reads the row the cursor currently points at. Columns are looked up by name, and these names
   * match the loader's projection, so the cursor must include _ID, DISPLAY_NAME and DATA.
   */
  public static Photo fromCursor(Cursor cursor) {
    return new Photo(
            cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)),
            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
  }

  public String getPath() {
    return path;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.displayName);
    dest.writeString(this.path);
  }
}
