/*
 * Lists font families in a RecyclerView. The list comes as JSON from FontSessionManager or, when
 * that is empty, from a bundled asset, and Gson parses it. The same fontFamilies list is shared by
 * the adapter, the loader, the drag-end saver that writes the reordered list back to
 * FontSessionManager, and a background job that builds a Typeface for each family before the list
 * is redrawn. Tapping a family hands its first font's URL and catalog id back to the host activity
 * as a result and finishes it. onAttach must set hostActivity before onCreate uses it, and
 * dismissProgressDialog must create the adapter before loadFonts notifies it.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import com.arasthel.asyncjob.AsyncJob;

/**
 * A fragment showing a list of font families.
 */
public class FontDownloadFragment extends ProgressFragment {

    private RelativeLayout rootLayout;
    /**
     * This field is static, so the null that releaseAll assigns is seen by every instance.
     */
    public static String logTag = "ObFontDownloadFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout emptyView, errorView;
    private ProgressBar errorProgressBar;
    private RecyclerView recyclerView;
    private FontDownloadAdapter fontAdapter;
    private ItemTouchHelper itemTouchHelper;
    private  Activity hostActivity;
    private FileStorage fontStore;
    private Gson gson;
    /**
     * This list is handed to the adapter by reference. loadFonts therefore clears and refills it
     * in place and notifies the adapter, rather than replacing it.
     */
    private ArrayList<FontFamily> fontFamilies = new ArrayList<>();

