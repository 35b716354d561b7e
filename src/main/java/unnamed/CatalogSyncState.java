/*
 * Holds one catalog sync-progress record that Gson maps to and from JSON. It covers the catalog
 * and sub-category ids, page, json id, platform, item count and last sync time, all as nullable
 * boxed or string values with plain accessors.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogSyncState implements Serializable {
    /**
     * These fields are Integer rather than int, so a key missing from the JSON leaves null, and a
     * caller that unboxes one of them gets a NullPointerException.
     */
    @Expose
    @SerializedName("sub_category_id")
    private Integer subCategoryId;
    @Expose
    @SerializedName("page")
    private Integer page;
    @Expose
    @SerializedName("json_id")
    private Integer jsonId;
    /**
     * The value is stored in type but read and written under the JSON key platform, so renaming
     * the field leaves the JSON format unchanged, while changing the annotation breaks it.
     */
    @Expose
    @SerializedName("platform")
    private String type;
    @Expose
    @SerializedName("item_count")
    private Integer itemCount;
    @Expose
    @SerializedName("catalog_id")
    private Integer catalogId;


    public Integer getJsonId() {
        return jsonId;
    }

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }
    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }
    /**
     * This field is declared after the accessors yet mapped like the others; the time is kept as
     * the raw string from JSON and is never parsed or validated here.
     */
    @Expose
    @SerializedName("last_sync_time")
    private String lastSyncTime;


    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
