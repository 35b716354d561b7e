/*
 * One advertised app as received from the server and stored by the local DAO: display text,
 * rating, call-to-action styling, feature graphic and logo URLs in several sizes, a store URL and
 * two cache flags. The sync manager upserts these by adsId, the card adapter reads the name,
 * rating, action text, colour and logo thumbnail, and the image caching step sets each flag to 1
 * once its download finishes.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppAd implements Serializable {

    /**
     * Key that the sync manager matches against the adv_id column to choose between update and
     * insert; it is unboxed there, so it must not be null.
     */
    @SerializedName("ads_id")
    @Expose
    private Integer adsId;
    /**
     * A null name is shown as empty text by the card adapter.
     */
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
     * A primitive float, so a missing rating reads as 0, which the card adapter shows as empty
     * text.
     */
    @SerializedName("rating")
    @Expose
    private float rating;
    @SerializedName("is_featured")
    @Expose
    private Integer isFeatured;
    /**
     * The card adapter applies this as the action label's text colour, falling back to black when
     * it is null.
     */
    @SerializedName("cta_bg_color")
    @Expose
    private String ctaBgColor;
    /**
     * A null value is shown as empty text by the card adapter.
     */
    @SerializedName("cta_text")
    @Expose
    private String ctaText;
    @SerializedName("cta_text_color")
    @Expose
    private String ctaTextColor;
    @SerializedName("cta_is_visible")
    @Expose
    private Integer ctaIsVisible;
    /**
     * Value 2 makes the caching step use featureGraphicGif for the banner; any other value uses
     * fgCompressedImg.
     */
    @SerializedName("content_type")
    @Expose
    private Integer contentType;
    /**
     * Its setter is named setFgGifImg; Gson fills the field directly from its key either way.
     */
    @SerializedName("feature_graphic_gif")
    @Expose
    private String featureGraphicGif;
    @SerializedName("fg_thumbnail_img")
    @Expose
    private String fgThumbnailImg;
    @SerializedName("fg_compressed_img")
    @Expose
    private String fgCompressedImg;
    @SerializedName("fg_original_img")
    @Expose
    private String fgOriginalImg;
    /**
     * The only image the card adapter loads, and the logo URL the caching step downloads.
     */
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
     * Stays 0 when the JSON has no such key; an explicit JSON null replaces it with null. The
     * caching step downloads the banner only while this is 0, then sets it to 1 and saves it
     * through the DAO.
     */
    @SerializedName("is_banner_cache")
    @Expose
    private Integer isBannerCache = 0;
    /**
     * Same rule as isBannerCache, applied to the logo thumbnail download.
     */
    @SerializedName("is_logo_cache")
    @Expose
    private Integer isLogoCache = 0;
    /**
     * Kept as the raw string sent by the server.
     */
    @SerializedName("update_time")
    @Expose
    private String updateTime;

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

    /**
     * Returns the primitive, so callers need no null check.
     */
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

    /**
     * Action button background color.
     */
    public String getCtaBgColor() {
        return ctaBgColor;
    }

    /**
     * Action button background color.
     */
    public void setCtaBgColor(String ctaBgColor) {
        this.ctaBgColor = ctaBgColor;
    }

    /**
     * Action button text.
     */
    public String getCtaText() {
        return ctaText;
    }

    /**
     * Action button text.
     */
    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    /**
     * Action button text color.
     */
    public String getCtaTextColor() {
        return ctaTextColor;
    }

    /**
     * Action button text color.
     */
    public void setCtaTextColor(String ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    /**
     * Action button visible.
     */
    public Integer getCtaIsVisible() {
        return ctaIsVisible;
    }

    /**
     * Action button visible.
     */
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
     * Writes featureGraphicGif, which getFeatureGraphicGif reads back.
     */
    public void setFgGifImg(String featureGraphicGif) {
        this.featureGraphicGif = featureGraphicGif;
    }

    /**
     * Feature Graphic small thumbnail
     */
    public String getFgThumbnailImg() {
        return fgThumbnailImg;
    }

    /**
     * Feature Graphic small thumbnail
     */
    public void setFgThumbnailImg(String fgThumbnailImg) {
        this.fgThumbnailImg = fgThumbnailImg;
    }

    /**
     * Feature Graphic compressed image.
     */
    public String getFgCompressedImg() {
        return fgCompressedImg;
    }

    /**
     * Feature Graphic compressed image.
     */
    public void setFgCompressedImg(String fgCompressedImg) {
        this.fgCompressedImg = fgCompressedImg;
    }

    /**
     * Feature Graphic original image.
     */
    public String getFgOriginalImg() {
        return fgOriginalImg;
    }

    /**
     * Feature Graphic original image.
     */
    public void setFgOriginalImg(String fgOriginalImg) {
        this.fgOriginalImg = fgOriginalImg;
    }

    /**
     * App Logo small thumbnail
     */
    public String getAppLogoThumbnailImg() {
        return appLogoThumbnailImg;
    }

    /**
     * App Logo small thumbnail
     */
    public void setAppLogoThumbnailImg(String appLogoThumbnailImg) {
        this.appLogoThumbnailImg = appLogoThumbnailImg;
    }

    /**
     * App Logo compressed image.
     */
    public String getAppLogoCompressedImg() {
        return appLogoCompressedImg;
    }

    /**
     * App Logo compressed image.
     */
    public void setAppLogoCompressedImg(String appLogoCompressedImg) {
        this.appLogoCompressedImg = appLogoCompressedImg;
    }

    /**
     * App Logo original image.
     */
    public String getAppLogoOriginalImg() {
        return appLogoOriginalImg;
    }

    /**
     * App Logo original image.
     */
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

    /**
     * Set to 1 once the banner image is cached.
     */
    public Integer getIsBannerCache() {
        return isBannerCache;
    }

    /**
     * Set to 1 once the banner image is cached.
     */
    public void setIsBannerCache(Integer isBannerCache) {
        this.isBannerCache = isBannerCache;
    }

    /**
     * Set to 1 once the logo image is cached.
     */
    public Integer getIsLogoCache() {
        return isLogoCache;
    }

    /**
     * Set to 1 once the logo image is cached.
     */
    public void setIsLogoCache(Integer isLogoCache) {
        this.isLogoCache = isLogoCache;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
