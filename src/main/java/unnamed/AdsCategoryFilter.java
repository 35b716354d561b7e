/*
 * Gson model pairing a category id with a platform id, read from the "category_id" and "platform"
 * keys; both are boxed, so an absent key leaves null rather than 0.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A model holding an ads category and platform.
 */
public class AdsCategoryFilter implements Serializable {
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("platform")
    @Expose
    private Integer platform;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }
}
