/*
 * Holds the list of CustomRatio objects under the JSON key "customRatio". The list is null until
 * set or parsed, not empty.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomRatioData implements Serializable {
    @SerializedName("customRatio")
    @Expose
    private ArrayList<CustomRatio> customRatio = null;

    public ArrayList<CustomRatio> getCustomRatio() {
        return customRatio;
    }

    public void setCustomRatio(ArrayList<CustomRatio> customRatio) {
        this.customRatio = customRatio;
    }
}
