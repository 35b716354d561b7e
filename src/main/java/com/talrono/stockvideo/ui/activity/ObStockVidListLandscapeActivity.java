package com.talrono.stockvideo.ui.activity;

/**
 * Hosts the stock video list in landscape (the orientation is set in the manifest); otherwise the
 * same screen as ObStockVidListPortraitActivity.
 */
public class ObStockVidListLandscapeActivity extends ObStockVidListPortraitActivity {
}
