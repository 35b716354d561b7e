/*
 * Gson model for one music category read from JSON; only the id and name have getters, and
 * toString prints just those two for logging.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MusicCatalog {
    /**
     * Boxed, so it stays null when the key is absent from the JSON.
     */
    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail_img")
    @Expose
    private String thumbnailImg;
    @SerializedName("compressed_img")
    @Expose
    private String compressedImg;
    @SerializedName("original_img")
    @Expose
    private String originalImg;
    @SerializedName("is_free")
    @Expose
    private Integer isFree;
    @SerializedName("is_featured")
    @Expose
    private Integer isFeatured;

    public Integer getCatalogId() {
        return catalogId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ObMyMusicDownloadCatalogId{" +
                "catalogId=" + catalogId +
                ", name='" + name + '\'' +
                '}';
    }
}
