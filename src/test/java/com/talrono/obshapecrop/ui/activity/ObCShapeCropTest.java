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
import android.widget.ImageView;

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

import localserver.TestServer;
import testsupport.Wait;
import unnamed.OnShapeActionListener;
import unnamed.ShapeConfigManager;

/**
 * Job 20: the shape list comes from the server, the chosen shape masks the image, and Save
 * returns CSHAPE_PATH of a PNG that is transparent where the shape mask is opaque (outside the
 * shape's hole) and keeps the image inside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObCShapeCropTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void shapeCropWritesPngMaskedByTheShape() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap blue = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What the sticker crop panel registers before it starts the list (StickerCropFragment).
        final String[] token = new String[1];
        ShapeConfigManager.getInstance().setShapeListener(new OnShapeActionListener() {
            @Override
            public void onShapeSelected(String url) {
                token[0] = url;
            }

            @Override
            public void onCancel2() {
            }
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShapeConfigManager.getInstance().setShapeFile(image.getAbsolutePath()).launchShapeList(caller, null, 1712);
        ShadowActivity.IntentForResult toList = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ObCShapeListActivity.class.getName(), toList.intent.getComponent().getClassName());

        ObCShapeListActivity list = Robolectric.buildActivity(ObCShapeListActivity.class, toList.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.shapeListView);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 6
                && grid.findViewHolderForAdapterPosition(0) != null, 20000);
        assertNotNull(token[0]);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult toMain = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1001, toMain.requestCode);

        ObCShapeMainActivity main = Robolectric.buildActivity(ObCShapeMainActivity.class, toMain.intent).setup().get();
        ImageView shapeOverlay = main.findViewById(R.id.transShape);
        Wait.until(() -> shapeOverlay.getDrawable() != null, 20000);
        main.findViewById(R.id.save).performClick();
        Wait.until(main::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent cropResult = shadowOf(main).getResultIntent();

        shadowOf(list).receiveResult(toMain.intent, Activity.RESULT_OK, cropResult);
        assertTrue(list.isFinishing());
        assertEquals(31122018, shadowOf(list).getResultCode());
        String path = shadowOf(list).getResultIntent().getStringExtra("CSHAPE_PATH");
        assertTrue(path.endsWith(".png"));
        Bitmap png;
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            png = BitmapFactory.decodeStream(in);
        }
        int w = png.getWidth(), h = png.getHeight();
        // cshape_1 is opaque outside a centred circle of radius 0.4 of its width
        assertEquals(255, Color.alpha(png.getPixel(w / 2, h / 2)));
        assertEquals(Color.BLUE, png.getPixel(w / 2, h / 2) | 0xFF000000);
        assertEquals(0, Color.alpha(png.getPixel(2, 2)));
        assertEquals(0, Color.alpha(png.getPixel(w - 3, h - 3)));
    }
}
