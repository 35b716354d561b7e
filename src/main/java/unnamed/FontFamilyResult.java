/*
 * Holds the result array of font families from a reply, read and replaced through getFontFamily
 * and setFontFamily. The list is null, not empty, when the key is missing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FontFamilyResult implements Serializable {

    @SerializedName("result")
    @Expose
    private ArrayList<FontFamily> result = null;

    public ArrayList<FontFamily> getFontFamily() {
        return result;
    }

    public void setFontFamily(ArrayList<FontFamily> result) {
        this.result = result;
    }
}
