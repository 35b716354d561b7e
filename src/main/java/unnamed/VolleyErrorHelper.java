/*
 * Maps a Volley error to a message for the user. Timeouts, server or auth failures and connection
 * problems get fixed texts, while 404, 422 and 401 responses may supply their own text through an
 * "error" field in a JSON body.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {
    /**
     * Determines the type of Volley error and returns appropriate user friendly error message
     *
     * @param error VolleyError
     * @return message
     */
    public static String getErrorMessage(Object error, Context mActivity) {

        // The order of checks decides the message. Anything unmatched falls back to the error's
        // own message, and the cast there requires error to be a VolleyError.
        if (error instanceof TimeoutError) {
            return "Application is unable to connect with server.";
        } else if (isServerError(error)) {
            return getServerErrorMessage(error, mActivity);
        } else if (isNetworkError(error)) {
            return "Application is unable to connect with internet.";
        }
        return ((VolleyError) error).getMessage();
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerError(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    private static String getServerErrorMessage(Object error, Context mActivity) {
        // A null networkResponse, as when no response arrived, gives the generic server message.
        NetworkResponse response = ((VolleyError) error).networkResponse;
        Log.e("VolleyErrorHelper", "json = " + response);
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    String json = null;
                    try {
                        // The body bytes are decoded with the platform default charset and read as
                        // a flat map of strings, so {"error":"Email taken"} returns "Email taken".
                        json = new String(response.data);
                        Gson gson = new Gson();
                        Map<String, String> errorMap = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (errorMap != null && errorMap.containsKey("error")) {
                            return errorMap.get("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "Application is unable to connect with server.";

                // Every other status, 500 included, gets the same generic text.
                case 500:
                    return "Application is unable to connect with server.";
                default:
                    return "Application is unable to connect with server.";
            }
        }
        return "Application is unable to connect with server.";
    }
}
