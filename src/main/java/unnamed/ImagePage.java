/*
 * Gson model for one page of image results: a total record count, a next-page flag and the page's
 * items. PageItem holds each image's id, three image references and its flags, each with a getter
 * and setter. Callers read getIsNextPage to decide whether to ask for another page.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagePage implements Serializable {

    @SerializedName("total_record")
    @Expose
    private Integer totalRecord;
    /**
     * A boxed Boolean, so it is null when the key is missing, and unboxing it in a condition would
     * throw NullPointerException.
     */
    @SerializedName("is_next_page")
    @Expose
    private Boolean isNextPage;

    @SerializedName("result")
    @Expose
    private ArrayList<PageItem> result = null;

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(Integer totalRecord) {
        this.totalRecord = totalRecord;
    }

    public Boolean getIsNextPage() {
        return isNextPage;
    }

    public void setIsNextPage(Boolean isNextPage) {
        this.isNextPage = isNextPage;
    }

    public ArrayList<PageItem> getResult() {
        return result;
    }

    public void setResult(ArrayList<PageItem> result) {
        this.result = result;
    }

    /**
     * Has no no-argument constructor, so Gson creates instances without calling PageItem(int).
     * Fields missing from the JSON stay null.
     */
    public static class PageItem implements Serializable {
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

        /**
         * isFeatured is held as a String, while isFree and isPortrait are Integers. Comparisons
         * must use the matching type, for example "1" against 1.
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

        @SerializedName("search_category")
        @Expose
        private String searchCategory;

        /**
         * Sets only imgId and leaves every other field null. This suits placeholder items built in
         * code.
         */
        public PageItem(int imgId) {
            this.imgId = imgId;
        }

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

        public String getSearchCategory() {
            return searchCategory;
        }

        public void setSearchCategory(String searchCategory) {
            this.searchCategory = searchCategory;
        }
    }
}
