/*
 * Gson shape of a reply whose data object carries ad lists under "result" and "app_ads"; getResult
 * exposes the "result" list, which is null when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppAdsResponse extends BaseResponse {
    @SerializedName("data")
    @Expose
    private AppAdsData data;

    public AppAdsData getData() {
        return data;
    }

    public void setData(AppAdsData data) {
        this.data = data;
    }

    public class AppAdsData {

        @SerializedName("result")
        @Expose
        private ArrayList<AppAd> result;

        @SerializedName("app_ads")
        @Expose
        private ArrayList<AppAd> appAds;

        public ArrayList<AppAd> getResult() {
            return result;
        }
    }
}
