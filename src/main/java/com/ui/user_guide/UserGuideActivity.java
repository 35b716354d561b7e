/*
 * Runs a three-page first-launch guide in a ViewPager with a circle page indicator. Opening the
 * guide clears the session's first-time flag. A page-change listener shows Skip and a Next label
 * on the first two pages, and hides Skip and shows a Done label on the last page. Clicks read that
 * label back to decide between moving to the next page and finishing. The back key does nothing
 * while the guide is shown.
 */
package com.ui.user_guide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;
import com.ui.view.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import unnamed.SessionManager;
import unnamed.UserGuideOneFragment;
import unnamed.UserGuideThreeFragment;
import unnamed.UserGuideTwoFragment;

public class UserGuideActivity extends AppCompatActivity implements View.OnClickListener {

    private MyViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private Button btnSkip, btnNext;
    UserGuidePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        initViews();
    }

    private void initViews() {
        btnNext = findViewById(R.id.btnNext);
        btnSkip = findViewById(R.id.btnSkip);
        pageIndicator = findViewById(R.id.circleAdvIndicator);
        viewPager = findViewById(R.id.viewpager);
        btnSkip.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        setupViewPager(viewPager);
        // The flag is cleared as soon as the guide opens, whether or not the user reaches the last
        // page.
        SessionManager.getInstance().setFirstTime(false);

    }

    private void setupViewPager(MyViewPager viewPager) {
        adapter = new UserGuidePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UserGuideOneFragment(), "");
        adapter.addFragment(new UserGuideTwoFragment(), "");
        adapter.addFragment(new UserGuideThreeFragment(), "");
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.color_app_divider));
        pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.colorAccent));
        // The listener keeps the buttons in step with the page. The index 2 below only matches the
        // last page because exactly three fragments are added above.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // the last page hides "skip" and turns "next" into "done"
                if (position == 2) {
                    btnSkip.setVisibility(View.INVISIBLE);
                    btnNext.setText("DONE");
                } else {
                    btnNext.setText("NEXT");
                    btnSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnNext:
                // The button's own label is the state here: it reads "DONE" only after
                // onPageSelected has reached the last page. Changing either string without
                // changing the other would stop Done from finishing.
                if (btnNext.getText().equals("DONE")) {
                    finish();
                } else {
                    // Reached only on pages 0 and 1, so the next index is 1 or 2 and stays within
                    // the three pages.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.btnSkip:
                finish();
                break;
        }
    }

    /**
     * The empty body skips super, so a back press neither finishes nor navigates. Only Skip or
     * Done close the guide.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Serves fragments that are created ahead of time, in insertion order, with a parallel list of
     * titles. Every title passed here is empty.
     */
    class UserGuidePagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments;
        private final ArrayList<String> fragmentTitles;
        private Fragment currentFragment;

        public UserGuidePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList();
            this.fragmentTitles = new ArrayList();
        }

        /**
         * Returns null until the pager has called setPrimaryItem at least once.
         */
        public Fragment getCurrentFragment() {
            return this.currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment fragment, String titles) {
            this.fragments.add(fragment);
            this.fragmentTitles.add(titles);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.fragmentTitles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the page the pager reports as primary. The cast holds because addFragment
            // accepts only Fragment.
            if (getCurrentFragment() != object) {
                this.currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
