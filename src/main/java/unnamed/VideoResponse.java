/*
 * Maps a paged video response body with Gson: the data key holds a VideoData with paging, cache
 * and URL fields plus the result wrapper. @SerializedName ties each field to its snake_case JSON
 * key, and @Expose marks it for Gson instances that only handle exposed fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoResponse extends BaseResponse implements Serializable{

    @SerializedName("data")
    @Expose
    private VideoData data;

    public VideoData getData() {
        return data;
    }

    public void setData(VideoData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each VideoData refers to its enclosing VideoResponse, and Java
     * serialization of a VideoData writes that outer object too.
     */
    public class VideoData implements Serializable{

        /**
         * Boxed, so a missing key leaves null rather than false.
         */
        @SerializedName("is_next_page")
        @Expose
        private Boolean isNextPage;
        /**
         * Read as a JSON number rather than a boolean.
         */
        @SerializedName("is_cache")
        @Expose
        private Integer isCache;
        @SerializedName("thumbnail_url")
        @Expose
        private String thumbnailUrl;
        @SerializedName("thumbnail_size")
        @Expose
        private String thumbnailSize;
        @SerializedName("user_profile_url")
        @Expose
        private String userProfileUrl;
        /**
         * Null when the response has no result key.
         */
        @SerializedName("result")
        @Expose
        private CachedStockResult result;

        public Boolean getIsNextPage() {
            return isNextPage;
        }

        public void setIsNextPage(Boolean isNextPage) {
            this.isNextPage = isNextPage;
        }

        public Integer getIsCache() {
            return isCache;
        }

        public void setIsCache(Integer isCache) {
            this.isCache = isCache;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getThumbnailSize() {
            return thumbnailSize;
        }

        public void setThumbnailSize(String thumbnailSize) {
            this.thumbnailSize = thumbnailSize;
        }

        public String getUserProfileUrl() {
            return userProfileUrl;
        }

        public void setUserProfileUrl(String userProfileUrl) {
            this.userProfileUrl = userProfileUrl;
        }

        public CachedStockResult getResult() {
            return result;
        }

        public void setResult(CachedStockResult result) {
            this.result = result;
        }

    }
}
