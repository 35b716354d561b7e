/*
 * Shows one media file whose path arrives in the launching intent, previews it with Glide, and
 * offers share, delete, full-screen and rating actions, plus ads for users without the ad-free
 * purchase. onCreate reads the extras, sizes the card view from the width and height ratio parts
 * and posts loadImage. onResume counts visits to decide when to prompt for a rating and refills
 * the promo list. The home button goes through a progress dialog, the countdown timer and the
 * interstitial, whose close callback finally opens the main screen, and the timer is paused and
 * resumed along with the activity lifecycle.
 */
package com.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ui.view.MyCardView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdsManager;
import unnamed.AdvertiseAdapter;
import unnamed.AdvertiseCacheManager;
import unnamed.AdvertiseDao;
import unnamed.AdvertiseHandler;
import unnamed.AppUtils2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import unnamed.ConfirmDialog4;
import unnamed.CountDownTimer2;
import com.bumptech.glide.load.DataSource;
import unnamed.DialogCallback;
import unnamed.FileUtils2;
import unnamed.GlideImageLoader;
import com.bumptech.glide.request.RequestListener;
import unnamed.ImageLoader;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Priority;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.bumptech.glide.request.RequestOptions;
import unnamed.SessionManager;
import androidx.core.view.ViewCompat;

