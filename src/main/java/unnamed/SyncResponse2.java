/*
 * Gson model for a paged sync reply: the top-level "data" object becomes SyncData, which holds the
 * record total, a next-page flag, the last sync time and the card list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SyncResponse2 extends BaseResponse {

    @SerializedName("data")
    @Expose
    private SyncData data;

    public SyncData getData() {
        return data;
    }

    public void setData(SyncData data) {
        this.data = data;
    }

    /**
     * The card list sits one level deeper, under a second "data" key, and is read through
     * getSampleList.
     */
    public class SyncData {
        @SerializedName("total_record")
        @Expose
        private Integer totalRecord;

        @SerializedName("is_next_page")
        @Expose
        private Boolean isNextPage;

        @SerializedName("last_sync_time")
        @Expose
        private String lastSyncTime;

        @SerializedName("data")
        @Expose
        private ArrayList<CardObject> data;

        /**
         * Returns the "is_next_page" value, which is null when the reply omits that key, so
         * callers unboxing it must check first.
         */
        public Boolean getHasMore() {
            return isNextPage;
        }

        public String getLastSyncTime() {
            return lastSyncTime;
        }

        public ArrayList<CardObject> getSampleList() {
            return data;
        }
    }
}
