/*
 * Exercises the portrait sticker chooser against the local content server, which is started before
 * any test runs. The shared open helper builds the activity with a nested bundle and waits until
 * the tab layout holds at least two tabs. The tests cover a catalog sticker on pager page 1 and
 * the purchase dialog of page 2. They also cover the camera path through Dexter's permission
 * screen and the gallery path through uCrop's crop screen. Each path that returns a result is
 * checked for a finishing activity, RESULT_OK and an img_path extra.
 */
package com.ui.fragment.sticker.new_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import localserver.TestServer;
import testsupport.Screen;
import testsupport.UCropRun;
import testsupport.Wait;

/**
 * Jobs 16 and 17 from the editor's sticker chooser: a sticker from a server catalog, and an own
 * image picked from the gallery and cropped on uCrop's screen, both come back as img_path; the
 * camera choice asks for permissions on Dexter's screen first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityPortraitTest {

    /**
     * Runs once per class; ensureStarted reuses a server that another test class in the same JVM
     * already started.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * Builds and fully sets up the chooser, then polls for up to 20 s for a second tab, since the
     * tabs are filled in asynchronously.
     */
    private static StickerActivityPortrait open(int stickerType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        // logo_sticker_type is passed through as given; every test here uses 1.
        bundle.putInt("logo_sticker_type", stickerType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerActivityPortrait.class);
        intent.putExtra("bundle", bundle);
        StickerActivityPortrait activity = Robolectric.buildActivity(StickerActivityPortrait.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        Wait.until(() -> tabs.getTabCount() >= 2, 20000);
        return activity;
    }

    @Test
    public void stickerFromServerCatalogIsReturnedAsImgPath() throws Exception {
        StickerActivityPortrait activity = open(1);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tab 0 is the own-image tab and tab 1 the first catalog, so the catalog list lives on
        // pager page 1.
        assertEquals("Pick Your Own", tabs.getTabAt(0).getText().toString());
        assertEquals("Icons", tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // The page's RecyclerView and its first view holder appear only after the page change and
        // the data load, so both are polled.
        Wait.until(() -> {
            RecyclerView list = pager.findViewById(R.id.listAllBg);
            return list != null && list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null;
        }, 20000);
        RecyclerView list = pager.findViewById(R.id.listAllBg);
        // the card's thumbnail has a size, so its image is loaded
        Wait.until(() -> ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerThumb)).getDrawable() != null, 20000);
        Screen.draw(activity.getWindow().getDecorView(), "sticker-catalog");
        // Tapping a catalog sticker returns it at once, with no crop step.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String imgPath = shadowOf(activity).getResultIntent().getStringExtra("img_path");
        // Only the suffix is checked; passing imgPath as the message prints the whole value when
        // the check fails.
        assertTrue(imgPath, imgPath.endsWith("media/resource/gfx_1.png"));
    }

    /** A PRO catalog's sticker opens the purchase dialog, whose note colours "*Note:" and "1 graphic". */
    @Test
    public void proStickerOpensPurchaseDialogWithColouredNote() {
        StickerActivityPortrait activity = open(1);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        Wait.until(() -> {
            // The fragment for page 2 is reached through the adapter's instantiateItem, which
            // returns the fragment already added for that position, so the search stays inside
            // that page.
            RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.listAllBg);
            return list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null;
        }, 20000);
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.listAllBg);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The terms text must be a Spanned, or this cast fails.
        Spanned note = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTerms)).getText();
        ForegroundColorSpan[] spans = note.getSpans(0, note.length(), ForegroundColorSpan.class);
        // Exactly two coloured ranges are expected, and each is checked by the text it covers, not
        // by offsets, so wording elsewhere in the note may change.
        assertEquals(2, spans.length);
        assertEquals("*Note:", note.subSequence(note.getSpanStart(spans[0]), note.getSpanEnd(spans[0])).toString());
        assertEquals("1 graphic", note.subSequence(note.getSpanStart(spans[1]), note.getSpanEnd(spans[1])).toString());
    }

    /** First use: Dexter's screen asks for the permissions, then the camera gets a file it may write. */
    @Test
    public void cameraPickAsksPermissionsThenOffersItsFile() throws Exception {
        // The camera feature is declared before the activity is built, so any feature check it
        // makes sees a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        StickerActivityPortrait activity = open(1);
        // With no permissions granted yet, the tap starts Dexter's activity instead of showing the
        // options dialog.
        activity.findViewById(R.id.btnAddToGallery).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // resolveActivity succeeds only for an activity declared in the manifest, which a device
        // needs in order to launch it.
        assertNotNull(activity.getPackageManager().resolveActivity(ask, 0));
        // Robolectric only records the started intent, so Dexter's screen is built and set up here
        // from that intent.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Granting in the shadow application first makes later permission checks agree with the
        // result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // is reported as granted.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT is the URI the camera app would write the photo to.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Opening and closing a write stream on it throws if the content resolver gives no write
        // access, which would fail the test.
        activity.getContentResolver().openOutputStream(photo).close();
    }

    @Test
    public void pickedImageIsCroppedAndReturned() throws Exception {
        // All three permissions are granted up front, so the tap shows the options dialog directly
        // and Dexter's screen is skipped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StickerActivityPortrait activity = open(1);
        activity.findViewById(R.id.btnAddToGallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the gallery choice.
        options.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3111, gallery.requestCode & 0xffff);

        // The source is 40x30, not square, so the 1:1 crop changes its size visibly.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen starts only after the picked image has been handled, so the test polls
        // with peek, which leaves the request queued, and then takes it with get.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 20000);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // Compared without a mask, which holds only if the crop is started with the activity's own
        // request code.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // uCrop's own screen crops it to 1:1
        Intent cropResult = UCropRun.crop(crop.intent, 0, "target/ucrop-pick-your-own.png");
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropResult);
        // getOutput reads the output URI that uCrop put into its result intent.
        Uri output = UCrop.getOutput(cropResult);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // On this path img_path is the crop output URI's string form, not a server path as in the
        // catalog test.
        assertEquals(output.toString(), shadowOf(activity).getResultIntent().getStringExtra("img_path"));
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        // A 40x30 source cropped to 1:1 keeps its shorter side, which gives 30x30.
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
    }
}
