/*
 * Hosts the fill-option tabs of the shape editor: a pager backed by TabsAdapter holds four child
 * fragments for transparent, color, gradient and pattern fills, and a TabLayout shows their
 * titles. The adapter is created in onAttach and filled once in onViewCreated. At that moment each
 * child receives the EditCallback held by this fragment, so setListener must be called before the
 * view is created. The cancel button tells the callback first and then pops the parent back stack
 * when it has entries.
 */
package unnamed;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.talrono.obshapecrop.ui.view.ObCShapeMyViewPager;

import java.util.ArrayList;

public class ShapeOptionsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "atv";

    // UI Components
    private TextView loadingIndicator;
    private ObCShapeMyViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView cancelButton;

    // Callbacks and Adapters
    private EditCallback listener;
    private TabsAdapter pagerAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fresh adapter is built on each attach, on the child fragment manager, so the pages
        // belong to this fragment rather than to the activity.
        pagerAdapter = new TabsAdapter(getChildFragmentManager());
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ob_cs_sub_fragment_new, container, false);

        loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        cancelButton = rootView.findViewById(R.id.btnCancel);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup ViewPager with TabLayout
        setupViewPager();
        cancelButton.setOnClickListener(this);
    }

    /**
     * Setup the ViewPager with tab adapters and populate with corresponding fragments.
     */
    private void setupViewPager() {
        try {
            // Adding fragments to the adapter
            if (pagerAdapter.getCount() == 0) {
                pagerAdapter.addFragment(TransparentColorFragment.newInstance(listener), "Transparent");
                pagerAdapter.addFragment(ColorPickerFragment.newInstance(listener), "Color");
                pagerAdapter.addFragment(GradientPickerFragment.newInstance(listener), "Gradients");
                pagerAdapter.addFragment(PatternListFragment.newInstance(listener), "Pattern");
            }

            // Setup ViewPager and link with TabLayout
            viewPager.setOffscreenPageLimit(4);
            // There are four pages and the offscreen limit just above is 4, so every page stays
            // retained and switching tabs does not rebuild any of them.
            viewPager.setAdapter(pagerAdapter);
            // Tab labels come from getPageTitle, in the order the pages were added.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            // Any exception is only printed, so the screen stays up with whatever part of the
            // setup had finished.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is told first. Then popBackStackImmediate() runs on the parent manager only
        // when that manager exists and its getBackStackEntryCount() is positive. Otherwise only the
        // child manager's getBackStackEntryCount() is logged.
        if (view.getId() == R.id.btnCancel) {
            // Handle cancel button action
            if (listener != null) {
                listener.onCancel();
            }

            // getFragmentManager returns the manager that added this fragment, and that is the
            // back stack the cancel button pops.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                boolean result = fragmentManager.popBackStackImmediate();
                Log.i(TAG, "Remove Fragment : " + result);
            } else {
                Log.i(TAG, "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped first; releaseViews then detaches the adapter from the pager so
        // the pager no longer reaches the child pages.
        clearReferences();
        releaseViews();
    }

    /**
     * Release all the views to prevent memory leaks.
     */
    private void releaseViews() {
        if (cancelButton != null) {
            cancelButton = null;
        }
        if (tabLayout != null) {
            tabLayout = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    /**
     * Clear any references to avoid memory leaks.
     */
    private void clearReferences() {
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Adapter for handling the tab fragments.
     */
    public class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * fragments and titles are parallel lists. addFragment appends to both, so index i in one
         * matches index i in the other, and getCount covers both.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        /**
         * This holds the last object passed to setPrimaryItem(container, position, object).
         */
        private Fragment currentFragment;

        // Constructor
        private TabsAdapter(FragmentManager fm) {
            // The one-argument FragmentStatePagerAdapter constructor selects the legacy
            // user-visible-hint behaviour, so pages receive setUserVisibleHint calls as the
            // selected page changes.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager instead of creating a new one for each
            // position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Add a new tab with a corresponding fragment.
         */
        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // Return the currently selected fragment.
        private Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the newly shown page before the base class updates menu visibility and the
            // user-visible hint for it.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
