package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The guest-login answer as the stock-video module reads it (getData instead of getResponse);
 * same JSON as GuestLoginResponse.
 */
public class GuestLoginResponse4 extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private GuestLoginResponse.SessionData data;

    public GuestLoginResponse.SessionData getData() {
        return data;
    }

    public void setData(GuestLoginResponse.SessionData data) {
        this.data = data;
    }
}
