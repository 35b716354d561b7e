/*
 * Shows featured card templates in a vertical list. onCreate fills the shared cards list from the
 * sample store's featured samples, falling back to templates parsed from the offline JSON of
 * stored categories when none exist. setUserVisibleHint reloads the featured samples whenever it
 * reports the page visible. The adapter holds the same cards list, so in-place changes show after
 * notifyDataSetChanged. A tap sends paid templates to a sign-up screen unless ad-free was bought,
 * and otherwise asks the host activity to show its item-click ad.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

import java.util.ArrayList;

public class FeaturedFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Last tapped template, set before either branch of the click handler runs.
     */
    private TemplateJson selectedCard;
    /**
     * Shared with featuredAdapter and only changed in place, never reassigned, so the adapter
     * keeps seeing it.
     */
    private ArrayList<TemplateJson> cards = new ArrayList<>();

    private SampleDao localStore;

    private CategoryImageAdapter featuredAdapter;
    private int pageLimit = ApiConfig.defaultSortOrder;
    private SyncDao categoryStore;


    /**
     * The stores are built from the application context only when an activity is attached. Each
     * featured sample becomes a TemplateJson with its image, featured flag, json id and free flag,
     * and the third argument is always 0 here. The offline fallback runs only when no featured
     * sample exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            localStore = new SampleDao(getActivity().getApplicationContext());
            categoryStore = new SyncDao(getActivity().getApplicationContext());
        }

        cards.clear();
        ArrayList<CardObject> sampleList = localStore.getFeaturedSamples();
        for (CardObject cardObject : sampleList) {
            cards.add(new TemplateJson(cardObject.getSampleImage(),
                    cardObject.getIsFeatured(),
                    0,
                    cardObject.getJsonId(), cardObject.getIsFree()));
        }


        // fall back to the offline templates bundled with the categories
        if (cards != null && cards.size() == 0) {
            JsonListData screen = buildOfflineContainer();
            cards.addAll(screen.getImageList());
        }
    }

    /**
     * Posting with zero delay runs the reload on a later turn of the current thread's looper
     * rather than inside the hint call. When visible, the featured samples are queried again and
     * replace cards only if at least one exists, so an empty result keeps the current list,
     * including any offline fallback. The store is created from the activity if onCreate did not
     * create it; any throwable is printed and dropped.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        new Handler().postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                try {
                    Log.e("HomeFeaturedFragment", "isVisibleToUser : " + isVisible);
                    if (isVisible) {
                        ArrayList<TemplateJson> cards1 = new ArrayList<>();
                        if (localStore == null) {
                            localStore = new SampleDao(getActivity());
                        }
                        ArrayList<CardObject> sampleList = localStore.getFeaturedSamples();
                        for (CardObject cardObject : sampleList) {
                            cards1.add(new TemplateJson(cardObject.getSampleImage(),
                                    cardObject.getIsFeatured(),
                                    0,
                                    cardObject.getJsonId(), cardObject.getIsFree()));
                        }

                        if (cards1.size() > 0) {
                            cards.clear();
                            cards.addAll(cards1);
                            if (featuredAdapter != null)
                                featuredAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        }, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
    }

    /**
     * Returns all stored categories, or an empty list when the category store was never created.
     */
    private ArrayList<CatalogCategory> loadCategoryList() {
        ArrayList<CatalogCategory> categories = new ArrayList<>();
        if (categoryStore != null) {
            categories.clear();
            categories.addAll(categoryStore.getCategories());
        }
        return categories;
    }

    /**
     * Gathers the image lists of all categories whose is_offline equals 1, parsing each one's
     * offline_json with Gson as JsonListData and concatenating them in category order. Categories
     * with a null flag or any other value add nothing.
     */
    private JsonListData buildOfflineContainer() {
        JsonListData sampleList = new JsonListData();
        ArrayList<TemplateJson> tempList = new ArrayList<>();
        Gson gson = new Gson();
        for (CatalogCategory category : loadCategoryList()) {
            if (category.getIs_offline() != null) {
                if (category.getIs_offline() == 1) {
                    tempList.addAll(gson.fromJson(category.getOffline_json(), JsonListData.class).getImageList());
                }
            }
        }
        sampleList.setImageList(tempList);
        return sampleList;
    }

    /**
     * Must run after onCreateView has set recyclerView. Play icons are turned off for every row.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        featuredAdapter = new CategoryImageAdapter(getActivity(), new GlideImageLoader(getActivity().getApplicationContext()), cards);
        featuredAdapter.setShowPlayIcons(false);
        recyclerView.setAdapter(featuredAdapter);
        featuredAdapter.setOnItemClickListener(new ItemCallback() {
            @Override
            public void onItemSelected(int position, Object item) {
                try {
                    if (item != null && item instanceof TemplateJson) {
                        Log.i("HomeFeaturedFragment", "Card Click -> " +
                                item.toString());
                        TemplateJson temp = (TemplateJson) item;
                        if (temp != null) {
                            selectedCard = temp;
                            // Templates with isFree 0 open the sign-up screen with value 4 unless
                            // ad-free was purchased. Every other tap calls showItemClickAd on the
                            // host, which must be a NEWBusinessCardMainActivity; otherwise the
                            // cast throws and the catch below prints it.
                            if (selectedCard.getIsFree() == 0 && !SessionManager.getInstance().isAdFreePurchased()) {
                                Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
                                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
                                startActivity(intent);
                            } else {
                                ((NEWBusinessCardMainActivity) getActivity()).showItemClickAd();
                            }
                        } else {
                            Log.e("HomeFeaturedFragment", "Selected Json is null");
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }

            @Override
            public void onItemToggled(int position, Boolean isChecked) {

            }

            @Override
            public void onItemNamed(int position, String subCatName) {

            }

            @Override
            public void onItemViewClick(View view, int position) {

            }
        });
    }
}
