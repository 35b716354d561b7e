/*
 * Gson model linking an ads id to an app id, an ads format id and an is_app_store value, each read
 * from its snake_case JSON key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A model representing a ads.
 */
public class AdsInfo implements Serializable {

    @SerializedName("ads_id")
    @Expose
    private Integer adsId;
    @SerializedName("app_id")
    @Expose
    private Integer appId;
    @SerializedName("ads_format_id")
    @Expose
    private Integer adsFormatId;
    /**
     * All four fields are boxed Integers that stay null when their key is absent, so callers that
     * unbox them must check for null first.
     */
    @SerializedName("is_app_store")
    @Expose
    private Integer isAppStore;

    public Integer getAdsId() {
        return adsId;
    }

    public void setAdsId(Integer adsId) {
        this.adsId = adsId;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public Integer getAdsFormatId() {
        return adsFormatId;
    }

    public void setAdsFormatId(Integer adsFormatId) {
        this.adsFormatId = adsFormatId;
    }

    public Integer getIsAppStore() {
        return isAppStore;
    }

    public void setIsAppStore(Integer isAppStore) {
        this.isAppStore = isAppStore;
    }
}
