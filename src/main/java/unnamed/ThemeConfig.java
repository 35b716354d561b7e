package unnamed;

/**
 * Look of the photo picker's toolbar, set by the editor before it opens the picker
 * (EditActivity through ImagePickerConfig.setFontConfig) and read by PhotoPickerActivity. It may
 * be null, which keeps the layout defaults.
 */
public class ThemeConfig {

    private static FontConfig fontConfig;

    public static FontConfig getFontConfig() {
        return fontConfig;
    }

    public static void setFontConfig(FontConfig config) {
        fontConfig = config;
    }
}
