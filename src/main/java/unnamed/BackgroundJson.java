package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A template's background: an image (asset name, file URI or server file name) and/or a colour.
 */
public class BackgroundJson implements Serializable, Cloneable {

    @SerializedName("background_image")
    @Expose
    private String backgroundImage;
    /**
     * Kept as the raw JSON string; an empty string means no colour.
     */
    @SerializedName("background_color")
    @Expose
    private String backgroundColor;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Both fields are immutable strings, so the shallow copy is a full copy.
     */
    @Override
    public BackgroundJson clone() throws CloneNotSupportedException {
        return (BackgroundJson) super.clone();
    }

    @Override
    public String toString() {
        return "BackgroundJson{backgroundImage='" + backgroundImage + '\'' + ", backgroundColor='" + backgroundColor + '\'' + '}';
    }
}
