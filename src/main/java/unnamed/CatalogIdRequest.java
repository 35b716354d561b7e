/*
 * Gson request body carrying only catalog_id; @Expose keeps it when Gson is set to exclude
 * unannotated fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CatalogIdRequest {

    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

}
