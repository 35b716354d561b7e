/*
 * Shows the user's saved audio recordings in a searchable list with swipe-to-delete, and opens a
 * recording dialog or a play/trim dialog on request. Storage permissions gate the list. On view
 * creation, loadRecordings builds the RecordingAdapter over the shared items list and fills items
 * from RecordingDao. onResume, onToggled and a search collapse call reloadRecordings to refill it.
 * Each fill then makes exactly one of the list, the empty view and the permission view visible.
 * Permission requests and their results are paired by request codes 123 (storage) and 456
 * (microphone). Swiping a row removes it at once, and a confirm dialog then either deletes the
 * file and database row or reinserts the row.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.digitalvideobusinesscardmakes.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives view clicks and search text changes, plus callbacks from the recording dialog and the
 * adapter, because it is passed to them as their listener.
 */
public class RecordAudioFragment extends BaseFragment2 implements View.OnClickListener, SearchView.OnQueryTextListener, ToggleListener, FileSelectionListener {
    private TextView bottomPanelText, musicDownloadText, downloadButton;
    private LinearLayout createButtonLayout;
    /**
     * showPermissionView, showEmptyView, showListView and hideEmptyView each make one of
     * emptyView, permissionView and recyclerView visible and hide the other two; noneView is not
     * changed by any of them.
     */
    private View emptyView, noneView, permissionView;
    private RecyclerView recyclerView;
    /**
     * When this is null or its query is empty, onResume and the delete path treat the list as
     * unfiltered.
     */
    SearchView searchView;
    RecordingDatabaseHelper storageHelper;
    RecordingDao recordStore;
    AudioItem2 recordItem;
    /**
     * This list is passed to the RecordingAdapter constructor in setupAdapter; after clear or
     * addAll here, the adapter is notified and snapshotList is called.
     */
    List<AudioItem2> items = new ArrayList<>();
    private RecordingAdapter adapter;
    private int selectedIndex = 0;
    /**
     * False while a 700 ms timer from onClick is pending, so repeated taps on the create button or
     * empty view open only one dialog; itemClickEnabled does the same for row clicks with a 500 ms
     * timer.
     */
    boolean clickEnabled = true;
    boolean itemClickEnabled = true;

