/*
 * Shows the font picker screen: a title bar, a tab pager of four font fragments and a banner ad,
 * all set up from the FontConfigManager singleton. onCreate reads the settings and wires the
 * buttons, then closes at once if no session listener is registered. Otherwise it asks for storage
 * read and write permissions through Dexter. The pager is filled only when all permissions are
 * granted; if not, the grant button stays visible so the user can retry. The ad loads while
 * isFontCacheEnabled is false, onResume follows later changes of that flag, and onDestroy detaches
 * listeners and nulls fields.
 */
package com.talrono.obfontpicker.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talrono.obfontpicker.ui.view.ObFontMyViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import com.digitalvideobusinesscardmakes.R;
import unnamed.AppUtils;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import unnamed.CustomFontFragment;
import unnamed.FontConfigManager;
import unnamed.FontDownloadFragment;
import androidx.fragment.app.FragmentManager;
import unnamed.ObFontFreeFragment;
import unnamed.FreeFontFragment;

public class ObFontMainActivity extends AppCompatActivity {

    /**
     * Request code used when opening the app settings page; onActivityResult only logs it.
     */
    public static int settingsRequestCode = 101;
    /**
     * Static, so resetFields setting it to null affects every instance until onCreate assigns it
     * again.
     */
    private static String logTag = ObFontMainActivity.class.getSimpleName();

    private AdView adView;
    private LinearLayout rootLayout;
    private ObFontMyViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter tabPagerAdapter;
    private TextView titleText;
    private TextView tutorialVideoButton;
    private ImageView cancelButton;
    private Button grantPermissionButton;
    private AdManager adManager;
    /**
     * The last seen value of isFontCacheEnabled. onResume compares it with the current value to
     * detect a change.
     */
    private boolean adsDisabled;

