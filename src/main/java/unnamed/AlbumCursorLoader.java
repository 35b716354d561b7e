/*
 * Builds CursorLoaders over external-storage images that return id, display name, file path and
 * date taken, newest first. A null or all-photos album queries every image; any other album is
 * restricted to its bucket id.
 */
package unnamed;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

public class AlbumCursorLoader extends CursorLoader {
    /**
     * Photo.fromCursor reads this column set back by name, so the two must stay in step.
     */
    private static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    private AlbumCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }


    public static CursorLoader createLoader(Context context, Album album) {
        return createLoader(context, album, 0);
    }

    /**
     * limit is a size threshold passed as a selection argument: a row is kept when its size
     * exceeds it or its size is null. With the default 0, an album with bucket id 42 yields
     * bucket_id = 42 and (size > 0 or size is null). The parentheses keep the bucket filter
     * applying to both size branches.
     */
    public static CursorLoader createLoader(Context context, Album album, long limit) {
        if (album == null || album.isAllAlbum()) {
            return new AlbumCursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Images.ImageColumns.SIZE + " > ? or "+ MediaStore.Images.ImageColumns.SIZE + " is null",
                    new String[]{""+limit},
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        }

        return new AlbumCursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                        MediaStore.Images.ImageColumns.BUCKET_ID + " = ? and " + "(" + MediaStore.Images.ImageColumns.SIZE + " > ? or " +  MediaStore.Images.ImageColumns.SIZE + " is null)",
                new String[]{album.getBucketId(),""+limit},
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
    }
}
