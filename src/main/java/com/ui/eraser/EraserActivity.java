/*
 * Hosts EraserFragment, built from the launching intent's extras, under a toolbar with undo, redo
 * and save controls. Undo and redo clicks go to whatever ToolActionListener was passed to
 * setEraserController. setUndoAlpha, setRedoAlpha and updateCounts are public so callers can
 * refresh the state of those buttons. Save, the toolbar's home button and the back key all look
 * the fragment up by its class-name tag and call into it.
 */
package com.ui.eraser;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.digitalvideobusinesscardmakes.R;

import unnamed.AdvertiseHandler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import unnamed.EraserFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.ToolActionListener;

public class EraserActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView undoButton, redoButton;

    /**
     * Stays null until setEraserController is called, and undo or redo clicks before that do
     * nothing.
     */
    private ToolActionListener eraserController = null;

    private TextView undoCountText, redoCountText, saveButton;

    private AdvertiseHandler adHelper;
    private FrameLayout bannerContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHelper = new AdvertiseHandler(this);
        setContentView(R.layout.activity_function);
        setupToolbar();
        bindViews();
        loadBannerAd();
        Bundle extras = getIntent().getExtras();
        Log.i("EraserActivity", "Activity bundle: " + extras.getString("img_path"));
        // The whole extras bundle goes to the fragment; the log line only reads its img_path
        // entry.
        showFragment(EraserFragment.newInstance(extras));
    }

    /**
     * Builds the toolbar only on the first call and returns the cached one after that, so later
     * calls do not reset the navigation icon or the action bar.
     */
    public Toolbar setupToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            setupNavigationIcon();
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        return toolbar;
    }

    private void bindViews() {
        undoButton = findViewById(R.id.img_undo);
        redoButton = findViewById(R.id.img_redo);
        undoCountText = findViewById(R.id.undoCount);
        redoCountText = findViewById(R.id.redoCount);
        saveButton = findViewById(R.id.btnSave);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void loadBannerAd() {
        bannerContainer = (FrameLayout)findViewById(R.id.bannerAdView);
        if(adHelper !=null){
            Log.i("EraserActivity","onViewCreated: advertiseHandler ");
            adHelper.loadBannerAd(bannerContainer, this, getString(R.string.banner_ad1), true, false, null);
        }
    }

    private void setupNavigationIcon() {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross)
                .mutate();
        // A filter colour of -1 is opaque white in ARGB, drawn over the icon with SRC_ATOP. mutate
        // keeps this tint off other users of the same drawable.
        icon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(icon);
    }

    /**
     * An alpha of exactly 0.5f is the disabled state and also makes the button unclickable. Any
     * other value leaves it clickable, so callers must pass exactly 0.5f to disable it.
     */
    public void setUndoAlpha(float alpha) {
        undoButton.setAlpha(alpha);
        if(alpha==0.5f){
            undoButton.setClickable(false);
        }else{
            undoButton.setClickable(true);
        }
    }

    public void setRedoAlpha(float alpha) {
        redoButton.setAlpha(alpha);
        if(alpha==0.5f){
            redoButton.setClickable(false);
        }else{
            redoButton.setClickable(true);
        }
    }

    /**
     * A count of zero or less hides its badge rather than showing 0.
     */
    public void updateCounts(int undoCount, int redoCount) {
        if (undoCount <= 0) {
            undoCountText.setVisibility(View.GONE);
        } else {
            undoCountText.setVisibility(View.VISIBLE);
            undoCountText.setText(String.format(getString(R.string.text_int), undoCount));
        }
        if (redoCount <= 0) {
            redoCountText.setVisibility(View.GONE);
        } else {
            redoCountText.setVisibility(View.VISIBLE);
            redoCountText.setText(String.format(getString(R.string.text_int), redoCount));
        }
    }

    public void setEraserController(ToolActionListener eraserController) {
        this.eraserController = eraserController;
    }

    private void showFragment(Fragment photoEditorFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // The tag is the fragment's class name. saveEdit and cancelEdit search by EraserFragment's
        // name, so they only find the fragment when it is an EraserFragment.
        fragmentTransaction.replace(R.id.content_main, photoEditorFragment, photoEditorFragment.getClass().getName());

        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                Log.i("EraserActivity", "Click Save");
                // The save runs 300 ms after the click rather than right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveEdit();
                    }
                }, 300);

                break;
            case R.id.img_undo:
                Log.i("EraserActivity", "Click Undo");
                // Undo calls onConfirm and redo calls onDiscard on the controller.
                if (eraserController != null) {
                    eraserController.onConfirm();
                }
                break;
            case R.id.img_redo:
                Log.i("EraserActivity", "Click Redo");
                if (eraserController != null) {
                    eraserController.onDiscard();
                }
                break;
            default:
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no items beyond the
        // navigation icon.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (cross) button asks the fragment for its stop-editing dialog instead of closing
        // the activity directly.
        if (item.getItemId() == android.R.id.home) {
            cancelEdit();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveEdit() {
        EraserFragment eraserFragment = (EraserFragment) getSupportFragmentManager().findFragmentByTag(EraserFragment.class.getName());
        if (eraserFragment != null) {
            eraserFragment.prepareResult();
        } else {
            Log.e("EraserActivity", "eraserFragment is null");
        }
    }

    private void cancelEdit() {
        EraserFragment eraserFragment = (EraserFragment) getSupportFragmentManager().findFragmentByTag(EraserFragment.class.getName());
        if (eraserFragment != null) {
            eraserFragment.showStopEditingDialog();
        } else {
            Log.e("EraserActivity", "eraserFragment is null");
        }
    }

    /**
     * super is not called, so back never finishes the activity by itself; leaving is up to the
     * fragment's dialog.
     */
    @Override
    public void onBackPressed() {
        cancelEdit();
    }

}
