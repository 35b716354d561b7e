/*
 * Describes one card template as Gson reads it from JSON: ids, name, image URLs, free and featured
 * flags, a TemplateJson holding its data, its size, and a list of further TemplateJson entries.
 * There are two constructors: an empty one and one that sets only jsonId. Every other field keeps
 * its default until Gson or a setter fills it. Unlike the other response types here, this class
 * does not implement Serializable.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardObject {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * Category Id for Category - Template Mapping
     */
    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;

    /**
     * Template name
     */
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Low resolution image url
     */
    @SerializedName("thumbnail_img")
    @Expose
    private String thumbnailImg;

    /**
     * Compressed image url
     */
    @SerializedName("compressed_img")
    @Expose
    private String compressedImg;

    /**
     * High resolution image url
     */
    @SerializedName("original_img")
    @Expose
    private String originalImg;

    /**
     * Sample image url
     */
    @SerializedName("sample_image")
    @Expose
    private String sampleImage;

    /**
     * Shows which Cards are free / paid
     */
    @SerializedName("is_free")
    @Expose
    private Integer isFree;

    /**
     * Shows which Cards to be displayed as featured
     */
    @SerializedName("is_featured")
    @Expose
    private Integer isFeatured;

    /**
     * Contained Card data JSON
     */
    @SerializedName("data")
    @Expose
    private TemplateJson data;

    /**
     * Last update time of template
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * A primitive float, so a missing height key leaves 0 rather than null; width behaves the same
     * way.
     */
    @SerializedName("height")
    @Expose

    private float height;
    @SerializedName("width")
    @Expose
    private float width;

    /**
     * Catalog - Template Mapping Array
     */
    @SerializedName("json_list")
    @Expose
    private ArrayList<TemplateJson> jsonList = null;
    /**
     * Starts at 0 with either constructor, and Gson uses the no-arg constructor, so a missing
     * is_cache key also leaves 0.
     */
    @SerializedName("is_cache")
    @Expose
    private Integer isCache = 0;
    /**
     * Defaults to 0 like isCache, but it has only a getter, so only JSON data can change it.
     */
    @SerializedName("is_offline")
    @Expose
    private Integer isOffline =0;

    /**
     * The only field that the one-argument constructor sets.
     */
    @SerializedName("json_id")
    @Expose
    private Integer jsonId;

    public CardObject() {
    }

    /**
     * Sets jsonId alone; every other field keeps its default, including the 0 in isCache and
     * isOffline.
     */
    public CardObject(Integer jsonId) {
        this.jsonId = jsonId;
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

    public ArrayList<TemplateJson> getJsonList() {
        return jsonList;
    }

    public Integer getIsCache() {
        return isCache;
    }

    public void setIsCache(Integer is_cache) {
        this.isCache = is_cache;
    }

    public Integer getJsonId() {
        return jsonId;
    }

    public void setJsonId(Integer json_id) {
        this.jsonId = json_id;
    }

    public String getSampleImage() {
        return sampleImage;
    }

    public void setSampleImage(String sampleImage) {
        this.sampleImage = sampleImage;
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

    /**
     * Returns the nested TemplateJson from the data key, or null when that key is absent.
     */
    public TemplateJson getData() {
        return data;
    }

    public void setData(TemplateJson data) {
        this.data = data;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public Integer getIsOffline() {
        return isOffline;
    }

    /**
     * Prints most fields but leaves out updatedAt, height, width and isOffline.
     */
    @Override
    public String toString() {
        return "CardObj{" +
                "id=" + id +
                ", catalogId="+catalogId+
                ", name='" + name + '\'' +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", jsonListObj=" + jsonList +
                ", is_cache="+isCache+
                ", jsonId="+jsonId+
                ", sampleImage='" + sampleImage + '\'' +
                ", isFree=" + isFree +
                ", isFeatured=" + isFeatured +
                ", data=" + data +
                '}';
    }

}
