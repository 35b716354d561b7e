package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Runs uCrop's own screen on the intent the app started it with, as a user would: waits for the
 * picture, taps an aspect ratio (0 is 1:1), draws the screen to png, taps the crop button, and
 * returns the result the screen sets. Draw only under GraphicsMode NATIVE.
 */
public final class UCropRun {

    private UCropRun() {
    }

    public static Intent crop(Intent started, int aspect, String png) throws Exception {
        assertNotNull("declared in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, started).setup().get();
        GestureCropImageView image = screen.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        Wait.until(() -> image.getViewBitmap() != null || screen.isFinishing(), 20000);
        ((ViewGroup) screen.findViewById(com.yalantis.ucrop.R.id.layout_aspect_ratio)).getChildAt(aspect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Wait.until(screen::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }
}
