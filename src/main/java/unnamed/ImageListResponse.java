/*
 * Wraps the image_list array of a JSON response as BgImage objects; the list is null when the key
 * is absent, and the class is Serializable.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageListResponse implements Serializable {
    @SerializedName("image_list")
    @Expose
    private ArrayList<BgImage> ImageList = null;


    public ArrayList<BgImage> getImageList() {
        return ImageList;
    }

    public void setImageList(ArrayList<BgImage> imageList) {
        this.ImageList = imageList;
    }


}
