/*
 * Local stand-in for the app's content server: what the app sends to be kept (feedback, install
 * clicks on house ads, device registrations). Kept in memory and appended, one JSON line each, to
 * <logDir>/<kind>.log.
 */
package localserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CallLog {

    private final File logDir;
    private final Map<String, List<JsonObject>> kept = new HashMap<>();

    CallLog(File logDir) {
        this.logDir = logDir;
    }

    /** Keeps the entry (stamped with a time and a per-kind id) and returns that id. */
    synchronized int record(String kind, JsonObject entry) {
        List<JsonObject> list = kept.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            kept.put(kind, list);
        }
        int id = list.size() + 1;
        JsonObject e = entry.deepCopy();
        e.addProperty("id", id);
        e.addProperty("received_at", DataStore.formatTime(System.currentTimeMillis()));
        list.add(e);
        if (logDir != null) {
            logDir.mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(logDir, kind + ".log"), true),
                    StandardCharsets.UTF_8)) {
                w.write(e.toString());
                w.write('\n');
            } catch (IOException ex) {
                System.out.println("[localserver] cannot append to " + kind + ".log: " + ex.getMessage());
            }
        }
        return id;
    }

    synchronized List<JsonObject> entries(String kind) {
        List<JsonObject> list = kept.get(kind);
        return list == null ? Collections.<JsonObject>emptyList() : new ArrayList<>(list);
    }

    synchronized int count(String kind, String key, int value) {
        int n = 0;
        for (JsonObject e : entries(kind)) {
            if (Json.optInt(e, key, Integer.MIN_VALUE) == value) {
                n++;
            }
        }
        return n;
    }
}
