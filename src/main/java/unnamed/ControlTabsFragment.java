/*
 * Hosts a two-page tab strip of rotation and size controls for a shape edit, plus a close button.
 * onAttach builds the pager adapter on the child fragment manager. In portrait orientation only,
 * onViewCreated fills the adapter with a RotationControlFragment and a ZoomControlFragment and
 * binds it to the ViewPager and TabLayout. Each page receives the EditCallback when the page is
 * created, so setListener must be called before the view is created; a later call only reaches
 * this fragment's close handling. The close button notifies the callback and then pops the parent
 * fragment manager's back stack.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.talrono.obshapecrop.ui.view.ObCShapeMyViewPager;

import java.util.ArrayList;

public class ControlTabsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "atu";
    /**
     * Receives close(), and is also passed into each control page when setupTabs creates the
     * pages.
     */
    private EditCallback listener;
    private ObCShapeMyViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView closeButton;
    private ControlPagerAdapter pagerAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new adapter is made on every attach. It sits on the child manager, so the pages live
        // as this fragment's children.
        pagerAdapter = new ControlPagerAdapter(getChildFragmentManager());
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_cs_sub_fragment_new, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabLayout);
        closeButton = view.findViewById(R.id.btnCancel);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In landscape no adapter is set, so the pager and the tab strip stay empty.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupTabs();
        }
        closeButton.setOnClickListener(this);
    }

    private void setupTabs() {
        try {
            // The count check stops a recreated view on the same adapter from adding the two pages
            // again. Each page and its title are appended together, so their positions match.
            if (pagerAdapter.getCount() == 0) {
                pagerAdapter.addFragment(RotationControlFragment.newInstance(listener), "Rotate");
                pagerAdapter.addFragment(ZoomControlFragment.newInstance(listener), "Size");
            }
            // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter
            // has to be on the pager before this call.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            // The callback runs first, even when there turns out to be no back stack entry to pop.
            if (listener != null) {
                listener.close();
            }
            FragmentManager fragmentManager = getFragmentManager();
            // c() gives the back stack entry count, b() pops the back stack
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                // Pops synchronously so the transaction completes inside this click. With no
                // entries in the parent manager, only the child manager's count is logged and
                // nothing closes.
                boolean isRemove = fragmentManager.popBackStackImmediate();
                Log.i(TAG, "Remove Fragment : " + isRemove);
            } else {
                fragmentManager = getChildFragmentManager();
                Log.i(TAG, "Back Stack Entry Count : " + fragmentManager.getBackStackEntryCount());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped before views. The pager's adapter is detached so it no longer
        // holds the pages, while the viewPager field itself stays set.
        releaseReferences();
        releaseViews();
    }

    private void releaseViews() {
        if (closeButton != null)
            closeButton = null;
        if (tabLayout != null)
            tabLayout = null;
        if (viewPager != null)
            viewPager.setAdapter(null);
    }

    private void releaseReferences() {
        if (pagerAdapter != null)
            pagerAdapter = null;
        if (listener != null)
            listener = null;
    }

    public class ControlPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages and titles are parallel lists filled only through addFragment, so index i in one
         * always matches index i in the other.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        private Fragment currentFragment;

        public ControlPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // fragment shown at the given position
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of building a new one; an index outside
            // 0..count-1 throws.
            return fragments.get(position);
        }

        // number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


        // tab title of the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        // remembers the page that became the primary item
        @Override
        public void setPrimaryItem(ViewGroup container, int position, @NonNull Object object) {
            // Records whatever object the pager reports as primary. getCurrentFragment returns
            // null until the first such call.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }
}
