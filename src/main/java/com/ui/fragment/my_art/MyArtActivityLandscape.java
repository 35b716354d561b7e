/*
 * Hosts a MyArtFragment listing saved work and turns a pick into this activity's result for the
 * landscape editor. The fragment is added only on a fresh start, because after recreation the
 * fragment manager restores it under the same class-name tag. onActivityResult finishes with the
 * image path when request 1712 succeeds. Other request codes go on to that fragment when the base
 * class has not already delivered them.
 */
package com.ui.fragment.my_art;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.LandScapEditorActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.MyArtFragment;

public class MyArtActivityLandscape extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        // A new fragment is built even on recreation, but it is only used when savedInstanceState
        // is null.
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
        // Codes with upper bits set were already delivered to the fragment by super.
        boolean dispatchedBySuper = (requestCode & 0xffff0000) != 0;
        // keep only the lower 16 bits of the request code
        requestCode = requestCode & 0xffff;
        Log.e("MyArtActivityLandscape", "onActivityResult : " + (requestCode & 0xffff));
        // Only 1712 is handled here. Other codes not yet delivered are passed to MyArtFragment.
        if (requestCode == 1712) {
            if (resultCode == RESULT_OK && data != null) {
                // Only img_path is forwarded; no ratio or orientation extras are set.
                Intent intent = new Intent(this, LandScapEditorActivity.class);
                intent.putExtra("img_path", data.getStringExtra("img_path"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Log.e("MyArtActivityLandscape", "REQUEST_FOR_BACKGROUND intent is null or result code is " + resultCode);
            }
        } else {
            // This instance only supplies the class name used as the tag; the live fragment is the
            // one found by that tag.
            MyArtFragment myArtFragment = new MyArtFragment();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(myArtFragment.getClass().getName());
            if (fragment != null) {
                if (fragment instanceof MyArtFragment && !dispatchedBySuper) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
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
