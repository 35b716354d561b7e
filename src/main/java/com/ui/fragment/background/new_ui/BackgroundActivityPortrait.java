/*
 * Hosts a BackgroundOptFragment for choosing a background and turns the returned choice into this
 * activity's result, picking the portrait or landscape editor by orientation. onCreate records the
 * "selected_create_your_own" flag from the launching bundle, then gives that bundle to the
 * fragment as its arguments. onActivityResult handles request code 3112 only. A successful result
 * is repackaged and the activity finishes, while a cancelled or empty one closes it only when the
 * flag was set.
 */
package com.ui.fragment.background.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import unnamed.BackgroundOptFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class BackgroundActivityPortrait extends AppCompatActivity {
    /**
     * Static, so all instances share it and it holds the value from the most recent onCreate;
     * onActivityResult reads it to decide whether a cancelled pick closes the activity.
     */
    public static boolean createOwnSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("bundle");
        // getBoolean yields false when the key is absent.
        createOwnSelected = extras.getBoolean("selected_create_your_own");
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
        Log.e("BackgroundActivityPortrait", "onActivityResult : " + (requestCode & 0xffff));
        switch (requestCode) {

            case 3112:
                if (resultCode == RESULT_OK && data != null) {
                    Log.i("BackgroundActivityPortrait", "onActivityResult: REQUEST_FOR_BACKGROUND");

                    // A missing orientation counts as 1, the portrait case; any other value, such
                    // as 2, takes the landscape branch.
                    int getOrientationFromIntent = data.getIntExtra("orientation", 1);
                    if (getOrientationFromIntent == 1) {
                        // Both branches copy the same four extras and differ only in the editor
                        // class named by the result intent.
                        Intent intent = new Intent(this, EditorActivity.class);
                        intent.putExtra("img_path", data.getStringExtra("img_path"));
                        intent.putExtra("image_ratio_width", data.getStringExtra("image_ratio_width"));
                        intent.putExtra("image_ratio_height", data.getStringExtra("image_ratio_height"));
                        intent.putExtra("orientation", getOrientationFromIntent);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, LandScapEditorActivity.class);
                        intent.putExtra("img_path", data.getStringExtra("img_path"));
                        intent.putExtra("image_ratio_width", data.getStringExtra("image_ratio_width"));
                        intent.putExtra("image_ratio_height", data.getStringExtra("image_ratio_height"));
                        intent.putExtra("orientation", getOrientationFromIntent);
                        setResult(RESULT_OK, intent);
                        finish();
                    }


                } else {
                    // With the flag unset, a cancelled pick leaves the activity open on its
                    // fragment.
                    if (createOwnSelected) {
                        finish();
                    }
                }
                break;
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
