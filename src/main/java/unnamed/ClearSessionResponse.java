/*
 * Adds the typed "data" object to the BaseResponse envelope. Gson fills SessionUser from
 * data.user_id and data.type.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of a 440 (session cleared) or of a user-type refusal: data.user_id and data.type.
 */
public class ClearSessionResponse extends BaseResponse implements Serializable {

    /**
     * Null when the body has no "data" object.
     */
    @SerializedName("data")
    @Expose
    private SessionUser response;

    public SessionUser getResponse() {
        return response;
    }

    public static class SessionUser implements Serializable {

        @SerializedName("user_id")
        @Expose
        private Integer userId;

        @SerializedName("type")
        @Expose
        private String type;

        /**
         * Boxed, so an absent user_id stays null rather than becoming 0.
         */
        public Integer getUserId() {
            return userId;
        }

        public String getType() {
            return type;
        }
    }
}
