/*
 * Gson model for a data block holding image_list, a list of entries with an id and three image
 * references.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageListData implements Serializable {

    @SerializedName("image_list")
    @Expose
    private ArrayList<ImageUrlEntry> imageList = null;

    public ArrayList<ImageUrlEntry> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImageUrlEntry> imageListData) {
        this.imageList = imageListData;
    }

    /**
     * An inner (non-static) class. Only the compressed and original references have getters.
     */
    public class ImageUrlEntry implements Serializable {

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

        public String getCompressedImg() {
            return compressedImg;
        }

        public String getOriginalImg() {
            return originalImg;
        }

    }
}
