/*
 * Builds the audio picker screen from launch intent extras. onCreate reads toolbar styling and
 * feature flags, copies the other extras into the object returned by PickerConfig.getInstance(),
 * then picks a tab layout from the serverEnabled and enableRecording pair. Each of the four flag
 * combinations builds an AudioPickerPagerAdapter with its own page count, on one ViewPager bound
 * to the TabLayout. A finished file comes back either through onFileReady, as a
 * FileOperationListener, or through onActivityResult from a child screen. Both paths set result
 * code 44444 with the file data and finish.
 */
package com.talrono.audiopicker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unnamed.PickerConfig;
import unnamed.FileOperationListener;
import unnamed.AudioPickerPagerAdapter;
import com.digitalvideobusinesscardmakes.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ObAudioPickerMainActivity extends AppCompatActivity implements FileOperationListener {

    //Server Enable  true and recording enable  false   only server
    //Server Enable  false and recording enable true   only recording
    //Server Enable  true and recording enable  true   both
    //Server Enable  false and recording enable false  none


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View hostFragmentLayout;
    boolean enabled = true;

    /**
     * Read back from the "PARAM_EXPORT_TYPE" serializable extra in onCreate and handed to the
     * picker config.
     */
    public enum ExportType {
        MP3, WAV, M4A, AAC, OGG, AMR
    }// ExportType

    /**
     * The locals below hold defaults. When an intent is present, the three toolbar ints keep their
     * defaults if their extras are missing. Every other value is replaced: a missing boolean extra
     * takes getBooleanExtra's own default, and a missing string, list or serializable extra
     * becomes null. For example, serverEnabled starts as true here but turns false when
     * "PARAM_SERVER_ENABLE" is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obaudiopicker_activity_audio_picker_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        hostFragmentLayout = findViewById(R.id.layoutFHostFragment);
        int toolbarTextColor = ContextCompat.getColor(this, R.color.obaudiopicker_color_toolbar_title);
        int toolbarTitle = R.string.obaudiopicker_toolbar_title;
        int toolbarIconId = R.drawable.obaudiopicker_ic_back_white;
        boolean serverEnabled = true;
        boolean enableRecording = false;
        String serverApiPath = "";
        String headerToken = "";
        String requestJson = "";
        String downloadDirPath = "";
        String serverAudioListApiPath = "";
        String outputDirPath = "";
        String outputFileName = "";
        String inHouseAdJson = "";
        ArrayList<String> testDeviceList = new ArrayList<>();

        ExportType exportType = ExportType.MP3;
        boolean isMultiSelect = false;
        boolean isSingleSelect = true;
        boolean isShowCategory = false;
        boolean isPurchaseAdFree = true;
        boolean isNativeAdShow = false;
        Intent intent = getIntent();
        if (intent != null) {
            toolbarTextColor = intent.getIntExtra("PARAM_TOOLBAR_TEXT_COLOR", toolbarTextColor);
            toolbarTitle = intent.getIntExtra("PARAM_TOOLBAR_TITLE", toolbarTitle);
            toolbarIconId = intent.getIntExtra("PARAM_TOOLBAR_ICON", toolbarIconId);
            serverEnabled = intent.getBooleanExtra("PARAM_SERVER_ENABLE", false);
            isSingleSelect = intent.getBooleanExtra("PARAM_ENABLE_TRIMMER", true);
            isMultiSelect = intent.getBooleanExtra("PARAM_PULL_TO_REFRESH", false);
            enableRecording = intent.getBooleanExtra("PARAM_ENABLE_RECORDING", false);
            serverApiPath = intent.getStringExtra("PARAM_SERVER_API_PATH");
            headerToken = intent.getStringExtra("PARAM_HEADER_TOKEN");
            requestJson = intent.getStringExtra("PARAM_REQUEST_JSON");
            downloadDirPath = intent.getStringExtra("PARAM_DOWNLOAD_DIR_PATH");
            serverAudioListApiPath = intent.getStringExtra("PARAM_SERVER_AUDIO_LIST_API_PATH");
            outputDirPath = intent.getStringExtra("PARAM_OUTPUT_DIR_PATH");
            outputFileName = intent.getStringExtra("PARAM_OUTPUT_FILE_NAME");
            exportType = (ExportType) intent.getSerializableExtra("PARAM_EXPORT_TYPE");
            isShowCategory = intent.getBooleanExtra("PARAM_REMOVE_ORIGINAL_SOUND", false);
            isPurchaseAdFree = intent.getBooleanExtra("PARAM_IS_PURCHASE_AD_FREE", true);
            testDeviceList = intent.getStringArrayListExtra("PARAM_TEST_DEVICE_LIST");
            inHouseAdJson = intent.getStringExtra("PARAM_IN_HOUSE_AD_JSON");
            isNativeAdShow  =intent.getBooleanExtra("PARAM_IS_NATIVE_AD_SHOW", false);


            // This method writes the picker config only when an intent exists, and each setter
            // receives the value read just above it.
            PickerConfig config = PickerConfig.getInstance();
            config.setAlbumName(headerToken);
            config.setSearchHint(requestJson);
            config.setEmptyMessage(serverAudioListApiPath);
            config.setDownloadPath(downloadDirPath);
            config.setPrefix(outputDirPath);
            config.setSuffix(outputFileName);
            config.setTabTitle(serverApiPath);
            config.setListener(exportType);
            config.setSingleSelect(isSingleSelect);
            config.setMultiSelect(isMultiSelect);
            config.setShowCategories(isShowCategory);
            config.setShowSearch(enableRecording);
            config.setAllowCreate(isPurchaseAdFree);
            config.setSelectedItems(testDeviceList);
            config.setExtraData(inHouseAdJson);
            config.setAllowMultiple(isNativeAdShow);

        }

        // The toolbar is styled before setSupportActionBar so the action bar adopts this icon,
        // title and colour. The up and home flags set after it need that action bar to exist,
        // hence the null check.
        toolbar.setNavigationIcon(toolbarIconId);
        toolbar.setTitle(toolbarTitle);
        toolbar.setTitleTextColor(toolbarTextColor);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The branches cover all four flag combinations. In each one the page count equals 2, plus
        // one for serverEnabled, plus one for enableRecording, and the adapter's last argument
        // equals enableRecording. Both flags give 2+1+1 = 4 pages, server only gives 3, recording
        // only gives 3, and neither gives 2.
        if (serverEnabled && enableRecording) {
            // With both features on, serverApiPath, headerToken and requestJson must also be
            // non-null and non-empty. If any check fails, no pager is set up and the host layout
            // stays visible to anchor the Snackbar.
            if (serverApiPath != null && headerToken != null && requestJson != null &&
                    serverApiPath.length() > 0 && headerToken.length() > 0 && requestJson.length() > 0) {
                hostFragmentLayout.setVisibility(View.GONE);
                Log.i("ObAudioPickerMainAcy", "[onCreate]  both");
                tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                // Four tabs use scrollable mode, while the three-tab and two-tab branches below
                // use fixed mode.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                AudioPickerPagerAdapter pagerAdapter = new AudioPickerPagerAdapter(ObAudioPickerMainActivity.this,
                        getSupportFragmentManager(), 4, true);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                // The action finishes the activity without calling setResult, so the caller
                // receives the default cancelled result.
                Snackbar.make(hostFragmentLayout, R.string.obaudiopicker_err_server_enable, Snackbar.LENGTH_LONG)
                        .setAction("Go back", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        })
                        .show();
            }
        } else if (serverEnabled && !enableRecording) {
            // The host fragment layout is hidden in each branch that builds the pager.
            hostFragmentLayout.setVisibility(View.GONE);
            Log.i("ObAudioPickerMainAcy", "[onCreate]  only server");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            AudioPickerPagerAdapter pagerAdapter = new AudioPickerPagerAdapter(ObAudioPickerMainActivity.this,
                    getSupportFragmentManager(), 3, false);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else if (!serverEnabled && !enableRecording) {
            hostFragmentLayout.setVisibility(View.GONE);
            Log.i("ObAudioPickerMainAcy", "[onCreate]  none");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            AudioPickerPagerAdapter pagerAdapter = new AudioPickerPagerAdapter(ObAudioPickerMainActivity.this,
                    getSupportFragmentManager(), 2, false);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else if (!serverEnabled && enableRecording) {
            hostFragmentLayout.setVisibility(View.GONE);
            Log.i("ObAudioPickerMainAcy", "[onCreate]  only recording");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            AudioPickerPagerAdapter pagerAdapter = new AudioPickerPagerAdapter(ObAudioPickerMainActivity.this,
                    getSupportFragmentManager(), 3, true);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be displayed.
        getMenuInflater().inflate(R.menu.obaudiopicker_menu_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up button finishes the activity. Every item, handled or not, reports
        // true, so the super implementation is never consulted.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }


    /**
     * A picker page calls this when its file is ready. The path, duration and name go under the
     * TRIM_FILE_* keys and return with result code 44444, the same code onActivityResult below
     * checks for.
     */
    @Override
    public void onFileReady(String filePath, int duration, String fileName) {
        Log.i("ObAudioPickerMainAcy", "OnAudioTrim()" + filePath + " Duration:> " + duration);

        Intent intent = new Intent();
        intent.putExtra("TRIM_FILE_PATH", filePath);
        intent.putExtra("TRIM_FILE_DURATION", duration);
        intent.putExtra("TRIM_FILE_TITLE", fileName);
        setResult(44444, intent);
        finish();
    }

    @Override
    public void onProgress(long loader, long total) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("ObAudioPickerMainAcy", "onActivityResult() Request code: " + requestCode + " Result Code: " + resultCode);

        // A child result is relayed only when both the request code and the result code are 44444.
        // Its data intent passes to this activity's caller unchanged and this screen closes. Any
        // other result leaves the picker open.
        if (resultCode == 44444 && requestCode == 44444) {
            setResult(44444, data);
            finish();
        }


    }

}
