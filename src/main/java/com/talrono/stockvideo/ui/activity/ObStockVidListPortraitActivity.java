package com.talrono.stockvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.digitalvideobusinesscardmakes.R;

import unnamed.StockVideoListFragment;

/**
 * Hosts the stock video list (portrait orientation, set in the manifest). The intent's "bundle"
 * extra (e.g. stockTag) becomes the fragment's arguments; the fragment sets the result and
 * finishes this activity itself.
 */
public class ObStockVidListPortraitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ob_stock_vid_list);
        if (savedInstanceState == null) {
            StockVideoListFragment fragment = new StockVideoListFragment();
            fragment.setArguments(getIntent().getBundleExtra("bundle"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutFHostFragment, fragment, StockVideoListFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by the activity on the fragment's behalf still reach the fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(StockVideoListFragment.class.getName());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
