package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import android.graphics.Bitmap;

/**
 * Stands in for the GlideBitmapPool library (com.glidebitmappool, served by no registry): one
 * app-wide pool of bitmaps on Glide's LruBitmapPool. Bitmaps handed back with recycleBitmap are
 * reused by createBitmap instead of allocating new ones.
 */
public final class DiskCacheSize {

    private static final int DEFAULT_MAX_SIZE = 6 * 1024 * 1024;

    private static LruBitmapPool pool = new LruBitmapPool(DEFAULT_MAX_SIZE);

    private DiskCacheSize() {
    }

    /** Replaces the pool with an empty one holding at most maxBytes. */
    public static synchronized void setSize(int maxBytes) {
        pool.clearMemory();
        pool = new LruBitmapPool(maxBytes);
    }

    /** A mutable bitmap, cleared to transparent, fit to draw on with a Canvas. */
    public static synchronized Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }

    /** Hands the bitmap to the pool; one the pool cannot keep is recycled. */
    public static synchronized void recycleBitmap(Bitmap bitmap) {
        pool.put(bitmap);
    }

    public static synchronized void clearMemory() {
        pool.clearMemory();
    }

    public static synchronized void trimMemory(int level) {
        pool.trimMemory(level);
    }
}
