/*
 * Lists the stored text-to-speech entries read from TextToSpeechDao, and lets the user search
 * them, swipe one away with a Yes/No confirmation, open one in ObBaseAudioActivity, or start a new
 * one. onCreate builds the DAO and the ad handler, onCreateView binds the views and preloads an
 * interstitial, onViewCreated wires the clicks and fills the list, and onResume reloads it and
 * reapplies any active search query. Storage permission gates the screen: without READ and
 * WRITE_EXTERNAL_STORAGE the permission view replaces the list and the search item is hidden. A
 * new entry starts by showing an interstitial, and the editor opens from onAdClosed. fileList is
 * passed to the adapter's constructor and later refilled in place with clear and addAll, followed
 * by notifyDataSetChanged and snapshotList.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextToSpeechFragment extends BaseFragment2 implements View.OnClickListener,SearchView.OnQueryTextListener, AdvertiseHandler2.AdCallback, FileSelectionListener {

    private TextView downloadButton;
    private RecyclerView recyclerView;

    private View emptyView, noneView, permissionView;
    private TextToSpeechAdapter adapter;

    TextToSpeechDatabaseHelper ttsEngine;
    SearchView searchView;

    /**
     * Passed to the adapter's constructor; every reload refills this same object in place rather
     * than assigning a new list.
     */
    List<TextFileItem> fileList = new ArrayList<>();
    TextFileItem currentItem;
    TextToSpeechDao fileStore;
    /**
     * Set from the last clicked entry in onFileClicked, together with selectedFileTitle.
     */
    private long selectedFileId;
    private String selectedFileTitle;

    private TextView bottomPanelText;
    private LinearLayout createButton;
    /**
     * Created in onCreate with this fragment as its callback, so onAdClosed is where a new entry's
     * editor is launched.
     */
    private AdvertiseHandler2 adManager;

    private TextView musicDownloadText;
    /**
     * Passed to the editor as TTS_FILE_UPDATE; set to 1 when an existing file is opened.
     */
    private int updateMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO must be created here, before onViewCreated calls populateAdapter, because every
        // reload returns early when fileStore is null.
        ttsEngine = new TextToSpeechDatabaseHelper(activity);
        fileStore = new TextToSpeechDao(activity);

        adManager = new AdvertiseHandler2(activity);
        // Registering this fragment means dismissing the interstitial leads to startTextToSpeech
        // through onAdClosed.
        adManager.setAdCallback(this);
        currentItem = new TextFileItem();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obaudiopicker_layout_text_to_speech, container, false);

        bottomPanelText=(TextView) view.findViewById(R.id.txtBottomPanel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recylerTextToSpeech);
        musicDownloadText=(TextView)view.findViewById(R.id.txtMusicDownload);
        createButton = (LinearLayout) view.findViewById(R.id.createNewTTS);
        downloadButton = (TextView) view.findViewById(R.id.TxtButtonDownload);
        emptyView = view.findViewById(R.id.layoutEmptyViewTTS);
        noneView = view.findViewById(R.id.layoutNone);
        permissionView = view.findViewById(R.id.layoutPermission);

        // Preloads the interstitial here so that the create and empty-view clicks can show it
        // right away.
        adManager.initInterstitialAd(getString(R.string.obaudiopicker_interstitial_ad));

        // Without this, onCreateOptionsMenu never runs and searchView stays null, so onResume and
        // confirmDelete skip reapplying the query.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        noneView.setOnClickListener(this);
        permissionView.setOnClickListener(this);
        populateAdapter();


    }


    /**
     * Builds a new adapter and swipe handler, then loads every entry from the DAO. With no
     * entries, or if setupAdapter failed and left adapter null, the empty view is shown instead.
     * Any Throwable is printed and the screen is left as it is.
     */
    private void populateAdapter() {
        try {
            if (fileStore != null) {
                if (fileList != null) {
                    setupAdapter();
                    initSwipe();
                    fileList.clear();
                    // The DAO result is copied into a new list before being appended, so fileList
                    // only ever gains its contents through addAll.
                    List<TextFileItem> tempList = new ArrayList<>(fileStore.getAllTextToSpeech());

                    if (tempList.size() > 0 && adapter != null) {
                        Log.i("TextToSpeechFragment", "[populateAdapter] IF");
                        fileList.addAll(tempList);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // snapshotList follows every reload of fileList here and in
                        // refreshTextFiles, and follows an undo in confirmDelete.
                        adapter.snapshotList();
                    } else {
                        Log.i("TextToSpeechFragment", "[populateAdapter] ElSE");
                        showEmptyView();

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // With permission granted and a non-null adManager, only the interstitial is shown here;
        // the editor opens later, from onAdClosed.
        if (v.getId() == R.id.createNewTTS) {

            boolean st = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (st) {

               if (adManager != null) {
                    adManager.showInterstitialAd();
                } else {
                    Log.i("TextToSpeechFragment", "[onClick] StartTextToSpeech ");
                    startTextToSpeech();
                }
            } else {
                // Without permission the click only asks for it; the user must tap again after
                // granting.
                requestStoragePermissions();
            }

            Log.i("TextToSpeechFragment", "[onClick]createNewTTS ");

        } else if (v.getId() == R.id.layoutEmptyViewTTS) {
            Log.i("TextToSpeechFragment", "[onClick] ");
            boolean stt = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Log.i("TextToSpeechFragment", "[onClick] ");

            if (stt) {
                if (adManager != null) {
                    adManager.showInterstitialAd();
                } else {
                    startTextToSpeech();
                }
            } else {

                requestStoragePermissions();
            }
        } else if (v.getId() == R.id.layoutNone) {

            if (activity != null) {
                // Finishes the host activity with result code 33333 and an empty Intent.
                activity.setResult(33333, new Intent());
                activity.finish();
            }

        } else if (v.getId() == R.id.layoutPermission) {
            requestStoragePermissions();
        }
    }

    /**
     * Asks only for the storage permissions not yet granted, using request code 123, which
     * onRequestPermissionsResult matches. For example, with READ granted and WRITE denied, only
     * WRITE is requested. When nothing is missing, no request is made.
     */
    private void requestStoragePermissions() {
        Log.i("TextToSpeechFragment", "checkForStoragePermissions");
        List<String> permissionsNeeded = new ArrayList<>();
        addPermissionIfMissing(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermissionIfMissing(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Do we need to ask for permissions?
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 123);
            return;
        }
    }

    /**
     * Returns true when the permission is already granted; otherwise adds it to the list and
     * returns the rationale flag. The callers ignore the return value.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Both entries start at their current grant state. A permission absent from the
                // result arrays, such as when both arrays are empty, counts as granted only if it
                // already is.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                Log.e("TextToSpeechFragment", "total permission: " + permissions.length);
                for (int i = 0; i < permissions.length; i++) {
                    // Reported results overwrite the starting states. For example, permissions =
                    // {WRITE} with grantResults = {GRANTED}, and READ already granted, gives both
                    // granted, so the list is shown.
                    perms.put(permissions[i], grantResults[i]);
                }
                if ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    showRecyclerView();
                    Log.e("TextToSpeechFragment", "onRequestPermissionsResult Permission Granted");
                    // Rebuilding the menu reruns onCreateOptionsMenu, which now makes the search
                    // item visible.
                    activity.invalidateOptionsMenu();
                } else {
                    showPermissionView();
                    Log.e("TextToSpeechFragment", "onRequestPermissionsResult Permission Denied");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets the three-way visibility among list, permission view and empty view; noneView is not
     * touched here or in the other two show methods.
     */
    private void showRecyclerView() {
        Log.i("TextToSpeechFragment", "[hideView]");
        recyclerView.setVisibility(View.VISIBLE);
        permissionView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Opens the editor with EXTRA_FRAGMENT_SIGNUP 4 and no bundle, which marks a new entry.
     * Because the request is started from the activity, its result for request code 44444 goes to
     * the host activity's onActivityResult, not to this fragment.
     */
    private void startTextToSpeech() {
        Log.i("TextToSpeechFragment", "[starttextToSpeech] ");


        Intent intent = new Intent(activity, ObBaseAudioActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        activity.startActivityForResult(intent,44444);
    }

    /**
     * Reloads the entries into the existing adapter without rebuilding it. Called from onResume,
     * after a confirmed delete and on search collapse. When the adapter is still null, the empty
     * view is shown even if the DAO has entries.
     */
    public void refreshTextFiles() {
        try {
            Log.i("TextToSpeechFragment", "getAllTextFile");
            if (fileStore != null) {
                if (fileList != null) {
                    List<TextFileItem> tempList = new ArrayList<>(fileStore.getAllTextToSpeech());
                    if (tempList.size() > 0 && adapter != null) {
                        Log.i("TextToSpeechFragment", "[getAllTextFile]tempList ");
                        showRecyclerView();
                        // Clearing happens only after a non-empty load. With an empty DAO result,
                        // fileList keeps its old contents while the empty view covers it.
                        fileList.clear();
                        fileList.addAll(tempList);
                        Log.i("TextToSpeechFragment", "[getAllTextFile] " + tempList.toArray());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        adapter.snapshotList();
                    } else {
                        Log.e("TextToSpeechFragment", "TextFile not found.");
                        showEmptyView();
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        permissionView.setVisibility(View.GONE);

    }

    /**
     * Both branches attach a new adapter with a vertical LinearLayoutManager. The else branch
     * first replaces a null fileList with an empty one so the adapter never receives null.
     */
    private void setupAdapter() {
        try {
            if (fileList != null) {
               adapter = new TextToSpeechAdapter(fileList, activity);
               adapter.setItemClickListener(this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                fileList = new ArrayList<>();
                adapter = new TextToSpeechAdapter(fileList, activity);
                adapter.setItemClickListener(this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                Log.e("TextToSpeechFragment", "adapterSetup:Error Null");

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*   swipe*/

    private void initSwipe() {
        Log.i("TextToSpeechFragment", "[initSwipe] ");
        SwipeToDeleteCallback simpleItemTouchCallback = new SwipeToDeleteCallback(0, 4, new SwipeListener() {

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
                // The item and its index are read before removeItem shifts the positions. They are
                // kept so that a "No" in confirmDelete can put the row back in the same place.
                final TextFileItem deletedItem = fileList.get(viewHolder.getAdapterPosition());
                final int deletedIndex = viewHolder.getAdapterPosition();
                adapter.removeItem(viewHolder.getAdapterPosition());
                confirmDelete(deletedItem,deletedIndex);
            }
        });
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


    }

    /**
     * The row is already gone from the adapter when this dialog opens. Yes deletes it from the DAO
     * by id, reloads, and refilters if a query is active. No reinserts it at its old index. Only
     * those two buttons are handled.
     */
    private void confirmDelete(final TextFileItem deletedItem, final int deletedIndex) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Delete Speech",
                "Are you sure?",
                "Yes",
                "No");

        dialog.setListener(new ConfirmListener() {
            @Override
            public void onDialogAction(DialogInterface dialog, int which, Object data) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Log.i("TextToSpeechFragment", "================[onDialogClick] YES=============");
                        if (fileList.size() == 0) {
                            Log.e("TextToSpeechFragment", "[onDialogClick]Empty ");

                        }

                        if (fileStore != null) {
                            fileStore.deleteTextToSpeech(deletedItem.getId());
                            // This tests fileList before the reload that follows; refreshTextFiles
                            // makes the final choice of view either way.
                            if (fileList.size() == 0) {

                                showEmptyView();

                            }
                            refreshTextFiles();
                            // With an active query, the freshly reloaded list is filtered again so
                            // the visible rows still match the search text.
                            if (searchView != null && searchView.getQuery().length() != 0) {
                                adapter.filter(searchView.getQuery().toString());
                            } else {
                                adapter.snapshotList();
                            }
                            Toast.makeText(activity, R.string.obaudiopicker_tts_err_msg_delete_item, Toast.LENGTH_SHORT).show();
                        }


                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.i("TextToSpeechFragment", "[onDialogClick] NO");
                        // Reinserting at deletedIndex restores the row's original position, and
                        // the snapshot then records the list with the row included.
                        adapter.insertItem(deletedItem, deletedIndex);
                        adapter.snapshotList();
                        break;
                }
            }
        });
        ConfirmDialog.showDialog(dialog, activity);
    }


    /**
     * Draws only the CardView foreground during a swipe, so whatever lies behind it in the row
     * shows as it slides. Every cast assumes the holder is a TextToSpeechViewHolder.
     */
    class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

        private SwipeListener listener;

        public SwipeToDeleteCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
            super(dragDirs, swipeDirs);
            this.listener = listener;

        }



        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes a null holder when a swipe ends, so there is nothing to mark
            // as selected then.
            if (viewHolder != null) {
                final CardView foregroundView = ((TextToSpeechAdapter.TextToSpeechViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onSelected(foregroundView);
            }
        }



        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
            final CardView foregroundView = ((TextToSpeechAdapter.TextToSpeechViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }




        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.i("TextToSpeechFragment", "[clearView] ");
            final CardView foregroundView = ((TextToSpeechAdapter.TextToSpeechViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().clearView(foregroundView);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            final CardView foregroundView = ((TextToSpeechAdapter.TextToSpeechViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Returns true, but initSwipe passes drag directions 0, so no move ever starts.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.i("TextToSpeechFragment", "[onSwiped] ");
            // Passes the adapter position at swipe time to the listener, which performs the
            // removal and then asks for confirmation.
            listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }


        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }

    }

    public interface SwipeListener {

        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
    /*swipe*/

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TextToSpeechFragment", "*********onResume: 4 ***********");

        activity.invalidateOptionsMenu();

        boolean hasStoragePermission = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both branches reload the same way. An active query is reapplied after the reload.
        if (hasStoragePermission ) {
            if (searchView != null && searchView.getQuery().length() != 0) {
                Log.i("TextToSpeechFragment", "[onResume] search query already exist !");
                refreshTextFiles();
                if (adapter != null) {
                    adapter.filter(searchView.getQuery().toString());
                }

            } else {
                Log.i("TextToSpeechFragment", "[onResume] search query not already exist !");
                refreshTextFiles();
            }
        } else {
            showPermissionView();
            Log.i("TextToSpeechFragment", " onResume Permission Denied");
        }

    }

    /**
     * Used whenever storage permission is missing: on resume and after a denied request.
     */
    private void showPermissionView() {
        Log.i("TextToSpeechFragment", "[showPermissionView]");
        permissionView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only value is read: "true" in any case gives the empty view, anything else the list, and a
     * null value throws. The key and message are ignored.
     */
    @Override
    public void onListStatusChanged(View view, String key, String value, String message) {
            if (value.equalsIgnoreCase("true")) {
                showEmptyView();
            } else {
                showRecyclerView();
            }
    }

    @Override
    public void onFileClicked(View view, long id, String data, String title) {

        Log.i("TextToSpeechFragment", "[onClick] DATA:***************************uri\n" + data);
        Log.i("TextToSpeechFragment", "[onClick] DATA:***************************title\n" + title);
        Log.i("TextToSpeechFragment", "[onClick] DATA:***************************id\n" + id);


       if (data.length() > 0) {
            selectedFileId = id;
            selectedFileTitle = title;
            updateMode = 1;
            startAudioEditor7(data, id, title, updateMode);
        }

    }


    /**
     * Packs the entry into a Bundle under the "bundle" extra, with FILE_IS_DOWNLOAD true and
     * TRIMMER_ENABLE false, and starts the editor for request code 44444. If the context is no
     * longer alive, nothing opens; an exception while starting is only logged.
     */
    private void startAudioEditor7(String audioPath, long id, String fileName, int updateMode) {
        Log.i("TextToSpeechFragment", "[starttextToSpeech] ");
        Bundle info = new Bundle();
        try {
            if (MediaUtils.isContextAlive(activity)) {

                Intent intent = new Intent(activity, ObBaseAudioActivity.class);
                info.putString("TTS_FILE_DATA", audioPath);
                info.putLong("TTS_FILE_ID", id);
                info.putString("TTS_FILE_TITLE", fileName);
                info.putInt("TTS_FILE_UPDATE", updateMode);
                info.putBoolean("FILE_IS_DOWNLOAD", true);
                info.putBoolean("TRIMMER_ENABLE", false);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
                intent.putExtra("bundle", info);

                activity.startActivityForResult(intent,44444);
            } else {
                Log.e("TextToSpeechFragment", "startAudioEditor() not open");
            }
        } catch (Exception e) {
            Log.e("Audio Picker", "Couldn't start editor");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem myActionMenuItem = null;

       boolean storageSt=MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(!storageSt){
            myActionMenuItem = menu.findItem(R.id.action_search).setVisible(false);

            Log.i("TextToSpeechFragment", "[onCreateOptionsMenu] IF HIDE");

        }else{
            Log.i("TextToSpeechFragment", "[onCreateOptionsMenu] ELSE SHOW");
            myActionMenuItem = menu.findItem(R.id.action_search).setVisible(true);

        }

        // This searchView is the one that onResume and confirmDelete read to find the active
        // query.
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search here..");


        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i("TextToSpeechFragment", "[onMenuItemActionExpand] " + searchView.isIconified());

                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse, the filter is cleared and the list reloaded, then the view is
                // chosen by size. For example, 0 entries gives the empty view and 3 gives the
                // list. Nothing changes without permission or an adapter.
                Log.i("TextToSpeechFragment", "[onMenuItemActionCollapse]isIconified: " + searchView.isIconified());

                boolean hasStoragePermission = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (adapter != null && hasStoragePermission) {
                    adapter.filter("");

                    Log.i("TextToSpeechFragment", "[onMenuItemActionCollapse] obMyMusicList Length :" + fileList.size());
                    refreshTextFiles();
                    if (fileList != null && fileList.size() > 0) {
                        Log.i("TextToSpeechFragment", "[onMenuItemActionCollapse] obMyMusicList Length :" + fileList.size());

                        showRecyclerView();
                    } else {
                        Log.i("TextToSpeechFragment", "[onMenuItemActionCollapse] obMyMusicList Length  is  0");

                        showEmptyView();
                    }
                }
                return true; // Return true to collapse action view
            }
        });


        Log.i("TextToSpeechFragment", "[onCreateOptionsMenu] ");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("TextToSpeechFragment", "[onQueryTextChange] ");
        Log.i("TextToSpeechFragment", "[onQueryTextChange] ");
        boolean hasStoragePermission = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (adapter != null && hasStoragePermission) {

            Log.i("TextToSpeechFragment", "[onQueryTextChange] permission Granted  && searchItem::-->" + newText);
            if (newText.length() == 0) {
                Log.i("TextToSpeechFragment", "[onQueryTextChange] newtext is Empty");
            }
            adapter.filter(newText);
        }

        return true;
    }

    @Override
    public void onAdLoaded(int code) {

    }

    @Override
    public void onAdFailedToLoad(int code) {

    }

    @Override
    public void onAdOpened(int code) {

    }

    @Override
    public void onAdLeftApplication(int code) {

    }

    /**
     * The last step of the create flow: after the interstitial shown by onClick is dismissed, the
     * editor opens for a new entry.
     */
    @Override
    public void onAdClosed(int code) {
        startTextToSpeech();
    }



}
