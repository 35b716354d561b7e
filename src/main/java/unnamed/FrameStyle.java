/*
 * Pairs a frame image reference with a colour, both kept as the strings the JSON supplied. Nothing
 * here validates or parses the colour value.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameStyle implements Serializable {

    @SerializedName("frame_image")
    @Expose
    private String frameImage;
    @SerializedName("frame_color")
    @Expose
    private String frameColor;

    public String getFrameImage() {
        return frameImage;
    }

    public void setFrameImage(String frameImage) {
        this.frameImage = frameImage;
    }

    public String getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(String frameColor) {
        this.frameColor = frameColor;
    }
}
