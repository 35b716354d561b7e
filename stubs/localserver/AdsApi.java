/*
 * Local stand-in for the app's in-house ads API (<base>ads/api/public/api/<name>; no session
 * token). House ads are filtered by the asking app (app_id = adv_cat_id), platform and category,
 * limited by last_sync_time against update_time; install clicks are recorded.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AdsApi {

    private final DataStore store;
    private final CallLog log;

    AdsApi(DataStore store, CallLog log) {
        this.store = store;
        this.log = log;
    }

    Map<String, ContentServer.Endpoint> endpoints() {
        Map<String, ContentServer.Endpoint> m = new LinkedHashMap<>();
        m.put("getLinkWithLastSyncTime", this::sync);
        m.put("getAllAdvertiseInFeaturedAdsForMobile", this::featured);
        m.put("getAllAdvertiseByCategoryForMobile", this::byCategory);
        m.put("addAnalyticsForAppInstallByAdvertise", this::install);
        return m;
    }

    /** The ads shown in an app (app_id; 0 = any app) on a platform (0 = any), newest first. */
    private List<JsonObject> served(int appId, int platform) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : store.ads) {
            if (store.deletedAdIds.contains(Json.optInt(ad, "ads_id", 0))) {
                continue;
            }
            if (platform > 0 && Json.optInt(ad, "platform", 1) != platform) {
                continue;
            }
            if (appId > 0 && !Json.optIntList(ad, "app_ids").contains(appId)) {
                continue;
            }
            out.add(ad);
        }
        out.sort(MainApi.newestFirst("update_time", "ads_id"));
        return out;
    }

    private JsonObject sync(ContentServer.Call c) throws ApiException {
        int appId = MainApi.requireInt(c.body, "app_id");
        long since = DataStore.parseTime(Json.optString(c.body, "last_sync_time", null));
        List<JsonObject> served = served(appId, Json.optInt(c.body, "platform", 0));
        List<JsonObject> newer = MainApi.newerThan(served, "update_time", since);
        // Ids the app holds that it must drop: deleted on the server or no longer shown in this app.
        List<Integer> servedIds = new ArrayList<>();
        for (JsonObject ad : served) {
            servedIds.add(Json.optInt(ad, "ads_id", 0));
        }
        List<Integer> drop = new ArrayList<>();
        for (int id : Json.optIntList(c.body, "advertise_id_list")) {
            if (!servedIds.contains(id) && !drop.contains(id)) {
                drop.add(id);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", newer.size());
        d.add("link_list", ads(c, newer));
        d.addProperty("last_sync_time", DataStore.formatTime(Math.max(since, MainApi.latest(served, "update_time"))));
        d.add("ads_id", Json.ints(drop));
        d.add("advertise_id_list", Json.ints(drop));
        return d;
    }

    private JsonObject featured(ContentServer.Call c) {
        List<JsonObject> served = served(Json.optInt(c.body, "app_id", 0), Json.optInt(c.body, "platform", 0));
        List<JsonObject> featured = new ArrayList<>();
        for (JsonObject ad : served) {
            if (Json.optInt(ad, "is_featured", 0) == 1) {
                featured.add(ad);
            }
        }
        JsonObject d = new JsonObject();
        d.add("result", ads(c, featured));
        d.add("app_ads", ads(c, served));
        return d;
    }

    private JsonObject byCategory(ContentServer.Call c) throws ApiException {
        int category = MainApi.requireInt(c.body, "category_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : served(Json.optInt(c.body, "app_id", 0), Json.optInt(c.body, "platform", 0))) {
            if (Json.optInt(ad, "category_id", 0) == category) {
                out.add(ad);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_record", out.size());
        d.add("result", ads(c, out));
        return d;
    }

    private JsonObject install(ContentServer.Call c) throws ApiException {
        int adsId = MainApi.requireInt(c.body, "ads_id");
        boolean known = false;
        for (JsonObject ad : store.ads) {
            known |= Json.optInt(ad, "ads_id", -1) == adsId;
        }
        if (!known || store.deletedAdIds.contains(adsId)) {
            throw new ApiException(404, "Advertise " + adsId + " does not exist.");
        }
        JsonObject e = new JsonObject();
        e.addProperty("ads_id", adsId);
        e.addProperty("app_id", Json.optInt(c.body, "app_id", 0));
        e.addProperty("ads_format_id", Json.optInt(c.body, "ads_format_id", 0));
        e.addProperty("is_app_store", Json.optInt(c.body, "is_app_store", 0));
        log.record("installs", e);
        JsonObject d = new JsonObject();
        d.addProperty("ads_id", adsId);
        d.addProperty("install_count", log.count("installs", "ads_id", adsId));
        return d;
    }

    private JsonArray ads(ContentServer.Call c, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject ad : list) {
            String logo = c.url(Json.optString(ad, "logo", ""));
            String banner = c.url(Json.optString(ad, "banner", ""));
            JsonObject o = new JsonObject();
            o.addProperty("ads_id", Json.optInt(ad, "ads_id", 0));
            o.addProperty("name", Json.optString(ad, "name", ""));
            o.addProperty("category_id", Json.optInt(ad, "category_id", 0));
            o.addProperty("sub_category_id", Json.optInt(ad, "sub_category_id", 0));
            o.addProperty("rating", ad.has("rating") ? ad.get("rating").getAsFloat() : 0f);
            o.addProperty("is_featured", Json.optInt(ad, "is_featured", 0));
            o.addProperty("cta_bg_color", Json.optString(ad, "cta_bg_color", ""));
            o.addProperty("cta_text", Json.optString(ad, "cta_text", ""));
            o.addProperty("cta_text_color", Json.optString(ad, "cta_text_color", ""));
            o.addProperty("cta_is_visible", Json.optInt(ad, "cta_is_visible", 1));
            o.addProperty("content_type", Json.optInt(ad, "content_type", 1));
            o.addProperty("feature_graphic_gif", c.url(Json.optString(ad, "gif", "")));
            o.addProperty("fg_thumbnail_img", banner);
            o.addProperty("fg_compressed_img", banner);
            o.addProperty("fg_original_img", banner);
            o.addProperty("app_logo_thumbnail_img", logo);
            o.addProperty("app_logo_compressed_img", logo);
            o.addProperty("app_logo_original_img", logo);
            o.addProperty("url", Json.optString(ad, "url", ""));
            o.addProperty("platform", Json.optInt(ad, "platform", 1));
            o.addProperty("app_description", Json.optString(ad, "app_description", ""));
            o.addProperty("update_time", Json.optString(ad, "update_time", ""));
            out.add(o);
        }
        return out;
    }
}
