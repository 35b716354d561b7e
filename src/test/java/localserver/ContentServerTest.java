/*
 * Checks the local stand-in for the app's content server on the points the app's GsonRequest
 * callers rely on: guest token, 400 without a token, 401 with a fresh token after expiry, and
 * page / item_count paging with total_record and is_next_page.
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ContentServerTest {

    /**
     * Replaced for each test by setUp; the tests use its apiBaseUrl and expireToken.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, so all requests go through apiBaseUrl and this server cannot
        // collide with the shared one other tests start.
        server = ContentServer.start(0, new File("stubs/server-data"), null, 60000);
    }

    @After
    public void tearDown() {
        // Stopped after each test, so every test begins with a newly started server.
        ContentServer.stop();
    }

    /**
     * Sends body as a JSON POST to apiBaseUrl plus name and adds a Bearer Authorization header
     * only when token is not null. It then returns the parsed reply. Every call asserts HTTP 200,
     * so error cases such as 400 and 401 are read from the JSON "code" field.
     */
    private JsonObject post(String name, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBaseUrl() + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read with a non-empty buffer returns at least one byte or -1, so the loop ends only
            // at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // Decodes the reply as UTF-8 and throws if it is not a JSON object.
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void tokenLifecycle() throws Exception {
        // The guest login needs no token and returns the session token inside data.
        String token = post("doLoginForGuest", null, "{}").getAsJsonObject("data").get("session_token").getAsString();
        String body = "{\"json_id\":1001}";
        // Without a token the body reports code 400, while the HTTP status stays 200.
        assertEquals(400, post("getJsonData", null, body).get("code").getAsInt());
        assertEquals(200, post("getJsonData", token, body).get("code").getAsInt());

        // Expiring the token on the server side reaches the 401 path at once.
        server.expireToken(token);
        JsonObject expired = post("getJsonData", token, body);
        assertEquals(401, expired.get("code").getAsInt());
        assertTrue(expired.get("token_expire").getAsBoolean());
        // The 401 reply carries a new session token in data, which must differ from the old one
        // and must be accepted on the next call.
        String fresh = expired.getAsJsonObject("data").get("session_token").getAsString();
        assertNotEquals(token, fresh);
        assertEquals(200, post("getJsonData", fresh, body).get("code").getAsInt());
    }

    @Test
    public void featuredTemplatesArePaged() throws Exception {
        String token = post("doLoginForGuest", null, "{}").getAsJsonObject("data").get("session_token").getAsString();
        // Body left without its page value and closing brace; each call appends the page number,
        // and item_count 4 is the page size.
        String req = "{\"sub_category_id\":1,\"catalog_id\":0,\"item_count\":4,\"last_sync_time\":\"0\",\"page\":";
        JsonObject p1 = post("getJsonSampleDataWithLastSyncTime_webp", token, req + "1}").getAsJsonObject("data");
        JsonObject p2 = post("getJsonSampleDataWithLastSyncTime_webp", token, req + "2}").getAsJsonObject("data");
        int total = p1.get("total_record").getAsInt();
        assertEquals(total, p2.get("total_record").getAsInt());
        // Page 1 is full and has a next page, and page 2 holds the rest, so total must be between
        // 5 and 8. For example, a total of 6 gives 4 items, then 2.
        assertEquals(4, p1.getAsJsonArray("data").size());
        assertTrue(p1.get("is_next_page").getAsBoolean());
        assertEquals(total - 4, p2.getAsJsonArray("data").size());
        assertFalse(p2.get("is_next_page").getAsBoolean());

        // Asking again from the returned last_sync_time gives nothing new.
        String since = p1.get("last_sync_time").getAsString();
        JsonObject again = post("getJsonSampleDataWithLastSyncTime_webp", token,
                "{\"sub_category_id\":1,\"catalog_id\":0,\"page\":1,\"item_count\":4,\"last_sync_time\":\"" + since + "\"}")
                .getAsJsonObject("data");
        assertEquals(0, again.get("total_record").getAsInt());
    }
}