public class ShareImgActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag shared by all log output in this activity, including the timer and ad callbacks.
     */
    private static String logTag = "ShareImgActivity";

    /**
     * Path from the "img_path" extra. It stays null when the extra is missing, and loadImage then
     * shows a placeholder. The same path feeds sharing, deleting and the full-screen screen.
     */
    private String imgPath = null;
    /**
     * Never used for display here, only forwarded to the full-screen screen. It defaults to 1 when
     * the extra is absent.
     */
    private int orientation;

    private MyCardView cardFrontView;

    private RelativeLayout templateViewContainer;
    private ImageView templateView;
    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * Width and height parts of the card's aspect ratio. Both default to 1.0f, so missing extras
     * give a square card with ratio 1.
     */
    private float imageRatioWidth = 1.0f;
    private float imageRatioHeight = 1.0f;

    private ImageView instaButton, whatsAppButton, facebookButton, messengerButton, emailButton, shareButton;
    private ImageView backButton, deleteButton , rateUsButton , homeButton , rateButton , playVideoIcon , playGifIcon;
    private ImageLoader imageLoader;

    private RecyclerView adList;
    private LinearLayout advertiseLayout;
    private AdvertiseDao adHelper;
    private AdvertiseCacheManager adsManager;
    private AdvertiseHandler advertiseHandler;
    private FrameLayout bannerAdView;
    /**
     * Stays null for ad-free users because loadInterstitialAd returns early. isInterstitialLoaded
     * and the timer's onFinish both check for null before use.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created only for users without the ad-free purchase, so the start, pause and resume helpers
     * do nothing otherwise.
     */
    private CountDownTimer2 countDownTimer;
    /**
     * Created lazily by showProgress on first use and reused after that.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new GlideImageLoader(getApplicationContext());
        adsManager = new AdvertiseCacheManager(this);

        // The same ad-free check gates the banner, timer and interstitial further down and the
        // promo list in onResume.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            adsManager.cacheAll();
        }

        adHelper = new AdvertiseDao(this);

        // Must run before every findViewById below, otherwise those lookups return null.
        setContentView(R.layout.activity_share_new);

        backButton = (ImageView) findViewById(R.id.btnBack);

        homeButton = findViewById(R.id.btnHome);
        rateButton = findViewById(R.id.btnRate);

        playVideoIcon = findViewById(R.id.icPlayVideo);
        playGifIcon = findViewById(R.id.icPlayGIF);

        templateViewContainer = findViewById(R.id.templateViewContainer);
        progressBar = findViewById(R.id.progressBar);
        loadingText = findViewById(R.id.txtLoading);

        templateView = findViewById(R.id.templateView);
        cardFrontView = findViewById(R.id.layoutFHostFront);
        emailButton = findViewById(R.id.btnEmail);
        messengerButton = findViewById(R.id.btnMessenger);
        facebookButton = findViewById(R.id.btnFB);
        whatsAppButton = findViewById(R.id.btnWP);
        instaButton = findViewById(R.id.btnInsta);
        shareButton = findViewById(R.id.btnShare);
        rateUsButton = findViewById(R.id.btnRateUs);
        deleteButton = findViewById(R.id.btnDel);

        advertiseLayout = findViewById(R.id.layAdvertise);
        adList = findViewById(R.id.listAllAd);
        bannerAdView = findViewById(R.id.bannerAdView);

        advertiseHandler = new AdvertiseHandler(this);

        Intent i = getIntent();
        if (i != null) {
            imgPath = i.getStringExtra("img_path");
            // When extras are missing, orientation falls back to 1 and both ratio parts to 1.0f.
            orientation = i.getIntExtra("orientation", 1);
            imageRatioWidth = i.getFloatExtra("image_ratio_width", 1.0f);
            imageRatioHeight = i.getFloatExtra("image_ratio_height", 1.0f);
            Log.i(logTag, "IMG_PATH: " + imgPath + " Ori_type: " + orientation + " imageRatioWidth : " + imageRatioWidth + " imageRatioHeight : " + imageRatioHeight);
        }

        // Passes the ratio and both of its parts. For example, width 16 and height 9 give 16/9 ≈
        // 1.78. Because this is float division, a height of 0 yields Infinity, or NaN for 0/0,
        // rather than throwing.
        cardFrontView.setAspectRatio(imageRatioWidth / imageRatioHeight, imageRatioWidth, imageRatioHeight);

        // loadImage only posts to the main-thread queue, so the preview starts loading after
        // onCreate has returned.
        loadImage(imgPath);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adList.setLayoutManager(layoutManager);
        ViewCompat.setNestedScrollingEnabled(adList, false);

        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadBannerAd();
            createCountDownTimer();
            loadInterstitialAd();
        }

        // Every listener routes to onClick, which dispatches by view id. Tapping the preview
        // container opens the full-screen screen.
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        templateViewContainer.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with pauseCountDownTimer in onPause. Both do nothing when no timer was created.
        resumeCountDownTimer();

        // The old value is read before it is incremented, so the prompt fires when that old value
        // is 0, 3, 6 and so on. That is the first, fourth and seventh resume: read 0 shows, 1 and
        // 2 skip, 3 shows again.
        int feedbackCounter = SessionManager.getInstance().getFeedbackCounterShare();
        SessionManager.getInstance().setFeedbackCounterShare(feedbackCounter + 1);

        if ((feedbackCounter % 3 == 0) && !SessionManager.getInstance().isFeedbackGiven()) {
            // The 1000 ms delay on a main-thread Handler lets the screen appear first. Once
            // feedback is marked as given in showRatingDialog, this branch never runs again.
            new Handler().postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    showRatingDialog();
                }
            }, 1000);
        }

        // The list is rebuilt and reshuffled on every resume. Ad-free users get the whole block
        // hidden instead.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadAdvertise();
        } else {
            advertiseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCountDownTimer();
    }

    /**
     * Picks the preview by file extension. "gif" loads with centerInside options and shows the GIF
     * badge. Every other extension, "mp4" included, takes the default branch and shows the video
     * badge. In both branches the progress bar and loading text are hidden whether Glide succeeds
     * or fails.
     */
    private void loadImage(final String path) {
        // A Handler built without a looper binds to the calling thread's looper, here the main
        // thread. The posted work therefore runs later, on the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (path != null) {

                        loadingText.setVisibility(View.VISIBLE);

                        final String fileExtension = FileUtils2.getFileExtension(path);

                        // A String switch matches by value, so placing "gif" after default still
                        // routes GIFs to their own branch. If the extension is null, the switch
                        // throws NullPointerException, which the catch below handles by hiding the
                        // loading indicators.
                        switch (fileExtension) {
                            case "mp4":
                            default: {
                                Log.e(logTag, "LOAD IMAGE : " + FileUtils2.toFileUriString(path));
                                templateView.setVisibility(View.VISIBLE);
                                playVideoIcon.setVisibility(View.VISIBLE);
                                playGifIcon.setVisibility(View.GONE);
                                imageLoader.loadIntoWithOptions(templateView, FileUtils2.toFileUriString(path),
                                        new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                progressBar.setVisibility(View.GONE);
                                                loadingText.setVisibility(View.GONE);
                                                // Returning false leaves Glide's normal handling in
                                                // place, so it still updates the view. The listener
                                                // only clears the loading UI.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                progressBar.setVisibility(View.GONE);
                                                loadingText.setVisibility(View.GONE);
                                                return false;
                                            }

                                        }, Priority.IMMEDIATE);
                                break;
                            }

                            case "gif": {
                                Log.e(logTag, "LOAD GIF : " + FileUtils2.toFileUriString(path));
                                templateView.setVisibility(View.VISIBLE);
                                playGifIcon.setVisibility(View.VISIBLE);
                                playVideoIcon.setVisibility(View.GONE);
                                imageLoader.loadIntoWithRequest(templateView, FileUtils2.toFileUriString(path),
                                        new RequestOptions().centerInside(),
                                        new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                progressBar.setVisibility(View.GONE);
                                                loadingText.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                progressBar.setVisibility(View.GONE);
                                                loadingText.setVisibility(View.GONE);
                                                return false;
                                            }

                                        }, Priority.IMMEDIATE);
                                break;
                            }

                        }
                    } else {
                        // With no path, the loading UI is cleared and a bundled drawable is shown
                        // in place of the file.
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        templateView.setImageResource(R.drawable.app_img_loader);
                    }
                } catch (Throwable throwable) {
                    // Any failure, including one thrown by the loader, clears the indicators so
                    // the spinner does not stay up indefinitely.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnHome:
                onHomeClicked();
                break;
            case R.id.btnRate:
                showRatingDialog();
                break;
            case R.id.btnDel:
                deleteImage();
                break;
            case R.id.btnRateUs:
                AppUtils2.openPlayStore(ShareImgActivity.this, getPackageName());
                break;
            case R.id.btnShare:
                // The general share button passes an empty package name. The buttons below each
                // pass one specific app's package id, with the same file URI built from imgPath.
                AppUtils2.shareMedia(ShareImgActivity.this, FileUtils2.toFileUriString(imgPath), "");
                break;
            case R.id.btnInsta:
                AppUtils2.shareMedia(ShareImgActivity.this, FileUtils2.toFileUriString(imgPath), "com.instagram.android");
                break;
            case R.id.btnWP:
                AppUtils2.shareMedia(ShareImgActivity.this, FileUtils2.toFileUriString(imgPath), "com.whatsapp");
                break;
            case R.id.btnFB:
                AppUtils2.shareMedia(ShareImgActivity.this, FileUtils2.toFileUriString(imgPath), "com.facebook.katana");
                break;
            case R.id.btnMessenger:
                AppUtils2.shareMedia(ShareImgActivity.this, FileUtils2.toFileUriString(imgPath), "com.facebook.orca");
                break;
            case R.id.btnEmail:
                AppUtils2.shareMedia(ShareImgActivity.this, FileUtils2.toFileUriString(imgPath), "com.google.android.gm");
                break;
            case R.id.templateViewContainer:
                openFullScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button deletes the file and closes the
     * screen, while negative or any other choice leaves everything as it is.
     */
    public void deleteImage() {
        try {
            final ConfirmDialog4 confirmDialog = ConfirmDialog4.newInstance(getString(R.string.dialog_confirm), getString(R.string.del_dialog), getString(R.string.delete), getString(R.string.no));
            confirmDialog.setCallback(new DialogCallback() {
                @Override
                public void onAction(DialogInterface dialog, int which, Object data) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            FileUtils2.deleteFile(imgPath);
                            // On API 21 and later, finishAfterTransition lets any exit transition
                            // play. Older versions just finish.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAfterTransition();
                            } else {
                                finish();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        default:
                            break;
                    }
                }
            });
            ConfirmDialog4.showDialog(confirmDialog, ShareImgActivity.this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void openMainActivity() {
        Intent mainIntent = new Intent(this, NEWBusinessCardMainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the main screen the new root of the task, so
        // back cannot return to this screen.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("showDialog", 1);
        startActivity(mainIntent);
    }

    private void loadAdvertise() {
        if (adHelper == null) {
            adHelper = new AdvertiseDao(this);
        }
        // Copying into a new ArrayList means the shuffle reorders only this copy, not the
        // manager's list.
        ArrayList list = new ArrayList<>(AdsManager.getInstance().getAdvertise());
        // An empty list hides the whole promo block. A non-empty one gets a fresh adapter in
        // random order.
        if (list.size() > 0) {
            Collections.shuffle(list);
            AdvertiseAdapter adapter = new AdvertiseAdapter(ShareImgActivity.this, list, imageLoader);
            adList.setAdapter(adapter);
        } else {
            Log.e(logTag, "Advertise Empty list");
            advertiseLayout.setVisibility(View.GONE);
        }
    }

    private void openFullScreen() {
        // Forwards the same four extras onCreate read, so the full-screen screen shows the same
        // file at the same ratio.
        Intent intent = new Intent(ShareImgActivity.this, FullScreenActivity.class);
        intent.putExtra("orientation", orientation);
        intent.putExtra("img_path", imgPath);
        intent.putExtra("image_ratio_width", imageRatioWidth);
        intent.putExtra("image_ratio_height", imageRatioHeight);
        startActivity(intent);
    }

    /*-----------------------------------------------------------------------------------------------------------------------
     * AD CODE
     --------------------------------------------------------------------------------------------------*/
    private void loadBannerAd() {
        // advertiseHandler is built in onCreate before this method is called. The null check only
        // skips the banner if that is not the case.
        if (advertiseHandler != null) {
            Log.i(ShareImgActivity.logTag, "onViewCreated: advertiseHandler ");
            advertiseHandler.loadBannerAd(bannerAdView, this, getString(R.string.banner_ad1), true, true, null);
        }
    }

    private void loadInterstitialAd() {
        // Repeats the caller's ad-free check so this method stays a no-op for ad-free users
        // wherever it is called from.
        if (SessionManager.getInstance().isAdFreePurchased()) return;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad2_save));
        // requestInterstitialAd skips the call when an ad is already loading or no handler exists.
        requestInterstitialAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(logTag, "mInterstitialAd - onAdClosed()");
                // The final step of the home flow: closing the ad is what opens the main screen.
                openMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i(logTag, "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(logTag, "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Closes the progress dialog that onHomeClicked opened while waiting for the ad.
                dismissProgress();
                Log.i(logTag, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(logTag, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void requestInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoading() && advertiseHandler != null)
            interstitialAd.loadAd(advertiseHandler.createAdRequest());
    }

    private boolean isInterstitialLoaded() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }

    /**
     * Has three paths. Ad-free users go straight to the main screen. If an ad is loaded, the
     * spinner shows, the timer starts and its onFinish shows the ad. With no ad loaded, the main
     * screen opens immediately.
     */
    private void onHomeClicked() {
        if (SessionManager.getInstance().isAdFreePurchased()) {
            openMainActivity();
        } else if (isInterstitialLoaded()) {
            showProgress(R.string.loading_ad);
            startCountDownTimer();
        } else {
            Log.e(logTag, "mInterstitialAd not loaded yet.");
            openMainActivity();
        }
    }

    private void createCountDownTimer() {
        // onFinish shows the interstitial whenever the object exists. Without it, onFinish only
        // closes the progress dialog.
        countDownTimer = new CountDownTimer2(2000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(ShareImgActivity.logTag, "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (interstitialAd != null) {
                    Log.i(ShareImgActivity.logTag, "run: mInterstitialAd");
                    interstitialAd.show();
                } else {
                    dismissProgress();
                }
            }
        };
    }

    /**
     * Start timer..
     */
    private void startCountDownTimer() {
        // Called only from onHomeClicked after the progress dialog is shown.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Pause timer..
     */
    private void pauseCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    /**
     * Resume timer..
     */
    private void resumeCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Pauses the countdown and closes the dialog before super.onDestroy. A dialog still
        // showing when its activity is destroyed leaks its window.
        pauseCountDownTimer();
        dismissProgress();
        super.onDestroy();
        Log.i(logTag, "onDestroy()");
    }

    private void showRatingDialog() {
        Log.e(logTag, "Show Rating Dialog");
        try {
            // A one-element array, because anonymous listeners can only capture effectively final
            // locals. The array lets onRatingSelected store the latest rating for the feedback
            // form.
            final float[] ratings = {0};
            // Ratings at or above 4.0 clear the threshold and go to the store page. Lower ratings
            // lead to the feedback form instead.
            new RatingDialog.Builder(this).icon(ContextCompat.getDrawable(ShareImgActivity.this, R.drawable.app_logo_with_shadow)).threshold(4.0f)
                    .title("How was your experience with us?").titleTextColor(com.digitalvideobusinesscardmakes.R.color.black).positiveButtonText("Not Now")
                    .negativeButtonText("Never").positiveButtonTextColor(com.digitalvideobusinesscardmakes.R.color.colorPrimary).negativeButtonTextColor(com.digitalvideobusinesscardmakes.R.color.grey_500)
                    .feedbackTextColor(com.digitalvideobusinesscardmakes.R.color.black).formTitle("Submit Feedback").formHint("Tell us where we can improve")
                    .formSubmitText("Submit").formCancelText("Cancel").ratingBarColor(com.digitalvideobusinesscardmakes.R.color.colorPrimary).playstoreUrl("http://play.google.com/store/apps/details?id=" + getPackageName()).onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                @Override
                public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean isNeverShow) {
                    AppUtils2.openPlayStore(ShareImgActivity.this, getPackageName());
                    // Marking feedback as given stops the every-third-resume prompt in onResume.
                    SessionManager.getInstance().setFeedbackGiven(true);
                    ratingDialog.dismiss();
                }
            }).onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                @Override
                public void onRatingSelected(float rating, boolean isNever) {
                    ratings[0] = rating;
                    Log.i(logTag, "RatingChanged :" + ratings[0]);
                }
            }).onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                @Override
                public void onFormSubmitted(String feedback) {
                    // Sends the form text together with the last selected rating. ratings[0] stays
                    // 0 if onRatingSelected never fired.
                    AppUtils2.sendEmail(ShareImgActivity.this, "info@feedback.example", "FeedBack (" + getString(R.string.app_name) + ")", feedback, ratings[0]);
                    SessionManager.getInstance().setFeedbackGiven(true);
                }
            }).build().show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Can be called before any dialog exists, since it does nothing while the field is null.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(int messageResId) {
        // The message is set only when the dialog is first created, so a later call with a
        // different resource id keeps the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(messageResId));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so only onAdOpened, the timer's onFinish without an ad, or onDestroy
            // can close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
