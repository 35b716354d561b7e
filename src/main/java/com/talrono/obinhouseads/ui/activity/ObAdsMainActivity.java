/*
 * Reads up to four extras to style the toolbar title and set the app id, then builds a three-tab
 * pager from new featured, apps and games fragments. An extra that is missing reads as 0 or null
 * and leaves the layout's look, or the stored app id, unchanged. The pager's adapter holds the
 * fragment instances and their tab titles in matching order, and TabLayout takes its labels from
 * it.
 */
package com.talrono.obinhouseads.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.talrono.obinhouseads.ui.view.ObAdsMyViewPager;

import java.util.ArrayList;

import unnamed.AdsGamesFragment;
import unnamed.AppsFragment;
import unnamed.FeaturedAdsFragment;
import unnamed.SessionManager2;

/**
 * The in-house ads "App Store" screen opened by AdsManager.openMainActivity: a toolbar styled from
 * the extras and three tabs (featured, apps, games).
 */
public class ObAdsMainActivity extends AppCompatActivity {

    private static final String TAG = "ObAdsMainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_ads_activity_main);

        // Zero means the extra is absent, so a fully transparent colour (0) is never applied to
        // the title.
        int toolbarTextColor = getIntent().getIntExtra("PARAM_TOOLBAR_TEXT_COLOR", 0);
        String toolbarTitle = getIntent().getStringExtra("PARAM_TOOLBAR_TITLE");
        // Used as a font resource id for ResourcesCompat.getFont.
        int titleFontPath = getIntent().getIntExtra("PARAM_TITLE_FONT_PATH", 0);
        int appId = getIntent().getIntExtra("PARAM_APP_ID", 0);

        // The fragments read the app id from SessionManager2; keep it when the extra carries one.
        if (appId != 0) {
            SessionManager2.getInstance().setAppId(appId);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.txtToolbarTitle);
        // A missing title extra falls back to "App Store".
        titleView.setText(toolbarTitle != null ? toolbarTitle : "App Store");
        if (toolbarTextColor != 0) {
            titleView.setTextColor(toolbarTextColor);
        }
        if (titleFontPath != 0) {
            // Any failure while loading the font, such as an unknown resource id, is logged, and
            // the title keeps its layout font.
            try {
                Typeface typeface = ResourcesCompat.getFont(this, titleFontPath);
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                }
            } catch (Throwable th) {
                Log.e(TAG, "title font not loaded: " + th);
            }
        }
        // The back arrow finishes this screen.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ObAdsMyViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        AdsTabAdapter adapter = new AdsTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new FeaturedAdsFragment(), "Featured");
        adapter.addFragment(new AppsFragment(), "Apps");
        adapter.addFragment(new AdsGamesFragment(), "Games");
        // A limit of 2 with three tabs keeps every created page alive, so switching tabs does not
        // rebuild fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Tab labels come from getPageTitle, so they follow the order of the addFragment calls.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Parallel lists: index i of fragments and of titles belong to the same tab, which addFragment
     * keeps by adding to both.
     */
    private static class AdsTabAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        AdsTabAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added at setup rather than creating a new one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
