/*
 * Gson response envelope that adds a data field holding ImageListData to whatever BaseResponse
 * defines.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageListResponse2 extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private ImageListData data;

    public ImageListData getData() {
        return data;
    }

    public void setData(ImageListData data) {
        this.data = data;
    }

}
