package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.ContentServer;
import localserver.TestServer;
import testsupport.Wait;

/**
 * An expired session token: the server answers 401 with a fresh token, the app stores it and
 * repeats the call, which then succeeds (here getDeletedCatalogId, whose reply removes a catalog
 * the server has deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerExpiredTokenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void anExpiredTokenIsReplacedAndTheCallRepeated() {
        Context context = RuntimeEnvironment.getApplication();
        SyncDao syncDao = new SyncDao(context);
        // The start-up sync has logged in as guest and finished its catalog walk.
        Wait.until(() -> syncDao.getLastSyncTime(101).startsWith("2024") && syncDao.getLastSyncTime(102).startsWith("2024")
                && syncDao.getLastSyncTime(103).startsWith("2024"), 20000);
        String token = SessionManager.getInstance().getSessionToken();
        assertTrue(ContentServer.current().expireToken(token));
        // Catalog 198 is one the server has deleted (stubs/server-data/deleted.json).
        syncDao.addCategory(new CatalogCategory(198, "Old", 0, null));

        new SyncManager(context).startSync(1);

        Wait.until(() -> !syncDao.hasCatalog(198), 20000);
        String fresh = SessionManager.getInstance().getSessionToken();
        assertNotEquals(token, fresh);
        assertFalse(fresh.isEmpty());
    }
}
