/*
 * Hosts one fragment chosen by the integer extra "EXTRA_FRAGMENT_SIGNUP". The fragment receives
 * the "bundle" extra as its arguments and sits in the host layout under a tag equal to its class
 * name. onSaveInstanceState marks the saved bundle, so a recreated activity does not add a second
 * fragment on top of the one the fragment manager restores. The class-name tag lets
 * onActivityResult find a hosted DownloadFragment and forward results to it. Files produced by the
 * hosted fragment come back through onFileReady, which returns them with result code 44444 and
 * finishes.
 */
package com.talrono.audiopicker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import unnamed.AudioListFragment;
import unnamed.FileOperationListener;
import com.digitalvideobusinesscardmakes.R;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.BaseFragment;
import unnamed.DownloadFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.RecorderFragment;
import unnamed.TextToSpeechFragment2;

public class ObBaseAudioActivity extends AppCompatActivity implements FileOperationListener {

    private Toolbar toolbar;
    /**
     * True only when this instance was recreated from a bundle that onSaveInstanceState had
     * written.
     */
    private boolean stateSaved = false;


    public static boolean audioPicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obaudiopicker_activity_base);

        if (savedInstanceState != null) {
            stateSaved = savedInstanceState.getBoolean("isStateSaved", false);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.obaudiopicker_ic_back_white);
        setSupportActionBar(toolbar);

        if (toolbar != null) {
            // The navigation arrow finishes the activity directly rather than going through
            // onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Values other than 1 to 4, including the default 0 for a missing extra, make
        // createFragment return null, and only an error is logged.
        int fragmentIdentifier = getIntent().getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0);

        // On recreation the fragment manager has already restored the hosted fragment.
        if (stateSaved) {
            return;
        }

        BaseFragment currentFragment = createFragment(fragmentIdentifier);
        if (currentFragment != null) {
            currentFragment.setArguments(getIntent().getBundleExtra("bundle"));
            Log.i("ObBaseAudioActivity", "current fragment: " + currentFragment.getClass().getName());
            changeCurrentFragment(currentFragment);
        } else {
            Log.e("ObBaseAudioActivity", "fragment is null");
        }

    }


    @Override
    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
        Log.i("ObBaseAudioActivity", "onDestroy()");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before super so the flag is stored with the rest of the saved state and read back in
        // onCreate.
        outState.putBoolean("isStateSaved", true);
        super.onSaveInstanceState(outState);
        Log.e("ObBaseAudioActivity", "onSaveInstanceState");
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    private void changeCurrentFragment(Fragment fragment) {
        Log.e("ObBaseAudioActivity", "ChangeCurrentFragment");
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        // Animations must be set before replace, since a transaction applies them only to
        // operations added after this call.
        fragmentTransaction.setCustomAnimations(
                R.anim.obaudiopicker_fragment_enter_anim,
                R.anim.obaudiopicker_fragment_exit_anim);

        // onActivityResult passes this class-name tag to findFragmentByTag to locate a
        // DownloadFragment.
        fragmentTransaction
                .replace(
                        R.id.layoutFHostFragment,
                        fragment,
                        fragment.getClass().getName());

        fragmentTransaction.commit();
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setToolbarTitle(int titleResId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleResId);
        }
    }

    /**
     * color is a colour resource id resolved through getResources. The action bar is shown again
     * first, undoing a hide from resetActionBar.
     */
    public void setToolbarTitleColor(int color) {
        if (getSupportActionBar() != null && toolbar != null) {
            getSupportActionBar().show();
            toolbar.setTitleTextColor(
                    getResources().getColor(color));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void resetActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("ObBaseAudioActivity", "**onActivityResult()** Request Code: " + requestCode + " Result Code" + resultCode);

        // Only a fragment tagged with DownloadFragment's class name is forwarded. In this class,
        // that tag comes only from createFragment case 3.
        DownloadFragment fragmentByTag = (DownloadFragment) getSupportFragmentManager().findFragmentByTag(DownloadFragment.class.getName());
        if (fragmentByTag != null) {
            fragmentByTag.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e("ObBaseAudioActivity", "DownloadFragment  is null");
        }
    }


    /**
     * Hides the soft keyboard using the decor view's window token with no flags. onDestroy and
     * onBackPressed both call it before their super calls.
     */
    public void hideKeyboard() {

        Log.i("ObBaseAudioActivity", "hideKeyBoard()");
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Log.i("ObBaseAudioActivity", "hideKeyBoard: ");
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        } else {
            Log.i("ObBaseAudioActivity", "hideKeyBoard:imm ");
        }
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        Log.i("ObBaseAudioActivity", "onBackPressed()");
    }

    /**
     * Uses the same result contract as the main picker activity: TRIM_FILE_* extras with code
     * 44444, then finish.
     */
    @Override
    public void onFileReady(String filePath, int duration, String fileName) {
        Log.i("ObBaseAudioActivity", "OnAudioTrim()" + filePath + " Duration:> " + duration);

        Intent intent = new Intent();
        intent.putExtra("TRIM_FILE_PATH", filePath);
        intent.putExtra("TRIM_FILE_DURATION", duration);
        intent.putExtra("TRIM_FILE_TITLE", fileName);
        setResult(44444, intent);
        finish();
    }

    @Override
    public void onProgress(long loaded, long total) {

    }


    @Override
    public boolean isDestroyed() {
        Log.i("ObBaseAudioActivity", "[isDestroyed] ObBaseAudioActivity");

        return super.isDestroyed();
    }


    /**
     * Maps identifiers 1 to 4 to the list, recorder, download and text-to-speech fragments,
     * building a new instance on each call.
     */
    private BaseFragment createFragment(int fragmentIdentifier) {

        switch (fragmentIdentifier) {
            case 1:
                return new AudioListFragment();
            case 2:
                return new RecorderFragment();
            case 3:
                return new DownloadFragment();
            case 4:
                return new TextToSpeechFragment2();
        }

        return null;
    }


}
