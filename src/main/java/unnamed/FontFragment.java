/*
 * Shows font families as a list whose rows each hold a nested list of fonts, and passes font
 * choices to a ClickListener. Font data arrives as JSON from the FontConfigManager session.
 * onResume spots a changed JSON, and refreshFontList parses it with Gson, refills the shared
 * fontFamilies list, adds a null "more" row and starts a background job that builds a Typeface for
 * every font. When that job ends, setDefaultValue runs a second job that finds the family and font
 * matching StickerSettings.currentFontUrl and stores their positions in StickerSettings. The
 * adapter then fades in and scrolls to them. The destroy callbacks drop views, cancel jobs and
 * clear state.
 */
package unnamed;

import com.tooltip.Tooltip;
import com.tooltip.OnDismissListener;
import androidx.fragment.app.FragmentManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import com.arasthel.asyncjob.AsyncJob;

/**
 * Also acts as the session listener given to FontConfigManager in initServerParameter, so login
 * and token events come back through onLoginRequired and onSessionTokenChanged.
 */
public class FontFragment extends ProgressBaseFragment
        implements View.OnClickListener, FontSelectListener {
    /**
     * Selected Font URL.
     */
    public static String selectedFontUrl = "";
    /**
     * Used for layout managers, asset loading and tooltip checks; releaseJobs sets it to null.
     */
    private Activity hostActivity;
    /**
     * Set only through newInstance or setFontEditListener, then handed to the adapter in
     * populateAdapter and used directly in onActivityResult.
     */
    private ClickListener fontEditListener;
    private RecyclerView fontListView;
    private ImageView cancelButton;
    /**
     * The same list object is handed to FontFamilyAdapter, so clearing and refilling it here
     * changes what the adapter shows; the notify calls in refreshFontList keep the two in step.
     */
    private ArrayList<FontFamily> fontFamilies = new ArrayList<FontFamily>();
    private FontFamilyAdapter fontAdapter;
    private Gson gson;
    /**
     * Last font JSON taken from the session; onResume compares against it so the list is rebuilt
     * only when the JSON changes.
     */
    private String fontListJson = "";
    private String fontPath = "";
    private ImageView selectFontButton;

    /**
     * Kept as fields so releaseJobs can cancel them when the fragment is destroyed or detached.
     */
    private AsyncJob<Boolean> generateTypeFacesJob, setDefaultValueJob;

    /**
     * Return Font Fragment Object from this Static Method
     *
     * @return FontFragment Object
     * @see FontFragment
     */
    public static FontFragment newInstance(ClickListener listener) {
        FontFragment fontFragment = new FontFragment();
        fontFragment.setFontEditListener(listener);

        return fontFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.i("FontFragmentNew", "onAttach: ");
        // Store context
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onViewCreated, where parseFontResponse and initServerParameter use it.
        gson = new Gson();
        Bundle bundle = getArguments();
        if (bundle != null) {
            fontPath = bundle.getString("font_path");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs the selection search each time this page becomes visible, so the highlighted font
        // follows any change made elsewhere.
        if (isVisibleToUser) {
            Log.i("FontFragmentNew", "VISIBLE");
            setDefaultValue();
        } else {
            Log.i("FontFragmentNew", "HIDE");
        }
    }

    public void setDefaultValue() {
        Log.i("FontFragmentNew", "setDefaultValue: ");

        try {
            // The search sets selectedFontUrl to currentFontUrl when it finds a match, so later
            // calls skip the job until currentFontUrl changes. If nothing matches, selectedFontUrl
            // is left as it was and the search runs again on every call.
            if (!selectedFontUrl.equals(StickerSettings.currentFontUrl)) {
                /**
                 * Find the position of the currently selected font.
                 */
                final ArrayList<FontFamily> fontFamilies = this.fontFamilies == null ? null : new ArrayList<FontFamily>(this.fontFamilies);
                // The background job walks the snapshot copied just above, so the main thread can
                // clear and refill fontFamilies while the loop runs without changing the list it
                // iterates.
                setDefaultValueJob = new AsyncJob.AsyncJobBuilder<Boolean>()
                        .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                            @Override
                            public Boolean doAsync() {
                                try {
                                    if (fontFamilies != null && fontAdapter != null && fontFamilies.size() > 0) {
                                        for (int i = 0; i < fontFamilies.size(); i++) {
                                            if (fontFamilies.get(i) != null && fontFamilies.get(i).getFontList() != null && fontFamilies.get(i).getFontList().size() > 0) {
                                                for (int j = 0; j < fontFamilies.get(i).getFontList().size(); j++) {
                                                    // Example: if family 2 holds the matching URL at
                                                    // font 5, selectedFamilyPosition becomes 2 and
                                                    // selectedFontPosition becomes 5. A null
                                                    // currentFontUrl throws here and is caught below.
                                                    if (StickerSettings.currentFontUrl.equals(fontFamilies.get(i).getFontList().get(j).getFontUrl())) {
                                                        Log.i("FontFragmentNew", "setDefaultValue:  MATCH !!" + StickerSettings.currentFontUrl);

                                                        StickerSettings.selectedFamilyPosition = i;
                                                        StickerSettings.selectedFontPosition = j;
                                                        FontFragment.selectedFontUrl = StickerSettings.currentFontUrl;
                                                        // This break ends only the scan of the current
                                                        // family; the outer loop goes on to the later
                                                        // families.
                                                        break;
                                                    }

                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                                // Always returns true; the result is only logged.
                                return true;
                            }
                        })
                        .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                Log.i("FontFragmentNew", "Result was: " + result);

                                // fontAdapter is null after releaseViews, so a job that finishes
                                // after the view is gone does nothing.
                                if (fontAdapter != null) {
                                    fontAdapter.playFadeInAndScroll();
                                }
                            }
                        }) // Calls on the main thread
                        .create();

                if (setDefaultValueJob != null) {
                    setDefaultValueJob.start();
                }
            }
            Log.i("FontFragmentNew", "generateTypeFaces: End");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Inflate Font Fragment Layout
     *
     * @param inflater           LayoutInflater Object
     * @param container          Current ViewGroup
     * @param savedInstanceState saved bundle Instance
     * @return Inflated {@link View} from layout file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layout variants are inflated from the same layout id; only landscape looks up a
        // cancel button.
        View view = inflater.inflate(R.layout.text_font_list_new, container, false);
        selectFontButton = (ImageView) view.findViewById(R.id.btnSelectNewFont);

        fontListView = (RecyclerView) view.findViewById(R.id.listAllFontFamily);

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
        }

        return view;
    }

    /**
     * Set Font Edit Listener for Update and Done Operation.
     */
    public void setFontEditListener(ClickListener fontEditListener) {
        this.fontEditListener = fontEditListener;
    }


    /**
     * Code to Execute on Font Fragment Creation is Complete
     *
     * @param view               Inflated View from layout file
     * @param savedInstanceState Saved Bundle Instance
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The outer list is horizontal in portrait and vertical in landscape. The adapter chooses
        // the opposite direction for each row's inner font list.
        selectFontButton.setOnClickListener(this);

        if (AppUtils.isContextAlive(hostActivity)) {
            if (hostActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity,
                        LinearLayoutManager.HORIZONTAL, false);
                fontListView.setLayoutManager(linearLayoutManager);
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity,
                        LinearLayoutManager.VERTICAL, false);
                fontListView.setLayoutManager(linearLayoutManager);
                // This branch is the only place that touches cancelButton, and onCreateView looks
                // it up under the same non-portrait condition.
                cancelButton.setOnClickListener(this);

                if (selectFontButton != null) {
                    // The second argument is passed straight to the tooltip as its gravity.
                    displayFontToolTip(selectFontButton, 3);
                }
            }
        }

        // The adapter must exist before refreshFontList runs, because refreshFontList calls
        // fontAdapter's notify methods without a null check.
        populateAdapter();

        /**
         * Initialize Font Installer manager for Server Connection.
         */
        initServerParameter(SessionManager.getInstance().getSessionToken());

        // On the first view fontListJson is still empty, so parsing gives no families and the list
        // stays empty until onResume picks up a session JSON.
        refreshFontList();
    }

    @Override
    public void onResume() {
        super.onResume();

        String fontJson = FontConfigManager.getInstance().getSessionJson();
        // Rebuilds only when the session JSON is non-empty and differs from the last one. Once
        // releaseJobs has set fontListJson to null, this check skips the rebuild.
        if (!fontJson.isEmpty() && fontListJson != null && !fontListJson.equals(fontJson)) {
            fontListJson = fontJson;

            refreshFontList();
        }
    }

    /**
     * Setup Font Adapter Instance.
     *
     * @see FontFamilyAdapter
     */
    private void populateAdapter() {
        // The adapter gets the same fontFamilies list, not a copy, and keeps a reference to
        // fontListView for scrolling.
        Log.i("FontFragmentNew", "populateAdapter: List" + fontListView.toString());

        fontAdapter = new FontFamilyAdapter(hostActivity, fontFamilies,
                fontListView);
        fontAdapter.setFontEditListener(fontEditListener);
        fontListView.setAdapter(fontAdapter);
    }

    private void refreshFontList() {
        FontFamilyResponse fontFamilyResponse = parseFontResponse();

        // Requires at least one family; otherwise the current list and adapter are left untouched.
        if (fontFamilyResponse != null && fontFamilyResponse.getData() != null
                && fontFamilyResponse.getData().getFontFamily() != null
                && fontFamilyResponse.getData().getFontFamily().size() > 0) {
            /**
             * Clear all Font Families.
             */
            int totalSize = fontFamilies.size();
            // The old size is read before clearing so the removal notice covers every old row.
            // Example: 5 old rows are removed as range 0..5, then 3 new families plus the null row
            // are inserted as range 0..4.
            fontFamilies.clear();
            fontAdapter.notifyItemRangeRemoved(0, totalSize);


            /**
             * Insert New Font Families.
             */
            fontFamilies.addAll(fontFamilyResponse.getData().getFontFamily());

            // A null entry is shown as the "more fonts" item.
            fontFamilies.add(null);
            // After notifying, a copy of the list goes to generateTypeFaces. The copy holds the
            // same FontFamily objects, so typefaces set in the background still show through the
            // adapter's list.
            fontAdapter.notifyItemRangeInserted(0, fontFamilies.size());

            /**
             * Generate TypeFaces for all fonts.
             */
            generateTypeFaces(new ArrayList<FontFamily>(fontFamilies));
        }
    }

    /**
     * Builds typefaces on a worker thread, then on the main thread refreshes the adapter and runs
     * setDefaultValue. That order means the selection is searched only after the new list is in
     * place.
     */
    private void generateTypeFaces(final ArrayList<FontFamily> families) {
        Log.i("FontFragmentNew", "generateTypeFaces: Start");
        try {
            /**
             * Generate TypeFaces for all fonts.
             */
            generateTypeFacesJob = new AsyncJob.AsyncJobBuilder<Boolean>()
                    .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                        @Override
                        public Boolean doAsync() {
                            try {
                                if (families != null && families.size() > 0) {
                                    for (FontFamily fontFamily : families) {
                                        // Skips the null "more" row. A family with a null font
                                        // list throws, and the catch below then stops the rest of
                                        // the loop.
                                        if (fontFamily != null) {
                                            for (Font font : fontFamily.getFontList()) {
                                                font.setTypeface(getTypeFace(font.getFontUrl()));
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            return true;
                        }
                    })
                    .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            Log.i("FontFragmentNew", "Result was: " + result);
                            if (fontAdapter != null) {
                                fontAdapter.notifyDataSetChanged();
                            }

                            // Runs only after the typefaces are set, so the scroll-to-selection in
                            // setDefaultValue happens on rows that already use their real
                            // typefaces.
                            setDefaultValue();
                        }
                    }) // Calls on the main thread
                    .create();

            if (generateTypeFacesJob != null) {
                generateTypeFacesJob.start();
            }
            Log.i("FontFragmentNew", "generateTypeFaces: End");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private FontFamilyResponse parseFontResponse() {
        // Gson returns null for an empty string, which the guard in refreshFontList treats as "no
        // families".
        return gson.fromJson(fontListJson, FontFamilyResponse.class);
    }

    /**
     * Return TypeFace Object for Given Font Path
     *
     * @param name Font Path
     * @return Generated TypeFace Object
     */
    private Typeface getTypeFace(final String name) {
        try {

            if (name != null && !name.isEmpty()) {
                Log.i("FontFragmentNew", "getTypeFace: " + name);

                if (name.startsWith("fonts/")) {
                    Log.i("FontFragmentNew", "getTypeFace: 1");
                    return Typeface.createFromAsset(hostActivity.getAssets(), name);
                } else {
                    Log.i("FontFragmentNew", "getTypeFace: 2");
                    return Typeface.createFromFile(name.replace("file://", ""));
                }
            } else {
                Log.i("FontFragmentNew", "getTypeFace: 3");
                return Typeface.DEFAULT;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.i("FontFragmentNew", "getTypeFace: 4");
            return Typeface.DEFAULT;
        }

    }

    /**
     * Handle All Font Fragment Click Operation
     *
     * @param v Clicked View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Clearing the remembered URL makes the next setDefaultValue call run the search
                // again.
                selectedFontUrl = "";

                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    // Pops only when the back stack has entries; otherwise the child manager's
                    // count is just logged.
                    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i("FontFragmentNew", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                    } else {
                        Log.i("FontFragmentNew", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case R.id.btnSelectNewFont:
                openFontPicker();
                break;
        }
    }

    private void openFontPicker() {
        // The same request code is checked in onActivityResult to accept the picker's result.
        FontConfigManager.getInstance().launchFontPicker(null, this, 1712);
    }


    /**
     * Initialize Font Installer Manager
     *
     * @param token Session token
     */
    private void initServerParameter(String token) {
        // Logs only whether a token exists, masking its value.
        Log.i("FontFragmentNew", "initServerParameter():token : " + (token == null ? "null" : "***"));

        String advertiseJson = "";
        ArrayList<AppAd> advertiseList = AdsManager.getInstance().getAdvertise();
        if (advertiseList != null && advertiseList.size() > 0 && gson != null) {
            // Shuffling and taking the first entry gives one ad chosen at random; with no ads, an
            // empty JSON string is sent.
            Collections.shuffle(advertiseList);
            advertiseJson = gson.toJson(advertiseList.get(0));
        }

        // Each setter returns the manager, so this single chain sets the whole configuration. It
        // must run before the picker is launched, since openFontPicker relies on this setup.
        FontConfigManager.getInstance()
                /**
                 * Set Token Received from Authentication.
                 */
                .setApiToken(token)
                /**
                 * SetSession Listener.
                 */
                .setSessionListener(this)
                /**
                 * Font Cache Enable or Disable.
                 */
                .setFontCacheEnabled(SessionManager.getInstance().isAdFreePurchased())
                /**
                 * Receive Selected Font in Downloading Folder by Enable This Parameter.
                 */
                .setDownloading(true)
                /**
                 * Set one randomly chosen App Advertisement as JSON String.
                 */
                .setAdvertiseJson(advertiseJson)
                .setTestDeviceIds(AdvertiseHandler.testDeviceIds);
    }

    /**
     * Display Tool Tip
     *
     * @param view     Anchor View
     * @param position Tool Tip Gravity
     */
    private void displayFontToolTip(final View view, final int position) {
        Log.i("FontFragmentNew", "displayFontToolTip: ");
        // The flag is set only when the tooltip is clicked, so a tooltip dismissed without a click
        // shows again next time.
        if (SessionManager.getInstance().isFontTipShown()) {
            return;
        }

        try {
            // Delays the tooltip by 200 ms; the Handler posts on the calling thread's looper, here
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the delay, because the activity may have gone away in
                    // the meantime.
                    if (AppUtils.isContextAlive(hostActivity)) {
                        new Tooltip.Builder(
                                view, R.style.Tooltip).setCancelable(true)
                                .setOnClickListener(tooltip -> {
                                    FontConfigManager.getInstance()
                                            .openFontFragmentActivity(hostActivity);
                                    /**
                                     * Set Font Tip Shown.
                                     */
                                    SessionManager.getInstance().setFontTipShown(true);
                                }).setDismissOnClick(true)
                                .setCornerRadius(20f)
                                .setGravity(position)
                                .setPadding(20f)
                                .setTextSize(16f)
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        //Do nothing
                                    }
                                })
                                .setText("Tap here to view video of\n\"How to use fonts?\"")
                                .show();
                    }
                }
            }, 200);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onLoginRequired() {
        // isAdded ensures startActivity is called only while the fragment is attached.
        if (hostActivity != null
                && isAdded()) {
            Intent intentNavigation = new Intent(hostActivity, BaseFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("come_from", "font");
            intentNavigation.putExtra("bundle", bundle);
            intentNavigation.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
            startActivity(intentNavigation);
        }
    }

    @Override
    public void onSessionTokenChanged(String token) {
        // Stores the renewed token so the next initServerParameter call in onViewCreated uses it.
        SessionManager.getInstance().setSessionToken(token);
    }

    /**
     * Receive Font Result After Select
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("FontFragmentNew", "onActivityResult()");

        // Both the request code used in openFontPicker and this result code must match.
        if (requestCode == 1712 && resultCode == 31122018) {
            Log.i("FontFragmentNew", "onActivityResult: 31122018");

            if (data != null) {
                // Both extras must be present, though the family id is only logged.
                if (data.hasExtra("FONT_PATH") && data.hasExtra("FONT_FAMILY_ID")) {
                    String fontPath = data.getStringExtra("FONT_PATH");

                    if (fontEditListener != null) {
                        // Index 0 is passed with the path and a typeface built on the main thread
                        // through getTypeFace. setDefaultValue then runs only when a listener
                        // exists.
                        fontEditListener.onFontSelected(0, fontPath, getTypeFace(fontPath));
                        setDefaultValue();
                    }

                    Log.i("FontFragmentNew", "onActivityResult: fontPath :" + fontPath + "\n"
                            + "familyId : " + data.getIntExtra("FONT_FAMILY_ID", -1));
                }
            }
        }
    }

    /**
     * Called when the view previously created by onCreateView() has been
     * detached from the fragment.  The next time the fragment needs to be displayed, a new
     * view will be created.  This is called after onStop() and before onDestroy().  It is called
     * <em>regardless</em> of whether onCreateView() returned a
     * non-null view.  Internally it is called after the view's state has been saved but before
     * it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("FontFragmentNew", "onDestroyView: ");

        // Drops view references so a later onCreateView and onViewCreated start from fresh views
        // and a new adapter.
        releaseViews();
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after onStop() and before the fragment is detached from its
     * parent activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("FontFragmentNew", "onDestroy: ");

        // releaseJobs runs from both onDestroy and onDetach; each step checks for null, so the
        // second call does nothing.
        releaseJobs();
    }

    /**
     * Called immediately prior to the fragment no longer being
     * associated with its activity.  Each fragment will be removed from an activity after this
     * call returns.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("FontFragmentNew", "onDetach: ");

        releaseJobs();
    }

    /**
     * Destroy Current Views and its objects.
     */
    private void releaseViews() {
        // Detaches the adapter first so the list stops holding it.
        if (fontListView != null) {
            fontListView.setAdapter(null);
            fontListView = null;
        }

        if (fontAdapter != null) {
            fontAdapter.setFontEditListener(null);
            fontAdapter = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }

        if (selectFontButton != null) {
            selectFontButton.setOnClickListener(null);
            selectFontButton = null;
        }
    }

    /**
     * Destroy All Current Jobs and its objects.
     */
    private void releaseJobs() {
        // Cancels the background jobs; their finish callbacks also guard against a null
        // fontAdapter.
        if (generateTypeFacesJob != null) {
            generateTypeFacesJob.cancel();
            generateTypeFacesJob = null;
            Log.i("FontFragmentNew", "generateTypeFacesJob: ");
        }

        if (setDefaultValueJob != null) {
            setDefaultValueJob.cancel();
            setDefaultValueJob = null;
            Log.i("FontFragmentNew", "setDefaultValueJob: ");
        }

        if (hostActivity != null) {
            hostActivity = null;
        }

        if (fontEditListener != null) {
            fontEditListener = null;
        }

        if (gson != null) {
            gson = null;
        }

        if (fontFamilies != null) {
            fontFamilies.clear();
            fontFamilies = null;
        }

        if (fontListJson != null) {
            fontListJson = null;
        }
    }

    /**
     * Font Family List Adapter Class. Each item contains the font list of one Font Family.
     *
     * @see RecyclerView.Adapter
     */
    public class FontFamilyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Must match the literal values 1 and 0 returned by getItemViewType.
         */
        private final int viewTypeFont = 0;
        private final int viewTypeMore = 1;
        private Activity activity;
        private boolean isPortrait = true;
        private RecyclerView fontRecyclerView;
        private ClickListener listener;
        /**
         * Replaced in the constructor by the fragment's shared list.
         */
        private ArrayList<FontFamily> fontFamilies = new ArrayList<FontFamily>();

        /**
         * Initialize Adapter and Create View
         *
         * @param activity Context Object
         */
        public FontFamilyAdapter(final Activity activity,
                                 ArrayList<FontFamily> fontFamilies, RecyclerView fontRecyclerView) {
            this.activity = activity;
            this.fontFamilies = fontFamilies;
            this.fontRecyclerView = fontRecyclerView;
            // Orientation is read once at construction; a rotation builds a new view and a new
            // adapter.
            isPortrait = activity.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        /**
         * Return Item view Type for Adapter Views.
         *
         * @param position Item Position
         * @return Item Type
         */
        @Override
        public int getItemViewType(int position) {
            // A null entry, the one refreshFontList appends, becomes the "more" row; every other
            // entry is a font family row.
            if (fontFamilies.get(position) == null) {
                return 1;
            }

            return 0;
        }

        /**
         * Set Font Edit Listener for Update and Done Operation.
         */
        public void setFontEditListener(ClickListener listener) {
            this.listener = listener;
        }

        /**
         * Create Current Views and Attach View Holder to it.
         *
         * @param parent   Parent ViewGroup
         * @param viewType View Type
         * @return Inflated View Holder
         * @see FontListViewHolder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeFont) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_font_vertical_font_list, parent, false);

                return new FontListViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_font_more, parent, false);

                return new MoreViewHolder(view);
            }
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         *
         * @param holder   View Holder
         * @param position Holder Position
         * @see FontListViewHolder
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each bind creates a new layout manager and FontAdapter for the row. The inner
            // direction is the opposite of the outer list's: vertical in portrait, horizontal in
            // landscape.
            if (holder instanceof FontListViewHolder) {
                try {
                    FontListViewHolder viewHolder = (FontListViewHolder) holder;
                    FontFamily currentFontFamily = fontFamilies.get(position);

                    if (isPortrait) {
                        Log.e("ObFontFamilyAdapter", "ORIENTATION_PORTRAIT");
                        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(hostActivity,
                                LinearLayoutManager.VERTICAL,
                                false);
                        viewHolder.fontList.setLayoutManager(fontLayoutManager);
                    } else {
                        Log.e("ObFontFamilyAdapter", "ORIENTATION_LANDSCAPE");
                        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(hostActivity,
                                LinearLayoutManager.HORIZONTAL,
                                false);
                        viewHolder.fontList.setLayoutManager(fontLayoutManager);
                    }

                    FontAdapter fontAdapter = new FontAdapter(activity,
                            currentFontFamily.getFontList(), fontRecyclerView, viewHolder);
                    fontAdapter.setListener(listener);
                    viewHolder.fontList.setAdapter(fontAdapter);

                    // Only the row at selectedFamilyPosition scrolls to the selected font; every
                    // other row returns to its first font. This also covers rows that were not
                    // laid out when playFadeInAndScroll ran.
                    if (StickerSettings.selectedFamilyPosition == viewHolder.getAdapterPosition()) {
                        viewHolder.fontList.smoothScrollToPosition(StickerSettings.selectedFontPosition);
                    } else {
                        viewHolder.fontList.smoothScrollToPosition(0);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else if (holder instanceof MoreViewHolder) {
                ((MoreViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "more" row opens the same font picker as the select button, using
                        // the same request code.
                        openFontPicker();
                    }
                });
            }
        }

        /**
         * Fades the outer list in over 700 ms, rebinds every row, then scrolls to the selected
         * family. findViewHolderForAdapterPosition returns null when that row is not laid out yet;
         * the inner scroll is then skipped here and done in onBindViewHolder.
         */
        private void playFadeInAndScroll() {
            YoYo.with(Techniques.FadeIn)
                    .duration(700)
                    .repeat(0)
                    .playOn(fontRecyclerView);

            notifyDataSetChanged();

            fontRecyclerView.scrollToPosition(StickerSettings.selectedFamilyPosition);
            RecyclerView.ViewHolder holder = fontRecyclerView.findViewHolderForAdapterPosition(StickerSettings.selectedFamilyPosition);

            if (holder != null && holder instanceof FontListViewHolder) {
                ((FontListViewHolder) holder).fontList.smoothScrollToPosition(StickerSettings.selectedFontPosition);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        /**
         * Return Number of Items in Adapter
         *
         * @return Number of Items
         */
        @Override
        public int getItemCount() {
            // Returns 0 once the list reference is null.
            return fontFamilies == null ? 0 : fontFamilies.size();
        }

        class MoreViewHolder extends RecyclerView.ViewHolder {
            private TextView moreButton;

            public MoreViewHolder(View itemView) {
                super(itemView);
                moreButton = (TextView) itemView.findViewById(R.id.btnGetMore);
            }
        }

        /**
         * Contains the Font List of a Single Font Family.
         *
         * @see RecyclerView.ViewHolder
         */
        public class FontListViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView fontList;

            /**
             * Initialize Font List
             *
             * @param itemView Inflated Item View
             */
            public FontListViewHolder(View itemView) {
                super(itemView);

                // The nested list of fonts for this family; its layout manager and adapter are set
                // in onBindViewHolder.
                fontList = (RecyclerView) itemView.findViewById(R.id.listAllFont);
            }
        }
    }
}
