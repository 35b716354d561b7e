/*
 * Hosts a one-page pager for shape choices. In portrait, onViewCreated fills SubShapeTabsAdapter
 * with one ShapeFragment, which receives the current EditCallback and this fragment's own
 * arguments, and then links the pager to a TabLayout. In any other orientation the pager gets no
 * adapter, but the cancel button is still wired. The adapter is created in onAttach, and the
 * references to it and to the views are dropped in onDestroy.
 */
package unnamed;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.talrono.obshapecrop.ui.view.ObCShapeMyViewPager;

import java.util.ArrayList;

public class SubShapeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "atw";

    private TabLayout tabLayout;
    private ObCShapeMyViewPager viewPager;
    private SubShapeTabsAdapter pagerAdapter;
    private EditCallback listener;
    private ImageView cancelButton;
    private Bundle arguments;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new adapter is built on each attach, on the child fragment manager, so the page is
        // owned by this fragment.
        pagerAdapter = new SubShapeTabsAdapter(getChildFragmentManager());
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ObCShapeSubShapeFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so that addFragment can hand the same arguments to the ShapeFragment page;
        // it is null when no arguments were set.
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ob_cs_sub_fragment_new, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup the ViewPager only in portrait mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupViewPager();
        }

        cancelButton.setOnClickListener(this);
    }

    /**
     * Sets up the ViewPager with fragments and integrates with the TabLayout.
     */
    private void setupViewPager() {
        try {
            // The empty check stops a second ShapeFragment from being added when the view is
            // rebuilt while the adapter survives.
            if (pagerAdapter.getCount() == 0) {
                pagerAdapter.addFragment(ShapeFragment.newInstance(listener));
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            if (listener != null) {
                listener.onCancel();
            }

            // Handle fragment back stack
            FragmentManager fragmentManager = getFragmentManager();
            // Same cancel order as the other host: notify the listener, then call
            // popBackStackImmediate() on the parent manager only when its back stack is not empty.
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                boolean result = fragmentManager.popBackStackImmediate();
                Log.i(TAG, "Remove Fragment : " + result);
            } else {
                // With no parent manager, or an empty back stack, nothing is popped; only the
                // child manager's entry count is logged.
                Log.i(TAG, "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fields are cleared before releaseViews detaches the adapter from the pager.
        clearReferences();
        releaseViews();
    }

    /**
     * Releases unnecessary views to free up memory.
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
     * Clears references to prevent memory leaks.
     */
    private void clearReferences() {
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (arguments != null) {
            arguments = null;
        }
    }

    /**
     * Adapter for the sub-shape tab fragments.
     */
    public class SubShapeTabsAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        /**
         * Holds the last object passed to setPrimaryItem and is updated only when that object
         * changes.
         */
        private Fragment currentFragment;

        // Constructor
        public SubShapeTabsAdapter(FragmentManager fm) {
            // The one-argument constructor selects the legacy behaviour, which calls
            // setUserVisibleHint on pages as the primary page changes.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the single instance built in setupViewPager; position 0 is the only valid
            // index.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Add a Fragment to the list, passing it this fragment's arguments.
         */
        private void addFragment(Fragment fragment) {
            // This runs before the adapter is given to the pager, so the ShapeFragment already
            // holds the host's arguments when the pager first creates it.
            fragment.setArguments(SubShapeFragment.this.arguments);
            fragments.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // addFragment adds no title, so titles stays empty and this returns null, leaving the
            // single tab without text.
            return position < titles.size() ? titles.get(position) : null;
        }

        // Return the currently selected fragment.
        private Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
