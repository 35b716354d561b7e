/*
 * Generic host activity that shows one screen fragment chosen by an integer intent extra and
 * passes the intent's "bundle" extra to it as arguments. It owns the toolbar, with a back arrow
 * that finishes the activity and a title that hosted fragments can set. It also owns a pulsing
 * "more apps" button that opens the ads manager's screen. Two static flags let other code request
 * the add-new and save menu items for one menu preparation. Activity results are forwarded to the
 * hosted premium fragment, found by its class-name tag.
 */
package com.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;

import unnamed.AboutUsFragment;
import unnamed.AppBaseFragment;
import unnamed.PremiumFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import unnamed.CustomRatioFragment;
import unnamed.FeedbackFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.MarketingFragment;
import unnamed.SavedDraftFragment;
import unnamed.SessionManager;
import unnamed.SettingFragment;
import unnamed.TemplateListFragment;
import unnamed.TutorialVideoFragment2;
import unnamed.TutorialVideoFragment3;
import unnamed.AdsManager;

/**
 * The type Base activity.
 */
public class BaseFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True only after this activity has passed through onSaveInstanceState. It is read back on
     * recreation so the fragment restored by the FragmentManager is not replaced by a new one.
     */
    private boolean stateSaved = false;
    private TextView toolbarTitle;
    private ImageView moreAppButton;
    private YoYo.YoYoString pulseAnimation;

    /**
     * One-shot flags: the caller sets one and calls invalidateOptionsMenu. onPrepareOptionsMenu
     * then shows the item once and resets the flag, so the next menu preparation hides the item
     * again.
     */
    public static boolean addNewVisible = false;
    public static boolean saveVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("BaseFragmentActivity", "onCreate");

        setContentView(R.layout.activity_base);

        if (savedInstanceState != null) {
            stateSaved = savedInstanceState.getBoolean("isStateSaved", false);
        } else {
            Log.e("BaseFragmentActivity", "** savedInstanceState is null **");
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolBarTitle);
        moreAppButton = (ImageView) findViewById(R.id.btnMoreApp);
        toolbarTitle.setText("");

        toolbar.setNavigationIcon(R.drawable.ic_editor_back_white);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAfterTransition exists from API 21, where it lets a shared-element return
                // transition play; older devices simply finish.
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

        // Extra values 1 to 9 map to fragments in createFragment; a missing extra defaults to 0,
        // which gives null and only logs an error.
        AppBaseFragment currentFragment = createFragment(getIntent().getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));

        if (currentFragment != null) {
            currentFragment.setArguments(getIntent().getBundleExtra("bundle"));
            Log.i("BaseFragmentActivity", "current fragment: " + currentFragment.getClass().getName());

            if (currentFragment.getClass().getName().equals(MarketingFragment.class.getName())) {
                moreAppButton.setVisibility(View.GONE);
            } else {
                moreAppButton.setVisibility(View.VISIBLE);
            }

            // When the activity is recreated, the FragmentManager has already restored the
            // previous fragment, so replacing it here would discard its state.
            if (!stateSaved) {
                changeCurrentFragment(currentFragment);
            }
            // Forces onPrepareOptionsMenu to run again so the static visibility flags are applied.
            invalidateOptionsMenu();
        } else {
            Log.e("BaseFragmentActivity", "fragment is null");
        }

        try {
            // repeat(-1) makes the pulse run until onDestroy stops it. Any Throwable from starting
            // the animation is only printed, so the screen still opens.
            pulseAnimation = YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .repeat(-1)
                    .playOn(moreAppButton);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        moreAppButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // INVISIBLE keeps the button's space in the toolbar while hiding it once the ad-free
        // purchase is recorded.
        if (SessionManager.getInstance().isAdFreePurchased()) {
            moreAppButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before super so it is saved in the same Bundle that onCreate reads
        // back.
        outState.putBoolean("isStateSaved", true);
        super.onSaveInstanceState(outState);
        Log.e("BaseFragmentActivity", "onSaveInstanceState");
    }

    private void changeCurrentFragment(Fragment fragment) {
        Log.e("BaseFragmentActivity", "ChangeCurrentFragment");
        FragmentTransaction transactionHelper = getSupportFragmentManager().beginTransaction();
        // The fragment's class name is used as its tag, which is how onActivityResult finds
        // PremiumFragment later.
        transactionHelper.replace(R.id.layoutFHostFragment, fragment, fragment.getClass().getName());
        transactionHelper.commit();
    }

    /**
     * toolbarTitle is null until onCreate has run, so calls made earlier are ignored.
     */
    public void setToolbarTitle(String title){
        if(toolbarTitle!=null){
            toolbarTitle.setText(title);
        }
    }

    public void setToolbarTitle(int res){
        if(toolbarTitle!=null){
            toolbarTitle.setText(res);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        Log.e("BaseFragmentActivity", "onCreateOptionsMenu()");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (addNewVisible) {
            menu.findItem(R.id.menu_add_new).setVisible(true);
            addNewVisible = false;
        } else {
            menu.findItem(R.id.menu_add_new).setVisible(false);
        }

        if (saveVisible) {
            menu.findItem(R.id.menu_save).setVisible(true);
            saveVisible = false;
        } else {
            menu.findItem(R.id.menu_save).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("BaseFragmentActivity", "**onActivityResult()**");
        // Results are delivered only to PremiumFragment; when another fragment is hosted the
        // lookup returns null and the result is just logged.
        PremiumFragment premiumFragment = (PremiumFragment) getSupportFragmentManager().findFragmentByTag(PremiumFragment.class.getName());
        if (premiumFragment != null) {
            premiumFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e("BaseFragmentActivity", "bgImageFragmentNew is null");
        }
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Maps the EXTRA_FRAGMENT_SIGNUP value to a new fragment instance; any value outside 1 to 9
     * returns null.
     */
    private AppBaseFragment createFragment(int fragmentType) {
        AppBaseFragment currentFragment = null;
        switch (fragmentType) {

            case 1:
                currentFragment = new SettingFragment();
                break;

            case 2:
                currentFragment = new FeedbackFragment();
                break;

            case 3:
                currentFragment = new AboutUsFragment();
                break;

            case 4:
                currentFragment = new PremiumFragment();
                break;

            case 5:
                currentFragment = new TutorialVideoFragment3();
                break;

            case 6:
                currentFragment = new TutorialVideoFragment2();
                break;

            case 7:
                currentFragment = new SavedDraftFragment();
                break;

            case 8:
                currentFragment = new TemplateListFragment();
                break;

            case 9:
                currentFragment = new CustomRatioFragment();
                break;

        }
        return currentFragment;
    }

    @Override
    public void onDestroy() {
        // Stopping the endless pulse releases the animator that keeps running on moreAppButton.
        if (pulseAnimation != null) {
            pulseAnimation.stop(true);
        }
        super.onDestroy();
        Log.i("BaseFragmentActivity", "onDestroy()");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("BaseFragmentActivity", "onBackPressed()");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnMoreApp) {
            AdsManager.getInstance().openMainActivity(BaseFragmentActivity.this);
        }
    }
}
