/*
 * Builds a Volley request that sends a JSON string body with device-describing headers, and turns
 * the reply into either a Gson-parsed object of the caller's class or an ApiError. Volley calls
 * getHeaders, getBodyContentType and getBody to build the call, then parseNetworkResponse on a
 * worker thread. That method reads the JSON envelope code first, and only for code 200 parses the
 * full body into the target class, which deliverResponse hands to the success listener. Every
 * other envelope code, and any decode or parse failure, becomes an error for the error listener.
 * Params added through addParam are folded into the cache key.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends a JSON body and parses the response body into a T type object with Gson.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance serves both parse passes in parseNetworkResponse.
     */
    private final Gson gson = new Gson();
    private final String contentType;

    private final String requestBody;
    private final Class<T> responseClass;
    private final Response.Listener<T> successListener;
    /**
     * Holds the caller's map. getHeaders writes the device headers straight into it unless it is
     * null or empty.
     */
    private Map<String, String> headers;
    /**
     * Starts empty, so getCacheKey adds nothing unless addParam has been called.
     */
    private Map<String, String> cacheParams = new HashMap<>();
    private int statusCode;
    private Context context;

    /**
     * Make a request.
     *
     * @param method Method type for the request (GET, POST, PUT, etc.)
     * @param url    URL to fetch the JSON at
     * @param body   Request body of JSON
     * @param clazz  Relevant class object, for Gson's reflection
     */
    public GsonRequest(
            int method,
            String url,
            String body,
            Class<T> clazz,
            Map<String, String> headers,
            Response.Listener<T> successListener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.requestBody = body;
        this.responseClass = clazz;
        this.headers = headers;
        this.successListener = successListener;
        // The Context is captured from VolleyQueue here and used later by getHeaders for the
        // package name and app version.
        this.context = VolleyQueue.getContext();
        contentType = "application/json";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null or empty map is swapped for a new HashMap, so the puts below still work when the
        // caller passed an immutable empty map such as Collections.emptyMap().
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        // These puts run on every call and overwrite any same-named header the caller supplied.
        headers.put("device_platform", DeviceInfo2.getDevicePlatform());
        headers.put("device_os_version", DeviceInfo2.getOsVersion());
        headers.put("project_package_name", DeviceInfo2.getPackageName(context));
        headers.put("device_application_version", String.valueOf(DeviceInfo2.getAppVersion(context)));
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public byte[] getBody() {

        String body = requestBody;
        // A null body sends an empty byte array rather than failing. The string is encoded with
        // the platform default charset.
        if (body == null) {
            body = "";
        }
        return body.getBytes();

    }

    @Override
    public void deliverResponse(T response) {
        // Volley reaches this only for success results, that is, the code-200 branch of
        // parseNetworkResponse.
        successListener.onResponse(response);
    }

    @Override
    public Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            statusCode = response.statusCode;
            // The body is decoded with the charset named in the Content-Type header, or Volley's
            // default charset when none is given.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.i("GsonRequest", "Response received, status " + response.statusCode + ", length " + json.length());

            // The body is parsed twice, first into BaseResponse just to read the envelope code,
            // which can differ from the HTTP status. For example, HTTP 200 with envelope code 440
            // takes the 440 branch.
            BaseResponse baseResponse = gson.fromJson(json, BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                // Only here is the body parsed into the caller's class, along with the cache
                // headers so Volley can store the entry.
                return Response.success(gson.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            } else if (baseResponse.getCode() == 401 && baseResponse.isTokenExpire()) {
                // A 401 without the token-expired flag skips this branch and falls through to the
                // final else. Here the error carries the new session token from the body as its
                // third value.
                SessionTokenResponse sessionTokenResponse = gson.fromJson(json, SessionTokenResponse.class);
                String sessionToken = sessionTokenResponse.getResponse().getSessionToken();
                Log.i("GsonRequest", "New_Token received");
                ApiError apiError = new ApiError(401, "Application is unable to communicate with server", sessionToken);
                return Response.error(apiError);
            } else if (baseResponse.getCode() == 440) {
                // Code 440 yields an ApiError whose third value is the user id as text when the
                // body has one (userId 57 gives "57"), and an empty string otherwise.
                ClearSessionResponse clearSessionResponse = gson.fromJson(json, ClearSessionResponse.class);
                if (clearSessionResponse.getResponse() != null && clearSessionResponse.getResponse().getUserId() != null) {
                    Log.e("GsonRequest", "clearSessionResponse: " + clearSessionResponse.getResponse().getUserId());
                    int userId = clearSessionResponse.getResponse().getUserId();
                    ApiError apiError = new ApiError(440, baseResponse.getMessage(), String.valueOf(userId));
                    return Response.error(apiError);
                } else {
                    ApiError apiError = new ApiError(baseResponse.getCode(), baseResponse.getMessage(), "");
                    return Response.error(apiError);
                }
            } else {
                // Any other code is also read as a ClearSessionResponse. When its type is "user",
                // the error is re-coded as 427 with the user id; otherwise the envelope code and
                // message pass through unchanged.
                ClearSessionResponse activateAccResponse = gson.fromJson(json, ClearSessionResponse.class);
                if (activateAccResponse.getResponse() != null && activateAccResponse.getResponse().getType() != null && activateAccResponse.getResponse().getType().equals("user")) {
                    Log.e("GsonRequest", "activateAccResponse: " + activateAccResponse.getResponse().getType());
                    int userId = activateAccResponse.getResponse().getUserId();
                    ApiError apiError = new ApiError(427, baseResponse.getMessage(), String.valueOf(userId));
                    return Response.error(apiError);
                } else {
                    ApiError apiError = new ApiError(baseResponse.getCode(), baseResponse.getMessage(), "");
                    return Response.error(apiError);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Charset decode failures reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ApiError apiError = new ApiError(201, "Application is unable to communicate with server", "");
            Response.error(apiError);
            // Malformed JSON, and any other throwable in the branch below, reach the error
            // listener as a ParseError wrapping the cause.
            return Response.error(new ParseError(e));
        } catch (Throwable e) {
            ApiError apiError = new ApiError(201, "Application is unable to communicate with server", "");
            Response.error(apiError);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // Each param is appended to Volley's base key as name=value with no separator, so base key
        // K with page=2 becomes Kpage=2.
        String key = super.getCacheKey();
        if (cacheParams != null && cacheParams.size() > 0) {
            for (Map.Entry entry : cacheParams.entrySet()) {
                key += (String) entry.getKey() + "=" + (String) entry.getValue();
            }
        }
        return key;
    }

    /**
     * Call this before queuing the request, so the cache key the queue uses includes the param.
     */
    public void addParam(String param, String value) {
        cacheParams.put(param, value);
    }

    @Override
    public String getBodyContentType() {

        // Reports the body as JSON so Volley sends a matching Content-Type header.
        if (contentType != null) {
            return contentType;
        } else {
            return "application/json";
        }
    }
}
