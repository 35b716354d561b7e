/*
 * Gson shape of the sync reply: a data object carrying the ads to add or update, the ids to remove
 * and the server's new last sync time. AdvertiseSyncManager stores the time, deletes the listed
 * ids and upserts the linked ads.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertiseSyncResponse extends BaseResponse {
    @SerializedName("data")
    @Expose
    private SyncData data;

    public SyncData getData() {
        return data;
    }

    public void setData(SyncData data) {
        this.data = data;
    }

    public class SyncData implements Serializable {
        @SerializedName("total_record")
        @Expose
        private Integer totalRecord;

        /**
         * Null when the key is absent; the sync manager checks for null and empty before using it.
         */
        @SerializedName("link_list")
        @Expose
        private ArrayList<AppAd> linkList = null;

        @SerializedName("last_sync_time")
        @Expose
        private String lastSyncTime;

        /**
         * The JSON key "ads_id" holds a list here; the sync manager deletes each id that has a
         * local row.
         */
        @SerializedName("ads_id")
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
    }
}
