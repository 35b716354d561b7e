package unnamed;

import android.graphics.RectF;

class StickerRectUtils {
    /**
     * Calculates the bounding box from a set of points (x, y).
     *
     * @param outRect A reference to a RectF that will hold the calculated bounds.
     * @param points  An array of floats where each pair (x, y) represents a point.
     *                The length of this array should be even and contain x, y pairs.
     */
    public static void getBoundsFromPoints(RectF outRect, float[] points) {

        // Initialize the rectangle with extreme values
        outRect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        // Iterate over the points array (points come in pairs of x, y)
        for (int i = 1; i < points.length; i += 2) {
            // Round the coordinates to one decimal place for precision
            float x = Math.round(points[i - 1] * 10) / 10.0F;
            // Pairs are read as (i-1, i), so an odd trailing value is ignored. Rounding keeps one
            // decimal: 12.345 becomes 123.45, rounds to 123, then 12.3.
            float y = Math.round(points[i] * 10) / 10.0F;

            // Update the bounding box
            outRect.left = Math.min(x, outRect.left);  // Update the left bound (minimum x)
            // Every pair is compared, so the result is the smallest box holding all points
            // whatever their order.
            outRect.top = Math.min(y, outRect.top);    // Update the top bound (minimum y)
            outRect.right = Math.max(x, outRect.right); // Update the right bound (maximum x)
            // With an empty array the infinite start values stay, and sort() swaps them to span
            // -∞..+∞, so contains() then returns true everywhere.
            outRect.bottom = Math.max(y, outRect.bottom); // Update the bottom bound (maximum y)
        }

        // Sort the bounds to ensure correct order (smallest x, y to largest x, y)
        outRect.sort();
    }
}
