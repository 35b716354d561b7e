package unnamed;

/**
 * Editor state shared by the text and sticker option panels: the panel that opens seeds these
 * from the selected sticker, and each tool page reads its start value from here.
 */
public class StickerSettings {
    public static float shadow = 0f;
    public static float shadowDistance = 0f;
    /** 0..100 */
    public static float opacity = 100f;
    /** Text angle; 360 is "not rotated". */
    public static float rotation = 360f;
    /** Sticker angle; 360 is "not rotated". */
    public static float angle = 360f;
    public static float zoom = 15f;
    public static float letterSpacing = 0f;
    public static float lineSpacing = 0f;
    /** Start position of the relative zoom seek bar: the middle of 0..100. */
    public static float defaultProgress = 50f;
    public static int color = 0xFFFFFFFF;
    public static int textColor = 0xFF000000;
    public static int textStyle = 0;
    public static boolean underline = false;
    public static boolean underlineEnabled = false;
    public static String fontName = "";
    public static String currentFontUrl = "";
    public static String defaultFontPath = "";
    public static String stickerPath = "";
    public static int selectedFamilyPosition = -1;
    public static int selectedFontPosition = -1;
    public static int selectedFontIndex = 0;

    private StickerSettings() {
    }
}
