/*
 * Shows a launch screen with a progress countdown, then goes either straight to
 * NEWBusinessCardMainActivity or first to one in-house ad from AdsManager with its own skip
 * countdown. onCreate starts a 5-second timer for sessions already flagged as logged in, or a
 * 10-second one otherwise. When that timer ends, proceed decides whether the ad is shown. Every
 * start of the main screen goes through openMainActivity, which waits for both countdownDone and
 * resumed, so a timer that ends while the activity is paused is picked up again by onResume.
 * onDestroy cancels both timers and drops the view references.
 */
package com.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AdsManager;
import unnamed.AlarmScheduler;
import unnamed.AppAd;
import unnamed.SessionManager;
import unnamed.AppUtils2;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.load.DataSource;
import unnamed.DeviceInfo;
import unnamed.GlideImageLoader;
import com.bumptech.glide.request.RequestListener;
import unnamed.ImageLoader;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import unnamed.ReminderUtil;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    public static String logTag = "SplashActivity";

    private RelativeLayout launcherAdView;
    private RelativeLayout splashView;
    private LinearLayout skipAdButton;
    private TextView appNameText;
    private TextView appDetailText, countDownText;
    private Button installButton;
    private ImageLoader imageLoader;
    private ProgressBar loadingProgress;
    private ImageView curveAppImage, bannerImage;
    private ArrayList<AppAd> adList = new ArrayList<>();
    private CountDownTimer skipTimer, splashTimer;
    /**
     * countdownDone becomes true only when the current timer finishes or the ad is skipped. It is
     * reset to false on every tick and when the ad starts. resumed follows onResume and onPause.
     * openMainActivity needs both to be true.
     */
    boolean countdownDone = false, resumed = true;
    /**
     * Set when the main-screen start is posted, so repeated calls from onResume, a timer or the
     * skip button cannot start it a second time.
     */
    private boolean mainStartPosted = false;

    private RelativeLayout rootView;
    private RelativeLayout installButtonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new GlideImageLoader(getApplicationContext());
        setContentView(R.layout.activity_splash);

        rootView = findViewById(R.id.rootView);
        launcherAdView = findViewById(R.id.launcherAdView);
        splashView = findViewById(R.id.splashView);
        TextView tvLoadText = (TextView) findViewById(R.id.loadingCounter);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.horizontal_progress);
        TextView appVersionTextView = findViewById(R.id.appVersion);
        DeviceInfo deviceInfo = new DeviceInfo(this);
        appVersionTextView.setText(deviceInfo.getVersionLabel());

        // Schedules a notification and records the current time as the app use date before any
        // views are bound.
        initAds();

        skipAdButton = findViewById(R.id.btnSkipAd);
        ImageView skipAdLoader = findViewById(R.id.skipAdLoader);
        countDownText = findViewById(R.id.countDown);
        loadingProgress = findViewById(R.id.progressBar);


        curveAppImage = findViewById(R.id.curveAppImageView);
        bannerImage = findViewById(R.id.imgBanner);
        appNameText = findViewById(R.id.txtAppName);
        appDetailText = findViewById(R.id.txtAppSubDetail);
        installButtonLayout = findViewById(R.id.btnLayInstall);
        installButton = findViewById(R.id.btnInstall);

        skipAdButton.setOnClickListener(this);
        installButtonLayout.setOnClickListener(this);
        installButton.setOnClickListener(this);

        // The loader drawable is cast to Animatable and started only on Lollipop and later; the
        // cast relies on the layout giving that view an animated drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animatable animLoader = (Animatable) skipAdLoader.getDrawable();
            animLoader.start();
        }

        splashView.setVisibility(View.VISIBLE);
        launcherAdView.setVisibility(View.GONE);
        // Ads are fetched and bound to the still hidden ad view at this point, so it is already
        // filled when proceed reveals it. For ad-free users adList stays empty.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadAds();
        }
        // Returning sessions wait 5 seconds and first-time ones 10. Progress is the count of whole
        // seconds elapsed: on the 5000 ms timer with 3000 ms left, the bar shows 5 - 3 = 2 of its
        // max of 4.
        if (SessionManager.getInstance().isLoggedIn()) {
            progressBar.setMax(4);
            splashTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isActivityAlive()) {
                        countdownDone = false;
                        progressBar.setProgress(5 - (int) millisUntilFinished / 1000);
                    }
                }

                @Override
                public void onFinish() {
                    if (isActivityAlive()) {
                        tvLoadText.setText("Let's Go...");
                        countdownDone = true;
                        proceed();
                    }
                }
            }.start();
        } else {
            progressBar.setMax(9);
            splashTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isActivityAlive()) {
                        countdownDone = false;
                        progressBar.setProgress(10 - (int) millisUntilFinished / 1000);
                    }
                }

                @Override
                public void onFinish() {
                    if (isActivityAlive()) {
                        tvLoadText.setText("Let's Go...");
                        countdownDone = true;
                        // Clearing the list before proceed means the first, not-logged-in launch
                        // never shows an ad. The flag set here gives the next launch the shorter
                        // timer.
                        adList.clear();
                        SessionManager.getInstance().setLoggedIn(true);
                        proceed();
                    }
                }
            }.start();
        }
    }

    /**
     * Ad-free users, and runs where no ads were loaded, go straight on. Otherwise countdownDone is
     * reset so that the main screen waits for the ad countdown or a skip.
     */
    private void proceed() {
        Log.i(logTag, "IS Purchase : " + SessionManager.getInstance().isAdFreePurchased());
        if (SessionManager.getInstance().isAdFreePurchased()) {
            openMainActivity();
        } else {
            if (adList != null && adList.size() > 0) {
                countdownDone = false;
                showAdWithCountdown();
            } else {
                openMainActivity();
            }
        }

    }

    private void showAdWithCountdown() {
        // Swaps the splash for the ad view with a slide-up animation and runs a 10-second timer.
        // Its text shows the whole seconds left, for example 7 with about 7400 ms remaining, and
        // the main screen opens when the timer ends.
        splashView.setVisibility(View.GONE);
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        launcherAdView.startAnimation(bottomUp);
        launcherAdView.setVisibility(View.VISIBLE);
        skipTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isActivityAlive()) {
                    countdownDone = false;
                    countDownText.setText(String.format(getString(R.string.text_int), millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (isActivityAlive()) {
                    countDownText.setText(String.format(getString(R.string.text_int), 0));
                    countdownDone = true;
                    openMainActivity();
                }
            }
        }.start();
    }

    /**
     * Calling openMainActivity here covers a countdown that finished while the activity was
     * paused. That onFinish saw resumed as false and did nothing, so the move happens when the
     * user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        openMainActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    // Moves on only once the countdown has ended and the activity is in the foreground.
    private void openMainActivity() {
        // The start is posted to the handler rather than run inline, so it happens after the
        // current callback returns. finish removes the splash, so back does not return to it.
        if (countdownDone && resumed && !mainStartPosted) {
            mainStartPosted = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(SplashActivity.this, NEWBusinessCardMainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            });
        }
    }

    /**
     * Copies the ads from AdsManager and shuffles them, so the entry bound at index 0 can differ
     * between launches.
     */
    private void loadAds() {
        adList.clear();
        adList.addAll(AdsManager.getInstance().getAdvertise());
        Log.i(logTag, " Show Advertise " + adList.size());
        Collections.shuffle(adList);
        bindAd();
    }

    /**
     * Only the first entry is shown. Missing call-to-action fields fall back to white text, an
     * Install label and a green background. If a colour string fails to parse or the background is
     * not a GradientDrawable, the exception is caught and the remaining button styling is skipped.
     * mutate keeps the colour change off other views that share the background.
     */
    private void bindAd() {
        Log.i(logTag, " Show Advertise ");
        if (adList != null && adList.size() != 0 && adList.get(0) != null) {
            appNameText.setText(adList.get(0).getName());
            appDetailText.setText(adList.get(0).getAppDescription());
            try {
                installButton.setTextColor(Color.parseColor(adList.get(0).getCtaTextColor() != null ? adList.get(0).getCtaTextColor() : "#FFFFFF"));
                installButton.setText(adList.get(0).getCtaText() != null ? adList.get(0).getCtaText() : "Install");
                GradientDrawable drawable = (GradientDrawable) installButton.getBackground().mutate().getCurrent();
                drawable.setColor(Color.parseColor(adList.get(0).getCtaBgColor() != null ? adList.get(0).getCtaBgColor() : "#5FCE4E"));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The spinner shows while the logo loads, and both listener paths hide it. Returning
            // false leaves Glide to apply the image or its error handling as usual.
            loadingProgress.setVisibility(View.VISIBLE);
            imageLoader.loadInto(curveAppImage, adList.get(0).getAppLogoThumbnailImg(), new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (loadingProgress != null) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (loadingProgress != null) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            // Content type 2 uses the animated feature graphic, and any other or null type uses
            // the compressed image. If the chosen field is empty, imgUrl stays null and is passed
            // to the loader as it is.
            String imgUrl=null;
            if(adList.get(0).getContentType()!=null && adList.get(0).getContentType() == 2 ){
                if(adList.get(0).getFeatureGraphicGif()!=null && adList.get(0).getFeatureGraphicGif().length()>0){
                    imgUrl = adList.get(0).getFeatureGraphicGif();
                }
            }else{
                if(adList.get(0).getFgCompressedImg()!=null && adList.get(0).getFgCompressedImg().length()>0){
                    imgUrl = adList.get(0).getFgCompressedImg();
                }
            }
            imageLoader.loadInto(bannerImage, imgUrl, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (bannerImage != null) {
                        // A failed banner load is replaced with the loader placeholder image.
                        bannerImage.setImageResource(R.drawable.app_img_loader);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The install button and its layout both open the first ad's link and report the
            // install through AdsManager. The same guard as in bindAd means an empty list does
            // nothing.
            case R.id.btnInstall:
            case R.id.btnLayInstall:
                if (adList != null && adList.size() != 0 && adList.get(0) != null) {
                    AppUtils2.openWebLink(SplashActivity.this, adList.get(0).getUrl());
                    AdsManager.getInstance().trackAppInstall(adList.get(0).getAdsId(), 6, false);
                }
                break;

            // Skipping ends the ad countdown at once. During the splash, skipTimer is still null,
            // so countdownDone is left as it is and openMainActivity only moves on if the splash
            // timer has already finished.
            case R.id.btnSkipAd:
                if (skipTimer != null) {
                    Log.i(logTag, "Skip time out");
                    skipTimer.cancel();
                    countdownDone = true;
                }
                openMainActivity();
                break;

        }
    }

    private void initAds() {
        AlarmScheduler alarmScheduler = new AlarmScheduler(this);
        alarmScheduler.scheduleBootNotification(333);
        SessionManager.getInstance().setAppUseDate(ReminderUtil.getCurrentDateTime());
    }

    /**
     * Every timer callback checks this before touching views, using AppUtils2.isContextAlive on
     * this activity.
     */
    private boolean isActivityAlive() {
        return AppUtils2.isContextAlive(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy()");
        releaseViews();
        clearReferences();
    }

    /**
     * Both timers are cancelled so that no tick or finish callback runs against the views nulled
     * here. Image loads are cleared through imageLoader, which clearReferences later sets to null,
     * so this method must run first.
     */
    private void releaseViews() {
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
        if (splashView != null) {
            splashView.removeAllViews();
            splashView = null;
        }
        if (launcherAdView != null) {
            launcherAdView.removeAllViews();
            launcherAdView = null;
        }
        if (skipAdButton != null) {
            skipAdButton.setOnClickListener(null);
            skipAdButton.removeAllViews();
            skipAdButton = null;
        }
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (countDownText != null) {
            countDownText = null;
        }
        if (curveAppImage != null) {
            curveAppImage.setOnClickListener(null);
            imageLoader.clear(curveAppImage);
        }
        if (bannerImage != null) {
            bannerImage.setOnClickListener(null);
            imageLoader.clear(bannerImage);
        }
        if (appNameText != null) {
            appNameText = null;
        }
        if (appDetailText != null) {
            appDetailText = null;
        }
        if (installButtonLayout != null) {
            installButtonLayout.removeAllViews();
            installButtonLayout = null;
        }
        if (loadingProgress != null) {
            loadingProgress = null;
        }
        if (installButton != null) {
            installButton = null;
        }
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }
    }

    private void clearReferences() {
        if (imageLoader != null) {
            imageLoader = null;
        }
        if (logTag != null) {
            logTag = null;
        }
        if (adList != null) {
            adList.clear();
            adList = null;
        }
        countdownDone = false;
        resumed = false;
    }

}
