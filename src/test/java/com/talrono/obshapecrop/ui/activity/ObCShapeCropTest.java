/*
 * Runs the sticker shape-crop flow across three screens under Robolectric with native graphics, so
 * bitmaps hold real pixels. A blue PNG is written, its path goes into StickerSettings, and the
 * crop panel runs in a plain AppCompatActivity with a proxy listener. The panel opens the shape
 * list, a shape tap opens the crop screen, and Save finishes that screen with a result.
 * Robolectric does not pass results between activities built separately, so the test carries each
 * result back by hand: from the crop screen to the list, then from the list to the host, which
 * reaches the listener. It then reads the PNG from the callback and checks pixels inside and
 * outside the shape.
 */
package com.talrono.obshapecrop.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import localserver.TestServer;
import testsupport.Wait;
import unnamed.ClickListener;
import unnamed.StickerCropFragment;
import unnamed.StickerSettings;

/**
 * Job 20, from the sticker Crop panel: the shape list comes from the server, the chosen shape masks the image, and Save
 * hands the panel's listener the PNG that is transparent where the shape mask is opaque (outside the
 * shape's hole) and keeps the image inside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObCShapeCropTest {

    @BeforeClass
    public static void server() throws Exception {
        // The shape list and the shape images are fetched from the local server.
        TestServer.ensureStarted();
    }

    @Test
    public void shapeCropWritesPngMaskedByTheShape() throws Exception {
        // A 600×600 solid-blue image gives pixels whose colour shows plainly whether the mask kept
        // them.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap blue = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the sticker editor's Crop panel, on the selected image sticker
        StickerSettings.stickerPath = image.getAbsolutePath();
        // A one-element array lets the lambda below store the callback's argument where the test
        // can read it.
        final String[] cropped = new String[1];
        // The proxy implements the whole listener interface and records only onShapeCropped's
        // first argument; it returns null for every call, which works only for methods that return
        // void or an object.
        ClickListener editor = (ClickListener) Proxy.newProxyInstance(ClickListener.class.getClassLoader(),
                new Class<?>[]{ClickListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onShapeCropped")) {
                        cropped[0] = (String) args[0];
                    }
                    return null;
                });
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StickerCropFragment panel = new StickerCropFragment();
        panel.setListener(editor);
        // commitNow attaches the fragment at once, so getView() is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        panel.getView().findViewById(R.id.btnLayShapeCrop).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ObCShapeListActivity.class.getName(), toList.intent.getComponent().getClassName());

        ObCShapeListActivity list = Robolectric.buildActivity(ObCShapeListActivity.class, toList.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.shapeListView);
        // At least six shapes with a bound first cell means the server's list has loaded and the
        // grid is laid out.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 6
                && grid.findViewHolderForAdapterPosition(0) != null, 20000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult toMain = shadowOf(list).getNextStartedActivityForResult();
        // The list opens the crop screen with request code 1001; the same intent is then used to
        // build that screen.
        assertEquals(1001, toMain.requestCode);

        ObCShapeMainActivity main = Robolectric.buildActivity(ObCShapeMainActivity.class, toMain.intent).setup().get();
        ImageView shapeOverlay = main.findViewById(R.id.transShape);
        // The overlay gets its drawable once the chosen shape has been fetched, and Save must wait
        // for it.
        Wait.until(() -> shapeOverlay.getDrawable() != null, 20000);
        main.findViewById(R.id.save).performClick();
        Wait.until(main::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent cropResult = shadowOf(main).getResultIntent();

        // The crop result is handed to the list by hand, and the list then finishes with the
        // custom code 31122018.
        shadowOf(list).receiveResult(toMain.intent, Activity.RESULT_OK, cropResult);
        assertTrue(list.isFinishing());
        assertEquals(31122018, shadowOf(list).getResultCode());
        // Delivering the list's result to the host is what lets the panel call onShapeCropped on
        // the proxy.
        shadowOf(host).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertNotNull(cropped[0]);
        // The callback passes a URI string; getPath() gives the file path to decode.
        String path = Uri.parse(cropped[0]).getPath();
        assertTrue(path.endsWith(".png"));
        Bitmap png;
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            png = BitmapFactory.decodeStream(in);
        }
        int w = png.getWidth(), h = png.getHeight();
        // cshape_1 is opaque outside a centred circle of radius 0.4 of its width
        assertEquals(255, Color.alpha(png.getPixel(w / 2, h / 2)));
        // OR-ing in full alpha compares only the RGB channels with blue.
        assertEquals(Color.BLUE, png.getPixel(w / 2, h / 2) | 0xFF000000);
        // The corner pixels lie outside the kept circle: for a 600-pixel-wide result the circle's
        // radius is 240 around (300, 300), while (2, 2) is about 421 pixels from the centre.
        assertEquals(0, Color.alpha(png.getPixel(2, 2)));
        assertEquals(0, Color.alpha(png.getPixel(w - 3, h - 3)));
    }
}
