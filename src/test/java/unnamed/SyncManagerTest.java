/*
 * Checks the start-up sync against the local server, then checks that a repeat sync changes
 * nothing. It first waits for the last sync times of catalogs 101 to 103 and checks their exact
 * values, the catalog ids, and the template-to-catalog map read through the content provider. It
 * then writes a local mark into one template row and one catalog row. During a second startSync(1)
 * it counts Volley queue events, and once every queued request has finished it requires the map,
 * both marks and a sync time to be unchanged. samplesByJsonId and column query the provider
 * directly instead of going through SyncDao.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.volley.RequestQueue;
import com.core.database.providers.BusinessCardContentProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.TestServer;
import testsupport.Wait;

/**
 * Job 2: the start-up sync (started by BusinessCardApplication) stores the server's featured
 * catalogs of sub category 1 and each one's templates; a second sync, sent with the stored
 * last_sync_times, brings nothing new.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void startSyncStoresCatalogsAndSamplesAndASecondSyncFetchesNothingNew() {
        Context context = RuntimeEnvironment.getApplication();
        SyncDao syncDao = new SyncDao(context);
        // Featured catalogs 101..103 (stubs/server-data), each with the newest updated_at of its templates.
        Wait.until(() -> syncDao.getLastSyncTime(101).startsWith("2024") && syncDao.getLastSyncTime(102).startsWith("2024")
                && syncDao.getLastSyncTime(103).startsWith("2024"), 20000);
        assertEquals("2024-04-02 15:00:00", syncDao.getLastSyncTime(101));
        assertEquals("2024-02-02 09:30:00", syncDao.getLastSyncTime(102));
        assertEquals("2024-03-06 12:00:00", syncDao.getLastSyncTime(103));
        // Sorting and removing duplicates makes the check depend only on which ids are stored, not
        // on row order or repeats.
        assertEquals(Arrays.asList(101, 102, 103), syncDao.getCatalogIds().stream().sorted().distinct().collect(java.util.stream.Collectors.toList()));
        TreeMap<Integer, Integer> samples = samplesByJsonId(context);
        // The TreeMap orders entries by json_id, so toString is stable. Each entry maps a template
        // json_id to its catalog id; for example, 1008=101 places template 1008 under catalog 101.
        assertEquals("{1001=101, 1002=101, 1003=102, 1004=102, 1005=103, 1006=103, 1008=101}", samples.toString());

        // Local marks that a re-fetch of the catalog or the template would overwrite.
        ContentValues mark = new ContentValues();
        mark.put("catalog_name", "kept");
        // A second sync that re-fetched template 1008 would overwrite this value, which the later
        // "kept" assertion would catch.
        context.getContentResolver().update(BusinessCardContentProvider.c, mark, "json_id = ?", new String[]{"1008"});
        ContentValues catalogMark = new ContentValues();
        catalogMark.put("sync_catalog_name", "kept");
        context.getContentResolver().update(BusinessCardContentProvider.d, catalogMark, "sync_catalog_id = ?", new String[]{"103"});

        AtomicInteger queued = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        // The listener counts every request on the shared queue. Waiting until at least six are
        // queued and the finished count equals the queued count means the second sync has fully
        // settled before anything is compared.
        VolleyQueue.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
        new SyncManager(context).startSync(1);
        // deleted catalogs, featured page, catalogs since, then one sample call per catalog
        Wait.until(() -> queued.get() >= 6 && queued.get() == finished.get(), 20000);

        // An identical map means no template row was added, removed or moved to another catalog.
        assertEquals(samples, samplesByJsonId(context));
        assertEquals("kept", column(context, BusinessCardContentProvider.c, "catalog_name", "json_id = 1008"));
        assertEquals("kept", column(context, BusinessCardContentProvider.d, "sync_catalog_name", "sync_catalog_id = 103"));
        // The stored sync time for catalog 101 must be left as the first sync wrote it.
        assertEquals("2024-04-02 15:00:00", syncDao.getLastSyncTime(101));
    }

    private static TreeMap<Integer, Integer> samplesByJsonId(Context context) {
        TreeMap<Integer, Integer> out = new TreeMap<>();
        // The cursor is closed by try-with-resources. getInt(0) and getInt(1) follow the
        // projection order of json_id, then catalog_id.
        try (Cursor c = context.getContentResolver().query(BusinessCardContentProvider.c,
                new String[]{"json_id", "catalog_id"}, null, null, null)) {
            while (c.moveToNext()) {
                out.put(c.getInt(0), c.getInt(1));
            }
        }
        return out;
    }

    private static String column(Context context, android.net.Uri uri, String column, String where) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, where, null, null)) {
            // Only the first matching row's value is returned, so the where clause is expected to
            // name a single existing row.
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
