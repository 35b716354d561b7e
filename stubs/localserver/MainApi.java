/*
 * Local stand-in for the app's content server: the main API (ApiConfig's endpoints under
 * <base>api/public/api/<name>). Every answer is computed from the request body and the record
 * store: lists are filtered (sub_category_id, catalog_id, is_free, search text), limited by
 * last_sync_time against the records' updated_at, and paged by page / item_count.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MainApi {

    private final DataStore store;
    private final Sessions sessions;
    private final CallLog log;

    MainApi(DataStore store, Sessions sessions, CallLog log) {
        this.store = store;
        this.sessions = sessions;
        this.log = log;
    }

    /** Endpoints that are answered without a session token. */
    static boolean isOpen(String name) {
        return name.equals("doLoginForGuest") || name.equals("saveUserFeeds");
    }

    Map<String, ContentServer.Endpoint> endpoints() {
        Map<String, ContentServer.Endpoint> m = new LinkedHashMap<>();
        m.put("doLoginForGuest", this::guestLogin);
        m.put("getJsonSampleDataWithLastSyncTime_webp", this::samples);
        m.put("getJsonData", this::jsonData);
        m.put("getCatalogBySubCategoryIdWithLastSyncTime", this::catalogsSince);
        m.put("getDeletedCatalogId", this::deletedCatalogs);
        m.put("getDeletedJsonId", this::deletedJsonIds);
        m.put("getCatalogBySubCategoryId", this::catalogPage);
        m.put("getBkgVideosByCatalogId", c -> contentList(c, true));
        m.put("getImagesByCatalogId", c -> contentList(c, false));
        m.put("getContentByCatalogId", c -> contentPage(c, false, "result"));
        m.put("getCatalogsByTypeInWebp", this::fontCatalogs);
        m.put("getAllFontsByCatalogId", this::fontsOfCatalog);
        m.put("getCorruptedFontList", this::corruptedFonts);
        m.put("getVideosFromPixabay", this::stockVideos);
        m.put("getAudioByCatalogId", this::audioList);
        m.put("saveUserFeeds", this::feedback);
        m.put("registerUserDeviceByDeviceUdid", this::registerDevice);
        return m;
    }

    // ---- session ----

    private JsonObject guestLogin(ContentServer.Call c) {
        Sessions.Session s = sessions.issue();
        JsonObject d = new JsonObject();
        d.addProperty("session_token", s.token);
        d.addProperty("user_id", s.userId);
        return d;
    }

    // ---- templates ----

    /** getJsonSampleDataWithLastSyncTime_webp: catalog_id 0 = the featured templates of the sub category. */
    private JsonObject samples(ContentServer.Call c) throws ApiException {
        JsonObject b = c.body;
        int sub = Json.optInt(b, "sub_category_id", 0);
        int catalogId = Json.optInt(b, "catalog_id", 0);
        long since = DataStore.parseTime(Json.optString(b, "last_sync_time", null));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject t : store.templates) {
            JsonObject cat = store.catalog(Json.optInt(t, "catalog_id", -1));
            if (cat == null || (sub > 0 && Json.optInt(cat, "sub_category_id", -1) != sub)) {
                continue;
            }
            if (catalogId > 0 ? Json.optInt(t, "catalog_id", -1) != catalogId : Json.optInt(t, "is_featured", 0) != 1) {
                continue;
            }
            if (!freeMatches(b, t)) {
                continue;
            }
            matching.add(t);
        }
        matching.sort(newestFirst("updated_at", "json_id"));
        List<JsonObject> newer = newerThan(matching, "updated_at", since);
        Page<JsonObject> page = Page.of(newer, Json.optInt(b, "page", 1), Json.optInt(b, "item_count", 0));
        JsonArray cards = new JsonArray();
        for (JsonObject t : page.items) {
            cards.add(cardObject(c, t));
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", page.total);
        d.addProperty("is_next_page", page.hasNext);
        d.addProperty("last_sync_time", DataStore.formatTime(Math.max(since, latest(matching, "updated_at"))));
        d.add("data", cards);
        return d;
    }

    private JsonObject cardObject(ContentServer.Call c, JsonObject t) {
        String sample = c.url("resource/" + Json.optString(t, "sample_image", ""));
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.optInt(t, "json_id", 0));
        o.addProperty("json_id", Json.optInt(t, "json_id", 0));
        o.addProperty("catalog_id", Json.optInt(t, "catalog_id", 0));
        o.addProperty("name", Json.optString(t, "name", ""));
        o.addProperty("thumbnail_img", sample);
        o.addProperty("compressed_img", sample);
        o.addProperty("original_img", sample);
        o.addProperty("sample_image", sample);
        o.addProperty("is_free", Json.optInt(t, "is_free", 1));
        o.addProperty("is_featured", Json.optInt(t, "is_featured", 0));
        o.addProperty("updated_at", Json.optString(t, "updated_at", ""));
        o.addProperty("width", t.get("width").getAsFloat());
        o.addProperty("height", t.get("height").getAsFloat());
        o.addProperty("is_offline", 0);
        o.addProperty("is_cache", 0);
        return o;
    }

    /** getJsonData: the TemplateJson of one template; image names inside it stay bare names. */
    private JsonObject jsonData(ContentServer.Call c) throws ApiException {
        if (!Json.hasInt(c.body, "json_id")) {
            throw ApiException.missing("json_id");
        }
        int jsonId = Json.optInt(c.body, "json_id", 0);
        if (store.deletedJsonIds.contains(jsonId)) {
            throw new ApiException(404, "Template " + jsonId + " has been deleted.");
        }
        JsonObject t = store.template(jsonId);
        if (t == null) {
            throw new ApiException(404, "Template " + jsonId + " does not exist.");
        }
        JsonObject tj = t.getAsJsonObject("template").deepCopy();
        float w = t.get("width").getAsFloat();
        float h = t.get("height").getAsFloat();
        tj.addProperty("json_id", jsonId);
        tj.addProperty("width", w);
        tj.addProperty("height", h);
        tj.addProperty("is_portrait", h >= w ? 1 : 0);
        tj.addProperty("is_free", Json.optInt(t, "is_free", 1));
        tj.addProperty("is_featured", Json.optInt(t, "is_featured", 0));
        tj.addProperty("sample_image", Json.optString(t, "sample_image", ""));
        return tj;
    }

    // ---- catalogs ----

    private JsonObject catalogsSince(ContentServer.Call c) throws ApiException {
        int sub = requireInt(c.body, "sub_category_id");
        long since = DataStore.parseTime(Json.optString(c.body, "last_sync_time", null));
        List<JsonObject> matching = catalogsOf(sub, c.body);
        List<JsonObject> newer = newerThan(matching, "updated_at", since);
        newer.sort(newestFirst("updated_at", "catalog_id"));
        JsonArray list = new JsonArray();
        for (JsonObject cat : newer) {
            JsonObject o = catalogBase(c, cat);
            o.addProperty("id", Json.optInt(cat, "catalog_id", 0));
            o.addProperty("gradient_id", Json.optInt(cat, "gradient_id", 0));
            o.addProperty("updated_at", Json.optString(cat, "updated_at", ""));
            o.addProperty("is_offline", 0);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", newer.size());
        d.addProperty("last_sync_time", DataStore.formatTime(Math.max(since, latest(matching, "updated_at"))));
        d.add("category_list", list);
        return d;
    }

    private JsonObject catalogPage(ContentServer.Call c) throws ApiException {
        int sub = requireInt(c.body, "sub_category_id");
        List<JsonObject> matching = catalogsOf(sub, c.body);
        String search = search(c.body);
        if (!search.isEmpty()) {
            matching.removeIf(cat -> !matchesText(Json.optString(cat, "name", ""), search));
        }
        matching.sort(Comparator.comparingInt(cat -> Json.optInt(cat, "catalog_id", 0)));
        Page<JsonObject> page = Page.of(matching, Json.optInt(c.body, "page", 1), Json.optInt(c.body, "item_count", 0));
        JsonArray list = new JsonArray();
        for (JsonObject cat : page.items) {
            JsonObject o = catalogBase(c, cat);
            o.addProperty("category_id", Json.optInt(cat, "category_id", 0));
            o.addProperty("sub_category_id", Json.optInt(cat, "sub_category_id", 0));
            o.addProperty("is_offline", false);
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", page.total);
        d.addProperty("is_next_page", page.hasNext);
        d.add("link_list", new JsonArray());
        d.add("category_list", list);
        return d;
    }

    /** The catalogs of a sub category (corrupted font catalogs left out), optionally by is_free / is_featured. */
    private List<JsonObject> catalogsOf(int sub, JsonObject body) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cat : DataStore.where(store.catalogs, "sub_category_id", sub)) {
            if (DataStore.isCorrupted(cat) || !freeMatches(body, cat)) {
                continue;
            }
            if (Json.hasInt(body, "is_featured") && Json.optInt(body, "is_featured", 0) != Json.optInt(cat, "is_featured", 0)) {
                continue;
            }
            out.add(cat);
        }
        return out;
    }

    private JsonObject catalogBase(ContentServer.Call c, JsonObject cat) {
        String img = c.url(Json.optString(cat, "image", ""));
        JsonObject o = new JsonObject();
        o.addProperty("catalog_id", Json.optInt(cat, "catalog_id", 0));
        o.addProperty("name", Json.optString(cat, "name", ""));
        o.addProperty("thumbnail_img", img);
        o.addProperty("compressed_img", img);
        o.addProperty("original_img", img);
        o.addProperty("is_free", Json.optInt(cat, "is_free", 1));
        o.addProperty("is_featured", Json.optInt(cat, "is_featured", 0));
        return o;
    }

    private JsonObject deletedCatalogs(ContentServer.Call c) {
        int sub = Json.optInt(c.body, "sub_category_id", 0);
        List<Integer> out = new ArrayList<>();
        for (int id : Json.optIntList(c.body, "catalog_id_list")) {
            for (JsonObject del : store.deletedCatalogs) {
                if (Json.optInt(del, "catalog_id", -1) == id
                        && (sub <= 0 || Json.optInt(del, "sub_category_id", sub) == sub) && !out.contains(id)) {
                    out.add(id);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("catalog_id_list", Json.ints(out));
        return d;
    }

    private JsonObject deletedJsonIds(ContentServer.Call c) {
        List<Integer> out = new ArrayList<>();
        for (int id : Json.optIntList(c.body, "json_id_list")) {
            if (store.deletedJsonIds.contains(id) && !out.contains(id)) {
                out.add(id);
            }
        }
        JsonObject d = new JsonObject();
        d.add("json_id_list", Json.ints(out));
        return d;
    }

    // ---- catalog content (background videos, stickers, shapes, patterns, frames) ----

    private List<JsonObject> itemsOf(ContentServer.Call c, boolean videosOnly) throws ApiException {
        int catalogId = requireInt(c.body, "catalog_id");
        if (store.catalog(catalogId) == null) {
            throw new ApiException(404, "Catalog " + catalogId + " does not exist.");
        }
        String search = search(c.body);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : DataStore.where(store.images, "catalog_id", catalogId)) {
            if ((videosOnly && !i.has("video")) || !freeMatches(c.body, i)
                    || (!search.isEmpty() && !matchesText(Json.optString(i, "search_category", ""), search))) {
                continue;
            }
            out.add(i);
        }
        out.sort(Comparator.comparingInt(i -> Json.optInt(i, "img_id", 0)));
        return out;
    }

    /** getBkgVideosByCatalogId / getImagesByCatalogId: CategoryNameResponse {category_name, image_list}. */
    private JsonObject contentList(ContentServer.Call c, boolean videosOnly) throws ApiException {
        JsonObject d = contentPage(c, videosOnly, "image_list");
        d.addProperty("category_name", Json.optString(store.catalog(Json.optInt(c.body, "catalog_id", 0)), "name", ""));
        return d;
    }

    /**
     * getContentByCatalogId: ImagePageResponse {total_record, is_next_page, result}; contentList's
     * reply has the same page under image_list. Each item carries the fields of both replies.
     */
    private JsonObject contentPage(ContentServer.Call c, boolean videosOnly, String listKey) throws ApiException {
        List<JsonObject> items = itemsOf(c, videosOnly);
        Page<JsonObject> page = Page.of(items, Json.optInt(c.body, "page", 1), Json.optInt(c.body, "item_count", 0));
        JsonArray list = new JsonArray();
        for (JsonObject i : page.items) {
            String img = c.url(Json.optString(i, "image", ""));
            JsonObject o = new JsonObject();
            o.addProperty("img_id", Json.optInt(i, "img_id", 0));
            o.addProperty("thumbnail_img", img);
            o.addProperty("compressed_img", img);
            o.addProperty("original_img", img);
            o.addProperty("webp_thumbnail", img);
            if (i.has("video")) {
                o.addProperty("video_file", c.url(Json.optString(i, "video", "")));
            }
            o.addProperty("content_type", Json.optInt(i, "content_type", 1));
            o.addProperty("json_data", "");
            o.addProperty("is_featured", Json.optString(i, "is_featured", "0"));
            o.addProperty("is_free", Json.optInt(i, "is_free", 1));
            o.addProperty("is_portrait", Json.optInt(i, "is_portrait", 1));
            o.addProperty("width", Json.optInt(i, "width", 0));
            o.addProperty("height", Json.optInt(i, "height", 0));
            o.addProperty("search_category", Json.optString(i, "search_category", ""));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", page.total);
        d.addProperty("is_next_page", page.hasNext);
        d.add(listKey, list);
        return d;
    }

    // ---- fonts ----

    private JsonObject fontCatalogs(ContentServer.Call c) throws ApiException {
        int sub = requireInt(c.body, "sub_category_id");
        List<JsonObject> cats = catalogsOf(sub, c.body);
        cats.sort(Comparator.comparingInt(cat -> Json.optInt(cat, "catalog_id", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject cat : cats) {
            list.add(fontFamily(c, cat));
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", cats.size());
        d.add("result", list);
        return d;
    }

    private JsonObject fontFamily(ContentServer.Call c, JsonObject cat) {
        JsonObject o = catalogBase(c, cat);
        o.addProperty("webp_thumbnail_img", c.url(Json.optString(cat, "image", "")));
        o.addProperty("updated_at", Json.optString(cat, "updated_at", ""));
        o.addProperty("is_offline", 0);
        o.addProperty("is_corrupted_catalog", DataStore.isCorrupted(cat));
        o.add("font_list", fontList(c, Json.optInt(cat, "catalog_id", 0)));
        return o;
    }

    private JsonArray fontList(ContentServer.Call c, int catalogId) {
        JsonArray list = new JsonArray();
        for (JsonObject f : DataStore.where(store.fonts, "catalog_id", catalogId)) {
            JsonObject o = new JsonObject();
            o.addProperty("font_id", Json.optInt(f, "font_id", 0));
            o.addProperty("catalog_id", catalogId);
            o.addProperty("font_name", Json.optString(f, "font_name", ""));
            o.addProperty("font_file", Json.optString(f, "font_file", ""));
            o.addProperty("font_url", c.url("fonts/" + Json.optString(f, "font_file", "")));
            list.add(o);
        }
        return list;
    }

    private JsonObject fontsOfCatalog(ContentServer.Call c) throws ApiException {
        int catalogId = requireInt(c.body, "catalog_id");
        JsonObject cat = store.catalog(catalogId);
        if (cat == null || DataStore.isCorrupted(cat)) {
            throw new ApiException(404, "Font catalog " + catalogId + " does not exist.");
        }
        JsonObject d = new JsonObject();
        d.add("result", fontList(c, catalogId));
        return d;
    }

    /** getCorruptedFontList: the font catalogs marked corrupted since last_sync_time (the app deletes their files). */
    private JsonObject corruptedFonts(ContentServer.Call c) throws ApiException {
        long since = DataStore.parseTime(Json.optString(c.body, "last_sync_time", null));
        List<JsonObject> corrupted = new ArrayList<>();
        for (JsonObject cat : store.catalogs) {
            if (DataStore.isCorrupted(cat)) {
                corrupted.add(cat);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject cat : newerThan(corrupted, "updated_at", since)) {
            list.add(fontFamily(c, cat));
        }
        JsonObject d = new JsonObject();
        d.add("result", list);
        d.addProperty("last_sync_time", DataStore.formatTime(Math.max(since, latest(corrupted, "updated_at"))));
        return d;
    }

    // ---- stock videos (Pixabay-like hits) ----

    private JsonObject stockVideos(ContentServer.Call c) {
        String search = search(c.body);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject v : store.stockVideos) {
            if (search.isEmpty() || matchesText(Json.optString(v, "tags", ""), search)) {
                hits.add(v);
            }
        }
        int perPage = Json.optInt(c.body, "item_count", Json.optInt(c.body, "per_page", 20));
        Page<JsonObject> page = Page.of(hits, Json.optInt(c.body, "page", 1), perPage);
        JsonArray list = new JsonArray();
        for (JsonObject v : page.items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.optInt(v, "id", 0));
            o.addProperty("type", "film");
            o.addProperty("tags", Json.optString(v, "tags", ""));
            o.addProperty("duration", Json.optInt(v, "duration", 0));
            o.addProperty("picture_id", Json.optString(v, "picture_id", ""));
            o.addProperty("user", Json.optString(v, "user", ""));
            o.addProperty("user_id", Json.optInt(v, "user_id", 0));
            JsonObject sizes = new JsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : v.getAsJsonObject("videos").entrySet()) {
                JsonObject src = e.getValue().getAsJsonObject();
                String file = Json.optString(src, "file", "");
                JsonObject s = new JsonObject();
                s.addProperty("url", c.url(file));
                s.addProperty("width", Json.optInt(src, "width", 0));
                s.addProperty("height", Json.optInt(src, "height", 0));
                s.addProperty("size", store.mediaSize(file));
                sizes.add(e.getKey(), s);
            }
            o.add("videos", sizes);
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", page.total);
        result.addProperty("totalHits", page.total);
        result.add("hits", list);
        JsonObject d = new JsonObject();
        d.addProperty("is_next_page", page.hasNext);
        d.addProperty("is_cache", 0);
        d.addProperty("thumbnail_url", c.base + "media/stock/");
        d.addProperty("thumbnail_size", "_640x360.jpg");
        d.addProperty("user_profile_url", "");
        d.add("result", result);
        return d;
    }

    // ---- music ----

    private JsonObject audioList(ContentServer.Call c) throws ApiException {
        int catalogId = requireInt(c.body, "catalog_id");
        JsonObject cat = store.catalog(catalogId);
        if (cat == null) {
            throw new ApiException(404, "Catalog " + catalogId + " does not exist.");
        }
        String search = search(c.body);
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonObject m : DataStore.where(store.music, "catalog_id", catalogId)) {
            if (freeMatches(c.body, m) && (search.isEmpty()
                    || matchesText(Json.optString(m, "title", "") + "," + Json.optString(m, "tag", ""), search))) {
                tracks.add(m);
            }
        }
        tracks.sort(Comparator.comparingInt(m -> Json.optInt(m, "img_id", 0)));
        Page<JsonObject> page = Page.of(tracks, Json.optInt(c.body, "page", 1), Json.optInt(c.body, "item_count", 0));
        JsonArray list = new JsonArray();
        for (JsonObject m : page.items) {
            String file = Json.optString(m, "audio", "");
            int[] info = store.mp3Info(file);
            JsonObject o = new JsonObject();
            o.addProperty("img_id", Json.optInt(m, "img_id", 0));
            o.addProperty("audio_file", c.url(file));
            o.addProperty("is_json_data", 0);
            o.addProperty("content_type", 3);
            o.addProperty("is_featured", Json.optString(m, "is_featured", "0"));
            o.addProperty("is_free", Json.optInt(m, "is_free", 1));
            o.addProperty("is_portrait", 0);
            o.addProperty("format_name", file.substring(file.lastIndexOf('.') + 1));
            // HH:mm:ss, the form the app's MediaUtils.formatDuration reads.
            o.addProperty("duration", info == null ? "00:00:00" : String.format(Locale.US, "%02d:%02d:%02d", info[1] / 3600, info[1] / 60 % 60, info[1] % 60));
            // In MB: the app checks it against the device's free space in MB before a download.
            o.addProperty("size", store.mediaSize(file) / (1024.0 * 1024.0));
            o.addProperty("bit_rate", info == null ? "" : info[0] + " kbps");
            o.addProperty("genre", Json.optString(m, "genre", ""));
            o.addProperty("title", Json.optString(m, "title", ""));
            o.addProperty("tag", Json.optString(m, "tag", ""));
            if (m.has("credit_note")) {
                o.add("credit_note", m.get("credit_note").deepCopy());
            }
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", page.total);
        d.addProperty("is_next_page", page.hasNext);
        d.addProperty("category_name", Json.optString(cat, "name", ""));
        // The app's MusicResponse reads the list under "result".
        d.add("result", list);
        return d;
    }

    // ---- things the app sends to be kept ----

    private JsonObject feedback(ContentServer.Call c) {
        JsonObject e = new JsonObject();
        e.addProperty("token", c.token == null ? "" : c.token);
        e.add("feedback", c.body);
        JsonObject d = new JsonObject();
        d.addProperty("feedback_id", log.record("feedback", e));
        return d;
    }

    private JsonObject registerDevice(ContentServer.Call c) {
        JsonObject e = new JsonObject();
        e.addProperty("user_id", c.session == null ? 0 : c.session.userId);
        e.add("device", c.body);
        JsonObject d = new JsonObject();
        d.addProperty("device_id", log.record("devices", e));
        return d;
    }

    // ---- shared filters ----

    static int requireInt(JsonObject body, String key) throws ApiException {
        if (!Json.hasInt(body, key)) {
            throw ApiException.missing(key);
        }
        return Json.optInt(body, key, 0);
    }

    /** is_free in the request (0 or 1) keeps only records with that value; absent means all. */
    static boolean freeMatches(JsonObject body, JsonObject record) {
        return !Json.hasInt(body, "is_free") || Json.optInt(body, "is_free", 1) == Json.optInt(record, "is_free", 1);
    }

    /** The search text of a request, under any of the keys the app's request classes may use. */
    static String search(JsonObject body) {
        return Json.firstString(body, "search_query", "search_category", "search_text", "query", "q")
                .toLowerCase(Locale.ROOT);
    }

    /** True when any word of the search occurs in the text (case-insensitive). */
    static boolean matchesText(String text, String search) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String word : search.split("[\\s,]+")) {
            if (!word.isEmpty() && t.contains(word)) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> newerThan(List<JsonObject> records, String key, long since) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            if (DataStore.time(r, key) > since) {
                out.add(r);
            }
        }
        return out;
    }

    static long latest(List<JsonObject> records, String key) {
        long max = 0;
        for (JsonObject r : records) {
            max = Math.max(max, DataStore.time(r, key));
        }
        return max;
    }

    static Comparator<JsonObject> newestFirst(String timeKey, String idKey) {
        return (a, b) -> {
            int byTime = Long.compare(DataStore.time(b, timeKey), DataStore.time(a, timeKey));
            return byTime != 0 ? byTime : Integer.compare(Json.optInt(b, idKey, 0), Json.optInt(a, idKey, 0));
        };
    }
}
