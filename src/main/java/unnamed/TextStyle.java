/*
 * Holds the state of a text element: its current text, its Typeface and a fixed default text.
 * Nothing here carries Gson annotations. text and typeface are null until set.
 */
package unnamed;

import android.graphics.Typeface;

public class TextStyle {
    public String getDefaultText() {
        return defaultText;
    }

    /**
     * Has no setter, so it stays "Text" for every instance. text starts null rather than taking
     * this default.
     */
    private String defaultText = "Text";


    private Typeface typeface;
    private String text;

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
