/*
 * Extends BaseResponse with one payload that Gson reads from the JSON key "data" into an
 * AdvertiseSyncData. toString prints only that payload.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertiseResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private AdvertiseSyncData data;

    public AdvertiseSyncData getData() {
        return this.data;
    }

    public void setData(AdvertiseSyncData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AdvertiseResponse{data=" + this.data + "}";
    }
}
