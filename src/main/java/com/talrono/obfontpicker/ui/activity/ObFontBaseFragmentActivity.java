/*
 * Hosts one fragment, chosen by an integer intent extra, below a toolbar, and can show two
 * optional menu items on request. onCreate inflates the layout and wires the toolbar back arrow.
 * It then builds the fragment through createFragment and, unless the activity is being recreated
 * from saved state, places it in the host container. The public static flags showAddMenu and
 * showSaveMenu are shared with any caller: setting one before the menu is prepared makes the
 * matching item visible once, and onPrepareOptionsMenu then clears it. onDestroy drops the view
 * references.
 */
package com.talrono.obfontpicker.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.digitalvideobusinesscardmakes.R;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.BaseFragment3;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import unnamed.TutorialVideoFragment;

/**
 * A base {@link Activity} that shows the given fragment
 */
public class ObFontBaseFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True only when the saved bundle carries the flag written by onSaveInstanceState. In that
     * case the fragment manager has already restored the hosted fragment, so onCreate keeps it,
     * with its state, instead of replacing it with a fresh one.
     */
    private boolean stateRestored = false;

    /**
     * Static, so one value is shared by every instance in the process; onPrepareOptionsMenu reads
     * it and resets it.
     */
    public static boolean showAddMenu = false;
    public static boolean showSaveMenu = false;
    private BaseFragment3 fragment;

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView iconView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("BaseFragmentActivity", "onCreate");
        setContentView(R.layout.ob_font_base_activity);

        // A null bundle means a fresh launch, so stateRestored keeps its false default and the
        // fragment is placed below.
        if (savedInstanceState != null) {
            stateRestored = savedInstanceState.getBoolean("isStateSaved", false);
        } else {
            Log.e("BaseFragmentActivity", "** savedInstanceState is null **");
        }


        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolBarTitle);

        titleView.setText("");

        toolbar.setNavigationIcon(R.drawable.ob_font_ic_back_white);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 21 on, finishAfterTransition lets a shared-element return transition
                // play before the activity closes; older versions just finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // A missing extra yields 0. Only 1 maps to a fragment, so 0 or any other value leaves
        // fragment null and the host container stays empty.
        fragment = createFragment(getIntent().getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));
        if (fragment != null) {
            // If the intent has no "bundle" extra, getBundleExtra returns null and the fragment is
            // given null arguments.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            fragment.setArguments(bundle);
            Log.i("BaseFragmentActivity", "current fragment: " + fragment.getClass().getName());
            if (!stateRestored) changeCurrentFragment(fragment);
            // Asks for the menu to be prepared again, so onPrepareOptionsMenu reads the static
            // flags as they are now.
            invalidateOptionsMenu();
        } else {
            Log.e("BaseFragmentActivity", "fragment is null");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Put before the super call so the flag sits in the same bundle that onCreate receives on
        // recreation.
        outState.putBoolean("isStateSaved", true);
        super.onSaveInstanceState(outState);
        Log.e("BaseFragmentActivity", "onSaveInstanceState");
    }


    /**
     * The class name is used as the fragment tag. commit only schedules the transaction, so the
     * fragment is attached after onCreate returns, not inside this call.
     */
    private void changeCurrentFragment(Fragment f) {
        Log.e("BaseFragmentActivity", "ChangeCurrentFragment");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layoutFHostFragment, f, f.getClass().getName());
        fragmentTransaction.commit();
    }


    /**
     * The null check covers calls made after releaseViews has cleared titleView.
     */
    public void setToolbarTitle(String str) {
        if (titleView != null) {
            titleView.setText(str);
        }
    }

    public void setToolbarTitle(int strResId) {
        if (titleView != null) {
            titleView.setText(strResId);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.ob_font_menu_base, menu);

        Log.e("BaseFragmentActivity", "onCreateOptionsMenu()");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each flag is consumed when read. For example, if showSaveMenu is true, save becomes visible
     * and the flag drops to false, so the next prepare hides the item again unless a caller sets
     * the flag once more.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (showAddMenu) {
            menu.findItem(R.id.menu_add_new).setVisible(true);
            showAddMenu = false;
        } else {
            menu.findItem(R.id.menu_add_new).setVisible(false);
        }
        if (showSaveMenu) {
            menu.findItem(R.id.menu_save).setVisible(true);
            showSaveMenu = false;
        } else {
            menu.findItem(R.id.menu_save).setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("BaseFragmentActivity", "**onActivityResult()**");
        FragmentManager fragmentManager = getSupportFragmentManager();
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BaseFragmentActivity", "onDestroy()");
        releaseViews();
        cleanUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("BaseFragmentActivity", "onBackPressed()");
    }

    /**
     * Clears the view fields so the destroyed activity no longer holds them.
     */
    private void releaseViews() {

        if (titleView != null) {
            titleView = null;
        }
        if (iconView != null) {
            iconView.setOnClickListener(null);
            iconView = null;
        }

        if (toolbar != null) {
            toolbar = null;
        }
    }

    private void cleanUp() {
    }

    /**
     * Identifier 1 gives a TutorialVideoFragment; every other value returns null, which onCreate
     * logs and then skips.
     */
    private BaseFragment3 createFragment(int identifier) {
        BaseFragment3 fragment = null;
        switch (identifier) {
            case 1:
                fragment = new TutorialVideoFragment();
                break;
        }
        return fragment;
    }
}
