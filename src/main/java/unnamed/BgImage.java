/*
 * Describes one background or media item as Gson reads it from JSON: its id, its thumbnail,
 * compressed and original image URLs, an optional video file, a content type code, raw JSON data,
 * flags and pixel size. Every numeric field is a boxed Integer, so a key missing from the JSON
 * leaves the field null, and unboxing that null into an int throws NullPointerException. Because
 * the class implements Serializable, an instance can be passed whole through Java serialization.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BgImage implements Serializable {

    /**
     * Set from img_id; it stays null until Gson fills it or setImgId is called.
     */
    @SerializedName("img_id")
    @Expose
    private Integer imgId;

    @SerializedName("thumbnail_img")
    @Expose
    private String thumbnailImg;

    @SerializedName("compressed_img")
    @Expose
    private String compressedImg;

    @SerializedName("original_img")
    @Expose
    private String originalImg;

    @SerializedName("video_file")
    @Expose
    private String videoFile;

    @SerializedName("content_type")
    @Expose
    private Integer contentType;

    /**
     * Kept as a raw JSON string; nothing in this class parses it.
     */
    @SerializedName("json_data")
    @Expose
    private String jsonData;

    /**
     * Typed as String, unlike isFree and isPortrait, which are Integer, so comparing it with a
     * number needs a parse first.
     */
    @SerializedName("is_featured")
    @Expose
    private String isFeatured;

    @SerializedName("is_free")
    @Expose
    private Integer isFree;

    @SerializedName("is_portrait")
    @Expose
    private Integer isPortrait;

    /**
     * Filled from the webp_thumbnail key and accessed through getwebThumbnailImg and
     * setwebThumbnailImg.
     */
    @SerializedName("webp_thumbnail")
    @Expose
    private String webthumbnailImg;

    /**
     * Height and width are left out of toString, so a logged instance does not show its size.
     */
    @SerializedName("height")
    @Expose
    private Integer height;

    @SerializedName("width")
    @Expose
    private Integer width;


    public Integer getImgId() {
        return imgId;
    }

    public void setImgId(Integer imgId) {
        this.imgId = imgId;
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

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public Integer getIsFree() {
        return isFree;
    }

    public void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public Integer getIsPortrait() {
        return isPortrait;
    }

    public void setIsPortrait(Integer isPortrait) {
        this.isPortrait = isPortrait;
    }

    public String getwebThumbnailImg() {
        return webthumbnailImg;
    }

    public void setwebThumbnailImg(String webthumbnailImg) {
        this.webthumbnailImg = webthumbnailImg;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    /**
     * Includes every field except height and width, and wraps each String value in single quotes.
     */
    @Override
    public String toString() {
        return "BgImage{" +
                "imgId=" + imgId +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", videoFile='" + videoFile + '\'' +
                ", contentType=" + contentType +
                ", jsonData='" + jsonData + '\'' +
                ", isFeatured='" + isFeatured + '\'' +
                ", isFree=" + isFree +
                ", isPortrait=" + isPortrait +
                ", webthumbnailImg='" + webthumbnailImg + '\'' +
                '}';
    }
}
