/*
 * Hosts a BackgroundOptFragment for choosing a background and turns the returned choice into this
 * activity's own result. onCreate gives the launching intent's "bundle" extra to the fragment as
 * its arguments and adds the fragment under its class-name tag. When request 3112 comes back with
 * a success, onActivityResult copies the image path and ratio strings into a new result intent and
 * finishes. On failure it pops one fragment if the back stack has any.
 */
package com.ui.fragment.background.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.LandScapEditorActivity;

import unnamed.BackgroundOptFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BackgroundActivityLandscape extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing "bundle" extra gives the fragment null arguments.
        Bundle extras = intent.getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        BackgroundOptFragment mainFragment = new BackgroundOptFragment();
        mainFragment.setArguments(extras);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layoutFHostFragment, mainFragment, mainFragment.getClass().getName());
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // keep only the lower 16 bits of the request code
        requestCode = requestCode & 0xffff;
        Log.e("BackgroundActivityLandscape", "onActivityResult : " + (requestCode & 0xffff));
        // Masking lets a request started from a hosted fragment, whose code carries extra upper
        // bits, still match 3112 here; any other code is ignored by this activity.
        switch (requestCode) {

            case 3112:
                if (resultCode == RESULT_OK && data != null) {
                    Log.i("BackgroundActivityLandscape", "onActivityResult: ...........");
                    // The result intent names the landscape editor and carries img_path,
                    // image_ratio_width and image_ratio_height, each read as a string from the
                    // returned data; a missing extra passes through as null.
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("image_ratio_width", data.getStringExtra("image_ratio_width"));
                    intent.putExtra("image_ratio_height", data.getStringExtra("image_ratio_height"));

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Log.e("BackgroundActivityLandscape", "REQUEST_FOR_BACKGROUND intent is null or result code is " + resultCode);
                    try {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // On cancel or missing data, the activity stays open either way. When the back stack
                        // has an entry, its top fragment is popped and the result of the pop is logged.
                        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                            Log.i("BackgroundActivityLandscape", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                            return;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the default behaviour with no extra handling.
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
