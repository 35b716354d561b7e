package unnamed;

import com.android.volley.VolleyError;

/**
 * An API answer whose "code" is not 200. errCause carries the new session token for a 401, the
 * user id for 440 and 427, and "" otherwise.
 */
public class ApiError extends VolleyError {

    private final int code;
    private final String message;
    private final String errCause;

    public ApiError(int code, String message, String errCause) {
        super(message);
        this.code = code;
        this.message = message;
        this.errCause = errCause;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getErrCause() {
        return errCause;
    }

    @Override
    public String toString() {
        return "ApiError{code=" + code + ", message='" + message + "', errCause='" + errCause + "'}";
    }
}
