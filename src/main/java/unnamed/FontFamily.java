/*
 * Describes a font catalog parsed from JSON by Gson. It holds an id, a name, thumbnail, compressed
 * and original image addresses, free, featured and offline flags, an update time, the fonts it
 * contains and a corrupted-catalog marker. A loaded Typeface can be attached, but only in memory.
 * setAllValues refreshes an existing instance from another in place and keeps its own catalog id,
 * so lookups by id stay valid.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FontFamily implements Serializable {

    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("webp_thumbnail_img")
    @Expose
    private String webpThumbnailImg;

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

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Starts at 0 and stays 0 when the JSON has no is_offline key, because Gson runs the implicit
     * no-argument constructor. An explicit null in the JSON replaces it.
     */
    @SerializedName("is_offline")
    @Expose
    private Integer isOffline = 0;

    /**
     * Null rather than empty until a font_list key is parsed or setFontList is called, so callers
     * must check it before iterating.
     */
    @SerializedName("font_list")
    @Expose
    private ArrayList<Font> fontList = null;

    /**
     * A boxed Boolean that defaults to false. Its accessors are getCorruptedCatalog and
     * setCorruptedCatalog, without the "is" prefix.
     */
    @SerializedName("is_corrupted_catalog")
    @Expose
    private Boolean isCorruptedCatalog = false;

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

    public String getWebpThumbnailImg() {
        return webpThumbnailImg;
    }

    public void setWebpThumbnailImg(String webpThumbnailImg) {
        this.webpThumbnailImg = webpThumbnailImg;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(Integer isOffline) {
        this.isOffline = isOffline;
    }

    public ArrayList<Font> getFontList() {
        return fontList;
    }

    public void setFontList(ArrayList<Font> fontList) {
        this.fontList = fontList;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public Boolean getCorruptedCatalog() {
        return isCorruptedCatalog;
    }

    public void setCorruptedCatalog(Boolean corruptedCatalog) {
        isCorruptedCatalog = corruptedCatalog;
    }

    /**
     * Transient, so Java serialization leaves it out and Gson skips it by default. It is null on
     * any instance rebuilt from stored or received data until setTypeface is called.
     */
    private transient Typeface typeface;

    /**
     * Copies every field from the given family except catalogId, so an entry found by id can be
     * refreshed without changing its identity. The copy is shallow: fontList and typeface are
     * shared with the source, and later changes to that list show in both. A null argument throws
     * NullPointerException.
     */
    public void setAllValues(FontFamily fontFamily) {

        this.name = fontFamily.getName();
        this.webpThumbnailImg = fontFamily.getWebpThumbnailImg();
        this.thumbnailImg = fontFamily.getThumbnailImg();
        this.compressedImg = fontFamily.getCompressedImg();
        this.originalImg = fontFamily.getOriginalImg();
        this.isFree = fontFamily.getIsFree();
        this.isFeatured = fontFamily.getIsFeatured();
        this.updatedAt = fontFamily.getUpdatedAt();
        this.isOffline = fontFamily.getIsOffline();
        this.fontList = fontFamily.getFontList();
        this.isCorruptedCatalog = fontFamily.getCorruptedCatalog();
        this.typeface = fontFamily.getTypeface();
    }

    @Override
    public String toString() {
        // Prints the font list through each Font's own toString, so the output grows with the
        // number of fonts in the catalog.
        return "ObFontFamily{" +
                "catalogId=" + catalogId +
                ", name='" + name + '\'' +
                ", webpThumbnailImg='" + webpThumbnailImg + '\'' +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", isFree=" + isFree +
                ", isFeatured=" + isFeatured +
                ", updatedAt='" + updatedAt + '\'' +
                ", isOffline=" + isOffline +
                ", fontList=" + fontList +
                ", isCorruptedCatalog=" + isCorruptedCatalog +
                ", typeface=" + typeface +
                '}';
    }
}
