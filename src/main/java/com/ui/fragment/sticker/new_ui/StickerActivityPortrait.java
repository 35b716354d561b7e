/*
 * Hosts a StickerFragment2 with the launching intent's "bundle" extra as its arguments, in the
 * same way as the landscape host. A RESULT_OK result with data for request code 1712 is turned
 * into this activity's own result, carrying "img_path" and "orientation". That result intent
 * targets EditorActivity or LandScapEditorActivity depending on the returned orientation, and then
 * the activity finishes. Other results not started from a fragment are forwarded to the hosted
 * fragment, found by its class-name tag.
 */
package com.ui.fragment.sticker.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import unnamed.StickerFragment2;

public class StickerActivityPortrait extends AppCompatActivity {
    private static final String TAG = "EditorActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= getIntent().getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);

        StickerFragment2 stickerFragment2 = new StickerFragment2();

        stickerFragment2.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The class-name tag set here is the key that onActivityResult passes to
        // findFragmentByTag.
        fragmentTransaction.replace(R.id.layoutFHostFragment, stickerFragment2, stickerFragment2.getClass().getName());
        fragmentTransaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A nonzero upper half marks a request started from a fragment, and super.onActivityResult
        // has already dispatched those to the fragment.
        final boolean startedByFragment = (requestCode >>> 16) != 0;
        // Masking to the low 16 bits lets a fragment-started 1712 still be recognised, for example
        // 0x206B0 becomes 0x6B0, which is 1712.
        requestCode &= 0xffff;
        Log.e(TAG, "onActivityResult : " + (requestCode & 0xffff));

        if (requestCode == 1712) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing "orientation" extra reads as 1, so that result takes the
                // EditorActivity branch.
                int orientation = data.getIntExtra("orientation", 1);

                // Only the value 1 selects EditorActivity; 0, 2 or any other value selects
                // LandScapEditorActivity. Both branches pass the orientation on unchanged.
                if (orientation == 1) {
                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", orientation);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", orientation);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            } else {
                Log.e(TAG, "REQUEST_FOR_BACKGROUND intent is null or result code is " + resultCode);
            }


        } else if (!startedByFragment) {
            // Other request codes that the base class has not already delivered go to the
            // fragment found by its class-name tag.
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
