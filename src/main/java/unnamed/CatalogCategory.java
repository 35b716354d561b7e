/*
 * Holds one category record from a JSON feed. Gson fills it through the @SerializedName keys, and
 * the two constructors build records locally with only a few fields set. Every numeric field is a
 * boxed Integer, so a key missing from the JSON leaves null rather than 0. Callers must null-check
 * before unboxing any getter result. The class implements Serializable, so a whole record can also
 * be passed or stored through Java serialization.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogCategory implements Serializable {
    /**
     * Stays null for objects built with either constructor, because neither one sets it.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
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
    /**
     * Integer flag rather than boolean, so the JSON must carry a number here. Null means the key
     * was absent.
     */
    @SerializedName("is_free")
    @Expose
    private Integer isFree;
    @SerializedName("is_featured")
    @Expose
    private Integer isFeatured;

    /**
     * Integer in this class, while CatalogItem maps the same "is_offline" key to a primitive
     * boolean. Values cannot be moved between the two types without converting them.
     */
    @SerializedName("is_offline")
    @Expose
    private Integer is_offline;
    /**
     * Kept as a raw string. Nothing in this class parses it.
     */
    @SerializedName("offline_json")
    @Expose
    private String offline_json;

    @SerializedName("gradient_id")
    @Expose
    private Integer gradient_id;

    /**
     * Timestamp kept as the string the JSON sent. No date parsing happens here.
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    public CatalogCategory() {

    }

    /**
     * Builds an offline entry. Only catalogId, name, is_offline and offline_json are set, and
     * every other field, id and gradient_id included, stays null.
     */
    public CatalogCategory(Integer catalogId, String name, Integer is_offline, String offline_json) {
        this.catalogId = catalogId;
        this.name = name;
        this.is_offline = is_offline;
        this.offline_json = offline_json;
    }

    /**
     * Builds an entry keyed by gradient_id. is_offline, offline_json and the image fields stay
     * null.
     */
    public CatalogCategory(Integer catalogId, String name, Integer gradient_id) {
        this.catalogId = catalogId;
        this.name = name;
        this.gradient_id = gradient_id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailImg() {
        return thumbnailImg;
    }

    public void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public String getCompressedImg() {
        return compressedImg;
    }

    public void setCompressedImg(String compressedImg) {
        this.compressedImg = compressedImg;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Integer getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public Integer getIs_offline() {
        return is_offline;
    }

    public void setIs_offline(Integer is_offline) {
        this.is_offline = is_offline;
    }

    public String getOffline_json() {
        return offline_json;
    }

    public void setOffline_json(String offline_json) {
        this.offline_json = offline_json;
    }

    public Integer getGradient_id() {
        return gradient_id;
    }

    public void setGradient_id(Integer gradient_id) {
        this.gradient_id = gradient_id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. A null field prints as
        // null, for example name='null' or isFree=null.
        return "Category{" +
                "id=" + id +
                ", catalogId=" + catalogId +
                ", name='" + name + '\'' +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", isFree=" + isFree +
                ", isFeatured=" + isFeatured +
                ", is_offline=" + is_offline +
                ", offline_json='" + offline_json + '\'' +
                ", gradient_id=" + gradient_id +
                '}';
    }
}
