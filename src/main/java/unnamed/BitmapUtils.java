package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers for the photo picker.
 */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Scales src so that it covers width x height and crops the overflow equally from both sides
     * (centre-crop). Returns null for a null src or an empty target size.
     */
    public static Bitmap scaleToCover(Bitmap src, float width, float height) {
        if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }
        int outWidth = Math.round(width);
        int outHeight = Math.round(height);
        if (outWidth <= 0 || outHeight <= 0) {
            return null;
        }
        float scale = Math.max(outWidth / (float) src.getWidth(), outHeight / (float) src.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((outWidth - src.getWidth() * scale) / 2f, (outHeight - src.getHeight() * scale) / 2f);
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }
}
