/*
 * Activity that hosts a single EditorFragment built from the intent's "bundle" extra. It forwards
 * activity results and back presses to that fragment, which it finds by its class-name tag, and it
 * can relaunch itself with the same intent.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.EditorFragment;
import androidx.fragment.app.FragmentTransaction;

public class EditorActivity extends AppCompatActivity {

    EditorFragment editorFragment = new EditorFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        // On recreation the FragmentManager restores the existing fragment, so a new one is added
        // only on the first creation.
        if (savedInstanceState == null) {
            addEditorFragment(bundle);
        }
    }

    public void addEditorFragment(Bundle bundle) {
        EditorFragment editorFragment = new EditorFragment();
        editorFragment.setArguments(bundle);
        FragmentTransaction transactionHelper = getSupportFragmentManager().beginTransaction();
        // The class-name tag is what onActivityResult and onBackPressed use to find this fragment
        // again.
        transactionHelper.replace(R.id.layoutFHostFragment, editorFragment, editorFragment.getClass().getName());
        transactionHelper.commit();
    }

    /**
     * finish() comes before startActivity, so a fresh instance starts with the same extras while
     * this one closes.
     */
    public void restartActivity() {
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EditorFragment editorFragment = (EditorFragment) getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        if (editorFragment != null) {
            editorFragment.onActivityResult(requestCode, resultCode, data);
            Log.i("EditorActivity", "onActivityResult: --- " + requestCode + " Result Code " + resultCode + " data " + data);
        } else {
            Log.e("EditorActivity", "editorFragment is null");
        }
    }

    /**
     * super.onBackPressed is never called, so the fragment's onBackPressed2 alone decides whether
     * the screen closes; if the fragment is missing, back does nothing.
     */
    @Override
    public void onBackPressed() {
        Log.e("EditorActivity", "onBackPressed()");

        EditorFragment editorFragment = (EditorFragment) getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        if (editorFragment != null) {
            editorFragment.onBackPressed2();
        } else {
            Log.e("EditorActivity", "editorFragment is null");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (editorFragment != null) {
            editorFragment.onDetach();
            editorFragment = null;
        }
    }

}
