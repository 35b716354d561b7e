/*
 * Runs the stock-video flow from search to download under Robolectric against the local server.
 * The AppSettings singleton is filled first, and its callback stores the saved path in savedPath
 * for the final check. The list is searched, its first hit opens the preview for a result, and the
 * preview downloads the clip and finishes with the path. The test then passes that result back to
 * the list by hand and checks that the list finishes with the same path.
 */
package com.talrono.stockvideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.TestServer;
import testsupport.Wait;
import unnamed.ApiConfig;
import unnamed.AppSettings;
import unnamed.SessionListener;
import unnamed.StockVideo;

/**
 * Job 11: search the stock videos, open one, download it; the path goes back to the list's host.
 * The AppSettings set-up is what BackgroundPickYourOwnFragment (the host) does before it opens
 * the list.
 */
@RunWith(RobolectricTestRunner.class)
public class StockVideoSearchTest {

    @BeforeClass
    public static void server() throws Exception {
        // The search, thumbnails and video download all come from the local server.
        TestServer.ensureStarted();
    }

    /**
     * Filled by the callback's onTokenSaved; the test expects it to match the path in the
     * preview's result.
     */
    private final String[] savedPath = new String[1];

    @Test
    public void searchDownloadsAndReturnsThePath() {
        // The chained setters fill the singleton before the list is built, so the list's searches
        // and the callback see these values when the activity starts.
        AppSettings.getInstance().setClientId("").setToken(ApiConfig.videosFromPixabayUrl)
                .setBaseUrl(ApiConfig.loginForGuestUrl).setPurchasedPro(false).setPageIndex(2)
                .setRequestCode(1002).setLocale("").setCallback(new SessionListener() {
                    public void onRefreshEnd() { }
                    public void onTokenSaved(String path) { savedPath[0] = path; }
                    public void onSessionError(String token) { }
                    public void onRefreshStart() { }
                    public void onCancel2() { }
                });
        // The list reads its options from a Bundle under the "bundle" extra, here with orientation
        // 1.
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ObStockVidListPortraitActivity.class)
                .putExtra("bundle", bundle);
        ObStockVidListPortraitActivity list = Robolectric.buildActivity(ObStockVidListPortraitActivity.class, start)
                .setup().get();
        RecyclerView results = list.findViewById(R.id.stockImageList);

        // the info button's usage-rights note
        list.findViewById(R.id.btnInfo).performClick();
        // The info button opens a platform AlertDialog, not an AppCompat one; its negative button
        // closes it before searching.
        android.app.AlertDialog info = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ((EditText) list.findViewById(R.id.edtSearchImage)).setText("ocean");
        list.findViewById(R.id.btnGo).performClick();
        // A bound first holder means the results have been laid out; the next wait is for its
        // thumbnail to load.
        Wait.until(() -> results.getAdapter().getItemCount() > 0
                && results.findViewHolderForAdapterPosition(0) != null, 10000);
        ImageView thumbnail = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerThumb);
        Wait.until(() -> thumbnail.getDrawable() != null, 10000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.IntentForResult toPreview = shadowOf(list).getNextStartedActivityForResult();
        // The tapped video goes to the preview as a Serializable inside the "bundle" extra; its
        // tags must contain the query.
        StockVideo hit = (StockVideo) toPreview.intent.getBundleExtra("bundle").getSerializable("stockObj");
        assertTrue(hit.getTags().contains("ocean"));

        // Granted before the preview is built, since its download writes a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ObStockVidPreviewPortraitActivity preview = Robolectric
                .buildActivity(ObStockVidPreviewPortraitActivity.class, toPreview.intent).setup().get();
        preview.findViewById(R.id.btnSetBackground).performClick();
        // The download runs in the background; the preview finishes once the file is saved.
        Wait.until(preview::isFinishing, 20000);

        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        String path = result.getStringExtra("img_path");
        assertTrue(new File(path.replace("file://", "")).length() > 0);
        assertEquals(path, savedPath[0]);

        // The preview's result is handed to the list by hand, and the list must finish passing the
        // same img_path on.
        shadowOf(list).receiveResult(toPreview.intent, Activity.RESULT_OK, result);
        assertTrue(list.isFinishing());
        assertEquals(path, shadowOf(list).getResultIntent().getStringExtra("img_path"));
    }
}
