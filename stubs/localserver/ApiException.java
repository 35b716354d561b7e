/*
 * Local stand-in for the app's content server: an endpoint's refusal, sent back as the
 * {code, message, data} envelope with that code.
 */
package localserver;

import com.google.gson.JsonObject;

final class ApiException extends Exception {

    final int code;
    final JsonObject data;

    ApiException(int code, String message) {
        this(code, message, new JsonObject());
    }

    ApiException(int code, String message, JsonObject data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    static ApiException missing(String field) {
        return new ApiException(400, "Required field " + field + " is missing or empty.");
    }
}
