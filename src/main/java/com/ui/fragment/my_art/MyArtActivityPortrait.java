/*
 * Hosts a MyArtFragment and turns a chosen item into this activity's result, routing to the
 * portrait or landscape editor by the returned orientation. As in the landscape variant, the
 * launching "bundle" extra becomes the fragment's arguments, and the fragment is added only when
 * there is no saved state. For request 1712, a successful result finishes the activity with the
 * image path and orientation. A failure is only logged and the activity stays open.
 */
package com.ui.fragment.my_art;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.MyArtFragment;

public class MyArtActivityPortrait extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        MyArtFragment mainFragment = new MyArtFragment();
        mainFragment.setArguments(extras);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layoutFHostFragment, mainFragment, mainFragment.getClass().getName());
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unsigned shift tests the upper 16 bits; for example 0x20005 gives 2 and so true,
        // while a plain 5 gives 0 and false.
        boolean deliveredByBase = (requestCode >>> 16) != 0;
        // keep only the lower 16 bits of the request code
        requestCode = requestCode & 0xffff;
        Log.e("MyArtActivityPortrait", "onActivityResult : " + (requestCode & 0xffff));
        // Only 1712 is handled here. Other masked codes not already delivered by the base class
        // go to MyArtFragment, found by its class-name tag.
        if (requestCode == 1712) {
            if (resultCode == RESULT_OK && data != null) {
                // An absent orientation defaults to 1 and selects the portrait editor; any other
                // value selects the landscape one.
                int getOrientationFromIntent = data.getIntExtra("orientation", 1);
                if (getOrientationFromIntent == 1) {
                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    // Only img_path and orientation are passed back, with no ratio extras.
                    intent.putExtra("orientation", getOrientationFromIntent);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, LandScapEditorActivity.class);
                    intent.putExtra("img_path", data.getStringExtra("img_path"));
                    intent.putExtra("orientation", getOrientationFromIntent);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                Log.e("MyArtActivityPortrait", "REQUEST_FOR_BACKGROUND intent is null or result code is " + resultCode);
            }
        } else {
            MyArtFragment myArtFragment = new MyArtFragment();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(myArtFragment.getClass().getName());
            if (null != fragment && !deliveredByBase) {
                if (fragment instanceof MyArtFragment) {
                    // The upper bits are zero on this path, so the fragment receives the code
                    // unchanged.
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Default back handling; no result is set, so the caller sees a cancelled result.
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
