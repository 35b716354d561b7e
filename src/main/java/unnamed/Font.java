/*
 * Describes a single font parsed from JSON by Gson: its id, the id of the catalog it belongs to, a
 * name, a file name and a download address. A loaded Typeface can be attached after parsing with
 * setTypeface, but it lives only in memory.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Font implements Serializable {
    @SerializedName("font_id")
    @Expose
    private Integer fontId;

    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;

    @SerializedName("font_name")
    @Expose
    private String fontName;

    @SerializedName("font_file")
    @Expose
    private String fontFile;

    @SerializedName("font_url")
    @Expose
    private String fontUrl;

    // region<Getter-Setters>
    public Integer getFontId() {
        return fontId;
    }

    public void setFontId(Integer fontId) {
        this.fontId = fontId;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    /**
     * The typeface field is transient, so Java serialization leaves it out, and so does Gson,
     * which skips transient fields by default. After any round trip it is null until setTypeface
     * is called again.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
    // endregion

    private transient Typeface typeface;

    @Override
    public String toString() {
        // Prints the typeface through its own toString, which shows null when none is attached.
        return "ObFont{" +
                "fontId=" + fontId +
                ", catalogId=" + catalogId +
                ", fontName='" + fontName + '\'' +
                ", fontFile='" + fontFile + '\'' +
                ", fontUrl='" + fontUrl + '\'' +
                ", typeface=" + typeface +
                '}';
    }
}
