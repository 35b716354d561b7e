/*
 * Holds one catalog entry as parsed from JSON. It has image URLs, category links and an optional
 * list of BgImage objects. Gson fills the fields by their @SerializedName keys, and the
 * three-argument constructor builds a lightweight entry with only the catalog id, name and
 * thumbnail. It is Serializable, so an entry can travel as a whole object, image list included.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CatalogItem implements Serializable {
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
    /**
     * Boxed, so an entry parsed without this key reports null, not 0.
     */
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("sub_category_id")
    @Expose
    private Integer subCategoryId;
    @SerializedName("is_featured")
    @Expose
    private Integer isFeatured;
    /**
     * Primitive boolean, unlike the Integer flags around it. It reads false unless the JSON
     * supplies the key, and it can never be null.
     */
    @SerializedName("is_offline")
    @Expose
    private boolean isOffline = false;
    /**
     * Starts null, not empty. Code that iterates getImageList() must handle null when the JSON had
     * no "image_list".
     */
    @SerializedName("image_list")
    @Expose
    private ArrayList<BgImage> ImageList = null;
    public CatalogItem() {

    }

    /**
     * Leaves every image URL except thumbnailImg null, the flags null, and ImageList null.
     */
    public CatalogItem(Integer catalogId, String name, String thumbnailImg) {
        this.catalogId = catalogId;
        this.name = name;
        this.thumbnailImg = thumbnailImg;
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

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public Integer getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this entry.
     */
    public ArrayList<BgImage> getImageList() {
        return ImageList;
    }

    /**
     * Stores the caller's list by reference. Later edits to that list show up here.
     */
    public void setImageList(ArrayList<BgImage> imageList) {
        ImageList = imageList;
    }
}
