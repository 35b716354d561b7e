/*
 * Lists the saved drafts read from a ReEditDao in a RecyclerView, asks for confirmation before
 * deleting one, and opens EditActivity for a tapped draft. onCreate fills jsonListListObj,
 * setupRecyclerView hands that same list to the adapter, and deleteCard later edits it in place. A
 * tap stores the draft in selectedJsonListObj and calls showAd. Without the ad-free purchase and
 * with an interstitial loaded, showAd shows a dialog and starts a countdown whose finish shows the
 * ad, and the ad's close callback then calls gotoEditScreen. In every other case gotoEditScreen
 * runs at once.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.ui.activity.EditActivity;

import java.util.ArrayList;

public class SavedDraftFragment extends AppBaseFragment implements
        FontSerializable {

    public static final String TAG = "MyCollectionFragment";
    /**
     * Passed to the adapter in setupRecyclerView, then changed in place by onCreate and deleteCard
     * rather than reassigned.
     */
    private ArrayList<TemplateJson> jsonListListObj = new ArrayList<>();
    private CategoryImageAdapter bgImageAdapter;
    private RecyclerView listBgImg;
    /**
     * Stays null when the ad-free purchase exists, because createCountDownTimer only runs
     * otherwise, so each timer helper checks for null first.
     */
    private CountDownTimer2 countDownTimerWithPause;
    private FrameLayout frameLayout;
    private InterstitialAd mInterstitialAd;
    /**
     * Sent to EditActivity as the "orientation" extra and never changed here after its ApiConfig
     * default.
     */
    private int ori_type = ApiConfig.defaultSortOrder;
    /**
     * Draft from the last tap. gotoEditScreen reads it, possibly much later from the ad's close
     * callback.
     */
    private TemplateJson selectedJsonListObj;
    private AdvertiseHandler advertiseHandler;
    private RelativeLayout emptyView;
    private ReEditDao reEditDAO;
    /**
     * A single dialog shared by both showProgressBarWithoutHide overloads and kept after dismiss
     * so it can be shown again.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertiseHandler = new AdvertiseHandler(getActivity());
        reEditDAO = new ReEditDao(getActivity());
        setToolbarTitle("Saved Draft");
        if (reEditDAO != null) {
            jsonListListObj.clear();
            // Loads every stored draft before onCreateView, so setupRecyclerView already sees the
            // full list when it picks the empty view's visibility.
            jsonListListObj.addAll(reEditDAO.getReEdits());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        frameLayout = (FrameLayout) view.findViewById(R.id.bannerAdView);
        listBgImg = (RecyclerView) view.findViewById(R.id.listAllImgByCat);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the ad setup, so the list and empty view appear whether or not ads are set
        // up.
        setupRecyclerView();

        // The banner, timer and interstitial are built only for users without the ad-free
        // purchase. showAd checks the purchase again on each tap.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadBannerAd();
            createCountDownTimer();
            setupInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with resumeCountDown in onResume. Both do nothing when no timer was created.
        pauseCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume Call.");
        resumeCountDown();
        // Checked on every resume, so a purchase noticed after onViewCreated still hides the
        // banner container.
        if (SessionManager.getInstance().isAdFreePurchased()) {
            hideBannerAd();
        }
    }

    private void loadBannerAd() {
        if (advertiseHandler != null) {
            Log.i(TAG, "onViewCreated: advertiseHandler ");
            // Loads into frameLayout, so it has to run after onCreateView has found that view.
            advertiseHandler.loadBannerAd(frameLayout, baseActivity, getString(R.string.banner_ad1), true, true, null);
        }
    }

    private void hideBannerAd() {
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the interstitial and starts its first load, then sets a listener whose close callback
     * preloads the next ad and opens the editor for the selected draft.
     */
    private void setupInterstitialAd() {
        /*Set up full screen ad*/
        this.mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
        loadInterstitialAd();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "mInterstitialAd - onAdClosed()");
                // Requests a fresh ad for the next tap first, then continues to the editor that
                // this tap was for.
                loadInterstitialAd();
                gotoEditScreen();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only logs. The next tap finds no loaded ad, so showAd retries the load and opens
                // the editor directly.
                Log.i(TAG, "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG, "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Dismisses the "loading ad" dialog that showAd put up once the ad is on screen.
                hideProgressBar();
                Log.i(TAG, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void loadInterstitialAd() {
        // Skips the request while a load is already running, so the calls from showAd and
        // onAdClosed do not start overlapping loads.
        if (mInterstitialAd != null && !mInterstitialAd.isLoading()) {
            if (advertiseHandler != null) {
                mInterstitialAd.loadAd(advertiseHandler.createAdRequest());
            }
        }
    }

    /**
     * Chooses between three paths: the ad-free purchase goes straight to the editor, and a loaded
     * ad gets a dialog plus a countdown, with the editor opening only after the ad closes.
     * Otherwise a new load is requested and the editor opens right away without an ad.
     */
    public void showAd() {
        if (SessionManager.getInstance().isAdFreePurchased()) { /*In paid version, ad will not show*/
            gotoEditScreen();
        } else {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                showProgressBarWithoutHide(R.string.loading_ad);
                startCountDown();
            } else {
                loadInterstitialAd();
                Log.e(TAG, "mInterstitialAd not loaded yet");
                gotoEditScreen();
            }
        }
    }

    private void createCountDownTimer() {
        /*creating countdown timer for ads click event*/
        countDownTimerWithPause = new CountDownTimer2(2000, 1000, true) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (mInterstitialAd != null) {
                    Log.i(TAG, "run: mInterstitialAd");
                    mInterstitialAd.show();
                } else
                    hideProgressBar();
            }
        };
    }

    private void startCountDown() {
        if (countDownTimerWithPause != null) {
            countDownTimerWithPause.start();
        }
    }

    private void pauseCountDown() {
        if (countDownTimerWithPause != null) {
            countDownTimerWithPause.pause();
        }
    }

    private void resumeCountDown() {
        if (countDownTimerWithPause != null) {
            countDownTimerWithPause.resume();
        }
    }

    private void setupRecyclerView() {
        // A plain vertical list that uses the application context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listBgImg.setLayoutManager(layoutManager);

        bgImageAdapter = new CategoryImageAdapter(getActivity(), new GlideImageLoader(getActivity().getApplicationContext()), jsonListListObj);
        // Drafts are listed without play icons.
        bgImageAdapter.setShowPlayIcons(false);
        listBgImg.setAdapter(bgImageAdapter);

        bgImageAdapter.setOnItemClickListener(new ItemCallback() {
            @Override
            public void onItemSelected(int position, Object data) {
                try {
                    // Payloads of any other type are ignored. Any Throwable is printed instead of
                    // propagating out of the click.
                    if (data != null && data instanceof TemplateJson) {
                        Log.i(TAG, "Card Click -> " + data.toString());
                        TemplateJson jsonData = (TemplateJson) data;
                        if (jsonData != null) {
                            selectedJsonListObj = jsonData;
                            showAd();
                        } else {
                            Log.e(TAG, "Selected Json is null");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // The adapter's toggle callback is used as a delete request. The position captured
            // here is the one deleted if the user confirms.
            public void onItemToggled(final int position, Boolean active) {
                try {
                    ConfirmDialog4 dialog = ConfirmDialog4.newInstance("Alert!!", "Are you sure you want to delete this card? ", "Yes", "No");
                    dialog.setCallback(new DialogCallback() {
                        @Override
                        public void onAction(DialogInterface dialog, int action, Object payload) {
                            // Only the positive button deletes, and the item is read from the list
                            // again at the moment of confirmation.
                            if (action == DialogInterface.BUTTON_POSITIVE) {
                                if (jsonListListObj.get(position) != null) {
                                    TemplateJson jsonData = jsonListListObj.get(position);
                                    if (jsonData != null)
                                        deleteCard(jsonData, position);
                                }
                            }
                        }
                    });
                    final FragmentActivity act = getActivity();
                    // The dialog is shown only while attached to an activity. Otherwise the toggle
                    // is dropped silently.
                    if (act != null) ConfirmDialog4.showDialog(dialog, act);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            public void onItemViewClick(View view, int position) {
            }

            public void onItemNamed(int position, String title) {
            }
        });
        // Shows the empty view when no drafts were loaded. deleteCard repeats this check after
        // every removal.
        if (jsonListListObj.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Offline drafts (getIsOffline() == 1) go to the editor as their full Gson-serialized JSON
     * plus their re-edit id, with -1 used when that id is null. Other drafts are sent only by json
     * id, with an empty JSON string and re-edit id -1, and are logged as a server download.
     */
    public void gotoEditScreen() {
        if (selectedJsonListObj != null) {
            if (selectedJsonListObj.getIsOffline() == 1) { /*local json*/
                openEditScreen(1, 0, new Gson().toJson(selectedJsonListObj, TemplateJson.class)
                        , selectedJsonListObj.getSampleImg(), selectedJsonListObj.getWidth(), selectedJsonListObj.getHeight(), (selectedJsonListObj.getReEdit_Id() != null ? selectedJsonListObj.getReEdit_Id() : -1));
            } else { /*download json from server*/
                Log.e(TAG, "Download json from Server");
                openEditScreen(0, selectedJsonListObj.getJsonId(), ""
                        , selectedJsonListObj.getSampleImg(), selectedJsonListObj.getWidth(), selectedJsonListObj.getHeight(), -1);
            }
        } else {
            Log.e(TAG, "Selected item json object getting null");
        }
    }

    /**
     * Deletes the row from the database by re-edit id, then removes the same position from the
     * shared list before notifyItemRemoved, so the adapter's item count already matches when it is
     * notified. For example, removing position 2 of 5 leaves 4 items and hides nothing, while
     * removing the last item shows the empty view.
     */
    private void deleteCard(TemplateJson jsonData, int position) {
        reEditDAO.deleteJsonData(jsonData.getReEdit_Id());
        jsonListListObj.remove(position);
        bgImageAdapter.notifyItemRemoved(position);
        if (jsonListListObj.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Packs every argument, plus ori_type, into extras under fixed keys. Nothing starts when the
     * fragment is detached.
     */
    private void openEditScreen(int is_offline, int json_id, String jsonObj, String sample_img_url, float sample_width, float sample_height, int reEdit_Id) {
        Log.e(TAG, "is_offline : " + is_offline);
        Log.e(TAG, "json_id : " + json_id);
        Log.e(TAG, "jsonListObj : " + jsonObj);
        Log.e(TAG, "sample_img : " + sample_img_url);
        Log.e(TAG, "sample_width : " + sample_width);
        Log.e(TAG, "sample_height : " + sample_height);
        FragmentActivity act = getActivity();
        if (act != null) {
            Intent intent = new Intent(act, EditActivity.class);
            intent.putExtra("orientation", ori_type);
            intent.putExtra("json_obj", jsonObj);
            intent.putExtra("is_offline", is_offline);
            intent.putExtra("json_id", json_id);
            intent.putExtra("sample_img", sample_img_url);
            intent.putExtra("sample_width", sample_width);
            intent.putExtra("sample_height", sample_height);
            intent.putExtra("re_edit_id", reEdit_Id);
            startActivity(intent);
        }
    }

    @Override
    public void hideProgressBar() {
        // Dismisses without clearing the field, so the next showProgressBarWithoutHide call reuses
        // the same dialog.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void showProgressBarWithoutHide() {
        final FragmentActivity act = getActivity();
        // The dialog is only touched when AppUtils2.isContextAlive accepts the activity.
        if (AppUtils2.isContextAlive(act)) {
            if (progress == null) {
                progress = new ProgressDialog(act);
                progress.setMessage(getString(R.string.please_wait));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                // The please-wait message is applied only when the dialog is first built.
                progress.show();
            } else if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    @Override
    public void showProgressBarWithoutHide(int message) {
        final FragmentActivity act = getActivity();
        if (AppUtils2.isContextAlive(act)) {
            if (progress == null) {
                progress = new ProgressDialog(act);
                progress.setMessage(getString(message));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
            } else if (!progress.isShowing()) {
                progress.show();
            }
        }
    }
}
