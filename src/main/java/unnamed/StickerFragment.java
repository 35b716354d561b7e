/*
 * Shows the stickers of one catalog in a RecyclerView, loading them from the server with a Bearer
 * session token. onCreate reads catalog_id, orientation and is_free from the arguments, and
 * onViewCreated binds a StickerAdapter to stickerList and calls loadStickers. When there is no
 * token, guestLogin fetches one and calls loadStickers again; a 401 that carries a new token also
 * retries, and a 400 falls back to guest login. New stickers are merged into stickerList without
 * repeating IDs, then the error and empty views are updated. Taps pass through a 500 ms debounce
 * in onItemNamed and either close the picker through StickerFragment2 or ask the parent
 * StickerFragment2 to show its purchase dialog.
 */
package unnamed;

import androidx.fragment.app.Fragment;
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerFragment extends ProgressBaseFragment implements ItemCallback {
    private ClickListener listener;
    private RecyclerView recyclerView;
    private RelativeLayout errorView;
    private RelativeLayout emptyView;
    private ProgressBar errorProgressBar;
    private DbUtils localStore;
    private PurchaseItemDao purchaseManager;
    private ProgressDialog progressDialog;
    private TextView progressIndicator;
    private Activity hostActivity;
    /**
     * Sent in the request body and matched against purchasedIds when deciding whether the catalog
     * is unlocked.
     */
    private int catalogId;
    private StickerAdapter stickerAdapter;
    String selectedImagePath = "";
    private static final String TAG = "StickerFragment";
    /**
     * Passed to the adapter in onViewCreated; addNewStickers appends to it and the adapter is then
     * told which range was inserted.
     */
    private ArrayList<BgImage> stickerList = new ArrayList<>();
    /**
     * A copy of the purchased catalog IDs from PurchaseItemDao, taken once in onViewCreated and
     * read by isCatalogUnlocked.
     */
    ArrayList<Integer> purchasedIds;
    /**
     * 1 makes onCancel2 build a portrait result and any other value a landscape one. Bundle.getInt
     * returns 0 for a missing key, so arguments without "orientation" select landscape.
     */
    int orientation = 1;
    /**
     * Passed to the adapter and can only change from false to true, in onResume.
     */
    boolean isFreeCatalog = false;
    /**
     * Holds the pos value from onItemNamed as text; isFreeSticker and onPurchaseUnlocked compare
     * it with image IDs.
     */
    String selectedImageId = "";
    private Handler handler;
    /**
     * With clickLocked this forms the tap debounce: a handled tap sets the lock and posts this
     * runnable to clear it 500 ms later.
     */
    private Runnable clickUnlockRunnable;
    private boolean clickLocked;


    public void setListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity is already set because onAttach runs before onCreate.
        this.purchaseManager = new PurchaseItemDao(hostActivity);
        this.localStore = new DbUtils(hostActivity);
        handler = new Handler();
        clickUnlockRunnable = new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        };
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.catalogId = arguments.getInt("catalog_id");
            orientation = arguments.getInt("orientation");
            isFreeCatalog = arguments.getBoolean("is_free");
            Log.i(TAG, "catalog_id : " + catalogId + " Orientation : " + orientation + " isFreeCatalog : " + isFreeCatalog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.sticker_list_new, viewGroup, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.listAllBg);
        progressIndicator = (TextView) view.findViewById(R.id.txtProgressIndicator);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        errorProgressBar = (ProgressBar) view.findViewById(R.id.errorProgressBar);
        TextView error_txt = (TextView) view.findViewById(R.id.labelError);
        String formattedString = String.format(this.getString(R.string.err_error_list),
                getString(R.string.app_name));
        error_txt.setText(formattedString);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken as a copy, so purchases recorded later are not seen until the view is created
        // again.
        if (purchaseManager != null)
            purchasedIds = new ArrayList<>(purchaseManager.getCatalogIds());
        // Tapping the error view shows its spinner and starts the whole load again, including
        // guest login when there is no token.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorProgressBar.setVisibility(View.VISIBLE);
                loadStickers();
            }
        });
        stickerAdapter = new StickerAdapter(hostActivity, new GlideImageLoader(hostActivity.getApplicationContext()),stickerList ,isFreeCatalog);
        stickerAdapter.setItemListener(this);
        recyclerView.setAdapter(stickerAdapter);
        Log.i(TAG, "get All Sticker by Id :" + catalogId);
        loadStickers();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "[onResume] " + isFreeCatalog);
        // The unlock state is checked again on every resume. It only ever upgrades isFreeCatalog,
        // and writing it back into the arguments lets a re-created fragment read is_free as true
        // in onCreate.
        boolean isPurchase = isCatalogUnlocked(catalogId, isFreeCatalog);
        Log.i(TAG, "onResume: :)  catlog_id: " + catalogId + " isPurchase : " + isFreeCatalog + " CheckIsPurchase : " + isPurchase);
        if (isPurchase) {
            isFreeCatalog = isPurchase;
            Bundle arguments = getArguments();
            if (arguments != null)
                arguments.putBoolean("is_free", isFreeCatalog);
            if (stickerAdapter != null) {
                stickerAdapter.setShowProBadge(isFreeCatalog);
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The do/while(false) acts as a block that break can leave early. Unlocked means the flag
     * passed in is true, the ad-free purchase is active, or catalogId is in purchasedIds; a null
     * or empty list gives false. Example: flag false, no ad-free, purchasedIds [3, 7], catalogId 7
     * gives true.
     */
    private boolean isCatalogUnlocked(int catalogId, boolean isPurchase) {
        boolean isUnlock = false;
        do {
            if (isPurchase || SessionManager.getInstance().isAdFreePurchased()){
                isUnlock = true;
                break;
            }
            if (purchasedIds == null || purchasedIds.size() <= 0)
                break;
            if(purchasedIds.contains(catalogId)){
                isUnlock = true;
            }
        } while (false);
        return isUnlock;
    }

    private void runLayoutAnimation() {
        Log.i(TAG, " runLayoutAnimation ");
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.grid_layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        // Plays the bottom-up grid animation on the next layout pass, which here follows a batch
        // of inserted items.
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "isVisibleToUser; " + isVisibleToUser + "-> " + catalogId);
    }

    private void loadStickers() {
        String API_TO_CALL = ApiConfig.imagesByCatalogIdUrl;
        final String TOKEN = SessionManager.getInstance().getSessionToken();
        // A null or empty token starts a guest login, which calls this method again once a token
        // is stored.
        if (TOKEN == null || TOKEN.length() == 0) {
            guestLogin();
        } else {
            CatalogSyncState catalogSyncState = new CatalogSyncState();
            catalogSyncState.setCatalogId(this.catalogId);
            Gson gson = new Gson();
            // The body is the CatalogSyncState carrying only the catalog ID, serialized by Gson.
            String REQUEST_JSON = gson.toJson(catalogSyncState, CatalogSyncState.class);
            Log.i(TAG, "API_TO_CALL: " + API_TO_CALL + "\tRequest: \n" + REQUEST_JSON);

            showLoading();
            Log.i(TAG, "TOKEN: ***");
            final Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + TOKEN);
            GsonRequest<CategoryNameResponse> loginRequest = new GsonRequest<>(Request.Method.POST, API_TO_CALL, REQUEST_JSON, CategoryNameResponse.class, headerMap,
                    new Response.Listener<CategoryNameResponse>() {
                        @Override
                        public void onResponse(CategoryNameResponse response) {
                            Log.i(TAG, " bgImageByCat Response : " + (response.getResponse() != null && response.getResponse().getImageList() != null ? response.getResponse().getImageList().size() : 0));
                            hideLoading();
                            // UI updates are skipped once the activity is gone or the fragment is
                            // detached.
                            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                                if (response.getResponse() != null && response.getResponse().getImageList() != null && response.getResponse().getImageList().size() > 0) {
                                    Log.i(TAG, "Data found");
                                    ArrayList<BgImage> arrAllBg = response.getResponse().getImageList();
                                    int addedItem = addNewStickers(arrAllBg);
                                    if (addedItem > 0) {
                                        // The new items sit at the end of the list. Example: 10
                                        // stickers, 4 added, count 14, so the range starts at 14 -
                                        // 4 = 10 with 4 items.
                                        stickerAdapter.notifyItemRangeInserted(stickerAdapter.getItemCount() - addedItem, addedItem);
                                        runLayoutAnimation();
                                    }
                                }
                                // With a non-empty list both calls hide the error view, the empty
                                // view and the spinner; with an empty list the empty view is
                                // shown.
                                if (stickerList.size() > 0) {
                                    showErrorView();
                                    showEmptyView();
                                } else {
                                    Log.e(TAG, "Empty list");
                                    if (stickerList.size() == 0) {
                                        showEmptyView();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Response:" + error.getMessage());
                    if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                        hideLoading();
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e(TAG, "Status Code: " + apiError.getCode());
                            boolean showError = true;
                            // A 401 whose error cause holds a token stores it and retries without
                            // an error view; a 401 with no token stops quietly. A 400 starts guest
                            // login and still shows the error view, because showError stays true.
                            switch (apiError.getCode()) {
                                case 401:
                                    // the server sends a refreshed session token as the error cause
                                    String sessionToken = apiError.getErrCause();
                                    if (sessionToken == null || sessionToken.isEmpty()) {
                                        showError = false;
                                    } else {
                                        SessionManager.getInstance().setSessionToken(sessionToken);
                                        loadStickers();
                                        showError = false;
                                    }
                                    break;
                                case 400:
                                    guestLogin();
                                    break;
                                default:
                                    showError = true;
                                    break;
                            }
                            if (showError) {
                                Log.e(TAG, "getAllBgImageRequest Response:" + apiError.getMessage());
                                showErrorView();
                            }
                        } else {
                            Log.e(TAG, "getAllBgImageRequest Response:" + VolleyErrorHelper.getErrorMessage(error, hostActivity));
                            showErrorView();
                        }
                    }
                }
            });
            // The request is queued only while attached. Volley's soft invalidate (false) keeps
            // the cached entry, so the cached response can be delivered and then refreshed from
            // the network, and onResponse can run twice; the ID check in addNewStickers keeps the
            // second delivery from duplicating rows.
            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                loginRequest.addParam("api_name", API_TO_CALL);
                loginRequest.addParam("request_json", REQUEST_JSON);
                loginRequest.setShouldCache(true);
                VolleyQueue.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(loginRequest.getCacheKey(), false);
                // Uses the shared timeout from ApiConfig with one retry and Volley's default
                // backoff.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(hostActivity.getApplicationContext()).add(loginRequest);
            }
        }
    }

    /**
     * Posts an empty JSON object with no headers and no caching. A non-empty token is stored and
     * loadStickers runs again; an empty token ends the chain without any UI change.
     */
    private void guestLogin() {
        String API_TO_CALL = ApiConfig.guestLoginUrl;
        String REQUEST_JSON = "{}";
        Log.i(TAG, "API_TO_CALL: " + API_TO_CALL + "\nRequest:" + REQUEST_JSON);
        GsonRequest<GuestLoginResponse> loginRequest = new GsonRequest<>(Request.Method.POST, API_TO_CALL, REQUEST_JSON, GuestLoginResponse.class, null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        String sessiontoken = response.getResponse().getSessionToken();
                        Log.i(TAG, "doGuestLoginRequest Response Token : " + (sessiontoken == null ? "null" : "***"));
                        if (isAdded()) {
                            if (sessiontoken != null && sessiontoken.length() > 0) {
                                SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                                loadStickers();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                    String errorMsg = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    showErrorView();
                }
            }
        });
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            loginRequest.setShouldCache(false);
            loginRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(hostActivity.getApplicationContext()).add(loginRequest);
        }
    }

    /**
     * New IDs are checked only against the stickers present before this call, so two entries with
     * the same ID in one response are both added. Every incoming image gets isFree set from the
     * session free list, whether it is added or not. Example: list IDs [1, 2], incoming [2, 3]
     * adds only 3 and returns 1.
     */
    private int addNewStickers(ArrayList<BgImage> bgImageArrayList) {
        int addedItem = 0;
        boolean isExists = false;
        ArrayList<BgImage> catalogDetailList = new ArrayList<>();
        catalogDetailList.addAll(stickerList);
        Log.i(TAG, "catalogDetailList size: " + catalogDetailList.size());
        for (BgImage image : bgImageArrayList) {
            boolean isPurchase = isFreeSticker(String.valueOf(image.getImgId()));
            image.setIsFree(isPurchase ? 1 : 0);
            int imgId = image.getImgId();
            isExists = false;
            for (BgImage bgImage : catalogDetailList) {
                if (bgImage != null && bgImage.getImgId() == imgId) {
                    isExists = true;
                }
            }
            if (isExists == false) {
                stickerList.add(image);
                addedItem += 1;
            }

        }
        return addedItem;
    }

    /**
     * Also dismisses progressDialog when one exists.
     */
    private void hideLoading() {
        progressIndicator.setVisibility(View.GONE);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    private void showLoading() {
        progressIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * The error view appears only when there are no stickers; a non-empty list hides the error
     * view, the empty view and the spinner.
     */
    private void showErrorView() {
        if (stickerList != null && stickerList.size() != 0) {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty branch leaves errorProgressBar as it is.
     */
    private void showEmptyView() {
        if (stickerList != null && stickerList.size() != 0) {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the selected path and orientation to the host activity as its RESULT_OK data and
     * finishes it. Nothing happens when the path is blank. The Intent's target class only marks
     * the orientation here, since it is used as result data.
     */
    public void onCancel2() {
        if (AppUtils2.isContextAlive(hostActivity) ) {
            if (selectedImagePath != null && !selectedImagePath.trim().isEmpty()) {
                if (orientation == 1) {
                    Intent intent = new Intent(hostActivity, StickerActivityPortrait.class);
                    intent.putExtra("img_path", selectedImagePath);
                    intent.putExtra("orientation", orientation);
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                } else {
                    Intent intent = new Intent(hostActivity, StickerActivityLandscape.class);
                    intent.putExtra("img_path", selectedImagePath);
                    intent.putExtra("orientation", orientation);
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                }
            }
        }
    }

    private void switchToStickerTab() {
        if (AppUtils2.isContextAlive(getActivity()) && isAdded()) {
            // StickerFragment2 is looked up in the activity's manager by its class name as the
            // tag, and its onCancel2 is called, not this fragment's.
            Fragment stickerFragment2 = getActivity().getSupportFragmentManager().findFragmentByTag(StickerFragment2.class.getName());
            if (stickerFragment2 != null && stickerFragment2 instanceof StickerFragment2) {
                ((StickerFragment2)stickerFragment2).onCancel2();
            } else {
                Log.e(TAG, "cannot change tab its null...");
            }
        } else {
            Log.e(TAG, "cannot change tab its null...");
        }
    }

    @Override
    public void onItemNamed(int pos, String imagePath) {
        // Example: a tap at 0 ms is handled, and further taps are ignored until the runnable
        // clears the lock at 500 ms.
        if (!clickLocked) {
            // ignore further taps until the runnable unlocks clicks again
            clickLocked = true;
            if (handler != null && clickUnlockRunnable != null) {
                handler.postDelayed(clickUnlockRunnable, 500);
            }
            selectedImagePath = imagePath;
            selectedImageId = String.valueOf(pos);
            // A free catalog or a sticker in the session free list proceeds at once; anything else
            // goes to the parent's purchase dialog.
            if (isFreeCatalog || isFreeSticker(selectedImageId)) {
                switchToStickerTab();
            } else {
                StickerFragment2 parentFragement = (StickerFragment2) getParentFragment();
                if (parentFragement != null && parentFragement instanceof StickerFragment2) {
                    Log.i(TAG, "[onItemClick] stickerOptFragment_new");
                    parentFragement.showPurchaseDialog();
                }
            }
        }
    }

    @Override
    public void onItemToggled(int pos, Boolean __isToggled) {

    }

    @Override
    public void onItemSelected(int pos, Object object) {

    }

    @Override
    public void onItemViewClick(View view, int pos) {

    }

    /**
     * The IDs are compared as strings, so a match needs the exact text, such as "42".
     */
    private boolean isFreeSticker(String imgId) {
        boolean isPurchase = false;
        String[] ids = SessionManager.getInstance().getStickerFreeIdList();
        if (ids != null && ids.length > 0) {
            final List<String> purchasedIdList = new ArrayList<>();
            Collections.addAll(purchasedIdList, ids);
            if (purchasedIdList != null && purchasedIdList.size() > 0) {
                isPurchase = purchasedIdList.contains(imgId);
            }
        }
        return isPurchase;
    }


    public void openStickerCategory(int imageId) {
        Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
        Bundle bundle = new Bundle();
        String comeFrom = "";
        // Only 1, 2 and 3 are mapped; any other value sends an empty come_from.
        switch (imageId) {
            case 1:
                comeFrom = "graphics";
                break;
            case 2:
                comeFrom = "shapes";
                break;
            case 3:
                comeFrom = "text_art";
                break;
        }
        bundle.putString("come_from", comeFrom);
        intent.putExtra("bundle", bundle);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        startActivity(intent);
    }

    /**
     * selectedImageId must hold a number set by onItemNamed before this runs. The ID is added to
     * the session free list, the first matching sticker is marked free and the list is redrawn,
     * and then onCancel2 returns the selected path to the host.
     */
    public void onPurchaseUnlocked() {
        SessionManager.getInstance().addStickerIdToFreeList(selectedImageId);
        if (stickerAdapter != null) {
            for (BgImage sticker : stickerList) {
                if (Integer.valueOf(selectedImageId).equals(sticker.getImgId())) {
                    sticker.setIsFree(1);
                    break;
                }
            }
            stickerAdapter.notifyDataSetChanged();
        }
        onCancel2();
    }

    /**
     * This repeats the view cleanup of onDestroyView and also releases the handler and the unlock
     * runnable. Removing the callback keeps the unlock runnable from firing after teardown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (stickerAdapter != null) {
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView = null;
            }
        }
        if (handler != null){
            if (clickUnlockRunnable != null) {
                handler.removeCallbacks(clickUnlockRunnable);
                handler = null;
                clickUnlockRunnable = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (stickerAdapter != null) {
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView = null;
            }
        }
        if (handler != null){
            if (clickUnlockRunnable != null) {
                handler.removeCallbacks(clickUnlockRunnable);
            }
        }
        // onDestroyView keeps the handler so the debounce can work on a rebuilt view, and clearing
        // the lock here means a pending unlock cancelled above cannot leave taps blocked.
        clickLocked = false;
    }
}
