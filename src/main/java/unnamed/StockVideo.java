/*
 * Holds one stock-video search hit that Gson fills from the server's JSON: the top-level fields
 * describe the clip and its uploader, and videos nests one VideoFile per rendition. The three
 * classes only carry data and read nothing from each other beyond these getters. Keys missing from
 * the JSON leave the boxed fields null, so callers must check them before unboxing or following
 * videos.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One Pixabay video hit, as the server passes it on. duration is in seconds; picture_id names the
 * Vimeo CDN thumbnail. An item made with id -11 is the list's refresh row, not a video.
 */
public class StockVideo implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("tags")
    @Expose
    private String tags;
    @SerializedName("user")
    @Expose
    private String user;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("picture_id")
    @Expose
    private String pictureId;
    @SerializedName("videos")
    @Expose
    private Videos videos;

    public StockVideo() {
    }

    /**
     * Every field but id stays null here, so code that reads a row must check getVideos() and the
     * other getters before use.
     */
    public StockVideo(int id) {
        this.id = id;
    }

    /**
     * Compare this with equals or check for null first: unboxing a missing id throws a
     * NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public String getTags() {
        return tags;
    }

    public String getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getPictureId() {
        return pictureId;
    }

    public Videos getVideos() {
        return videos;
    }

    /** The renditions of one video, largest first. */
    public static class Videos implements Serializable {
        @SerializedName("large")
        @Expose
        private VideoFile large;
        @SerializedName("medium")
        @Expose
        private VideoFile medium;
        @SerializedName("small")
        @Expose
        private VideoFile small;
        @SerializedName("tiny")
        @Expose
        private VideoFile tiny;

        public VideoFile getLarge() {
            return large;
        }

        public VideoFile getMedium() {
            return medium;
        }

        public VideoFile getSmall() {
            return small;
        }

        public VideoFile getTiny() {
            return tiny;
        }
    }

    /** One rendition: its mp4 url and pixel size. */
    public static class VideoFile implements Serializable {
        /**
         * Gson builds this class through its no-argument constructor, so these defaults survive
         * when a key is absent, and getWidth() then returns 0 rather than null.
         */
        @SerializedName("url")
        @Expose
        private String url = "";
        @SerializedName("width")
        @Expose
        private Integer width = 0;
        @SerializedName("height")
        @Expose
        private Integer height = 0;

        public String getUrl() {
            return url;
        }

        public Integer getWidth() {
            return width;
        }

        public Integer getHeight() {
            return height;
        }
    }
}
