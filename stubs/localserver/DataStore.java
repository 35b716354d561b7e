/*
 * Local stand-in for the app's content server: the record store. It reads the JSON records of a
 * data folder (stubs/server-data: catalogs, templates, images, fonts, music, stock_videos, ads,
 * deleted) and the media files under its media/ folder. Records hold media paths relative to
 * media/; the endpoints turn them into URLs on the server's own base at reply time.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

final class DataStore {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    final File dir;
    final File mediaDir;
    final List<JsonObject> catalogs;
    final List<JsonObject> templates;
    final List<JsonObject> images;
    final List<JsonObject> fonts;
    final List<JsonObject> music;
    final List<JsonObject> stockVideos;
    final List<JsonObject> ads;
    final List<JsonObject> deletedCatalogs;
    final Set<Integer> deletedJsonIds;
    final Set<Integer> deletedAdIds;

    DataStore(File dir) throws IOException {
        this.dir = dir.getAbsoluteFile();
        this.mediaDir = new File(this.dir, "media");
        if (!new File(this.dir, "catalogs.json").isFile()) {
            throw new IOException("not a server data folder (no catalogs.json): " + this.dir);
        }
        catalogs = list("catalogs.json");
        templates = list("templates.json");
        images = list("images.json");
        fonts = list("fonts.json");
        music = list("music.json");
        stockVideos = list("stock_videos.json");
        ads = list("ads.json");
        JsonObject deleted = read("deleted.json").getAsJsonObject();
        deletedCatalogs = objects(deleted.getAsJsonArray("catalogs"));
        deletedJsonIds = new HashSet<>(Json.optIntList(deleted, "json_ids"));
        deletedAdIds = new HashSet<>(Json.optIntList(deleted, "ads_ids"));
    }

    private JsonElement read(String name) throws IOException {
        File f = new File(dir, name);
        if (!f.isFile()) {
            return name.equals("deleted.json") ? new JsonObject() : new JsonArray();
        }
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(r);
            // Each file is {"_comment": "...", "records": ...}.
            return root.isJsonObject() && root.getAsJsonObject().has("records")
                    ? root.getAsJsonObject().get("records") : root;
        } catch (RuntimeException e) {
            throw new IOException("bad JSON in " + f + ": " + e.getMessage(), e);
        }
    }

    private List<JsonObject> list(String name) throws IOException {
        JsonElement e = read(name);
        return Collections.unmodifiableList(objects(e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                if (e.isJsonObject()) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    // ---- look-ups ----

    JsonObject catalog(int catalogId) {
        for (JsonObject c : catalogs) {
            if (Json.optInt(c, "catalog_id", -1) == catalogId) {
                return c;
            }
        }
        return null;
    }

    JsonObject template(int jsonId) {
        for (JsonObject t : templates) {
            if (Json.optInt(t, "json_id", -1) == jsonId) {
                return t;
            }
        }
        return null;
    }

    static List<JsonObject> where(List<JsonObject> records, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            if (Json.optInt(r, key, Integer.MIN_VALUE) == value) {
                out.add(r);
            }
        }
        return out;
    }

    static boolean isCorrupted(JsonObject catalog) {
        return Json.optInt(catalog, "is_corrupted_catalog", 0) == 1;
    }

    /** The media file for a path relative to media/, or null when absent or outside media/. */
    File mediaFile(String relative) {
        if (relative == null || relative.isEmpty()) {
            return null;
        }
        try {
            File f = new File(mediaDir, relative).getCanonicalFile();
            String root = mediaDir.getCanonicalPath() + File.separator;
            return f.getPath().startsWith(root) && f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    long mediaSize(String relative) {
        File f = mediaFile(relative);
        return f == null ? 0 : f.length();
    }

    // ---- times: records carry "yyyy-MM-dd HH:mm:ss" (UTC); clients send those back ----

    /**
     * Reads a last_sync_time. null, "" and "0" mean "never synced" (0). A date in TIME_FORMAT or a
     * number of epoch seconds or milliseconds is accepted. Anything else is refused with 400.
     */
    static long parseTime(String s) throws ApiException {
        if (s == null || s.trim().isEmpty() || s.trim().equals("0")) {
            return 0;
        }
        String v = s.trim();
        if (v.matches("\\d+")) {
            long n = Long.parseLong(v);
            return n < 100000000000L ? n * 1000 : n;
        }
        try {
            return fmt().parse(v).getTime();
        } catch (ParseException e) {
            throw new ApiException(400, "last_sync_time is not a date: " + s);
        }
    }

    static long time(JsonObject record, String key) {
        try {
            return parseTime(Json.optString(record, key, null));
        } catch (ApiException e) {
            return 0;
        }
    }

    static String formatTime(long millis) {
        return fmt().format(new java.util.Date(millis));
    }

    private static SimpleDateFormat fmt() {
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        return f;
    }

    // ---- audio facts read from the file ----

    /**
     * {bitRateKbps, durationSeconds} of an MP3 file, or null. The first frame header gives the
     * sample rate; a Xing/Info frame (as LAME writes) gives the frame count, else the file is
     * taken as constant bit rate.
     */
    int[] mp3Info(String relative) {
        File f = mediaFile(relative);
        if (f == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] head = new byte[(int) Math.min(f.length(), 64 * 1024)];
            int n = 0;
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                n += r;
            }
            int pos = 0;
            if (n > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                // ID3v2 size: four 7-bit bytes.
                pos = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
            }
            int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
            int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
            int[][] rates = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};
            for (; pos + 4 <= n; pos++) {
                if ((head[pos] & 0xff) != 0xff || (head[pos + 1] & 0xe0) != 0xe0) {
                    continue;
                }
                int version = (head[pos + 1] >> 3) & 3;
                int kbpsIdx = (head[pos + 2] >> 4) & 0x0f;
                int rateIdx = (head[pos + 2] >> 2) & 3;
                if (version == 1 || rateIdx == 3 || kbpsIdx == 0 || kbpsIdx == 15) {
                    continue;
                }
                int sampleRate = rates[version][rateIdx];
                int samplesPerFrame = version == 3 ? 1152 : 576;
                long audioBytes = f.length() - pos;
                for (int x = pos + 4; x + 12 <= Math.min(n, pos + 60); x++) {
                    boolean tag = (head[x] == 'X' && head[x + 1] == 'i' && head[x + 2] == 'n' && head[x + 3] == 'g')
                            || (head[x] == 'I' && head[x + 1] == 'n' && head[x + 2] == 'f' && head[x + 3] == 'o');
                    if (tag && (head[x + 7] & 1) == 1) {
                        long frames = (head[x + 8] & 0xffL) << 24 | (head[x + 9] & 0xff) << 16
                                | (head[x + 10] & 0xff) << 8 | (head[x + 11] & 0xff);
                        double seconds = frames * (double) samplesPerFrame / sampleRate;
                        int kbps = seconds > 0 ? (int) Math.round(audioBytes * 8 / seconds / 1000) : 0;
                        return new int[]{kbps, (int) Math.round(seconds)};
                    }
                }
                int kbps = version == 3 ? v1[kbpsIdx] : v2[kbpsIdx];
                return new int[]{kbps, (int) Math.round(audioBytes * 8.0 / (kbps * 1000.0))};
            }
        } catch (IOException ignored) {
            // unreadable: no facts
        }
        return null;
    }
}
