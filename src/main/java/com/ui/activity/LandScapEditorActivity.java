/*
 * Editor host for the landscape flow, mirroring the portrait editor activity. It adds one
 * EditorFragment built from the intent's "bundle" extra, forwards activity results and back
 * presses to that fragment by its class-name tag, can relaunch itself with the same intent, and
 * cancels all of the app's notifications when it is destroyed.
 */
package com.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.EditorFragment;
import androidx.fragment.app.FragmentTransaction;

public class LandScapEditorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        setContentView(R.layout.activity_temp);
        // Only the first creation adds the fragment; after recreation the FragmentManager restores
        // the existing one, and adding another would duplicate it.
        if (savedInstanceState == null) {
            addEditorFragment(bundle);
        }
    }

    public void addEditorFragment(Bundle bundle) {
        EditorFragment editorFragment = new EditorFragment();
        editorFragment.setArguments(bundle);
        FragmentTransaction transactionHelper = getSupportFragmentManager().beginTransaction();
        // The class name is the tag used by the lookups in onActivityResult and onBackPressed.
        transactionHelper.replace(R.id.layoutFHostFragment, editorFragment, editorFragment.getClass().getName());
        transactionHelper.commit();
    }

    /**
     * Finishing first and then starting the same intent gives a fresh activity with identical
     * extras.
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
        } else {
            Log.e("LandScapEditorActivity", "editorFragment is null");
        }
    }

    /**
     * super.onBackPressed is not called, so closing the editor is left to the fragment's
     * onBackPressed2; without the fragment, back is ignored.
     */
    @Override
    public void onBackPressed() {
        Log.e("LandScapEditorActivity", "onBackPressed()");

        EditorFragment editorFragment = (EditorFragment) getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        if (editorFragment != null) {
            editorFragment.onBackPressed2();
        } else {
            Log.e("LandScapEditorActivity", "editorFragment is null");
        }

    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted before the activity is torn down.
        notificationManager.cancelAll();
        super.onDestroy();
    }

}
