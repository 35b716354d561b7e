/*
 * Shows a screen of preset aspect-ratio buttons for different platforms. A click stores a fixed
 * index into a width/height list loaded from a bundled JSON asset, then opens the background
 * editor with that size. Unless ad-free has been bought, a banner is loaded and an interstitial
 * may come before the editor. In that case the click starts a pausable countdown, its finish shows
 * the ad, and closing the ad calls selectCustomRatio with the stored position field. That field
 * links the click to the later ad callback. onPause and onResume pause and resume the countdown,
 * so the ad does not fire while the screen is hidden.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;

import java.util.ArrayList;

public class CustomRatioFragment extends AppBaseFragment implements View.OnClickListener {

    private final String TAG = CustomRatioFragment.class.getSimpleName();
    private RecyclerView listAllCustomRatio;
    private DbUtils databaseUtils;
    private ReEditDao reEditDAO;
    /**
     * Starts as the default layout type and is overwritten by openBackgroundEditor on each
     * selection.
     */
    int ori_type = ApiConfig.defaultLayoutType;
    /**
     * Read from custom_ratio.json in onCreate. Its order must match the fixed indices chosen in
     * onClick.
     */
    private ArrayList<CustomRatio> customRatioArrayList;
    /**
     * Stays -1 until a button is clicked. onAdClosed reads it later to know which ratio to open.
     */
    private int position = -1;
    private FrameLayout frameLayout;
    private AdvertiseHandler advertiseHandler;
    /**
     * Created only when ad-free has not been bought; otherwise it stays null and every ad helper
     * becomes a no-op.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Also null in the ad-free case, which the null checks in start, pause and resume allow for.
     */
    private CountDownTimer2 countDownTimerWithPause;

    /**
     * Each button maps to one fixed list index in onClick.
     */
    private AppCompatImageView btn_gen_horizontal_16_9,btn_gen_portrait_9_16,
            btn_gen_square_1_1,btn_gen_vertical_2_3,btn_gen_vertical_4_5,btn_gen_portrait_13_16,btn_link_horizontal_16_9,
            btn_link_portrait_9_16,btn_link_square_1_1,btn_link_vertical_2_3,btn_link_vertical_4_5,btn_youtube_horizontal_16_9,
            btn_twi_square_1_1,btn_twi_horizontal_16_9,btn_insta_portrait_9_16,btn_insta_square_1_1,btn_insta_vertical_4_5,
            btn_fb_horizontal_16_9,btn_fb_portrait_9_16,btn_fb_square_1_1,btn_fb_vertical_2_3,btn_fb_vertical_4_5;

    public CustomRatioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.drawer_custom_ratio);
        // The list is loaded here rather than in onCreateView, so it exists before any click can
        // be handled.
        databaseUtils = new DbUtils(baseActivity);
        reEditDAO = new ReEditDao(baseActivity);
        customRatioArrayList = loadCustomRatios();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_ratio_new, container, false);
        frameLayout = view.findViewById(R.id.bannerAdView);
        // The handler is created here, so the banner and the interstitial need onCreateView to
        // have run before onViewCreated.
        advertiseHandler = new AdvertiseHandler(baseActivity);

        // Every id must exist in fragment_custom_ratio_new. A missing view would leave a null
        // field, and setOnClickListener on it in onViewCreated would throw.
        btn_gen_horizontal_16_9=view.findViewById(R.id.btn_gen_horizontal_16_9);
        btn_gen_portrait_9_16=view.findViewById(R.id.btn_gen_portrait_9_16);
        btn_gen_square_1_1=view.findViewById(R.id.btn_gen_square_1_1);
        btn_gen_vertical_2_3=view.findViewById(R.id.btn_gen_vertical_2_3);
        btn_gen_vertical_4_5=view.findViewById(R.id.btn_gen_vertical_4_5);
        btn_gen_portrait_13_16=view.findViewById(R.id.btn_gen_portrait_13_16);
        btn_link_horizontal_16_9=view.findViewById(R.id.btn_link_horizontal_16_9);
        btn_link_portrait_9_16=view.findViewById(R.id.btn_link_portrait_9_16);
        btn_link_square_1_1=view.findViewById(R.id.btn_link_square_1_1);
        btn_link_vertical_2_3=view.findViewById(R.id.btn_link_vertical_2_3);
        btn_link_vertical_4_5=view.findViewById(R.id.btn_link_vertical_4_5);
        btn_youtube_horizontal_16_9=view.findViewById(R.id.btn_youtube_horizontal_16_9);
        btn_twi_square_1_1=view.findViewById(R.id.btn_twi_square_1_1);
        btn_twi_horizontal_16_9=view.findViewById(R.id.btn_twi_horizontal_16_9);
        btn_insta_portrait_9_16=view.findViewById(R.id.btn_insta_portrait_9_16);
        btn_insta_square_1_1=view.findViewById(R.id.btn_insta_square_1_1);
        btn_insta_vertical_4_5=view.findViewById(R.id.btn_insta_vertical_4_5);
        btn_fb_horizontal_16_9=view.findViewById(R.id.btn_fb_horizontal_16_9);
        btn_fb_portrait_9_16=view.findViewById(R.id.btn_fb_portrait_9_16);
        btn_fb_square_1_1=view.findViewById(R.id.btn_fb_square_1_1);
        btn_fb_vertical_2_3=view.findViewById(R.id.btn_fb_vertical_2_3);
        btn_fb_vertical_4_5=view.findViewById(R.id.btn_fb_vertical_4_5);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        btn_gen_horizontal_16_9.setOnClickListener(this);
        btn_gen_portrait_9_16.setOnClickListener(this);
        btn_gen_square_1_1.setOnClickListener(this);
        btn_gen_vertical_2_3.setOnClickListener(this);
        btn_gen_vertical_4_5.setOnClickListener(this);
        btn_gen_portrait_13_16.setOnClickListener(this);
        btn_link_horizontal_16_9.setOnClickListener(this);
        btn_link_portrait_9_16.setOnClickListener(this);
        btn_link_square_1_1.setOnClickListener(this);
        btn_link_vertical_2_3.setOnClickListener(this);
        btn_link_vertical_4_5.setOnClickListener(this);
        btn_youtube_horizontal_16_9.setOnClickListener(this);
        btn_twi_square_1_1.setOnClickListener(this);
        btn_twi_horizontal_16_9.setOnClickListener(this);
        btn_insta_portrait_9_16.setOnClickListener(this);
        btn_insta_square_1_1.setOnClickListener(this);
        btn_insta_vertical_4_5.setOnClickListener(this);
        btn_fb_horizontal_16_9.setOnClickListener(this);
        btn_fb_portrait_9_16.setOnClickListener(this);
        btn_fb_square_1_1.setOnClickListener(this);
        btn_fb_vertical_2_3.setOnClickListener(this);
        btn_fb_vertical_4_5.setOnClickListener(this);

        // When ad-free is bought, none of the banner, timer or interstitial is created, and clicks
        // go straight to the editor through showItemClickAd.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadBannerAd();
            createCountDownTimer();
            createInterstitialAd();
        }
    }

    private void loadBannerAd() {
        if (advertiseHandler != null) {
            Log.i(TAG, "onViewCreated: advertiseHandler ");
            // Loads the banner into the bannerAdView container with the banner_ad1 unit id. The
            // other arguments are passed as they stand.
            advertiseHandler.loadBannerAd(frameLayout, getActivity(), getString(R.string.banner_ad1), true, true, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the countdown from showing the interstitial while the fragment is in the
        // background.
        pauseCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Continues a countdown paused in onPause. If ad-free was bought in the meantime, the
            // banner is hidden too. Any Throwable is printed instead of being thrown out of
            // onResume.
            resumeCountDown();

            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideBannerAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void hideBannerAd() {
        if (frameLayout != null) {
            // GONE also frees the space the banner took.
            frameLayout.setVisibility(View.GONE);
        }
    }

    private void createInterstitialAd() {
        mInterstitialAd = new InterstitialAd(baseActivity);
        // Uses the editor interstitial unit and asks for an ad at once, so one may be ready by the
        // first click.
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad3_inside_editor));
        loadInterstitialAd();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "mInterstitialAd - onAdClosed()");
                // Asks for the next ad first, then continues to the editor with the position
                // stored by onClick. After watching the ad, the user still reaches the chosen
                // ratio.
                loadInterstitialAd();
                selectCustomRatio(position);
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
                // Clears the loading spinner that showItemClickAd showed before the countdown.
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
        // Skips the request while a load is already in progress, and when there is no handler to
        // build the request.
        if (mInterstitialAd != null && !mInterstitialAd.isLoading()) {
            if (advertiseHandler != null) {
                mInterstitialAd.loadAd(advertiseHandler.createAdRequest());
            }
        }
    }

    private boolean isInterstitialLoaded() {
        // Gives false when the interstitial was never created, as in the ad-free case.
        if (mInterstitialAd != null) {
            return mInterstitialAd.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * There are three paths. With ad-free bought, the editor opens at once. With an ad ready, a
     * spinner shows and the countdown starts, and the editor opens later from onAdClosed using the
     * field. Otherwise a load is requested for next time and the editor opens at once.
     */
    public void showItemClickAd(int position) {
        if (SessionManager.getInstance().isAdFreePurchased()) {
            selectCustomRatio(position);
            return;
        }

        if (isInterstitialLoaded()) {
            showProgressBarWithoutHide(R.string.loading_ad);
            startCountDown();
        } else {
            loadInterstitialAd();
            Log.e(TAG, "mInterstitialAd not loaded yet");
            selectCustomRatio(position);
        }
    }

    private void createCountDownTimer() {
        // Runs 2000 ms with a tick every 1000 ms. Ticks only log; the work happens in onFinish.
        countDownTimerWithPause = new CountDownTimer2(2000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // With no interstitial, the spinner is hidden here, so the screen is not left
                // showing a loading state.
                if (mInterstitialAd != null) {
                    Log.i(TAG, "run: mInterstitialAd");
                    mInterstitialAd.show();
                } else {
                    hideProgressBar();
                }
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

    private void selectCustomRatio(int position) {
        Log.i(TAG, "selectSticker");
        // Does nothing when the list failed to load. Width and height go through intValue, so a
        // width of 4.5 in the JSON arrives as 4.
        if (customRatioArrayList != null
                && customRatioArrayList.get(position) != null
                && position != -1) {
            openBackgroundEditor(customRatioArrayList.get(position).getWidth().intValue(), customRatioArrayList.get(position).getHeight().intValue());
        }
    }

    private ArrayList<CustomRatio> loadCustomRatios() {
        // Returns null when the activity is no longer alive, and selectCustomRatio then ignores
        // clicks.
        if (AppUtils.isContextAlive(baseActivity)) {
            //Offline
            String jsonCustomRatioList = AppUtils.readAssetText(baseActivity, "custom_ratio.json");
            CustomRatioData customRatioData = new Gson().
                    fromJson(jsonCustomRatioList, CustomRatioData.class);
            // The logged count falls back to 0 when the parsed data has no list.
            Log.i(TAG, "getAllCategory() -> Offline list size: " +
                    ((customRatioData.getCustomRatio() != null) ? customRatioData.getCustomRatio().size() : 0));

            return customRatioData.getCustomRatio();

        } else {
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // Index ranges per group are 0 to 4 for fb, 5 to 7 for insta, 8 and 9 for twi, 10 for
        // youtube, 11 to 15 for link, and 16 to 21 for gen. The field is set before the call
        // because the ad path reads the field, not the argument.
        switch (view.getId()){
            case R.id.btn_gen_horizontal_16_9:
                position=20;
                showItemClickAd(position);
                break;
            case R.id.btn_gen_portrait_9_16:
                position=19;
                showItemClickAd(position);
                break;
            case R.id.btn_gen_square_1_1:
                position=18;
                showItemClickAd(position);
                break;
            case R.id.btn_gen_vertical_2_3:
                position=17;
                showItemClickAd(position);
                break;
            case R.id.btn_gen_vertical_4_5:
                // The gen 4:5 button takes index 21, the last one, and not a value between 16 and
                // 20.
                position=21;
                showItemClickAd(position);
                break;
            case R.id.btn_gen_portrait_13_16:
                position=16;
                showItemClickAd(position);
                break;

            case R.id.btn_link_horizontal_16_9:
                position=15;
                showItemClickAd(position);
                break;
            case R.id.btn_link_portrait_9_16:
                position=14;
                showItemClickAd(position);
                break;
            case R.id.btn_link_square_1_1:
                position=13;
                showItemClickAd(position);
                break;
            case R.id.btn_link_vertical_2_3:
                position=12;
                    showItemClickAd(position);
                break;
            case R.id.btn_link_vertical_4_5:
                position=11;
                    showItemClickAd(position);
                break;

            case R.id.btn_youtube_horizontal_16_9:
                position=10;
                    showItemClickAd(position);
                break;

            case R.id.btn_twi_square_1_1:
                position=9;
                    showItemClickAd(position);
                break;

            case R.id.btn_twi_horizontal_16_9:
                position=8;
                    showItemClickAd(position);
                break;
            case R.id.btn_insta_portrait_9_16:
                position=7;
                    showItemClickAd(position);
                break;
            case R.id.btn_insta_square_1_1:
                position=6;
                    showItemClickAd(position);
                break;
            case R.id.btn_insta_vertical_4_5:
                position=5;
                    showItemClickAd(position);
                break;
            case R.id.btn_fb_horizontal_16_9:
                position=4;
                    showItemClickAd(position);
                break;
            case R.id.btn_fb_portrait_9_16:
                position=3;
                    showItemClickAd(position);
                break;
            case R.id.btn_fb_square_1_1:
                position=2;
                    showItemClickAd(position);
                break;
            case R.id.btn_fb_vertical_2_3:
                position=1;
                    showItemClickAd(position);
                break;
            case R.id.btn_fb_vertical_4_5:
                position=0;
                    showItemClickAd(position);
                break;
        }
    }

    /**
     * Opens the editor for a custom-size canvas. Its result comes back under request code 3112.
     */
    private void openBackgroundEditor(float sample_width, float sample_height) {
        if (AppUtils.isContextAlive(baseActivity)) {
            Log.i(TAG, "makeCustomJson: width: " + sample_width + "-> Height : " + sample_height);
            // When width is not greater than height, the default layout type is used; otherwise
            // the default sort order is used. So 9 by 16 gives -7 and the first, 1 by 1 gives 0
            // and the first, and 16 by 9 gives 7 and the second.
            ori_type = (sample_width - sample_height <= 0) ? ApiConfig.defaultLayoutType : ApiConfig.defaultSortOrder;
            Intent intent = new Intent(baseActivity, BackgroundActivityPortrait.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orientation", ori_type);
            bundle.putFloat("sample_width", sample_width);
            bundle.putFloat("sample_height", sample_height);
            bundle.putBoolean("selected_create_your_own", true);
            // The editor reads these values from the nested bundle stored under the bundle extra.
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, 3112);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
