/*
 * Local stand-in for the app's content server: small JSON helpers shared by the endpoint classes.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Json {

    private Json() {
    }

    /** The int under key, or def when absent, null or not a number ("12" counts as 12). */
    static int optInt(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return def;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** True when key holds a usable int value. */
    static boolean hasInt(JsonObject o, String key) {
        return optInt(o, key, Integer.MIN_VALUE) != Integer.MIN_VALUE;
    }

    static String optString(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return def;
        }
        return e.getAsString();
    }

    /** The first non-empty string among keys, or "". */
    static String firstString(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = optString(o, k, null);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return "";
    }

    static List<Integer> optIntList(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x != null && x.isJsonPrimitive()) {
                    try {
                        out.add(x.getAsInt());
                    } catch (NumberFormatException ignored) {
                        // a non-numeric id can match nothing
                    }
                }
            }
        }
        return out;
    }

    static JsonArray ints(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (Integer i : ids) {
            a.add(i);
        }
        return a;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) {
            a.add(i);
        }
        return a;
    }
}
