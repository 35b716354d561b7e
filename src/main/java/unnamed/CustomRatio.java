/*
 * Holds one width and height pair that Gson reads from the width and height keys; the getters and
 * setters only pass the boxed values through.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the custom_ratio.json asset: a card size in pixels.
 */
public class CustomRatio implements Serializable {

    /**
     * Both fields are boxed Float, so a missing key leaves null, and unboxing that null throws a
     * NullPointerException.
     */
    @SerializedName("width")
    @Expose
    private Float width;
    @SerializedName("height")
    @Expose
    private Float height;

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }
}