    int titleColor = 0;
    int titleResId = 0;
    int backIconResId = 0;
    String corruptedFontListUrl = "";
    String sessionToken = "";
    String guestLoginUrl = "";
    String fontsByCatalogIdUrl = "";
    int subCategoryId = 0;
    boolean pullToRefreshEnabled = true;
    boolean showFlagB = true;
    ArrayList<String> fontNames = new ArrayList<>();
    boolean showFlagC = false;
    String advertiseJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_font_main_activity);
        logTag = ObFontMainActivity.class.getSimpleName();

        adManager = new AdManager(this);

        // A snapshot taken at creation, so the first onResume acts only if the config flag changed
        // in between.
        adsDisabled = FontConfigManager.getInstance().isFontCacheEnabled();
        adView = findViewById(R.id.adView);


        rootLayout = findViewById(R.id.rootView);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        titleText = findViewById(R.id.txtAppTitle);
        tutorialVideoButton = findViewById(R.id.btnTutorialVideo);
        cancelButton = findViewById(R.id.btnCancel);
        grantPermissionButton = findViewById(R.id.btnGrantPermission);


        titleColor = ContextCompat.getColor(this, R.color.obfontpicker_color_toolbar_title);
        titleResId = R.string.obfontpicker_toolbar_title;
        backIconResId = R.drawable.ob_font_ic_back_white;


        titleColor = FontConfigManager.getInstance().getToolbarTitleColor();
        titleResId = FontConfigManager.getInstance().getToolbarTitleResId();
        backIconResId = FontConfigManager.getInstance().getBackIconResId();
        corruptedFontListUrl = FontConfigManager.getInstance().getCorruptedFontListUrl();
        sessionToken = FontConfigManager.getInstance().getApiToken();
        guestLoginUrl = FontConfigManager.getInstance().getGuestLoginUrl();
        fontsByCatalogIdUrl = FontConfigManager.getInstance().getFontsByCatalogIdUrl();
        pullToRefreshEnabled = FontConfigManager.getInstance().getPullToRefreshEnabled();
        subCategoryId = FontConfigManager.getInstance().getSubCategoryId();
        showFlagB = FontConfigManager.getInstance().isFontCacheEnabled();
        fontNames = FontConfigManager.getInstance().getFontFileNames();
        advertiseJson = FontConfigManager.getInstance().getAdvertiseJson();
        showFlagC = FontConfigManager.getInstance().isDownloading();





        // Config values may not be valid resources. For example, getString throws if titleResId is
        // not a string id. The exception is caught so the screen still opens, just without the
        // custom title, icon or color.
        try {
            cancelButton.setImageResource(backIconResId);
            titleText.setText(getString(titleResId));
            titleText.setTextColor(titleColor);
        } catch (Throwable t) {
            t.printStackTrace();
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });

        tutorialVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FontConfigManager.getInstance().openFontFragmentActivity(ObFontMainActivity.this);
            }
        });


        // Linked before the pager has an adapter. The tabs take their titles from the adapter once
        // setupPages installs it.
        tabLayout.setupWithViewPager(viewPager);

        // Without a session listener the screen closes before asking for permissions or loading
        // the ad.
        if (FontConfigManager.getInstance().getSessionListener() == null) {
            finish();
            return;
        }

        // Runs after the session check, so the permission prompt appears only when the activity
        // stays open.
        requestPermissions();



        // Same flag as adsDisabled: the banner loads only when it is false.
        if (!FontConfigManager.getInstance().isFontCacheEnabled()) {
            loadAd();
        }
    }


    private void loadAd() {
        if (null != adView) {
            adManager.loadBannerAdd(adView);
        }
    }

    private void hideAd() {
        if (null != adView) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: ");

        // Acts only on a change. If the flag was false at creation and the ad loaded, then later
        // reads true, the ad is hidden. Flipping back to false loads it again.
        if (FontConfigManager.getInstance().isFontCacheEnabled() != adsDisabled) {
            adsDisabled = FontConfigManager.getInstance().isFontCacheEnabled();
            if (adsDisabled) {
                hideAd();
            } else {
                loadAd();
            }
        }
    }

    private void requestPermissions() {
        // The permission request starts only when AppUtils.isContextAlive accepts this activity.
        if (AppUtils.isContextAlive(this)) {
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // check if all permissions are granted
                    Log.i(logTag, "onPermissionsChecked: ");
                    // The callback can arrive after onDestroy has nulled the button, so nothing is
                    // touched in that case.
                    if (grantPermissionButton != null) {
                        if (report.areAllPermissionsGranted()) {
                            grantPermissionButton.setVisibility(View.GONE);
                            // Each granted check builds a new adapter with four new fragments. The
                            // button is hidden at that point, so the user cannot trigger it again
                            // from here.
                            setupPages(viewPager);
                        } else {
                            grantPermissionButton.setVisibility(View.VISIBLE);
                        }
                    }


                    // Checked separately from the button state. A permanently denied permission
                    // can no longer be requested in-app, so the dialog points the user to the
                    // settings page.
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        showPermissionDialog();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues straight to the system prompt without showing a rationale first.
                    token.continuePermissionRequest();
                }

            }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Toast.makeText(ObFontMainActivity.this, "Error occurred! ", Toast.LENGTH_SHORT).show();
                }
            }).onSameThread().check();
        }
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showPermissionDialog() {
        // Skipped when the activity is no longer usable, since building a dialog on a finishing
        // activity can fail.
        if (!AppUtils.isContextAlive(this)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navigates to app settings
    private void openAppSettings() {
        if (!AppUtils.isContextAlive(this)) {
            return;
        }
        // A "package" URI with this app's package name opens its own details page, where the
        // permissions can be switched on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, settingsRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(logTag, "onActivityResult: " + requestCode + " resultCode : " + resultCode);
    }

    /**
     * The insertion order sets the tab order: 0 Downloaded, 1 Free, 2 Paid, 3 Custom. Every
     * fragment is added before the pager gets the adapter, so the count the pager first reads
     * stays fixed.
     */
    private void setupPages(ObFontMyViewPager viewPager) {
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.addFragment(new FontDownloadFragment(), "Downloaded");
        tabPagerAdapter.addFragment(new ObFontFreeFragment(), "Free");
        tabPagerAdapter.addFragment(new FreeFontFragment(), "Paid");
        tabPagerAdapter.addFragment(new CustomFontFragment(), "Custom");

        viewPager.setAdapter(tabPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy()");
        releaseViews();
        resetFields();
    }


    /**
     * The pager's adapter is detached before the fields are nulled, so the pager stops referencing
     * the fragments; the listeners are cleared for the same reason.
     */
    private void releaseViews() {

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (tabPagerAdapter != null) {
            tabPagerAdapter = null;
        }
        if (titleText != null) {
            titleText = null;
        }


        if (grantPermissionButton != null) {
            grantPermissionButton.setOnClickListener(null);
            grantPermissionButton = null;
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (tabLayout != null) {
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.removeAllTabs();
            tabLayout = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
    }

    /**
     * Clears the copies of the config values taken in onCreate. Each check only skips an
     * assignment that would change nothing.
     */
    private void resetFields() {
        // logTag is static, so this clears it for every instance in the process until onCreate
        // sets it again.
        if (logTag != null) {
            logTag = null;
        }



        if (titleColor != 0) {
            titleColor = 0;
        }
        if (titleResId != 0) {
            titleResId = 0;
        }
        if (backIconResId != 0) {
            backIconResId = 0;
        }
        if (corruptedFontListUrl != null) {
            corruptedFontListUrl = null;
        }
        if (sessionToken != null) {
            sessionToken = null;
        }
        if (guestLoginUrl != null) {
            guestLoginUrl = null;
        }
        if (fontsByCatalogIdUrl != null) {
            fontsByCatalogIdUrl = null;
        }
        if (subCategoryId != 0) {
            subCategoryId = 0;
        }
        if (pullToRefreshEnabled) {
            pullToRefreshEnabled = false;
        }
        if (showFlagB) {
            showFlagB = false;
        }
        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }
        if (showFlagC) {
            showFlagC = false;
        }
        if (advertiseJson != null) {
            advertiseJson = null;
        }

    }



    /**
     * Keeps fragments and titles in two parallel lists, so index i of one matches index i of the
     * other. Adding a page after setAdapter without notifyDataSetChanged would make getCount
     * disagree with what the pager saw, which ViewPager rejects.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        private Fragment currentFragment;

        /**
         * Returns the page last marked primary by the pager, or null before the first
         * setPrimaryItem call.
         */
        Fragment getCurrentFragment() {
            return currentFragment;
        }

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The pager calls this for the page it currently shows. The reference is stored so
         * getCurrentFragment can return it, and it is replaced only when the page actually
         * changes.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }
    }


}
