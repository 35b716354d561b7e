/*
 * Shows the saved audio entries held by AudioDao as a list the user can search, swipe to delete or
 * tap to preview, and routes other picks back to the host activity. onAttach creates the DAO,
 * onCreateView binds the views, and onViewCreated builds the adapter and swipe helper before the
 * first load; onResume and a search collapse reload from the DAO. Each reload clears and refills
 * musicList in place rather than replacing it, then notifies the adapter that was built over it.
 * Storage permission decides which of three panels (list, empty view or permission prompt) is
 * visible, and the permission result switches between them.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMusicFragment extends BaseFragment2 implements View.OnClickListener, SearchView.OnQueryTextListener,
        FileSelectionListener {
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult; results with any
     * other code go to the superclass unchanged.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    private SearchView searchView;
    /**
     * Bound in onCreateView, so these are null until the view exists and any method touching them
     * must run after it.
     */
    private View pickOtherAppButton, removeSoundLayout, noneLayout, emptyView, permissionLayout;
    private TextView downloadButton, downloadedLabel, bottomPanelText;
    /**
     * Stored in onAttach and used to build the list's layout manager in setupAdapter.
     */
    private Context context;
    private RecyclerView recyclerView;
    DownloadedMusicAdapter adapter;
    /**
     * Handed to the adapter in setupAdapter; the reload paths clear and refill this same instance,
     * so they must not assign a new list to it.
     */
    List<AudioItem> musicList = new ArrayList<>();
    /**
     * Tap guards: a tap clears the flag and a delayed task sets it back, 700 ms later for picking
     * and 500 ms later for items, so quick double taps start only one action.
     */
    boolean isPickClickEnabled = true;
    boolean isItemClickEnabled = true;
    /**
     * Created in onAttach; while it is null, loadMusicList returns an empty list.
     */
    AudioDao db;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The DAO is created here, before onCreateView, so it is ready by the time onViewCreated
        // loads the list.
        db = new AudioDao(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.obaudiopicker_mymusic_fragment, container, false);

        pickOtherAppButton = rootView.findViewById(R.id.PickMusicOtherApp);
        downloadButton = rootView.findViewById(R.id.TxtButtonDownload);
        downloadedLabel = rootView.findViewById(R.id.txtMusicDownload);
        recyclerView = rootView.findViewById(R.id.RecyclerMyMusic);
        emptyView = rootView.findViewById(R.id.layoutEmptyView);
        noneLayout = rootView.findViewById(R.id.layoutNone);
        removeSoundLayout = rootView.findViewById(R.id.layoutRemoveOriginalSound);
        bottomPanelText = rootView.findViewById(R.id.txtBottomPanel);
        permissionLayout = rootView.findViewById(R.id.layoutPermission);

        // The remove-original-sound row is shown only when the picker config says to show
        // categories.
        if (PickerConfig.getInstance().isShowCategories()) {
            removeSoundLayout.setVisibility(View.VISIBLE);
        } else {
            removeSoundLayout.setVisibility(View.GONE);
        }
        downloadedLabel.setText(getString(R.string.obaudiopicker_downloaded));
        downloadButton.setText(getString(R.string.obaudiopicker_download_more_music));
        // Needed so onCreateOptionsMenu is called and the search item, with its listeners, is set
        // up.
        setHasOptionsMenu(true);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView.setOnClickListener(this);
        noneLayout.setOnClickListener(this);
        removeSoundLayout.setOnClickListener(this);
        pickOtherAppButton.setOnClickListener(this);
        permissionLayout.setOnClickListener(this);
        // Runs after every click listener is attached, so the panels it shows are already
        // clickable.
        populateMusicList();
    }

    /**
     * Builds a new adapter and swipe helper, then loads the DAO entries if both storage
     * permissions are granted, or shows the permission panel if not. The adapter is built even
     * without permission, so later reloads have one to notify.
     */
    private void populateMusicList() {
        Log.i("MyDownloadFragment", "[populateMusicAdapter]obMyMusicList.size(): " + musicList.size());
        setupAdapter();
        initSwipe();

        // Both read and write storage permissions must be granted; one alone leads to the
        // permission panel.
        if (MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("MyDownloadFragment", "Permission Granted");
            // The list panel is shown first and is replaced by the empty view below if the DAO
            // returns no rows.
            showMusicList();

            Log.i("MyDownloadFragment", "[populateMusicAdapter] before MYMusicList Clear:\n " + musicList.toString());
            // Cleared before the refill so entries from an earlier load are not listed twice.
            musicList.clear();
            List<AudioItem> NEWObMyMusicList = new ArrayList<>(loadMusicList());
            if (NEWObMyMusicList.size() > 0 && adapter != null) {

                musicList.addAll(NEWObMyMusicList);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Called after the refill, as in the other reload paths here.
                adapter.resetSearchList();
            } else {
                Log.i("MyDownloadFragment", "[populateMusicAdapter] ElSE");
                // Reached when the DAO returns no rows or no adapter exists; loadMusicList may
                // already have shown the empty view for the first case.
                showEmptyView();
            }
        } else {
            showPermissionView();
            Log.e("MyDownloadFragment", "Permission Denied");
        }

    }

    /**
     * Each of these three methods shows one panel and hides the other two, so exactly one of list,
     * permission prompt and empty view is visible after any call.
     */
    private void showMusicList() {
        Log.i("MyDownloadFragment", "[hideView]");
        recyclerView.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    private void showPermissionView() {
        Log.i("MyDownloadFragment", "[showPermissionView]");
        permissionLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

    }

    private void showEmptyView() {
        Log.i("MyDownloadFragment", "[showEmptyView] ");
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i("MyDownloadFragment", "**************[onResume] 1  ***********");

        // check if permission is granted or denied
        if (MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // While a search query is typed, the list is left as it is, so the filtered results
            // stay on screen when the fragment comes back.
            if (searchView != null && searchView.getQuery().length() != 0) {
                Log.i("MyDownloadFragment", "[onResume] search query already exist !");
            } else {
                Log.i("MyDownloadFragment", "[onResume] search query not already exist !");
                refreshMusicList();
            }
        } else {
            showPermissionView();
            Log.i("MyDownloadFragment", " onResume Permission Denied");
        }
    }

    /**
     * Reloads from the DAO. With rows, it shows the list and replaces the contents of musicList;
     * with none, it shows the empty view and leaves musicList as it was. For example, three DAO
     * rows make musicList hold exactly those three.
     */
    public void refreshMusicList() {

        Log.i("MyDownloadFragment", "[getAllMp3File] ");

        List<AudioItem> NEWObMyMusicList = new ArrayList<>(loadMusicList());
        if (NEWObMyMusicList.size() > 0 && adapter != null) {

            Log.i("MyDownloadFragment", "[getAllMp3File]List :\n" + NEWObMyMusicList.toString());
            Log.i("MyDownloadFragment", "[getAllMp3File] size:\n" + NEWObMyMusicList.size());
            showMusicList();
            musicList.clear();
            musicList.addAll(NEWObMyMusicList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.resetSearchList();
            }

        } else {
            Log.e("MyDownloadFragment", "Music File not found.");
            showEmptyView();
        }
    }

    /**
     * Creates a new adapter over musicList with this fragment as its click listener, in a vertical
     * linear layout. Any Throwable is caught and printed, leaving the RecyclerView with whatever
     * adapter it had before.
     */
    private void setupAdapter() {
        try {
            if (musicList != null) {
                adapter = new DownloadedMusicAdapter(musicList, activity);
                adapter.setItemClickListener(this);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);
            } else {
                // A null list is replaced with an empty one so the adapter always gets a list.
                musicList = new ArrayList<>();
                adapter = new DownloadedMusicAdapter(musicList, activity);
                adapter.setItemClickListener(this);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);

                Log.i("MyDownloadFragment", "adapterSetup: ERROR NULL ARRAYLIST");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Dispatches taps by view id; the empty view and the pick button share one path.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutNone) {
            if (activity != null) {
                // Returns result code 33333 with an empty intent and closes the host activity.
                activity.setResult(33333, new Intent());
                activity.finish();
            }


        } else if (id == R.id.PickMusicOtherApp || id == R.id.layoutEmptyView) {
            // Lets only the first tap within the 700 ms window open the picker or ask for
            // permission.
            if (isPickClickEnabled) {
                Log.i("MyDownloadFragment", "FilePickerButtonclick");
                isPickClickEnabled = false;

                if (MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionLayout.setVisibility(View.GONE);
                    Log.i("MyDownloadFragment", "Permission Granted");
                    Log.i("MyDownloadFragment", "On click()");
                    try {
                        if (activity != null && isAdded()) {
                            Intent intent = new Intent(activity, ObBaseAudioActivity.class);
                            intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 3);
                            // Started from the host activity, so the result for request 44444 goes
                            // to the activity's onActivityResult rather than this fragment's.
                            activity.startActivityForResult(intent, 44444);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                } else {
                    requestStoragePermissions();
                    Log.i("MyDownloadFragment", "Permission Denied");
                }
            }

            // Posted on every tap, even ignored ones, so each tap sets the flag back to true 700
            // ms later. For example, taps at 0 ms and 300 ms open the picker once and reset the
            // flag at 700 ms and 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {


                    isPickClickEnabled = true;
                }
            }, 700);

        } else if (id == R.id.layoutRemoveOriginalSound) {
            // Returns result code 55555 with an empty intent and closes the host activity.
            if (activity != null) {
                activity.setResult(55555, new Intent());
                activity.finish();
            }

        } else if (id == R.id.layoutPermission) {
            Log.i("MyDownloadFragment", "[onClick] ");
            // Tapping the permission panel asks again for any storage permission not yet granted.
            requestStoragePermissions();
        }
    }

    /**
     * Returns the DAO's list as it comes back, or a new empty list when there is no DAO. As a side
     * effect, a DAO result with zero rows switches to the empty view, even before the caller
     * decides.
     */
    public List<AudioItem> loadMusicList() {
        List<AudioItem> list = new ArrayList<>();
        if (db != null) {
            List<AudioItem> newList = db.getAllAudio();
            if (newList.size() == 0) {
                Log.i("MyDownloadFragment", "EMPTY NEWLIST");
                showEmptyView();
            }
            return newList;

        } else {
            return list;

        }
    }

    /**
     * Called by the adapter when a row is tapped: formats the duration and opens the preview or
     * trim dialog, letting one tap through per 500 ms window.
     */
    @Override
    public void onListStatusChanged(View view, String url, String title, String duration) {
        if (isItemClickEnabled) {
            isItemClickEnabled = false;
            String modifyDuration = MediaUtils.formatDuration(duration);
            Log.i("MyDownloadFragment", "ITEM CLICK IN DOWNLOADED FRAGMENT URl: " + url + " TITLE: " + title + "TIME: " + modifyDuration);
            startAudioEditor4(url, title, modifyDuration);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isItemClickEnabled = true;
            }
        }, 500);
    }

    /**
     * An id of 1 switches to the empty panel; any other id shows the list.
     */
    @Override
    public void onFileClicked(View sourceView, long id, String data, String title) {
        if (id == 1) {
            showEmptyView();

        } else {
            showMusicList();
        }
    }


    /**
     * In single-select mode this opens AudioTrimDialogFragment with the file path, title and
     * formatted time. Otherwise it opens AudioPickerPlayDialog with the same three values, marked
     * as a download and with trimming turned off. The dialog is shown only while the activity is
     * alive, and exceptions are logged rather than thrown.
     */
    private void startAudioEditor4(String filePath, String title, String time) {
        Log.i("MyDownloadFragment", "startAudioEditor()" + filePath + " TITLE>" + title + " time" + time);
        // This local shadows the activity field and is read fresh from getActivity.
        FragmentActivity activity = getActivity();
        if (PickerConfig.getInstance().getSingleSelect()) {
            AudioTrimDialogFragment dialog = new AudioTrimDialogFragment();
            try {
                if (MediaUtils.isContextAlive(activity) && activity.getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();
                    Log.i("MyDownloadFragment", "startAudioEditor()" + filePath);
                    bundle.putString("FILE_URI", filePath);
                    bundle.putString("FILE_TITLE", title);
                    bundle.putString("FILE_TIME", time);
                    dialog.setArguments(bundle);
                    dialog.show(activity.getSupportFragmentManager(), dialog.getTag());

                } else {
                    Log.e("MyDownloadFragment", "startAudioEditor() not open");
                }
            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }

        } else {
            AudioPickerPlayDialog dialog = new AudioPickerPlayDialog();
            try {
                if (MediaUtils.isContextAlive(activity) && activity.getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();
                    Log.i("MyDownloadFragment", "startAudioEditor()" + filePath);
                    bundle.putString("FILE_URI", filePath);
                    bundle.putString("FILE_TITLE", title);
                    bundle.putString("FILE_TIME", time);
                    bundle.putBoolean("FILE_IS_DOWNLOAD", true);
                    bundle.putBoolean("TRIMMER_ENABLE", false);
                    dialog.setArguments(bundle);
                    dialog.show(activity.getSupportFragmentManager(), dialog.getTag());

                } else {
                    Log.e("MyDownloadFragment", "startAudioEditor() not open");
                }
            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; no result is handled here.
        Log.i("MyDownloadFragment", "onActivityResult()Request code:" + requestCode + " Result code:" + resultCode);
    }

    /**
     * Receives each completed swipe together with the holder and its adapter position.
     */
    public interface SwipeListener {
        void onSwipe(RecyclerView.ViewHolder holder, int direction, int position);
    }

    /* Swipe callback that moves only the row's foreground card and
     * reports each swipe to the listener. */
    class SwipeCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Called from onSwiped for every completed swipe.
         */
        private SwipeListener listener;

        public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
            super(dragDirs, swipeDirs);
            this.listener = listener;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Never used for reordering, because initSwipe passes zero drag directions, so no drag
            // ever starts.
            return true;
        }

        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes a null holder when the selection ends. Each of these
            // callbacks casts the holder to DownloadedHolder, so every row in this list must use
            // that holder type.
            if (viewHolder != null) {
                CardView foregroundView = ((DownloadedMusicAdapter.DownloadedHolder) viewHolder).foregroundView;
                // Only the foreground card is moved, so whatever lies behind it in the row stays
                // in place and shows through during a swipe.
                getDefaultUIUtil().onSelected(foregroundView);
            }
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            CardView foregroundView = ((DownloadedMusicAdapter.DownloadedHolder) viewHolder).foregroundView;
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.i("MyDownloadFragment", "[clearView] ");
            CardView foregroundView = ((DownloadedMusicAdapter.DownloadedHolder) viewHolder).foregroundView;
            // Resets the foreground card when a swipe ends or is cancelled, so a row put back
            // after "No" is drawn in its normal place.
            getDefaultUIUtil().clearView(foregroundView);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            CardView foregroundView = ((DownloadedMusicAdapter.DownloadedHolder) viewHolder).foregroundView;
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            Log.i("MyDownloadFragment", "[onSwiped] ");
            // The position is read from the holder at the moment the swipe completes.
            listener.onSwipe(viewHolder, i, viewHolder.getAdapterPosition());
        }


    }

    /**
     * Sets up swipe-left-only handling. Each call attaches a new helper to the RecyclerView, and
     * populateMusicList calls it on every view creation.
     */
    private void initSwipe() {
        Log.i("MyDownloadFragment", "[initSwipe] ");
        ItemTouchHelper.Callback callback = new SwipeCallback(0, ItemTouchHelper.LEFT, new SwipeListener() {
            @Override
            public void onSwipe(RecyclerView.ViewHolder holder, int direction, final int position) {
                // The item and its position are captured before removal so the "No" answer can put
                // it back in the same place.
                final AudioItem item = musicList.get(holder.getAdapterPosition());
                final int tempPosition = holder.getAdapterPosition();
                adapter.removeItem(holder.getAdapterPosition());
                // The row is removed from the adapter first and the confirmation dialog comes
                // after, so the row is already gone while the dialog is open.
                deleteItem(item, tempPosition);
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }


    /**
     * Asks the user to confirm a swiped delete. "Yes" deletes the file and then the DAO row. "No"
     * puts the item back at its old position.
     */
    private void deleteItem(final AudioItem item, final int position) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Delete Song", getString(R.string.obaudiopicker_dialog_msg),
                getString(R.string.obaudiopicker_dialog_yes), getString(R.string.obaudiopicker_dialog_no));
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onDialogAction(DialogInterface dialog, int action, Object data) {
                switch (action) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (musicList.size() == 0) {
                            Log.i("MyDownloadFragment", "[onDialogClick] EMPTY");
                        }


                        Log.i("MyDownloadFragment", "[onDialogClick] YES");
                        // Only a non-empty path to a file that exists, with an activity attached,
                        // leads to deletion; otherwise "Yes" changes nothing more.
                        if (item.getData() != null && item.getData().length() > 0) {
                            Log.i("MyDownloadFragment", "[onDialogClick] getData:" + item.getData());
                            File CheckFile = new File(item.getData());
                            if (CheckFile.exists() && activity != null) {
                                MediaUtils.deleteFile(item.getData());
                                // With a query active, only the file is deleted here; the DAO row
                                // is left and the views are not updated in this branch.
                                if (searchView != null && searchView.getQuery().length() != 0) {
                                    Log.i("MyDownloadFragment", "[onDialogClick] search query already exist !");

                                } else {

                                    if (adapter != null) {
                                        adapter.resetSearchList();
                                        if (db != null) {
                                            db.deleteAudio(item.getId());
                                            Log.i("MyDownloadFragment", "onDialogClick: DELETE ITEm DATabASE" + item.getId());
                                        }
                                        // If that swipe removed the last row, the empty view
                                        // replaces the list.
                                        if (musicList.size() == 0) {
                                            showEmptyView();

                                        } else {
                                            adapter.notifyDataSetChanged();
                                            adapter.resetSearchList();
                                        }
                                    }
                                }


                            }
                        }

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.i("MyDownloadFragment", "[onDialogClick] NO");
                        // Reinserts the item at the position captured when it was swiped away.
                        adapter.addItem(item, position);
                        adapter.resetSearchList();
                        break;
                }
            }
        });
        ConfirmDialog.showDialog(dialog, activity);
    }

    /**
     * The search item is visible only when both storage permissions are granted;
     * onRequestPermissionsResult invalidates the menu after a grant so this runs again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem item;
        if (!MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            item = menu.findItem(R.id.action_search).setVisible(false);
            Log.i("MyDownloadFragment", "[onCreateOptionsMenu] IF HIDE");
        } else {
            Log.i("MyDownloadFragment", "[onCreateOptionsMenu] ELSE SHOW");
            item = menu.findItem(R.id.action_search).setVisible(true);

        }


        // This local SearchView is also stored in the searchView field, which the query checks
        // elsewhere read.
        final SearchView searchView = (SearchView) item.getActionView();
        // Kept so onResume and the delete dialog can check whether a query is active.
        this.searchView = searchView;
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search here..");


        // Expanding just logs; collapsing clears the filter and reloads from the DAO.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i("MyDownloadFragment", "[onMenuItemActionExpand] " + searchView.isIconified());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.i("MyDownloadFragment", "[onMenuItemActionCollapse]item: " + item.getTitle());
                boolean status = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Nothing happens without an adapter or storage permission, so the filter stays as
                // it was.
                if (adapter != null && status) {
                    adapter.searchItems("");
                    refreshMusicList();
                    // Chooses the panel from the refilled list: rows show the list, none show the
                    // empty view.
                    if (musicList != null && musicList.size() > 0) {
                        showMusicList();
                    } else {
                        showEmptyView();
                    }


                }

                return true;

            }
        });


        Log.i("MyDownloadFragment", "[onCreateOptionsMenu] ");


    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("MyDownloadFragment", "[onQueryTextSubmit] ");

        // Returning false lets the SearchView apply its default submit handling; filtering is
        // already done on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("MyDownloadFragment", "[onQueryTextChange] ");
        boolean status = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Filters on every change, including the empty string when the query is cleared.
        if (adapter != null && status) {
            Log.i("MyDownloadFragment", "[onQueryTextChange] permission Granted  && searchItem::-->" + newText);
            if (newText.length() == 0) {
                Log.i("MyDownloadFragment", "[onQueryTextChange] newtext is Empty");
            }
            adapter.searchItems(newText);
        }

        // Returning true marks each change as handled, whether or not a filter was applied.
        return true;
    }

    /**
     * Collects the storage permissions not yet granted and requests them in one call; if both are
     * already granted, no request is made.
     */
    private void requestStoragePermissions() {
        Log.i("MyDownloadFragment", "checkForStoragePermissions");

        List<String> missingPermissions = new ArrayList<>();
        addMissingPermission(missingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE);
        addMissingPermission(missingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (missingPermissions.size() > 0) {
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSION_REQUEST_CODE);
            return;
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only for a missing
     * permission whose rationale should not be shown, and true otherwise.
     */
    private boolean addMissingPermission(List<String> missingPermissions, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Both permissions default to 0, the PERMISSION_GRANTED value, so one left out of the
        // result arrays counts as granted. For example, results of [WRITE] with [0] leave READ at
        // 0, and the list is shown.
        Map<String, Integer> permissionsMap = new HashMap<>();
        permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        Log.e("MyDownloadFragment", "total permission: " + permissions.length);

        // Results overwrite the defaults by name, so the order of the arrays does not matter.
        for (int i = 0; i < permissions.length; i++)
            permissionsMap.put(permissions[i], grantResults[i]);

        // Both values must be 0; any other value for either permission shows the permission panel.
        if (permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0 && permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
            Log.i("MyDownloadFragment", "Permission Granted");
            showMusicList();
            Log.e("MyDownloadFragment", "onRequestPermissionsResult Permission Granted");

            // Rebuilds the options menu so onCreateOptionsMenu runs again and shows the search
            // item now that access is granted.
            activity.invalidateOptionsMenu();

        } else {
            showPermissionView();
        }
    }

}