    @Override
    public void onAttach(@NonNull Context context) {
        // The helper and DAO are created from the attaching context before onViewCreated runs, so
        // loadRecordings can read recordStore there.
        super.onAttach(context);
        this.storageHelper = new RecordingDatabaseHelper(context);
        this.recordStore = new RecordingDao(context);
        this.recordItem = new AudioItem2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.obaudiopicker_layout_recording, container, false);
        bottomPanelText = view.findViewById(R.id.txtBottomPanel);
        recyclerView = view.findViewById(R.id.recylerTextToSpeech);
        musicDownloadText = view.findViewById(R.id.txtMusicDownload);
        createButtonLayout = view.findViewById(R.id.createNewTTS);
        downloadButton = view.findViewById(R.id.TxtButtonDownload);
        emptyView = view.findViewById(R.id.layoutEmptyViewTTS);
        permissionView = view.findViewById(R.id.layoutPermission);
        noneView = view.findViewById(R.id.layoutNone);
        // Without this call onCreateOptionsMenu is not invoked, and the search item is never set
        // up.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four views share onClick, which tells them apart by view id.
        createButtonLayout.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        permissionView.setOnClickListener(this);
        noneView.setOnClickListener(this);
        loadRecordings();
    }

    /**
     * The adapter and swipe helper are set up before the permission check, so the RecyclerView has
     * an adapter even when the permission view is shown. With storage permission, items is cleared
     * first. If the DAO returns no rows, or there is no adapter, items stays empty and the empty
     * view is shown.
     */
    private void loadRecordings() {
        setupAdapter();
        initSwipe();
        if (MediaUtils.hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Log.e("ObRecordAudioFragment", "Permission Granted");
            showListView();
            this.items.clear();
            RecordingDao recordingDao = this.recordStore;
            if (recordingDao != null) {
                // The DAO result is copied into a new list before its size is checked and before
                // it is added to items.
                List<AudioItem2> tempList = new ArrayList<>(recordingDao.getAllRecordings());
                if (tempList.size() <= 0 || this.adapter == null) {
                    showEmptyView();
                    return;
                }
                this.items.addAll(tempList);
                RecordingAdapter recordingAdapter = this.adapter;
                if (recordingAdapter != null) {
                    recordingAdapter.notifyDataSetChanged();
                }
                // snapshotList runs after the notify, as it does in reloadRecordings, once items
                // holds the new rows.
                this.adapter.snapshotList();
                return;
            }
            return;
        }
        showPermissionView();
        Log.e("ObRecordAudioFragment", "Permission Denied");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("ObRecordAudioFragment", "********onStop:**********");
    }

    @Override
    public void onClick(View view) {
        // The create button and the empty view behave the same: with microphone permission they
        // open the recorder, and without it they ask for the permission first.
        int clickedViewId = view.getId();
        if (clickedViewId == R.id.createNewTTS) {
            if (this.clickEnabled) {
                // The flag is cleared before the permission check, so a second tap is ignored even
                // while the system permission dialog is up.
                this.clickEnabled = false;
                if (MediaUtils.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
                    startRecording();
                } else {
                    requestRecordPermission();
                }
            }
            // debounce: accept the next click only after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecordAudioFragment.this.clickEnabled = true;
                }
            }, 700);
        } else if (clickedViewId == R.id.layoutEmptyViewTTS) {
            if (this.clickEnabled) {
                this.clickEnabled = false;
                if (MediaUtils.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})) {
                    startRecording();
                } else {
                    requestRecordPermission();
                }
            }
            // A reset is posted on every tap, even an ignored one. Example: a tap at 0 ms disables
            // clicks and a tap at 300 ms is ignored; the first reset re-enables clicks at 700 ms,
            // and the second sets the flag to true again at 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecordAudioFragment.this.clickEnabled = true;
                }
            }, 700);
        } else if (clickedViewId == R.id.layoutNone) {
            // Finishes the host activity with result code 33333 and an empty Intent; nothing
            // happens when the activity is null.
            Activity activity = this.activity;
            if (activity != null) {
                activity.setResult(33333, new Intent());
                this.activity.finish();
            }
        } else if (clickedViewId == R.id.layoutPermission) {
            // Tapping the permission view asks again only for those storage permissions not yet
            // held.
            requestStoragePermissions(false);
        }
    }

    /**
     * Only missing permissions are collected. If both are already granted, no request is made and
     * onRequestPermissionsResult is not called, so the visible view stays as it was.
     */
    private void requestStoragePermissions(boolean requestAlways) {
        Log.i("ObRecordAudioFragment", "checkForStoragePermissions");
        List<String> permissionRequest = new ArrayList<>();
        addIfNotGranted(permissionRequest, "android.permission.READ_EXTERNAL_STORAGE");
        addIfNotGranted(permissionRequest, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionRequest.size() > 0) {
            // Code 123 sends the result to the storage case of onRequestPermissionsResult.
            requestPermissions(permissionRequest.toArray(new String[permissionRequest.size()]), 123);
        }
    }

    /**
     * checkSelfPermission returns 0, PackageManager.PERMISSION_GRANTED, when the permission is
     * held. In that case the method returns true and adds nothing. Otherwise it appends the
     * permission and returns whether a rationale should be shown.
     */
    private boolean addIfNotGranted(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this.activity, permission) != 0) {
            permissionsList.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        switch (requestCode) {
            case 123:
                // permissions missing from the result are treated as granted
                Map<String, Integer> permissionMap = new HashMap<>();
                // Example: if only WRITE was requested and denied, permissions is {WRITE} and
                // grantResult is {-1}. The map ends as READ=0 and WRITE=-1, so the permission view
                // is shown.
                permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                Log.e("ObRecordAudioFragment", "total permission: " + permissions.length);
                for (int i = 0; i < permissions.length; i++) {
                    // grantResult[i] is the answer for permissions[i]; the loop overwrites the
                    // defaults only for the permissions actually asked.
                    permissionMap.put(permissions[i], Integer.valueOf(grantResult[i]));
                }
                // Both keys are always in the map because of the defaults above, so unboxing the
                // Integer values cannot meet a null.
                if (permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && permissionMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showListView();
                    Log.e("ObRecordAudioFragment", "onRequestPermissionsResult Permission Granted");
                    // Rebuilding the options menu makes onCreateOptionsMenu run again, which now
                    // shows the search item.
                    this.activity.invalidateOptionsMenu();
                    return;
                }
                showPermissionView();
                Log.e("ObRecordAudioFragment", "onRequestPermissionsResult Permission Denied");
                // Both branches of the storage case return here, so
                // super.onRequestPermissionsResult is reached only by the microphone case and
                // unknown codes.
                return;
            case 456:
                // An empty grantResult, which the platform sends when a request is interrupted,
                // counts as denied.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("ObRecordAudioFragment", "PERMISSION_GRANTED");
                    startRecording();
                    Log.i("ObRecordAudioFragment", "[onRequestPermissionsResult] ");
                } else {
                    Log.i("ObRecordAudioFragment", "PERMISSION_DENIED");
                    // The Snackbar is anchored on createButtonLayout, from which it finds a parent
                    // to show in.
                    Snackbar.make(this.createButtonLayout, "Permission denied !", Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    private void showPermissionView() {
        Log.i("ObRecordAudioFragment", "[showPermissionView]");
        this.permissionView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
        this.permissionView.setVisibility(View.GONE);
    }

    private void showListView() {
        Log.i("ObRecordAudioFragment", "[hideView]");
        this.recyclerView.setVisibility(View.VISIBLE);
        this.permissionView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
    }

    /**
     * When the microphone permission is already held, the recorder opens at once. Below API 23 the
     * permission is granted at install, so no runtime request is made there.
     */
    private void requestRecordPermission() {
        Log.i("ObRecordAudioFragment", "[onCreateDialog] Record");
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.RECORD_AUDIO) != 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                // Code 456 sends the answer to the microphone case, which opens the recorder when
                // the permission is granted.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 456);
            }
            return;
        }
        startRecording();
    }

    /**
     * Opens RecordAudioDialog with fixed arguments: FILE_URI "record", FILE_TITLE "Record" and
     * FILE_TIME "0". Nothing is shown when the activity is not alive or has no fragment manager.
     */
    private void startRecording() {
        Log.i("ObRecordAudioFragment", "[recordAudio] ");
        RecordAudioDialog recAudioDialog = new RecordAudioDialog();
        try {
            if (MediaUtils.isContextAlive(getActivity())) {
                if (getActivity().getSupportFragmentManager() != null) {
                    Bundle args = new Bundle();
                    Log.i("ObRecordAudioFragment", "[recordAudio] " + Uri.parse("record"));
                    args.putString("FILE_URI", "record");
                    args.putString("FILE_TITLE", "Record");
                    args.putString("FILE_TIME", "0");
                    recAudioDialog.setArguments(args);
                    // Passing this as listener lets the dialog call back into this fragment once
                    // it is shown.
                    recAudioDialog.setListener(this);
                    recAudioDialog.show(getActivity().getSupportFragmentManager(), recAudioDialog.getTag());
                }
            }
        } catch (Throwable th) {
            Log.e("ObRecordAudioFragment", " Audio Picker Couldn't start editor (Trimmer)");
        }
    }

    /**
     * Unlike loadRecordings, this clears items only after the DAO returns at least one row.
     * Example: if items holds 3 rows and the DAO now returns 0, the empty view is shown but items
     * keeps its 3 rows. It is called by onResume, onToggled and the search collapse handler.
     */
    public void reloadRecordings() {
        Log.i("ObRecordAudioFragment", "getAllRECFile");
        RecordingDao recordingDao = this.recordStore;
        if (recordingDao != null) {
            List<AudioItem2> tempList = new ArrayList<>(recordingDao.getAllRecordings());
            if (tempList.size() <= 0 || this.adapter == null) {
                Log.e("ObRecordAudioFragment", "Recording not found.");
                showEmptyView();
                return;
            }
            Log.i("ObRecordAudioFragment", "[getAllRECFile]tempList ");
            hideEmptyView();
            this.items.clear();
            this.items.addAll(tempList);
            Log.i("ObRecordAudioFragment", "[getAllRECFile] " + tempList.toArray());
            RecordingAdapter recordingAdapter = this.adapter;
            if (recordingAdapter != null) {
                recordingAdapter.notifyDataSetChanged();
            }
            // Taken after the notify, as in loadRecordings.
            this.adapter.snapshotList();
        }
    }

    private void hideEmptyView() {
        Log.i("ObRecordAudioFragment", "[hideEmptyView] ");
        this.emptyView.setVisibility(View.GONE);
        this.permissionView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches build a RecordingAdapter over items, with this as its item click listener and
     * a top-to-bottom vertical layout. The second branch runs only when items is null, and first
     * replaces it with a new empty list. Any Throwable is printed, and adapter then keeps its
     * earlier value.
     */
    private void setupAdapter() {
        try {
            List<AudioItem2> list = this.items;
            if (list != null) {
                this.adapter = new RecordingAdapter(list, this.activity);
                this.adapter.setItemClickListener(this);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
                this.recyclerView.setLayoutManager(mLayoutManager);
                this.recyclerView.setAdapter(this.adapter);
                return;
            }
            this.items = new ArrayList();
            this.adapter = new RecordingAdapter(this.items, this.activity);
            this.adapter.setItemClickListener(this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
            this.recyclerView.setLayoutManager(mLayoutManager);
            this.recyclerView.setAdapter(this.adapter);
            Log.i("ObRecordAudioFragment", "adapterSetup: ERORR NULL ARRAYLIST");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Drag directions 0 turn dragging off, and swipe direction 4 is ItemTouchHelper.LEFT, so only
     * leftward swipes reach the listener.
     */
    private void initSwipe() {
        Log.i("ObRecordAudioFragment", "[initSwipe] ");
        // a swiped item is taken out of the list and deleted only after confirmation
        new ItemTouchHelper(new SwipeCallback(0, 4, new SwipeListener() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int pos) {
                // The item and its position are read before removeItem because removal shifts the
                // positions. adapterPosition is kept so that a declined delete can reinsert the
                // item at the same place.
                AudioItem2 m = RecordAudioFragment.this.items.get(viewHolder.getAdapterPosition());
                int adapterPosition = viewHolder.getAdapterPosition();
                RecordAudioFragment.this.adapter.removeItem(viewHolder.getAdapterPosition());
                // The row is already gone from the adapter when the dialog opens; the item and
                // position passed here are what the dialog uses to put it back or delete it.
                RecordAudioFragment.this.confirmDelete(m, adapterPosition);
            }
        })).attachToRecyclerView(this.recyclerView);
    }

    /**
     * A false value is ignored, as is any call made before the adapter exists.
     */
    @Override
    public void onToggled(boolean isOn) {
        Log.i("ObRecordAudioFragment", "isRefresh: referesh" + isOn);
        if (isOn && this.adapter != null) {
            reloadRecordings();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * which is -2 for the dialog's negative button (DialogInterface.BUTTON_NEGATIVE) and -1 for
     * the positive one (BUTTON_POSITIVE). Any other value does nothing.
     */
    private void confirmDelete(final AudioItem2 item, final int pos) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Delete Recording", getString(R.string.obaudiopicker_dialog_msg), getString(R.string.obaudiopicker_dialog_yes), getString(R.string.obaudiopicker_dialog_no));
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onDialogAction(DialogInterface dialog, int which, Object data) {
                switch (which) {
                    case -2:
                        // declined: put the swiped item back
                        Log.i("ObRecordAudioFragment", "[onDialogClick] NO");
                        // snapshotList follows the reinsertion, so the restored row is part of the
                        // adapter state taken after it.
                        RecordAudioFragment.this.adapter.insertItem(item, pos);
                        RecordAudioFragment.this.adapter.snapshotList();
                        return;
                    case -1:
                        if (RecordAudioFragment.this.items.size() == 0) {
                            Log.i("ObRecordAudioFragment", "[onDialogClick] EMPTY");
                        }
                        Log.i("ObRecordAudioFragment", "[onDialogClick] YES");
                        // With a null or empty file path the method returns at once: no file or
                        // database row is deleted, and the swiped row stays out of the list.
                        if (item.getData() != null && item.getData().length() > 0) {
                            Log.i("ObRecordAudioFragment", "[onDialogClick] getData:" + item.getData());
                            if (RecordAudioFragment.this.activity != null) {
                                // The existence check means a file that is already gone does not
                                // stop the database row from being deleted.
                                if (new File(item.getData()).exists()) {
                                    MediaUtils.deleteFile(item.getData());
                                }
                                Log.i("ObRecordAudioFragment", "[onDialogClick] Delete File");
                                // With a search query present, the method returns after deleting
                                // the file and leaves the database and the list refresh untouched.
                                if (RecordAudioFragment.this.searchView == null || RecordAudioFragment.this.searchView.getQuery().length() == 0) {
                                    if (RecordAudioFragment.this.adapter != null) {
                                        RecordAudioFragment.this.adapter.snapshotList();
                                        if (RecordAudioFragment.this.recordStore != null) {
                                            RecordAudioFragment.this.recordStore.deleteRecording(item.getId());
                                            Log.i("ObRecordAudioFragment", "onDialogClick: DELETE ITEm DATabASE" + item.getId());
                                        }
                                        // If items is empty after the swipe removal, the empty
                                        // view replaces the list instead of a refresh.
                                        if (RecordAudioFragment.this.items.size() == 0) {
                                            RecordAudioFragment.this.showEmptyView();
                                            return;
                                        }
                                        RecordAudioFragment.this.adapter.notifyDataSetChanged();
                                        RecordAudioFragment.this.adapter.snapshotList();
                                        return;
                                    }
                                    return;
                                }
                                Log.i("ObRecordAudioFragment", "[onDialogClick] search query already exist !");
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        });
        // The dialog is shown through the host activity returned by getActivity.
        ConfirmDialog.showDialog(dialog, getActivity());
    }

    /**
     * The reload is skipped while a search query is present, so returning to the screen does not
     * replace filtered results. Without storage permission the permission view is shown instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("ObRecordAudioFragment", "********** onResume:  3 **********");
        if (MediaUtils.hasPermissions(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            if (this.searchView == null || this.searchView.getQuery().length() == 0) {
                Log.i("ObRecordAudioFragment", "[onResume] search query not already exist !");
                reloadRecordings();
                return;
            }
            Log.i("ObRecordAudioFragment", "[onResume] search query already exist !");
            return;
        }
        showPermissionView();
        Log.i("ObRecordAudioFragment", " onResume Permission Denied");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The duration string is formatted by MediaUtils.formatDuration before it is logged and passed
     * to the editor. Item clicks are debounced with a 500 ms timer, and a reset is posted on every
     * click.
     */
    @Override
    public void onListStatusChanged(View view, String url, String title, String time) {
        if (this.itemClickEnabled) {
            this.itemClickEnabled = false;
            String formatTime = MediaUtils.formatDuration(time);
            Log.i("ObRecordAudioFragment", "ITEM CLICK IN DOWNLOADED FRAGMENT URl: " + url + " TITLE: " + title + "TIME: " + formatTime);
            startAudioEditor(url, title, formatTime);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordAudioFragment.this.itemClickEnabled = true;
            }
        }, 500);
    }

    /**
     * A position of exactly 1 shows the empty view; any other value shows the list.
     */
    @Override
    public void onFileClicked(View row, long position, String url, String title) {
        if (position == 1) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * PickerConfig's single-select setting chooses the dialog. When it is off,
     * AudioPickerPlayDialog opens with FILE_IS_DOWNLOAD true and TRIMMER_ENABLE false. When it is
     * on, AudioTrimDialogFragment opens with only the three file strings. Both paths catch
     * Exception, not Throwable, and only log it.
     */
    private void startAudioEditor(String Url, String Title, String Time) {
        Log.i("ObRecordAudioFragment", "startAudioEditor()" + Url + " TITLE>" + Title + " time" + Time);
        if (!PickerConfig.getInstance().getSingleSelect()) {
            AudioPickerPlayDialog recAudioDialog = new AudioPickerPlayDialog();
            try {
                if (MediaUtils.isContextAlive(getActivity())) {
                    if (getActivity().getSupportFragmentManager() != null) {
                        Bundle args = new Bundle();
                        Log.i("ObRecordAudioFragment", "startAudioEditor()" + Url);
                        args.putString("FILE_URI", Url);
                        args.putString("FILE_TITLE", Title);
                        args.putString("FILE_TIME", Time);
                        args.putBoolean("FILE_IS_DOWNLOAD", true);
                        args.putBoolean("TRIMMER_ENABLE", false);
                        recAudioDialog.setArguments(args);
                        recAudioDialog.show(getActivity().getSupportFragmentManager(), recAudioDialog.getTag());
                        return;
                    }
                }
                // Reached when the activity is not alive or has no fragment manager, so no dialog
                // is shown.
                Log.e("ObRecordAudioFragment", "startAudioEditor() not open");
            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }
        } else {
            AudioTrimDialogFragment trimDialog = new AudioTrimDialogFragment();
            try {
                if (MediaUtils.isContextAlive(getActivity())) {
                    if (getActivity().getSupportFragmentManager() != null) {
                        Bundle args = new Bundle();
                        Log.i("ObRecordAudioFragment", "startAudioEditor()" + Url);
                        args.putString("FILE_URI", Url);
                        args.putString("FILE_TITLE", Title);
                        args.putString("FILE_TIME", Time);
                        trimDialog.setArguments(args);
                        trimDialog.show(getActivity().getSupportFragmentManager(), trimDialog.getTag());
                        return;
                    }
                }
                Log.e("ObRecordAudioFragment", "startAudioEditor() not open");
            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }
        }
    }

    /**
     * The search item is visible only while both storage permissions are held;
     * onRequestPermissionsResult rebuilds the menu after they are granted. The item's action view
     * is then wired to this fragment for text changes.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem;
        if (!MediaUtils.hasPermissions(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            searchMenuItem = menu.findItem(R.id.action_search).setVisible(false);
            Log.i("ObRecordAudioFragment", "[onCreateOptionsMenu] IF HIDE");
        } else {
            Log.i("ObRecordAudioFragment", "[onCreateOptionsMenu] ELSE SHOW");
            searchMenuItem = menu.findItem(R.id.action_search).setVisible(true);
        }
        MenuItem myActionMenuItem = searchMenuItem;
        // The action view is cast to the AndroidX SearchView imported here, since this class is
        // registered as its OnQueryTextListener.
        final SearchView searchActionView = (SearchView) myActionMenuItem.getActionView();
        searchActionView.setOnQueryTextListener(this);
        searchActionView.setQueryHint("Search here..");
        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i("ObRecordAudioFragment", "[onMenuItemActionExpand] " + searchActionView.isIconified());
                // Returning true lets the search field expand; the collapse handler below also
                // returns true.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.i("ObRecordAudioFragment", "[onMenuItemActionCollapse]item: " + item.getTitle());
                boolean isPermissionGiven = MediaUtils.hasPermissions(RecordAudioFragment.this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                if (RecordAudioFragment.this.adapter != null && isPermissionGiven) {
                    // Clearing the filter with an empty string comes before the reload, so the
                    // empty-or-list choice below is based on the refilled items.
                    RecordAudioFragment.this.adapter.filter("");
                    Log.i("ObRecordAudioFragment", "[onMenuItemActionCollapse] obMyMusicList Length :" + RecordAudioFragment.this.items.size());
                    RecordAudioFragment.this.reloadRecordings();
                    // The null check guards the size test; after a reload that found no rows,
                    // items may still hold its earlier rows, and the list is then shown.
                    if (RecordAudioFragment.this.items == null || RecordAudioFragment.this.items.size() <= 0) {
                        Log.i("ObRecordAudioFragment", "[onMenuItemActionCollapse] obMyMusicList Length  is  0");
                        RecordAudioFragment.this.showEmptyView();
                    } else {
                        Log.i("ObRecordAudioFragment", "[onMenuItemActionCollapse] obMyMusicList Length :" + RecordAudioFragment.this.items.size());
                        RecordAudioFragment.this.showListView();
                    }
                }
                return true;
            }
        });
        Log.i("ObRecordAudioFragment", "[onCreateOptionsMenu] ");
    }

    /**
     * Returning false leaves submission to the SearchView's default handling; filtering happens on
     * each text change instead.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Every change, including one to an empty string, is passed to adapter.filter when the adapter
     * exists and storage permission is held. The method returns true in all cases, marking the
     * change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("ObRecordAudioFragment", "[onQueryTextChange] ");
        boolean isPermissionGiven = MediaUtils.hasPermissions(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (this.adapter != null && isPermissionGiven) {
            Log.i("ObRecordAudioFragment", "[onQueryTextChange] permission Granted  && searchItem::-->" + newText);
            if (newText.length() == 0) {
                Log.i("ObRecordAudioFragment", "[onQueryTextChange] newtext is Empty");
            }
            this.adapter.filter(newText);
        }
        return true;
    }

    /**
     * position is the holder's adapter position at the moment of the swipe, read before any
     * removal.
     */
    public interface SwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    /**
     * Each override casts the holder to RecordingAdapter.RecordingViewHolder, so every row in the
     * RecyclerView must use that holder type. Only its viewForeground card is moved and drawn, and
     * the rest of the row stays in place while the card slides.
     */
    class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        private SwipeListener listener;

        public SwipeCallback(int dragDirs, int swipeDirs, SwipeListener listener) {
            super(dragDirs, swipeDirs);
            this.listener = listener;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes a null holder when a swipe ends and the state returns to
            // idle, so that call is skipped.
            if (viewHolder != null) {
                CardView cardView = ((RecordingAdapter.RecordingViewHolder) viewHolder).viewForeground;
                getDefaultUIUtil().onSelected(cardView);
            }
        }

        @Override
        public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            CardView cardView = ((RecordingAdapter.RecordingViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onDrawOver(canvas, recyclerView, cardView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.i("ObRecordAudioFragment", "[clearView] ");
            getDefaultUIUtil().clearView(((RecordingAdapter.RecordingViewHolder) viewHolder).viewForeground);
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            getDefaultUIUtil().onDraw(canvas, recyclerView, ((RecordingAdapter.RecordingViewHolder) viewHolder).viewForeground, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.i("ObRecordAudioFragment", "[onSwiped] ");
            // Forwards the swipe with the holder's current adapter position to the SwipeListener
            // given in initSwipe.
            this.listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }

        @Override
        public int convertToAbsoluteDirection(int flags, int layoutDirection) {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }
    }
}
