/*
 * Hosts a StickerFragment2 in the layoutFHostFragment container and gives it the launching
 * intent's "bundle" extra as its arguments. When a result arrives for request code 1712 with
 * RESULT_OK and data, the activity returns that data's "img_path" as its own OK result, aimed at
 * LandScapEditorActivity, and finishes. Any other result that the base class has not already
 * handed to a fragment goes to the hosted fragment, which is looked up by its class-name tag.
 */
package com.ui.fragment.sticker.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.LandScapEditorActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import unnamed.StickerFragment2;

public class StickerActivityLandscape extends AppCompatActivity {
    private static final String TAG = "EditorActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= getIntent().getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);

        StickerFragment2 stickerFragment2 = new StickerFragment2();

        stickerFragment2.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment's class name, which onActivityResult uses to find it again, so
        // both places must use the same tag.
        fragmentTransaction.replace(R.id.layoutFHostFragment, stickerFragment2, stickerFragment2.getClass().getName());
        fragmentTransaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes started from a fragment carry a nonzero upper 16 bits, and
        // super.onActivityResult has already routed those to the fragment.
        boolean fromFragment = (requestCode >>> 16) != 0;
        // Keeping only the low 16 bits lets 1712 match even when the upper bits are set, for
        // example (2 << 16) | 1712 becomes 1712.
        requestCode &= 0xffff;
        Log.e(TAG, "onActivityResult : " + (requestCode & 0xffff));

        if (requestCode == 1712) {
            if (resultCode == RESULT_OK && data != null) {
                Intent intent = new Intent(this, LandScapEditorActivity.class);
                // Only the image path is copied into the result, and the caller reads it from the
                // intent passed to setResult.
                intent.putExtra("img_path", data.getStringExtra("img_path"));
                setResult(RESULT_OK, intent);
                finish();

            } else {
                Log.e(TAG, "REQUEST_FOR_BACKGROUND intent is null or result code is " + resultCode);
            }


        } else if (!fromFragment) {
            // Every other request code not started from a fragment is passed on to the hosted fragment, already masked.
            StickerFragment2 backgroundFragment = (StickerFragment2) getSupportFragmentManager().findFragmentByTag(StickerFragment2.class.getName());
            if (backgroundFragment != null) {
                backgroundFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.e(TAG, "Background Fragment is null");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
