package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.digitalvideobusinesscardmakes.R;
import com.talrono.obinhouseads.core.database.providers.ObAdsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The ads provider stores and returns rows through its real DAO (AdvertiseDao2). The main
 * provider (BusinessCardContentProvider) joins this test once its DAOs compile.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    @Test
    public void adsProviderInsertsQueriesUpdatesAndDeletesThroughAdvertiseDao2() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ObAdsContentProvider.class,
                context.getString(R.string.app_content_provider) + "." + context.getString(R.string.ob_ads_content_provider));
        assertEquals(AdsUriType.ADVERTISE.contentType, context.getContentResolver().getType(ObAdsContentProvider.advertiseUri));

        AdvertiseDao2 dao = new AdvertiseDao2(context);
        // the app's start-up sync may already have stored the server's house ads
        for (Integer id : dao.getAdvertiseIds()) {
            dao.deleteAdvertise(id);
        }
        AppAd ad = new AppAd();
        ad.setAdsId(7);
        ad.setName("Cards");
        ad.setRating(4.5f);
        ad.setUrl("https://play.example/app");
        ad.setUpdateTime("2024-01-02 10:00:00");
        dao.insertAdvertise(ad);

        assertEquals(Collections.singletonList(7), dao.getAdvertiseIds());
        ArrayList<AppAd> stored = dao.getNonCacheAdvertises();
        assertEquals(1, stored.size());
        assertEquals("Cards", stored.get(0).getName());
        assertEquals(4.5f, stored.get(0).getRating(), 0f);
        assertTrue(dao.getCacheAdvertises().isEmpty());

        ad.setName("Cards Pro");
        dao.updateAdvertise(ad);
        assertEquals("Cards Pro", dao.getNonCacheAdvertises().get(0).getName());

        dao.deleteAdvertise(7);
        assertTrue(dao.getAdvertiseIds().isEmpty());
    }
}
