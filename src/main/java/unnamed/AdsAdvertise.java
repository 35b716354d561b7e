/*
 * Holds one advertisement entry as Gson maps it from JSON. Each field is bound to a snake_case key
 * through @SerializedName and marked with @Expose, so it is still read and written when Gson is
 * built to skip fields without that annotation. The entry carries ids, call-to-action text and
 * colours, three sizes each of feature-graphic and logo image addresses, a link, a platform
 * number, a description and two cache flags. Getters and setters only read and write the fields.
 * Serializable lets whole instances pass through Java serialization, and toString prints every
 * field for logging.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsAdvertise implements Serializable {
    /**
     * The numeric fields are boxed Integer, so each is null when its key is missing from the JSON.
     * Check for null before unboxing or comparing with ==.
     */
    @SerializedName("ads_id")
    @Expose
    private Integer adsId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("category_id")
    @Expose
    private Integer categoryId;
    @SerializedName("sub_category_id")
    @Expose
    private Integer subCategoryId;
    /**
     * Unlike the Integer fields, rating is a primitive float. A missing key leaves it at 0.0
     * rather than null, so it cannot signal that no rating was sent.
     */
    @SerializedName("rating")
    @Expose
    private float rating;
    /**
     * Kept as the raw integer from the JSON, not a boolean. Nothing here gives meaning to
     * particular values.
     */
    @SerializedName("is_featured")
    @Expose
    private Integer isFeatured;
    @SerializedName("cta_bg_color")
    @Expose
    private String ctaBgColor;
    @SerializedName("cta_text")
    @Expose
    private String ctaText;
    @SerializedName("cta_text_color")
    @Expose
    private String ctaTextColor;
    @SerializedName("cta_is_visible")
    @Expose
    private Integer ctaIsVisible;
    @SerializedName("content_type")
    @Expose
    private Integer contentType;
    /**
     * The setter for this field is setFgGifImg, not a name that matches the field, so search for
     * that name when changing how it is written.
     */
    @SerializedName("feature_graphic_gif")
    @Expose
    private String featureGraphicGif;
    /**
     * Each picture comes as a triple of thumbnail, compressed and original addresses, and the app
     * logo below repeats the same triple. This class does not choose between them.
     */
    @SerializedName("fg_thumbnail_img")
    @Expose
    private String fgThumbnailImg;
    @SerializedName("fg_compressed_img")
    @Expose
    private String fgCompressedImg;
    @SerializedName("fg_original_img")
    @Expose
    private String fgOriginalImg;
    @SerializedName("app_logo_thumbnail_img")
    @Expose
    private String appLogoThumbnailImg;
    @SerializedName("app_logo_compressed_img")
    @Expose
    private String appLogoCompressedImg;
    @SerializedName("app_logo_original_img")
    @Expose
    private String appLogoOriginalImg;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("platform")
    @Expose
    private Integer platform;
    @SerializedName("app_description")
    @Expose
    private String appDescription;
    /**
     * Starts at 0. Gson can call the implicit no-argument constructor, so the value stays 0 when
     * the JSON has no is_banner_cache key. An explicit JSON null still replaces it with null.
     */
    @SerializedName("is_banner_cache")
    @Expose
    private Integer isBannerCache = 0;
    /**
     * Defaults to 0 in the same way as isBannerCache: kept when the key is missing, replaced by an
     * explicit null.
     */
    @SerializedName("is_logo_cache")
    @Expose
    private Integer isLogoCache = 0;
    /**
     * Kept as the raw string from the JSON. Nothing in this class parses or compares it as a time.
     */
    @SerializedName("update_time")
    @Expose
    private String updateTime;

    // region<Getter-Setters>
    public Integer getAdsId() {
        return adsId;
    }

    public void setAdsId(Integer adsId) {
        this.adsId = adsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public Integer getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public String getCtaBgColor() {
        return ctaBgColor;
    }

    public void setCtaBgColor(String ctaBgColor) {
        this.ctaBgColor = ctaBgColor;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public String getCtaTextColor() {
        return ctaTextColor;
    }

    public void setCtaTextColor(String ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    public Integer getCtaIsVisible() {
        return ctaIsVisible;
    }

    public void setCtaIsVisible(Integer ctaIsVisible) {
        this.ctaIsVisible = ctaIsVisible;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getFeatureGraphicGif() {
        return featureGraphicGif;
    }

    /**
     * Writes featureGraphicGif, which maps to the JSON key feature_graphic_gif, even though the
     * method name does not match the field.
     */
    public void setFgGifImg(String featureGraphicGif) {
        this.featureGraphicGif = featureGraphicGif;
    }

    public String getFgThumbnailImg() {
        return fgThumbnailImg;
    }

    public void setFgThumbnailImg(String fgThumbnailImg) {
        this.fgThumbnailImg = fgThumbnailImg;
    }

    public String getFgCompressedImg() {
        return fgCompressedImg;
    }

    public void setFgCompressedImg(String fgCompressedImg) {
        this.fgCompressedImg = fgCompressedImg;
    }

    public String getFgOriginalImg() {
        return fgOriginalImg;
    }

    public void setFgOriginalImg(String fgOriginalImg) {
        this.fgOriginalImg = fgOriginalImg;
    }

    public String getAppLogoThumbnailImg() {
        return appLogoThumbnailImg;
    }

    public void setAppLogoThumbnailImg(String appLogoThumbnailImg) {
        this.appLogoThumbnailImg = appLogoThumbnailImg;
    }

    public String getAppLogoCompressedImg() {
        return appLogoCompressedImg;
    }

    public void setAppLogoCompressedImg(String appLogoCompressedImg) {
        this.appLogoCompressedImg = appLogoCompressedImg;
    }

    public String getAppLogoOriginalImg() {
        return appLogoOriginalImg;
    }

    public void setAppLogoOriginalImg(String appLogoOriginalImg) {
        this.appLogoOriginalImg = appLogoOriginalImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public Integer getIsBannerCache() {
        return isBannerCache;
    }

    public void setIsBannerCache(Integer isBannerCache) {
        this.isBannerCache = isBannerCache;
    }

    public Integer getIsLogoCache() {
        return isLogoCache;
    }

    public void setIsLogoCache(Integer isLogoCache) {
        this.isLogoCache = isLogoCache;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    //endregion

    @Override
    public String toString() {
        // Built by string concatenation, so null fields show as the text null. String fields are
        // wrapped in single quotes and numeric fields are not.
        return "ObAdsAdvertise{" +
                "adsId=" + adsId +
                ", name='" + name + '\'' +
                ", categoryId=" + categoryId +
                ", subCategoryId=" + subCategoryId +
                ", rating=" + rating +
                ", isFeatured=" + isFeatured +
                ", ctaBgColor='" + ctaBgColor + '\'' +
                ", ctaText='" + ctaText + '\'' +
                ", ctaTextColor='" + ctaTextColor + '\'' +
                ", ctaIsVisible=" + ctaIsVisible +
                ", contentType=" + contentType +
                ", featureGraphicGif='" + featureGraphicGif + '\'' +
                ", fgThumbnailImg='" + fgThumbnailImg + '\'' +
                ", fgCompressedImg='" + fgCompressedImg + '\'' +
                ", fgOriginalImg='" + fgOriginalImg + '\'' +
                ", appLogoThumbnailImg='" + appLogoThumbnailImg + '\'' +
                ", appLogoCompressedImg='" + appLogoCompressedImg + '\'' +
                ", appLogoOriginalImg='" + appLogoOriginalImg + '\'' +
                ", url='" + url + '\'' +
                ", platform=" + platform +
                ", appDescription='" + appDescription + '\'' +
                ", isBannerCache=" + isBannerCache +
                ", isLogoCache=" + isLogoCache +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
