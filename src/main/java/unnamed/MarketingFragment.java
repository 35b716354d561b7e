/*
 * Shows a shuffled vertical list of app advertisements, taken from AdsManager, with an empty view
 * when there are none. onCreate prepares the advertisement cache and DAO from the host activity.
 * onViewCreated attaches the adapter before the first load, so later loads only refill the shared
 * appList and notify. The error view retries the load when tapped. The view teardown hooks detach
 * the adapter and drop the RecyclerView reference.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;
import java.util.Collections;

public class MarketingFragment extends AppBaseFragment implements FontSerializable {

    /**
     * The adapter receives this same list instance, so loadApps refills it in place instead of
     * replacing it; reassigning the field would leave the adapter showing the old list.
     */
    ArrayList<AppAd> appList = new ArrayList<>();
    private RecyclerView listAllApp;
    private MarketingAdapter marketingAdapter;
    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    private AdvertiseCacheManager advSync;
    private AdvertiseDao advertiseDAO;
    private ProgressDialog progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Recommended for you");

        if (getActivity() != null) {
            advSync = new AdvertiseCacheManager(getActivity());
            // Ad caching is skipped for users who bought ad-free; the DAO is still created either
            // way.
            if (!SessionManager.getInstance().isAdFreePurchased()) {
                advSync.cacheAll();
            }

            if (getActivity() != null) {
                advertiseDAO = new AdvertiseDao(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_marketing_fragment, container, false);
        this.listAllApp = (RecyclerView) view.findViewById(R.id.listAllApp);
        this.errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        this.emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        TextView labelError = view.findViewById(R.id.labelError);
        // The app name is the single format argument inserted into the err_error_list string.
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Vertical, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.listAllApp.setLayoutManager(layoutManager);


        // The adapter must exist before loadApps so that its notifyDataSetChanged call reaches the
        // RecyclerView; otherwise the list is filled with no adapter to notify.
        setupAdapter();

        loadApps();
        // Tapping the error view reruns the same load, which clears and refills the list.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MarketingFragment.this.loadApps();
            }
        });
    }

    /**
     * Needs baseActivity; when it is null no adapter is set, and loadApps then skips the notify
     * step.
     */
    private void setupAdapter() {
        if (this.baseActivity != null) {
            this.marketingAdapter = new MarketingAdapter(this.baseActivity, new GlideImageLoader(this.baseActivity.getApplicationContext()), this.appList);
            this.listAllApp.setAdapter(this.marketingAdapter);
            Log.i("MarketingFragment", "App List Size :" + this.appList.size());
        }

    }

    private void loadApps() {
        if (this.advertiseDAO == null) {
            // Falls back to baseActivity when onCreate found no activity and left the DAO unset.
            this.advertiseDAO = new AdvertiseDao(this.baseActivity);
        }
        // Clearing before addAll makes each load replace the previous contents; repeated retries
        // never append duplicates.
        this.appList.clear();
        this.appList.addAll(AdsManager.getInstance().getAdvertise());
        if (this.appList == null || this.appList.size() <= 0) {
            AdvertiseCacheManager advertiseCacheManager = this.advSync;
            updateViewVisibility();
            return;
        }
        // The order is reshuffled on every load, so each retry can show a different sequence.
        Collections.shuffle(this.appList);
        if (marketingAdapter != null) {
            this.marketingAdapter.notifyDataSetChanged();
        }

        updateViewVisibility();
    }

    private void showErrorIfEmpty() {
        if (this.appList == null || this.appList.size() == 0) {
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty list shows only the empty view; a filled list shows only the RecyclerView. The
     * error view is hidden in both cases.
     */
    private void updateViewVisibility() {
        if (this.appList == null || this.appList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listAllApp.setVisibility(View.GONE);
            this.errorView.setVisibility(View.GONE);
            return;
        }
        Log.i("MarketingFragment", "BG Empty List Hide bgImages Size :" + this.appList.size());
        this.emptyView.setVisibility(View.GONE);
        this.listAllApp.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
    }

    @Override
    public AppBaseFragment createFragment(Bundle bundle) {
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The RecyclerView reference is nulled, so whichever of onDetach or onDestroyView runs
        // second skips this block.
        if (marketingAdapter != null && listAllApp != null) {
            listAllApp.setAdapter(null);
            listAllApp = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (marketingAdapter != null && listAllApp != null) {
            listAllApp.setAdapter(null);
            listAllApp = null;
        }
    }
}
