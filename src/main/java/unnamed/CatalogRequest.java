/*
 * Gson request body for a paged catalog query, filled through setters. Fields left null are
 * omitted by Gson's default serialization.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CatalogRequest {

    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;
    @SerializedName("page")
    @Expose
    private Integer page;
    @SerializedName("item_count")
    @Expose
    private Integer itemCount;
    @SerializedName("sub_category_id")
    @Expose
    private Integer subCategoryId;
    /**
     * Sent as a plain string, exactly as the caller supplies it; no format is checked here.
     */
    @SerializedName("last_sync_time")
    @Expose
    private String lastSyncTime;

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

}
