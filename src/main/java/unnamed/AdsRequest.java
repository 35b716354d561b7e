package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Request body of the in-house ads calls. Fields left null are left out of the JSON by a default
 * Gson, so the featured list sends only app_id and platform.
 */
public class AdsRequest implements Serializable {
    @SerializedName("app_id")
    @Expose
    private Integer appId;
    @SerializedName("advertise_id_list")
    @Expose
    private ArrayList<Integer> advertiseIdList;
    @SerializedName("last_sync_time")
    @Expose
    private String lastSyncTime;
    @SerializedName("platform")
    @Expose
    private Integer platform;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public ArrayList<Integer> getAdvertiseIdList() {
        return advertiseIdList;
    }

    public void setAdvertiseIdList(ArrayList<Integer> advertiseIdList) {
        this.advertiseIdList = advertiseIdList;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }
}
