/*
 * Wraps a reply whose data object is a FontFamilyResult holding font families under the result
 * key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FontFamilyResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    private FontFamilyResult data;

    public FontFamilyResult getData() {
        return data;
    }

    public void setData(FontFamilyResult data) {
        this.data = data;
    }

}
