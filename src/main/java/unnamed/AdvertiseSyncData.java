/*
 * Holds one advertisement sync response as Gson reads it: a record count, the ads under link_list,
 * the server's last sync time as a string, and a list of advertise ids.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertiseSyncData implements Serializable {

    /**
     * This is a boxed Integer, so a missing total_record key gives null rather than 0.
     */
    @SerializedName("total_record")
    @Expose
    private Integer totalRecord;

    /**
     * Stays null when the response has no link_list key; getLinkList returns it as a List, but the
     * setter requires an ArrayList.
     */
    @SerializedName("link_list")
    @Expose
    private ArrayList<AppAd> linkList = null;

    @SerializedName("last_sync_time")
    @Expose
    private String lastSyncTime;

    /**
     * Null when advertise_id_list is absent, so callers must check for null before iterating.
     */
    @SerializedName("advertise_id_list")
    @Expose
    private List<Integer> advertiseIdList = null;

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    public List<AppAd> getLinkList() {
        return linkList;
    }

    public void setLinkList(ArrayList<AppAd> linkList) {
        this.linkList = linkList;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public List<Integer> getAdvertiseIdList() {
        return advertiseIdList;
    }

    public void setAdvertiseIdList(ArrayList<Integer> advertiseIdList) {
        this.advertiseIdList = advertiseIdList;
    }

    @Override
    public String toString() {
        return "Data{" +
                "totalRecord=" + totalRecord +
                ", linkList=" + linkList +
                ", lastSyncTime='" + lastSyncTime + '\'' +
                ", advertiseIdList=" + advertiseIdList +
                '}';
    }
}
