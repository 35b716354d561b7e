package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The envelope of every API answer: "code" (200 on success), "message", the "cause" text and the
 * token-expired flag of a 401. Typed responses add their "data".
 */
public class BaseResponse implements Serializable {

    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("cause")
    @Expose
    private String cause;

    @SerializedName("token_expire")
    @Expose
    private Boolean tokenExpire;

    /** The "code" field; 0 when absent. */
    public int getCode() {
        return code == null ? 0 : code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCause() {
        return cause;
    }

    public boolean isTokenExpire() {
        return tokenExpire != null && tokenExpire;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", message='" + message + "', cause='" + cause + "', tokenExpire=" + tokenExpire + "}";
    }
}
