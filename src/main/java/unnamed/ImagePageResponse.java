/*
 * Gson response envelope whose data field holds one ImagePage, alongside whatever BaseResponse
 * defines.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImagePageResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private ImagePage data;

    public ImagePage getData() {
        return data;
    }

    public void setData(ImagePage data) {
        this.data = data;
    }
}