    /**
     * Raw JSON last parsed by parseFontList. setUserVisibleHint compares the cached list
     * against it to decide whether to reload.
     */
    private String lastFontJson = "";
    /**
     * This stays true until the first load in onViewCreated completes. setUserVisibleHint skips
     * its reload check while it is true, because the views and adapter may not exist yet.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Copies the inherited activity field. The rest of the fragment uses hostActivity, which
        // releaseAll later clears.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already set hostActivity, which the fragment lifecycle
        // guarantees.
        fontStore = new FileStorage(hostActivity);
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_font_download_fragment, container, false);

        rootLayout = view.findViewById(R.id.rootView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        // The pull gesture is turned off, but startRefreshing and stopRefreshing still drive the
        // spinner during loadFonts.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = view.findViewById(R.id.listDownloadFont);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);

        TextView labelError = view.findViewById(R.id.labelError);
        // The error text is a format string filled in with the app name.
        labelError.setText(String.format(getString(R.string.ob_font_err_error_list), getString(R.string.app_name)));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(hostActivity, R.color.obFontColorStart),
                ContextCompat.getColor(hostActivity, R.color.colorAccent),
                ContextCompat.getColor(hostActivity, R.color.obFontColorEnd)
        );

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFonts();
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorProgressBar.setVisibility(View.VISIBLE);
                loadFonts();
            }
        });

        // dismissProgressDialog creates fontAdapter. It must run before loadFonts, which calls
        // notifyItemRangeRemoved and notifyItemRangeInserted on that adapter.
        dismissProgressDialog();
        loadFonts();
        // This flag is cleared only after the initial load, so later visibility changes can
        // trigger reloads.
        isFirstLoad = false;
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posting to a Handler defers the check until after the current call returns. The Handler
        // binds to the calling thread's Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFirstLoad) {
                    if (isVisibleToUser) {
                        String json = FontSessionManager.getInstance().getFontListJson();
                        // Reloads only when the session JSON is non-empty and differs from the
                        // last parsed JSON. After a drag, saveFontsToCache stores new JSON, so the
                        // next time the page becomes visible the saved order is reloaded. A null
                        // lastFontJson, as after releaseAll, blocks the reload.
                        if (!json.isEmpty() && lastFontJson != null && !lastFontJson.equals(json)) {
                            lastFontJson = json;
                            loadFonts();
                        }
                    }
                }
            }
        });
    }


    private void dismissProgressDialog() {
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        // The adapter gets fontFamilies itself, not a copy, and ItemTouchCallback drives drag
        // moves through that adapter.
        fontAdapter = new FontDownloadAdapter(hostActivity, fontFamilies);
        ItemTouchCallback touchCallback = new ItemTouchCallback(fontAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        fontAdapter.setItemMoveListener(new FontDownloadAdapter.ItemMoveListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                Log.i(logTag, "onItemMoved:  fromPosition : " + fromPosition + " toPosition : " + toPosition);
            }

            @Override
            public void onDragCompleted() {
                Log.i(logTag, "onDragFinish: ");
                // The order is saved once per drag rather than on every onItemMoved.
                saveFontsToCache();
            }
        });

        fontAdapter.setClickListener(new FontDownloadAdapter.OnItemClickListener() {

            @Override
            public void onItemLongClick(int position, Object model) {
                Log.i(logTag, "onLongClick: ");
            }

            @Override
            public void onItemClick(int position, Object model) {
                // The model is cast to FontFamily, and only the first font in its list is handed
                // back.
                FontFamily font = (FontFamily) model;
                if (font != null) {
                    if (font.getFontList() != null) {
                        if (font.getFontList().get(0) != null) {
                            Intent i = new Intent();
                            String path = font.getFontList().get(0).getFontUrl();
                            i.putExtra("FONT_PATH", path);
                            i.putExtra("FONT_FAMILY_ID", font.getCatalogId());
                            Log.i(logTag, "onActivityResult: url :" + path + "\nfamilyId : " + font.getCatalogId());
                            // The caller of the host activity receives this result code together
                            // with the FONT_PATH and FONT_FAMILY_ID extras.
                            hostActivity.setResult(31122018, i);
                            hostActivity.finish();
                        }
                    }
                }

            }
        });
        recyclerView.setAdapter(fontAdapter);

    }

    private void loadFonts() {
        startRefreshing();
        FontFamilyResponse fontFamilyResponse;
        // Session JSON takes priority over the bundled ob_font_json.json asset. Both go through
        // parseFontList, which records the text in lastFontJson.
        String json = FontSessionManager.getInstance().getFontListJson();
        if (!json.isEmpty()) {
            fontFamilyResponse = parseFontList(FontSessionManager.getInstance().getFontListJson());
        } else {
            fontFamilyResponse = parseFontList(readOfflineJson());
        }


        // A null response, null data or an empty family list leaves the current rows in place. In
        // that case the empty view appears only if the list was already empty.
        if (fontFamilyResponse != null) {
            if (fontFamilyResponse.getData() != null) {
                if (fontFamilyResponse.getData().getFontFamily() != null && fontFamilyResponse.getData().getFontFamily().size() > 0) {
                    // The old size is taken before clearing, so the removal notice covers every
                    // old row. New rows are announced right after they are added, and
                    // refreshFontList redraws them after the typefaces are built.
                    int size = fontFamilies.size();
                    fontFamilies.clear();
                    fontAdapter.notifyItemRangeRemoved(0, size);
                    fontFamilies.addAll(fontFamilyResponse.getData().getFontFamily());
                    fontAdapter.notifyItemRangeInserted(0, fontFamilies.size());
                    // The background job gets a copy of the list, but the FontFamily objects in it
                    // are shared, so the typefaces it sets show up in the adapter's own rows.
                    generateTypefaces(new ArrayList<>(fontFamilies));


                } else {
                    updateEmptyView();
                }
            } else {
                updateEmptyView();
            }
        } else {
            updateEmptyView();
        }
        // The spinner stops here, before the background typeface job has finished.
        stopRefreshing();
    }

    private void refreshFontList() {
        if (fontAdapter != null) {
            Log.i(logTag, "getAllDownloadedFamilies: notifyDataSetChanged");
            // A full redraw is needed because every row's typeface may have changed.
            fontAdapter.notifyDataSetChanged();

        }
        updateEmptyView();
    }


    private void stopRefreshing() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    private void startRefreshing() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // The null check covers the list after releaseAll.
            if (fontFamilies == null || fontFamilies.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

    }


    private String readOfflineJson() {
        // readAssetText returns an empty string on failure, and Gson returns null for empty input,
        // so a missing asset ends in the empty view.
        return AppUtils.readAssetText(activity, "ob_font_json.json");
    }

    private FontFamilyResponse parseFontList(String json) {
        // The text is recorded before parsing, so it is set even when it parses to null.
        lastFontJson = json;
        // releaseAll may have set gson to null, so it is recreated on demand.
        if (gson == null)
            gson = new Gson();
        return gson.fromJson(json, FontFamilyResponse.class);

    }

    private void saveFontsToCache() {
        // Serialization runs on AsyncTask's executor. The list is wrapped in FontFamilyResult and
        // FontFamilyResponse, the same shape that loadFonts parses, so the next load reads the
        // families back in the saved order. An empty or null list saves nothing.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (fontFamilies != null && fontFamilies.size() > 0) {
                    FontFamilyResult result = new FontFamilyResult();
                    result.setFontFamily(fontFamilies);
                    FontFamilyResponse response = new FontFamilyResponse();
                    response.setData(result);
                    if (gson == null)
                        gson = new Gson();
                    FontSessionManager.getInstance().setFontListJson(gson.toJson(response));
                }
            }
        });
    }

    private void generateTypefaces(final ArrayList<FontFamily> families) {
        Log.i(logTag, "generateTypeFaces: Start");
        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                    @Override
                    public Boolean doAsync() {
                        return generateTypefacesInBackground();
                    }

                    public Boolean generateTypefacesInBackground() {
                        try {
                            // loadTypeface catches its own errors, so a bad font gets
                            // Typeface.DEFAULT and the loop goes on to the next family. The job's
                            // result is always true.
                            for (FontFamily family : families) {
                                Typeface typeface = loadTypeface(family);
                                family.setTypeface(typeface);
                                Log.i(logTag, "generateTypeFaces: Processing Running..");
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
                        Log.i(logTag, "Result was: " + result);
                        // hostActivity is null after releaseAll, and isContextAlive(null) returns
                        // false, so a job that finishes after the fragment is gone skips the
                        // redraw.
                        if (AppUtils.isContextAlive(hostActivity)) {
                            refreshFontList();
                        }
                    }
                }).create()
                .start();
        // This is logged as soon as the job starts, not when it finishes.
        Log.i(logTag, "generateTypeFaces: End");
    }

    private Typeface loadTypeface(FontFamily family) {
        Typeface typeface = Typeface.DEFAULT;
        try {
            if (family.getFontList() != null && family.getFontList().get(0) != null) {
                if (family.getIsOffline() == 1) {
                    AssetManager am = FontConfigManager.getInstance().getAssetManager(hostActivity);
                    typeface = Typeface.createFromAsset(am, family.getFontList().get(0).getFontUrl());
                } else {
                    Log.i(logTag, "getTypeFace: 3");
                    String url = family.getFontList().get(0).getFontUrl().replace("file://", "");
                    typeface = Typeface.createFromFile(url);
                }
            } else {
                Log.i(logTag, "getTypeFace: 4");
                typeface = Typeface.DEFAULT;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any failure, such as a missing file or asset, falls back to the default typeface.
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView: ");
        // Views are released here; the data and the activity reference are released in releaseAll.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy: ");
        // onDestroy and onDetach both call releaseAll. Every step is guarded, so the second call
        // only finds nulls and changes nothing.
        releaseAll();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(logTag, "onDetach: ");
        releaseAll();
    }

    private void releaseViews() {
        // Detaching the adapter and clearing the listeners drops the references from the views to
        // the adapter and to this fragment before the fields are nulled.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (fontAdapter != null) {
            fontAdapter.setClickListener(null);
            fontAdapter.setItemMoveListener(null);

            fontAdapter = null;
        }

        if (itemTouchHelper != null) {
            itemTouchHelper = null;
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout = null;
        }

        if (emptyView != null) {
            emptyView = null;
        }

        if (errorView != null) {
            errorView.setOnClickListener(null);
            errorView = null;
        }

        if (errorProgressBar != null) {
            errorProgressBar = null;
        }

        if (rootLayout != null) {
            // The root layout's child views are removed before the reference to it is dropped.
            rootLayout.removeAllViews();
            rootLayout = null;
        }

    }

    private void releaseAll() {

        // Release Activity
        if (hostActivity != null) {
            hostActivity = null;
        }

        // Release FileStorage
        if (fontStore != null) {
            fontStore = null;
        }

        // Release GSON
        if (gson != null) {
            gson = null;
        }

        // Release logTag
        if (logTag != null) {
            logTag = null;
        }

        // Release isFirstLoad
        if (isFirstLoad) {
            isFirstLoad = false;
        }

        // Release lastFontJson
        if (lastFontJson != null) {
            lastFontJson = null;
        }

        // Release fontFamilies
        if (fontFamilies != null) {
            // Clearing also empties the adapter's data, because the adapter holds this same list.
            fontFamilies.clear();
            fontFamilies = null;
        }
    }
}
