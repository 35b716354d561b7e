/*
 * Mutable static defaults and limits shared by the shape editor, such as fill modes, selection
 * state, and maxima for opacity, size and rotation.
 */
package unnamed;

public class ShapeConstants {

    public static int MODE_SOLID = 1;
    public static int MODE_GRADIENT = 2;
    /**
     * Never assigned here, so it holds 0, unlike selectedIndex, which starts at -1.
     */
    public static int NO_SELECTION;
    public static boolean enabled;
    public static String selectedUrl = "";
    public static int selectedIndex = -1;
    public static float maxOpacity = 100;
    public static float offsetX = 0;
    public static float offsetY = 0;
    public static float defaultScale = 1;
    public static int defaultColor = -1;
    public static float maxSize = 100;
    public static float maxRotation = 360;
    public static float angleStep = 15;
}
