package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of doLoginForGuest: {"code":200, "data":{"session_token":"..."}}. The same shape also
 * comes with a 401 whose token expired (SessionTokenResponse).
 */
public class GuestLoginResponse extends BaseResponse implements Serializable {

    @SerializedName("data")
    @Expose
    private SessionData response;

    public SessionData getResponse() {
        return response;
    }

    public void setResponse(SessionData response) {
        this.response = response;
    }

    /** The "data" object holding the new Bearer token. */
    public static class SessionData implements Serializable {

        @SerializedName("session_token")
        @Expose
        private String sessionToken;

        public String getSessionToken() {
            return sessionToken;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }
}
