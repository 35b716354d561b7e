/*
 * Checks that each of the two content providers answers getType with its table's content type, and
 * that rows written through its DAO can be read back, updated and deleted. The main provider is
 * used as the manifest registers it, while the ads provider is registered in the test under an
 * authority built from two string resources. Each test runs one sequence: insert, query, update,
 * query, delete, query.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.digitalvideobusinesscardmakes.R;
import com.core.database.providers.BusinessCardContentProvider;
import com.talrono.obinhouseads.core.database.providers.ObAdsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Both providers store and return rows through their real DAOs: the main provider
 * (BusinessCardContentProvider) through SampleDao, the ads provider through AdvertiseDao2.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    @Test
    public void mainProviderInsertsQueriesUpdatesAndDeletesThroughSampleDao() {
        Context context = RuntimeEnvironment.getApplication();
        // getType on the provider's static URI c must give the SAMPLE table's content type, which
        // shows the URI is routed to that table.
        assertEquals(TableType.SAMPLE.contentType, context.getContentResolver().getType(BusinessCardContentProvider.c));

        SampleDao dao = new SampleDao(context);
        CardObject card = new CardObject();
        card.setJsonId(5001);
        card.setCatalogId(101);
        card.setName("Blue");
        card.setSampleImage("http://127.0.0.1/media/resource/tpl_5001.png");
        card.setIsFree(1);
        card.setIsFeatured(1);
        card.setIsCache(1);
        dao.addSample(card);
        // Exactly one id, 5001, is expected, so the sample table must hold no other samples at
        // this point.
        assertEquals(Collections.singletonList(5001), dao.getSampleJsonIds());

        card.setName("Blue Corporate");
        dao.updateSample(card);
        // isFeatured is 1, so the card shows in getFeaturedSamples, where the updated name and the
        // unchanged catalog id 101 must appear.
        ArrayList<CardObject> featured = dao.getFeaturedSamples();
        assertEquals(1, featured.size());
        assertEquals("Blue Corporate", featured.get(0).getName());
        assertEquals(101, (int) featured.get(0).getCatalogId());

        dao.deleteSample(5001);
        assertTrue(dao.getSampleJsonIds().isEmpty());
    }

    @Test
    public void adsProviderInsertsQueriesUpdatesAndDeletesThroughAdvertiseDao2() {
        Context context = RuntimeEnvironment.getApplication();
        // The authority is app_content_provider, then ".", then ob_ads_content_provider. It must
        // match the authority advertiseUri is built on, or getType would not reach this provider.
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
        // The ad is inserted without setting a cache flag, and must appear only in the non-cache
        // list.
        dao.insertAdvertise(ad);

        assertEquals(Collections.singletonList(7), dao.getAdvertiseIds());
        ArrayList<AppAd> stored = dao.getNonCacheAdvertises();
        assertEquals(1, stored.size());
        assertEquals("Cards", stored.get(0).getName());
        assertEquals(4.5f, stored.get(0).getRating(), 0f);
        assertTrue(dao.getCacheAdvertises().isEmpty());

        ad.setName("Cards Pro");
        // The update is keyed by the same ads id 7, so the single stored row changes its name
        // instead of a second row being added.
        dao.updateAdvertise(ad);
        assertEquals("Cards Pro", dao.getNonCacheAdvertises().get(0).getName());

        dao.deleteAdvertise(7);
        // After deleting id 7 no ids remain, since the loop above removed any earlier ads.
        assertTrue(dao.getAdvertiseIds().isEmpty());
    }
}
