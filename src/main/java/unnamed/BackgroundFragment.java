/*
 * Shows a grid of background videos for one catalog, fetched with Volley, and sends a tap either
 * to a purchase dialog or to the preview screen. onCreate reads the catalog, orientation and size
 * values from the arguments. onViewCreated wires the adapter and calls loadBackgroundImages; when
 * no session token is stored, that method first runs guestLogin, which calls it back, and
 * otherwise it posts the catalog id. Responses are merged into items without repeating image ids,
 * and updateErrorView and updateEmptyView set the overlay views from the list state. Free status
 * comes from the session's free-id list and the ad-free flag, is refreshed in onResume and decides
 * where onItemSelected goes; BackgroundOptFragment is asked to show a purchase dialog or to run
 * showAdThenPreview, and onImageSelected or gotoPreviewVideo starts PreviewActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.PreviewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ItemCallback so the adapter reports taps here; of its callbacks, only onItemSelected
 * does any work.
 */
public class BackgroundFragment extends ProgressBaseFragment implements ItemCallback {

    /**
     * Used only in onCreate, to build outputPath.
     */
    private FileStorage storageUtil;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;
    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    private ProgressBar errorProgressBar;
    private TextView progressIndicator;
    private ProgressDialog progressDialog3;

    /**
     * Grows only through addNewItems and is never cleared here, so a reload can only append ids
     * that are not yet listed.
     */
    private ArrayList<BgImage> items = new ArrayList<>();

    private PurchaseItemDao purchaseItemDao;
    private ClickListener listener;

    /**
     * Host activity cached in onAttach; it serves as the Context for the DAO, the requests and the
     * intents.
     */
    private Activity activity11;
    /**
     * Debounce flag: set by the first accepted tap and cleared 500 ms later by resetRunnable, or
     * in onDestroyView, so taps in between are dropped.
     */
    private boolean itemClickBusy;
    /**
     * Set before the single guest login that a 400 may trigger, and cleared on a successful load
     * or a retry tap, so repeated 400s cannot chain into endless logins.
     */
    private boolean guestLoginAfter400;
    private DbUtils dbUtils;
    private Handler handler;
    private Runnable resetRunnable;
    private Intent previewIntent;
    /**
     * Catalog ids from purchaseItemDao, loaded in onViewCreated and read by isImageUnlocked; null
     * until then.
     */
    ArrayList<Integer> freeImageIds;
    private int catalogId;
    int orientation = 1;


    /**
     * Video path of the last tapped item; gotoPreviewVideo does nothing while this is blank.
     */
    String selectedVideoPath = "";
    private String selectedThumbnailPath = "";
    boolean isFreeCatalog = false;
    boolean createYourOwn = false;
    float sampleHeight = 0.0f;
    float sampleWidth = 0.0f;
    /**
     * Holds the adapter index passed to onItemSelected, as a string; it is the key that
     * isFreeFromPrefs checks and that onImageSelected adds to the free list.
     */
    String selectedImageId = "";

    /**
     * Ratio values forwarded to PreviewActivity. In create-your-own mode they copy the sample
     * size; otherwise they come from their own arguments.
     */
    private float imageRatioWidth = 0.0f;
    private float imageRatioHeight = 0.0f;

    /**
     * Built once in onCreate from the files directory, the app name and the current time in
     * milliseconds, so each instance gets its own .mp4 name; only logged in onActivityResult.
     */
    private String outputPath = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity11 = getActivity();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on activity11, which onAttach has set because onAttach always runs before
        // onCreate.
        this.purchaseItemDao = new PurchaseItemDao(this.activity11);
        dbUtils = new DbUtils(this.activity11);
        storageUtil = new FileStorage(activity11);

