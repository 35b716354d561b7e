/*
 * Gson shape of a reply whose data object holds one list of ads under "result", returned by
 * getResult and null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryAdsResponse extends BaseResponse {
    @SerializedName("data")
    @Expose
    private CategoryAdsData data;

    public CategoryAdsData getData() {
        return data;
    }

    public void setData(CategoryAdsData data) {
        this.data = data;
    }

    public class CategoryAdsData {
        @SerializedName("result")
        @Expose
        private ArrayList<AppAd> result;

        public ArrayList<AppAd> getResult() {
            return result;
        }
    }

}
