/*
 * Models a sync response. Its "data" holds a record count, the server's last sync time as a
 * string, and a list of CatalogCategory records. Both the outer response and SyncData are
 * Serializable, so a parsed result can be passed on whole.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SyncResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private SyncData data;

    public SyncData getData() {
        return data;
    }

    public void setData(SyncData data) {
        this.data = data;
    }
    public class SyncData implements Serializable{

        @SerializedName("total_record")
        @Expose
        private Integer totalRecord;

        /**
         * Kept as the raw string from the JSON. Any comparison or parsing happens outside this
         * class.
         */
        @SerializedName("last_sync_time")
        @Expose
        private String lastSyncTime;

        /**
         * Null, not empty, when the JSON has no "category_list".
         */
        @SerializedName("category_list")
        @Expose
        private ArrayList<CatalogCategory> categoryList = null;

        public Integer getTotalRecord() {
            return totalRecord;
        }

        public void setTotalRecord(Integer totalRecord) {
            this.totalRecord = totalRecord;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }

        public void setLastSyncTime(String lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public ArrayList<CatalogCategory> getCategoryList() {
            return categoryList;
        }

        public void setCategoryList(ArrayList<CatalogCategory> categoryList) {
            this.categoryList = categoryList;
        }
    }
}