        this.handler = new Handler();
        // Clears the tap lock; onItemSelected posts it with a 500 ms delay.
        this.resetRunnable = new Runnable() {
            @Override
            public void run() {
                itemClickBusy = false;
            }
        };
        // Without arguments every field keeps its default: catalog 0, orientation 1, not free, not
        // create-your-own, zero sizes and an empty outputPath.
        Bundle args = getArguments();
        if (args != null) {
            catalogId = args.getInt("catalog_id");
            orientation = args.getInt("orientation");
            isFreeCatalog = args.getBoolean("is_free");
            createYourOwn = args.getBoolean("selected_create_your_own");
            sampleHeight = args.getFloat("sample_height");
            sampleWidth = args.getFloat("sample_width");
            Log.i("BackgroundFragment_NEW", "catalog_id : "
                    + catalogId + " Orientation : " + orientation + " isFreeCatalog : " + isFreeCatalog);
            if (storageUtil != null) {
                outputPath = storageUtil.getFilesDirPath() + "/" + BusinessCardApplication.appName + "/" + (System.currentTimeMillis() + ".mp4");
            }
            // Create-your-own has no template ratio, so the sample size is used as the ratio; for
            // example, sample width 720 and height 1280 give ratio width 720 and ratio height
            // 1280.
            if (createYourOwn) {
                imageRatioHeight = sampleHeight;
                imageRatioWidth = sampleWidth;
            } else {
                imageRatioWidth = args.getFloat("image_ratio_width");
                imageRatioHeight = args.getFloat("image_ratio_height");
            }
            Log.i("BackgroundFragment_NEW", "onCreate: imageRatioWidth: " + imageRatioWidth + "imageRatioHeight : " + imageRatioHeight);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.background_list_new, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listAllBg);
        progressIndicator = (TextView) view.findViewById(R.id.txtProgressIndicator);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        errorProgressBar = (ProgressBar) view.findViewById(R.id.errorProgressBar);
        ((TextView) view.findViewById(R.id.labelError)).setText(String.format(getString(R.string.err_error_list), new Object[]{getString(R.string.app_name)}));
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isImageUnlocked treats a null or empty list as nothing unlocked, so it depends on this
        // load.
        if (this.purchaseItemDao != null) {
            freeImageIds = new ArrayList(this.purchaseItemDao.getCatalogIds());
        }
        // Retry: shows the small spinner, re-arms the one-time guest login for a 400 and fetches
        // again.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                errorProgressBar.setVisibility(View.VISIBLE);
                guestLoginAfter400 = false;
                loadBackgroundImages();
            }
        });
        // The adapter receives items here; later additions are announced with notify calls rather
        // than passed in again.
        adapter = new BackgroundAdapter(activity11, new GlideImageLoader(activity11), items);
        adapter.setItemClickListener(this);
        // The pro label depends on whether the whole catalog is free; onResume updates it if that
        // changes.
        adapter.applyShowProLabel(isFreeCatalog);
        recyclerView.setAdapter(adapter);
        Log.i("BackgroundFragment_NEW", "get All Sticker by Id :" + catalogId);
        loadBackgroundImages();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("BackgroundFragment_NEW", "isVisibleToUser; " + isVisibleToUser + "-> " + catalogId);
    }

    /**
     * Replays the bottom-up grid animation; called only when a response inserted new rows.
     */
    private void runLayoutAnimation() {
        Log.i("BackgroundFragment_NEW", " runLayoutAnimation ");
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.grid_layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Fetches the catalog's backgrounds. With no stored token it runs guestLogin instead, and that
     * call's success stores a token and calls back here, so the catalog request is sent only with
     * a Bearer token.
     */
    private void loadBackgroundImages() {
        String apiToCall = ApiConfig.bkgVideosByCatalogIdUrl;
        String sessionToken = SessionManager.getInstance().getSessionToken();
        if (sessionToken == null || sessionToken.length() == 0) {
            this.guestLogin();
            return;
        }
        // The body is the Gson-serialized CatalogSyncState, with only the catalog id set.
        CatalogSyncState catalogSyncState = new CatalogSyncState();
        catalogSyncState.setCatalogId(catalogId);
        Gson gson = new Gson();
        String jsonBody = gson.toJson(catalogSyncState, CatalogSyncState.class);
        Log.i("BackgroundFragment_NEW", "API_TO_CALL: " + apiToCall + "\tRequest: \n" + jsonBody);
        // Shows the text indicator; the response callbacks hide it again through onCancel2.
        showProgress2();
        Log.i("BackgroundFragment_NEW", "TOKEN: ***");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + sessionToken);
        GsonRequest<CategoryNameResponse> gsonRequest = new GsonRequest<CategoryNameResponse>(Request.Method.POST, apiToCall, jsonBody, CategoryNameResponse.class, headers,
                new Response.Listener<CategoryNameResponse>() {
                    public void onResponse(CategoryNameResponse response) {
                        Log.i("BackgroundFragment_NEW", " bgImageByCat Response : " + ((response.getResponse() != null && response.getResponse().getImageList() != null) ? response.getResponse().getImageList().size() : 0));
                        guestLoginAfter400 = false;
                        onCancel2();
                        // Results that arrive after the fragment has left its activity are
                        // dropped, so no detached view is touched.
                        if (AppUtils2.isContextAlive(activity11) && isAdded()) {
                            if (response.getResponse() != null && response.getResponse().getImageList() != null && response.getResponse().getImageList().size() > 0) {
                                Log.i("BackgroundFragment_NEW", "Data found");
                                // Only ids not already listed are appended. For example, 10 rows
                                // already present and 4 new ones give notifyItemRangeInserted(10,
                                // 4).
                                int newItemsCount = addNewItems(response.getResponse().getImageList());
                                if (newItemsCount > 0) {
                                    adapter.notifyItemRangeInserted(items.size() - newItemsCount, newItemsCount);
                                    runLayoutAnimation();
                                }
                            }
                            // A non-empty list hides both overlays. An empty list, whether the
                            // response had no data or no new rows, shows the empty view.
                            if (items.size() > 0) {
                                updateErrorView();
                                updateEmptyView();
                            } else {
                                Log.e("BackgroundFragment_NEW", "Empty list");
                                if (items.size() == 0) {
                                    updateEmptyView();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.e("BackgroundFragment_NEW", "Response:" + error.getMessage());
                        if (AppUtils2.isContextAlive(activity11) && isAdded()) {
                            onCancel2();
                            // ApiError carries the HTTP status; any other Volley error goes
                            // straight to the error view.
                            if (error instanceof ApiError) {
                                boolean isHandleError = true;
                                ApiError apiError = (ApiError) error;
                                Log.e("BackgroundFragment_NEW", "Status Code: " + apiError.getCode());
                                switch (apiError.getCode()) {
                                    // A 400 starts one guest login to get a fresh session, and the
                                    // flag blocks another until a success or a retry clears it.
                                    // The error view is still shown below.
                                    case 400: {
                                        if (!guestLoginAfter400) {
                                            guestLoginAfter400 = true;
                                            guestLogin();
                                        }
                                        break;
                                    }
                                    // On a 401 the error cause carries a replacement token, which
                                    // is stored before the load runs again. No error view is shown
                                    // in this case, even when the cause is empty.
                                    case 401: {
                                        String sessionToken = apiError.getErrCause();
                                        if (sessionToken != null && !sessionToken.isEmpty()) {
                                            SessionManager.getInstance().setSessionToken(sessionToken);
                                            loadBackgroundImages();
                                        }
                                        isHandleError = false;
                                        break;
                                    }
                                }
                                if (isHandleError) {
                                    Log.e("BackgroundFragment_NEW", "getAllBgImageRequest Response:" + apiError.getMessage());
                                    updateErrorView();
                                }
                            } else {
                                Log.e("BackgroundFragment_NEW", "getAllBgImageRequest Response:" + VolleyErrorHelper.getErrorMessage(error, activity11));
                                updateErrorView();
                            }
                        }
                    }
                });
        if (AppUtils2.isContextAlive(activity11) && isAdded()) {
            gsonRequest.addParam("api_name", apiToCall);
            gsonRequest.addParam("request_json", jsonBody);
            // Caching is on, but the entry is soft-expired first (invalidate with fullExpire
            // false), so Volley may deliver a cached copy and then the network result. onResponse
            // can then run twice, and the id check in addNewItems keeps the second pass from
            // adding the same rows.
            gsonRequest.setShouldCache(true);
            VolleyQueue.getInstance(activity11.getApplicationContext())
                    .getRequestQueue().getCache().invalidate(gsonRequest.getCacheKey(), false);
            // One retry with the default timeout and a backoff multiplier of 1, so the retry waits
            // as long as the first try.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs.intValue(), 1, 1.0f));
            VolleyQueue.getInstance(activity11.getApplicationContext()).addToRequestQueue(gsonRequest);
        }
    }

    /**
     * Requests an anonymous session token with an empty JSON body and no headers.
     */
    private void guestLogin() {
        String apiToCall = ApiConfig.guestLoginUrl;
        String jsonRequest = "{}";
        Log.i("BackgroundFragment_NEW", "API_TO_CALL: " + apiToCall + "\nRequest:" + jsonRequest);
        GsonRequest<GuestLoginResponse> gsonRequest =
                new GsonRequest<GuestLoginResponse>(
                        Request.Method.POST,
                        apiToCall,
                        jsonRequest,
                        GuestLoginResponse.class,
                        null,
                        new Response.Listener<GuestLoginResponse>() {
                            @Override
                            public void onResponse(GuestLoginResponse response) {
                                // With a non-empty token the token is stored and
                                // loadBackgroundImages runs again; an empty token ends the chain
                                // without any view change.
                                String sessionToken = response.getResponse().getSessionToken();
                                Log.i("BackgroundFragment_NEW", "doGuestLoginRequest Response Token : " + (sessionToken != null ? "***" : null));
                                if (isAdded()) {
                                    if (sessionToken != null && sessionToken.length() > 0) {
                                        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                                        loadBackgroundImages();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("BackgroundFragment_NEW", "doGuestLoginRequest Response:" + error.getMessage());
                                // A failed login shows the error view, and its retry tap starts
                                // loadBackgroundImages again.
                                if (AppUtils2.isContextAlive(activity11) && isAdded()) {
                                    VolleyErrorHelper.getErrorMessage(error, activity11);
                                    updateErrorView();
                                }
                            }
                        });


        if (AppUtils2.isContextAlive(activity11) && isAdded()) {
            // Not cached, so each guest login reaches the server.
            gsonRequest.setShouldCache(false);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs.intValue(), 1, 1.0f));
            VolleyQueue.getInstance(activity11.getApplicationContext())
                    .addToRequestQueue(gsonRequest);
        }
    }

    /**
     * Appends the entries of newItems whose image id is not already listed and returns how many
     * were appended. Each incoming item, duplicate or not, first gets its free flag from the
     * session's free-id list.
     */
    private int addNewItems(ArrayList<BgImage> newItems) {
        int newItemsCount = 0;
        // Duplicates are checked against this snapshot taken before the loop, so only rows listed
        // before the call count. Two equal ids in one batch are both appended.
        ArrayList<BgImage> tmpItems = new ArrayList<>();
        tmpItems.addAll(items);
        Log.i("BackgroundFragment_NEW", "CatalogDetailList size: " + items.size());
        for (BgImage item : newItems) {
            boolean isFree = isFreeFromPrefs(String.valueOf(item.getImgId()));
            item.setIsFree(isFree ? 1 : 0);
            int imgId = item.getImgId();
            boolean isDuplicate = false;
            for (BgImage existing : tmpItems) {
                if (existing != null && existing.getImgId().intValue() == imgId) {
                    isDuplicate = true;
                }
            }
            if (!isDuplicate)
            {
                items.add(item);
                newItemsCount++;
            }
        }
        return newItemsCount;
    }

    /**
     * Hides the text indicator; progressDialog3 is dismissed only when it has been set.
     */
    public void onCancel2() {
        this.progressIndicator.setVisibility(View.GONE);
        if (this.progressDialog3 != null) {
            this.progressDialog3.dismiss();
        }
    }

    public void showProgress2() {
        this.progressIndicator.setVisibility(View.VISIBLE);

    }

    /**
     * With no items, shows the error view and hides the spinner and the empty view. With items,
     * hides all three.
     */
    private void updateErrorView() {
        if (items == null || items.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * With no items, shows the empty view and hides the error view, leaving errorProgressBar as it
     * is. With items, hides all overlays.
     */
    private void updateEmptyView() {

        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Starts PreviewActivity with request code 3112 for the last tapped video; needs a live
     * activity and a non-blank selectedVideoPath. Both branches set the same extras and differ
     * only in is_from_sticker: 1 for create-your-own, 0 otherwise.
     */
    public void gotoPreviewVideo() {
        if (AppUtils2.isContextAlive(activity11)) {
            if (this.selectedVideoPath != null && !this.selectedVideoPath.trim().isEmpty()) {
                if (createYourOwn) {
                    Log.i("BackgroundFragment_NEW", "gotoPreviewVideo:IF  isFromCreateYourOwn: " + createYourOwn);
                    previewIntent = new Intent(activity11, PreviewActivity.class);
                    previewIntent.putExtra("orientation", orientation);
                    previewIntent.putExtra("is_from_sticker", 1);
                    previewIntent.putExtra("img_path", selectedVideoPath);
                    previewIntent.putExtra("img_path_thumbnail", selectedThumbnailPath);
                    previewIntent.putExtra("selected_create_your_own", createYourOwn);
                    previewIntent.putExtra("sample_height", sampleHeight);
                    previewIntent.putExtra("sample_width", sampleWidth);
                    previewIntent.putExtra("image_ratio_width", imageRatioWidth);
                    previewIntent.putExtra("image_ratio_height", imageRatioHeight);
                } else {
                    Log.i("BackgroundFragment_NEW", "gotoPreviewVideo:ELSE  isFromCreateYourOwn: " + createYourOwn);
                    previewIntent = new Intent(activity11, PreviewActivity.class);
                    previewIntent.putExtra("orientation", orientation);
                    previewIntent.putExtra("is_from_sticker", 0);
                    previewIntent.putExtra("img_path", selectedVideoPath);
                    previewIntent.putExtra("img_path_thumbnail", selectedThumbnailPath);
                    previewIntent.putExtra("selected_create_your_own", createYourOwn);
                    previewIntent.putExtra("sample_height", sampleHeight);
                    previewIntent.putExtra("sample_width", sampleWidth);
                    previewIntent.putExtra("image_ratio_width", imageRatioWidth);
                    previewIntent.putExtra("image_ratio_height", imageRatioHeight);
                }

                startActivityForResult(previewIntent, 3112);
            }
        }
    }

    @Override
    public void onItemViewClick(View view, int position) {

    }

    /**
     * Tap handler: holder is the tapped BgImage, and a tap within 500 ms of the last accepted one
     * is ignored.
     */
    @Override
    public void onItemSelected(int index, Object holder) {
        if (!this.itemClickBusy) {
            this.itemClickBusy = true;
            if (!(this.handler == null || this.resetRunnable == null)) {
                // Schedules the unlock 500 ms later.
                this.handler.postDelayed(this.resetRunnable, 500);
            }
            BgImage selectedBgImage = (BgImage) holder;
            if (selectedBgImage != null) {
                selectedVideoPath = selectedBgImage.getVideoFile();
                selectedThumbnailPath = selectedBgImage.getwebThumbnailImg();
                // Stores the adapter index as the key for the free-list check here and for
                // onImageSelected.
                selectedImageId = String.valueOf(index);

                // When neither the whole catalog nor this key is free, the parent
                // BackgroundOptFragment shows its purchase dialog; otherwise changeTab hands off
                // to the preview. For example, a paid catalog with key "3" missing from the free
                // list leads to the purchase dialog.
                if (!isFreeCatalog && !isFreeFromPrefs(selectedImageId)) {
                    Log.i("BackgroundFragment_NEW", "onItemClick: " + "not free");
                    BackgroundOptFragment stickerOptionsFragment = (BackgroundOptFragment) this.getParentFragment();
                    if (stickerOptionsFragment != null && stickerOptionsFragment instanceof BackgroundOptFragment) {
                        stickerOptionsFragment.showPurchaseDialog();
                    }
                } else {
                    Log.i("BackgroundFragment_NEW", "onItemClick: " + "isFreeCatalog:");
                    changeTab();
                }
                Log.i("BackgroundFragment_NEW", "onItemClick: " + selectedBgImage.toString());
            }
        }
    }

    @Override
    public void onItemToggled(int pos, Boolean isSelected) {

    }

    @Override
    public void onItemNamed(int index, String name) {

    }

    /**
     * Finds BackgroundOptFragment in the activity's fragment manager, using its class name as the
     * tag, and calls showAdThenPreview. If the fragment is missing or this one is detached, only
     * an error is logged.
     */
    private void changeTab() {
        if (AppUtils2.isContextAlive(getActivity()) && isAdded()) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(BackgroundOptFragment.class.getName());
            if (fragment == null || !(fragment instanceof BackgroundOptFragment)) {
                Log.e("BackgroundFragment_NEW", "cannot change tab its null...");
            } else {
                ((BackgroundOptFragment) fragment).showAdThenPreview();
            }
        } else {
            Log.e("BackgroundFragment_NEW", "cannot change tab its null...");
        }
    }

    /**
     * Opens BaseFragmentActivity with EXTRA_FRAGMENT_SIGNUP set to 4.
     */
    public void openSignup() {
        Intent loginIntent = new Intent(activity11, BaseFragmentActivity.class);
        loginIntent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        startActivity(loginIntent);
    }


    /**
     * Returns true when isFree is set or the ad-free purchase is recorded; otherwise true only if
     * freeImageIds holds the given id. For example, with isFree false, no ad-free purchase and
     * freeImageIds [5, 9], id 9 gives true and id 7 gives false.
     */
    private boolean isImageUnlocked(int catalogId, boolean isFree) {
        if (isFree || SessionManager.getInstance().isAdFreePurchased()) {
            return true;
        }
        if (freeImageIds != null && freeImageIds.size() > 0) {
            if (freeImageIds.contains(catalogId)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Exact string membership in the session's free-id list; a null or empty list means not free.
     * For example, with the list ["12", "40"], "40" gives true and "4" gives false.
     */
    private boolean isFreeFromPrefs(String imageId) {
        String[] prefIds = SessionManager.getInstance().getStickerFreeIdList();
        if (prefIds != null && prefIds.length > 0) {
            List<String> resList = new ArrayList<>();
            Collections.addAll(resList, prefIds);
            if (resList.size() > 0) {
                return resList.contains(imageId);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Adds the current selection to the session free list, marks the matching row free, refreshes
     * the adapter and opens the preview. selectedImageId must parse as an int, or Integer.valueOf
     * throws NumberFormatException.
     */
    public void onImageSelected() {
        SessionManager.getInstance().addStickerIdToFreeList(selectedImageId);
        if (adapter != null) {
            for (BgImage bgImage : items) {
                // Stops at the first row with that id.
                if (Integer.valueOf(selectedImageId).equals(bgImage.getImgId())) {
                    bgImage.setIsFree(1);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        gotoPreviewVideo();
    }

    /**
     * Detaches the adapter from the RecyclerView and removes any pending unlock, then nulls the
     * handler and runnable.
     */
    public void onDetach() {
        super.onDetach();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (this.handler != null && this.resetRunnable != null) {
            this.handler.removeCallbacks(this.resetRunnable);
            this.handler = null;
            this.resetRunnable = null;
        }
    }

    /**
     * Same view cleanup as onDetach, but keeps the handler and runnable for a recreated view, and
     * clears itemClickBusy directly because the removed runnable can no longer do it.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (this.handler != null && this.resetRunnable != null) {
            this.handler.removeCallbacks(this.resetRunnable);
            this.itemClickBusy = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the catalog's unlock status, which can change while the fragment is paused.
        boolean updatedIsFree = isImageUnlocked(catalogId, isFreeCatalog);
        Log.i("BackgroundFragment_NEW", "onResume: : isPurchase : " + isFreeCatalog + " CheckIsPurchase : " + updatedIsFree);
        if (items != null && items.size() > 0) {
            // Re-reads each row's free flag from the session list so that ids added elsewhere show
            // as free.
            for (BgImage image : items) {
                boolean isFree = isFreeFromPrefs(String.valueOf(image.getImgId()));
                image.setIsFree(isFree ? 1 : 0);
                adapter.notifyDataSetChanged();
            }
        }
        // When the status changed, the new value is written back into the arguments, so a fragment
        // rebuilt from them starts with it, and the pro label is updated.
        if (updatedIsFree != isFreeCatalog) {
            isFreeCatalog = updatedIsFree;
            Bundle args = getArguments();
            if (args != null) {
                args.putBoolean("is_free", isFreeCatalog);
            }
            if (adapter != null) {
                adapter.setShowProLabel(isFreeCatalog);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("BackgroundFragment_NEW", "onActivityResult: requestCode: " + requestCode);
        Log.i("BackgroundFragment_NEW", "onActivityResult: resultCode: " + resultCode);
        // Only request code 200 is handled, and only by logging.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("BackgroundFragment_NEW", "onActivityResult: " + "RESULT_OK " + outputPath);
                Log.i("BackgroundFragment_NEW", "onActivityResult: " + "data is : " + data);
            }
        }
    }
}
