/*
 * Lists the user's saved designs from a re-edit store and lets the user open one in the editor, or
 * preview, share, duplicate or delete it from a bottom sheet. Unless ad-free was purchased, an
 * interstitial ad is placed between the choice and the editor. onCreate builds the stores from the
 * host activity, and onViewCreated wires the list and the ad. setDesigns refreshes the designs
 * list in place, and the adapter holds that list by reference. The chosen card is kept in
 * selectedDesign, which onCancel2, openEditor and each sheet button read, so a card must be
 * selected before any of them runs. On the ad path, a progress dialog and a two-second timer lead
 * to the ad, and closing the ad opens the editor.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;
import com.ui.activity.FullScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDesignFragment extends ProgressBaseFragment implements View.OnClickListener {

    private final static String TAG = "HomeMyDesignFragment";
    private RecyclerView recyclerView;
    private CategoryImageAdapter2 adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout emptyView;

    private DbUtils templateStore;
    /**
     * The adapter holds this same instance; it is only changed in place, by clear/addAll in
     * setDesigns and add(0, ...) when a design is duplicated.
     */
    private ArrayList<TemplateJson> designs = new ArrayList<>();

    private ReEditDao designDao;
    /**
     * Set by a card click or a toggle and left in place afterwards, so the sheet actions and
     * openEditor all act on the last card chosen.
     */
    private TemplateJson selectedDesign;
    private AdvertiseHandler adRequestProvider;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    /**
     * Created only when ad-free is not purchased; while it is null, start, pause and resume do
     * nothing.
     */
    private CountDownTimer2 adTimer;
    private Activity hostActivity;
    private CardView createCard;

    private int selectedPosition;
    private boolean launchFromNotification = false;
    private int notificationId;
    /**
     * Taken once from ApiConfig and passed unchanged to EditActivity; nothing in this class
     * changes it.
     */
    private int orientation = ApiConfig.defaultLayoutType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Copies the inherited activity field into hostActivity, which onCreate and every later
        // builder of dialogs, intents and stores use.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // The launch flag is read as a boolean under "notification_id", and the id as an int
            // under "notificationId". Their defaults are false and 222.
            launchFromNotification = extras.getBoolean("notification_id", false);
            notificationId = extras.getInt("notificationId", 222);
            Log.i(TAG, "onCreate Notification Id: =" + notificationId);
            Log.i(TAG, "onCreate: =" + launchFromNotification);
        }
        // If the host is gone, the method returns before creating the stores; designDao then stays
        // null, and every reload guarded by designDao != null is skipped, so the list stays empty.
        if (!AppUtils2.isContextAlive(hostActivity))
            return;
        adRequestProvider = new AdvertiseHandler(hostActivity);

        templateStore = new DbUtils(hostActivity);
        designDao = new ReEditDao(hostActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);

        recyclerView = view.findViewById(R.id.listAllImgByCat);
        emptyView = view.findViewById(R.id.emptyView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is turned off; the list is reloaded in onResume, after a visibility
        // change and after a delete.
        swipeRefresh.setEnabled(false);
        createCard = view.findViewById(R.id.createYourOwn);
        createCard.setVisibility(View.VISIBLE);
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible, every notification this app has posted is cancelled, but
        // only while the host is alive and the fragment is added.
        if (isVisibleToUser) {
            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                NotificationManager mNotificationManager = (NotificationManager) hostActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            }
        }
        // The delayed reload is posted on every visibility change, visible or not, to the calling
        // thread's Looper, and runs 2000 ms later; any throwable it raises is printed, not
        // rethrown.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                try {

                    if (designDao != null) {
                        setDesigns(designDao.getReEdits());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes a countdown that onPause froze, so an ad that was pending before the pause
            // still appears.
            resumeAdTimer();
            if (designDao != null) {
                setDesigns(designDao.getReEdits());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAdTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        createCard.setOnClickListener(this);
        setupRecyclerView();
        // Designs load before the notification check below, so designs.get(0) sees the stored data
        // and not an empty list.
        if (designDao != null)
            setDesigns(designDao.getReEdits());

        if (!SessionManager.getInstance().isAdFreePurchased()) {
            createAdTimer();
            loadInterstitialAd();
        }

        // opened from a notification: preview the first design
        if (launchFromNotification) {
            if (designs != null && designs.size() > 0) {

                TemplateJson data = designs.get(0);

                String imgUrl = "";
                if (data != null && data.getSampleImg() != null && data.getSampleImg().length() > 0) {
                    imgUrl = data.getSampleImg();
                }
                boolean isPortrait = false;
                if (data != null) {
                    // This is a width minus height difference, not a ratio. For 1080x1920 it gives
                    // -840, so the design counts as portrait and orientation 1 is sent; 1920x1080
                    // gives 840, landscape, 0; a square gives 0 and also counts as portrait.
                    float ratio = data.getWidth() - data.getHeight();
                    if (ratio <= 0) {
                        isPortrait = true;
                    }
                }

                Intent iniName = new Intent(hostActivity, FullScreenActivity.class);

                iniName.putExtra("orientation", isPortrait ? 1 : 0);
                iniName.putExtra("img_path", imgUrl);
                // pass the width, height of the image
                iniName.putExtra("image_ratio_width", data.getWidth());
                iniName.putExtra("image_ratio_height", data.getHeight());

                startActivity(iniName);
                // Resetting the flag stops a later view creation from opening the preview again.
                launchFromNotification = false;

            }
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(hostActivity);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
        // The first request is sent before the listener is attached; callbacks that arrive later
        // still reach it.
        requestAdLoad();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "mInterstitialAd - onAdClosed()");
                // Closing the ad starts loading the next one and then opens the editor, so the
                // editor appears only after the ad is dismissed.
                requestAdLoad();
                openEditor();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
                // Hides the progress dialog that onCancel2 showed while the timer counted down.
                hideProgress2();
                Log.i(TAG, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void requestAdLoad() {
        // Skips the request when there is no ad object, a load is already running, or there is no
        // request builder, so overlapping loads are not started.
        if (interstitialAd == null || interstitialAd.isLoading() || adRequestProvider == null)
            return;

        interstitialAd.loadAd(adRequestProvider.createAdRequest());
    }


    /**
     * Chooses how to reach the editor. Ad-free users go straight to openEditor; a loaded ad goes
     * through progress, timer and ad, and openEditor runs later from onAdClosed; with no ad
     * loaded, a new load is requested and the editor opens at once.
     */
    public void onCancel2() {
        if (SessionManager.getInstance().isAdFreePurchased()) {
            openEditor();
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                showProgress(R.string.loading_ad);
                startAdTimer();
            } else {
                requestAdLoad();
                Log.e(TAG, "mInterstitialAd not loaded yet");
                openEditor();
            }
        }
    }

    private void createAdTimer() {
        // The timer runs 2000 ms with a 1000 ms tick, so it logs about twice and then shows the
        // ad. If no ad object exists, it only hides the progress dialog.
        adTimer = new CountDownTimer2(2 * 1000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (interstitialAd != null) {
                    Log.i(TAG, "run: mInterstitialAd");
                    interstitialAd.show();
                } else {
                    hideProgress2();
                }
            }
        };
    }

    private void startAdTimer() {
        if (adTimer != null) {
            adTimer.start();
        }
    }

    private void pauseAdTimer() {
        if (adTimer != null) {
            adTimer.pause();
        }
    }

    private void resumeAdTimer() {
        if (adTimer != null) {
            adTimer.resume();
        }
    }

    private void setupRecyclerView() {
        // A LinearLayoutManager built with just a context lays out vertically, top to bottom.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new CategoryImageAdapter2(hostActivity, new GlideImageLoader(hostActivity), designs);
        adapter.setPreviewMode(true);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ItemCallback() {
            @Override
            public void onItemSelected(int pos, Object obj) {
                try {
                    // Only TemplateJson payloads are acted on; any other object is ignored without
                    // a message.
                    if (obj != null && obj instanceof TemplateJson) {
                        Log.i(TAG, "Card Click -> " + obj.toString());
                        TemplateJson template_img_object = (TemplateJson) obj;
                        if (template_img_object != null) {

                            selectedDesign = template_img_object;
                            onCancel2();

                        } else {
                            Log.e(TAG, "Selected Json is null");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemViewClick(View obj, int pos) {
            }

            @Override
            public void onItemNamed(int i, String name) {

            }

            @Override
            public void onItemToggled(int i, Boolean aBoolean) {
                try {
                    // The selection changes only for a non-negative index whose item is not null.
                    // The sheet still opens in every case, and then acts on the earlier
                    // selectedDesign. An out-of-range index throws, which the catch prints.
                    if (i != -1) {
                        if (designs != null && designs.size() > 0) {
                            if (designs.get(i) != null) {
                                selectedDesign = designs.get(i);
                                selectedPosition = i;
                            } else {
                                Log.e(TAG, "Selected Json is null");
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                showOptionsSheet();
            }

        });

        // Sets the starting empty state; setDesigns updates it on each later load.
        if (designs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * The int is put into the intent under "EXTRA_FRAGMENT_SIGNUP"; its meaning is defined by
     * BaseFragmentActivity.
     */
    private void openSignupScreen(int isCreateForm) {
        Intent iniName = new Intent(hostActivity, BaseFragmentActivity.class);
        iniName.putExtra("EXTRA_FRAGMENT_SIGNUP", isCreateForm);
        startActivity(iniName);
    }


    public void openEditor() {
        if (selectedDesign != null) {
            // There are three cases. An offline design (getIsOffline() == 1) sends its own
            // serialized JSON with is_offline 1, json_id 0 and its re-edit id, or -1 when that id
            // is null. An online design with a stored re-edit id other than -1 sends its JSON with
            // is_offline 0. Any other design sends an empty JSON string, its json id and
            // re_edit_id -1.
            if (selectedDesign.getIsOffline() == 1) {

                startEditActivity(1, 0, new Gson().toJson(selectedDesign, TemplateJson.class), selectedDesign.getSampleImg(), selectedDesign.getWidth(), selectedDesign.getHeight(), selectedDesign.getReEdit_Id() != null ? selectedDesign.getReEdit_Id() : -1);
            } else {
                if (selectedDesign.getReEdit_Id() != null && selectedDesign.getReEdit_Id() != -1) {
                    startEditActivity(0, 0, new Gson().toJson(selectedDesign, TemplateJson.class), selectedDesign.getSampleImg(), selectedDesign.getWidth(), selectedDesign.getHeight(), selectedDesign.getReEdit_Id());

                } else {
                    // the editor downloads the json by its id
                    Log.e(TAG, "Download json from Server");
                    startEditActivity(0, selectedDesign.getJsonId(), "", selectedDesign.getSampleImg(), selectedDesign.getWidth(), selectedDesign.getHeight(), -1);
                }
            }
        } else {
            Log.e(TAG, "Selected item json object getting null");
        }
    }


    /**
     * Width and height go in as float extras and the ids as int extras, so the receiving activity
     * must read them with getFloatExtra and getIntExtra to get the values back.
     */
    private void startEditActivity(int isOffline, int json_id, String jsonListObj, String sample_img, float sample_width, float sample_height, int re_edit_id) {

        Log.e(TAG, "is_offline : " + isOffline);
        Log.e(TAG, "json_id : " + json_id);
        Log.e(TAG, "jsonListObj : " + jsonListObj);
        Log.e(TAG, "sample_img : " + sample_img);
        Log.e(TAG, "sample_width : " + sample_width);
        Log.e(TAG, "sample_height : " + sample_height);

        // Nothing is started if the host activity is no longer alive, so a selection made while
        // closing is dropped.
        if (AppUtils2.isContextAlive(hostActivity)) {

            Intent iniName = new Intent(hostActivity, EditActivity.class);
            // Sends true under "notification_id", the same key that onCreate reads as the launch
            // flag.
            iniName.putExtra("notification_id", true);
            iniName.putExtra("orientation", orientation);
            iniName.putExtra("json_obj", jsonListObj);
            iniName.putExtra("is_offline", isOffline);
            iniName.putExtra("json_id", json_id);
            iniName.putExtra("sample_img", sample_img);
            iniName.putExtra("sample_width", sample_width);
            iniName.putExtra("sample_height", sample_height);
            iniName.putExtra("re_edit_id", re_edit_id);
            startActivity(iniName);
        }
    }

    public void hideProgress2() {
        // Dismissing keeps the dialog object, so the next showProgress call shows it again.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void showProgress(int message) {
        // The message is set only when the dialog is created; later calls reuse that first message
        // whatever id they pass.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setMessage(getString(message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void setDesigns(ArrayList<TemplateJson> newData) {
        List<TemplateJson> availableImages = new ArrayList<>();
        for (TemplateJson data : newData) {
            if (data.getSampleImg() != null && !data.getSampleImg().isEmpty()) {
                boolean exists = (new File(data.getSampleImg().replace("file://", ""))).exists();
                if (!exists) {
                    data.setPreviewOriginall(false);
                }

                availableImages.add(data);
            } else {
                data.setPreviewOriginall(false);
                availableImages.add(data);
                Log.e(TAG, "MyDesignSample Card Not Available !!.");
            }
        }
        // The list is rebuilt in place so the adapter, which holds this list, sees the change
        // after notifyDataSetChanged.
        this.designs.clear();
        this.designs.addAll(availableImages);

        if (designs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showOptionsSheet() {
        // The sheet is inflated with no parent and built anew on each call; each button dismisses
        // it before it acts.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_my_design, null);
        ImageView btnShare = view.findViewById(R.id.btnShare);
        ImageView btnDelete = view.findViewById(R.id.btnDelete);
        ImageView btnDuplicate = view.findViewById(R.id.btnDuplicate);
        ImageView btnPreview = view.findViewById(R.id.btnPreview);
        ImageView btnReEdit = view.findViewById(R.id.btnReEdit);

        final BottomSheetDialog dialog = new BottomSheetDialog(hostActivity);
        dialog.setContentView(view);
        dialog.show();

        btnReEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onCancel2();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    ConfirmDialog4 alertDialog = ConfirmDialog4.newInstance("Delete !!", "Are you sure you want to delete this card? ", "Yes", "No");

                    alertDialog.setCallback(new DialogCallback() {
                        @Override
                        public void onAction(DialogInterface dialog, int which, Object data) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                // Deleting needs both stores. A count above zero reloads the whole
                                // list from the store; otherwise a snackbar anchored on the empty
                                // view reports the failure.
                                if (templateStore != null && designDao != null) {

                                    // Deletes by the re-edit id of the last selected design, not
                                    // by selectedPosition.
                                    int delete = designDao.deleteJsonData(selectedDesign.getReEdit_Id());

                                    if (delete > 0) {
                                        if (designDao != null) {
                                            setDesigns(designDao.getReEdits());
                                        }

                                    } else {
                                        Snackbar snackbar = Snackbar.make(emptyView, "Failed to delete this template. please try Again Later.", Snackbar.LENGTH_LONG);
                                        snackbar.show();
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar.make(emptyView, "Failed to delete this template. please try Again Later.", Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            }
                        }
                    });

                    if (AppUtils2.isContextAlive(hostActivity)) {
                        ConfirmDialog4.showDialog(alertDialog, hostActivity);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        btnDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (designDao != null) {
                    String json = new Gson().toJson(selectedDesign);
                    // addJsonData must return a decimal integer string; Integer.parseInt throws
                    // NumberFormatException for anything else, and this listener has no catch.
                    int reEdit_id = Integer.parseInt(designDao.addJsonData(json));

                    if (reEdit_id > 0) {
                        // Reading the saved JSON back gives a separate object, so setting the new
                        // id changes only the copy. The copy goes to the top of the list without a
                        // reload from the store.
                        TemplateJson copy = new Gson().fromJson(json, TemplateJson.class);
                        copy.setReEdit_Id(reEdit_id);
                        designs.add(0, copy);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(emptyView, "Failed to duplicate this template. please try Again Later.", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String imgUrl = "";
                if (selectedDesign != null && selectedDesign.getSampleImg() != null && selectedDesign.getSampleImg().length() > 0) {
                    imgUrl = selectedDesign.getSampleImg();
                }
                // An empty path shows an explanatory dialog instead of sharing.
                if (!imgUrl.isEmpty()) {
                    AppUtils2.shareMedia(activity, FileUtils2.toFileUriString(imgUrl), "");

                } else {
                    showMessage("Share unavailable!", "Video preview was not generated so you can't share it.\nPlease save again to generate a new preview.");
                }
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String imgUrl = "";
                if (selectedDesign != null && selectedDesign.getSampleImg() != null && selectedDesign.getSampleImg().length() > 0) {
                    imgUrl = selectedDesign.getSampleImg();
                }
                if (!imgUrl.isEmpty()) {
                    // The same width-minus-height rule as the notification launch decides
                    // portrait, with a square counting as portrait.
                    boolean isPortrait = false;
                    if (selectedDesign != null) {
                        float ratio = selectedDesign.getWidth() - selectedDesign.getHeight();
                        if (ratio <= 0) {
                            isPortrait = true;
                        }
                    }

                    Intent iniName = new Intent(hostActivity, FullScreenActivity.class);

                    iniName.putExtra("orientation", isPortrait ? 1 : 0);
                    iniName.putExtra("img_path", imgUrl);
                    // pass the width, height of the image
                    iniName.putExtra("image_ratio_width", selectedDesign.getWidth());
                    iniName.putExtra("image_ratio_height", selectedDesign.getHeight());

                    startActivity(iniName);

                } else {
                    showMessage("Preview unavailable!", "Video preview was not generated so you can't preview it.\nPlease save again to generate a new preview.");
                }
            }
        });
    }

    /**
     * Shows a single-button dialog whose callback does nothing; it is shown only while the
     * activity is alive, and any throwable is printed.
     */
    private void showMessage(String text, String msg) {
        try {
            ConfirmDialog4 alertDialog = ConfirmDialog4.newInstance(text, msg, "Ok");

            alertDialog.setCallback(new DialogCallback() {
                @Override
                public void onAction(DialogInterface dialog, int which, Object data) {
                }
            });

            if (AppUtils2.isContextAlive(activity)) {
                ConfirmDialog4.showDialog(alertDialog, activity);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The RecyclerView reference is nulled, so whichever of onDetach or onDestroyView runs
        // second skips this block.
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

    }

    @Override
    public void onClick(View view) {
        // Only the create card is handled here, and it opens the signup screen with the value 9.
        if (view.getId() == R.id.createYourOwn) {
            Log.i(TAG, "onClick: createYourOwn:");
            openSignupScreen(9);
        }
    }
}
