/*
 * Lists the device's MP3 files from the media store in a searchable list, and hands a chosen track
 * to one of several bottom-sheet dialogs, whether the track is tapped in the list or picked
 * through an external audio picker. Startup runs from onViewCreated into populateMusicAdapter,
 * which builds the adapter over the shared musicList and then either shows the permission view or
 * fills that list from queryMusicFiles. onResume refills it through refreshMusicList unless a
 * search query is typed. The show helpers each make one of the list, empty and permission views
 * visible and hide the other two. The search menu item only appears with storage permission and no
 * empty view. Picker results come back through onActivityResult to onAudiosChosen, which routes
 * them by selection mode and file extension.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.kbeanie.multipicker.api.AudioPicker;
import com.kbeanie.multipicker.api.callbacks.AudioPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyMusicAudioFragment extends BaseFragment2 implements AudioPickerCallback, View.OnClickListener, SearchView.OnQueryTextListener, FileSelectionListener {

    /**
     * Views looked up once in onCreateView. Every later visibility switch assumes they are
     * non-null, so nothing here may run before onCreateView.
     */
    private View pickOtherAppButton, emptyView, permissionView, noneView, removeOriginalSoundView;
    private RecyclerView musicRecyclerView;
    private TextView musicDownloadText, bottomPanelText;
    /**
     * Created in setupAdapter over musicList itself. Reloads change that same list object and then
     * notify the adapter rather than replacing it.
     */
    private MyMusicAdapter musicAdapter;
    /**
     * Created in openFilePicker, or lazily in onActivityResult when unset, so a picker result can
     * still be submitted.
     */
    private AudioPicker filePicker;
    /**
     * Shared with musicAdapter. Reassigning the field instead of clearing and refilling it would
     * leave the adapter showing the old list.
     */
    private ArrayList<AudioItem> musicList = new ArrayList<>();
    /**
     * Click gate for onListStatusChanged: false for 500 ms after a list tap is accepted, so
     * repeated taps in that window open no second dialog.
     */
    boolean canStream = true;
    private String selectedPath;
    /**
     * Set in onCreateOptionsMenu. It stays null until the menu is built, and onResume treats null
     * as "no active query".
     */
    private SearchView searchView;
    /**
     * Captured in onAttach. queryMusicFiles needs it for the ContentResolver and shows the empty
     * view when it is null.
     */
    private Context context;
    /**
     * Remembers whether a permission request came from the pick button, so that a grant in
     * onRequestPermissionsResult opens the picker right away.
     */
    private boolean openPickerAfterGrant;

    /**
     * Keeps the attach context for the media store query, independent of the activity field used
     * elsewhere.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the layout and binds the views. The remove-original-sound row only shows when
     * PickerConfig enables categories. Listeners and list loading are deferred to onViewCreated.
     */
    @Override
    @SuppressLint("StringFormatMatches")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.obaudiopicker_mymusic_fragment, container, false);

        musicRecyclerView = view.findViewById(R.id.RecyclerMyMusic);
        musicDownloadText = view.findViewById(R.id.txtMusicDownload);
        pickOtherAppButton = view.findViewById(R.id.PickMusicOtherApp);
        emptyView = view.findViewById(R.id.layoutEmptyView);
        permissionView = view.findViewById(R.id.layoutPermission);
        noneView = view.findViewById(R.id.layoutNone);
        removeOriginalSoundView = view.findViewById(R.id.layoutRemoveOriginalSound);
        bottomPanelText = view.findViewById(R.id.txtBottomPanel);

        if (PickerConfig.getInstance().isShowCategories())
            removeOriginalSoundView.setVisibility(View.VISIBLE);
        else removeOriginalSoundView.setVisibility(View.GONE);

        // The number 20 is substituted into the info string's format placeholder; the lint
        // suppression on this method covers that call.
        bottomPanelText.setText(String.format(getString(R.string.obaudiopicker_info_audio_picker), 20));

        // Without this the fragment's onCreateOptionsMenu would not be called, and the search item
        // would never be wired.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides both the list and the empty view until populateMusicAdapter's permission check
        // decides which view to show.
        musicRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        pickOtherAppButton.setOnClickListener(this);
        noneView.setOnClickListener(this);
        removeOriginalSoundView.setOnClickListener(this);
        permissionView.setOnClickListener(this);

        // Must come after the views are bound, because it switches their visibility and attaches
        // the adapter to musicRecyclerView.
        populateMusicAdapter();
    }

    /**
     * Builds the adapter, then loads the list only if both storage permissions are held. If not,
     * only the permission view is shown. The adapter is attached even when permission is missing,
     * so a later refreshMusicList can fill it.
     */
    private void populateMusicAdapter() {
        Log.i("MyMusicFragment", "[populateMusicAdapter]obMyMusicList.size(): " + musicList.size());

        setupAdapter();

        if (!MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionView();
            Log.e("MyMusicFragment", "Permission Denied");
        } else {
            Log.e("MyMusicFragment", "Permission Granted");
            // The list view is shown before the query. If the query finds nothing, either
            // queryMusicFiles or the else branch below switches to the empty view instead.
            showMusicList();
            // Clears the shared list before querying, so a failed or empty query leaves the
            // adapter with zero rows rather than stale ones.
            musicList.clear();
            List<AudioItem> latestList = new ArrayList<>(queryMusicFiles());

            // The adapter check guards against setupAdapter having failed inside its catch-all.
            // With a null adapter the found files are dropped and the empty view is shown.
            if (latestList.size() > 0 && musicAdapter != null) {
                Log.i("MyMusicFragment", "[populateMusicAdapter] IF");
                musicList.addAll(latestList);
                if (musicAdapter != null) {
                    musicAdapter.notifyDataSetChanged();
                }
                // Called after notifyDataSetChanged, so the adapter has already seen the new
                // contents of musicList.
                musicAdapter.makeSearchList();
            } else {
                Log.i("MyMusicFragment", "[populateMusicAdapter] List Empty");
                showEmptyView();
            }
        }
    }


    /**
     * Reloads the list each time the fragment resumes with permission. This picks up files added
     * while away, but the reload is skipped while a search query is typed so the filtered results
     * stay in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MyMusicFragment", "***************[onResume] 2 ************ ");
        if (!MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionView();
            Log.i("MyMusicFragment", " onResume Permission Denied");

        } else {

            // An empty query counts the same as no SearchView. For example, after the search is
            // collapsed and its text cleared, the next resume reloads the list.
            if (searchView == null || searchView.getQuery().length() == 0) {
                Log.i("MyMusicFragment", "[onResume] search query not already exist !");
                refreshMusicList();
            } else {
                Log.i("MyMusicFragment", "[onResume] search query already exist !");
            }
        }
    }


    /**
     * Shows the list and hides the permission and empty views. Rebuilding the menu lets
     * onCreateOptionsMenu show the search item again.
     */
    private void showMusicList() {
        Log.i("MyMusicFragment", "[hideView]");
        musicRecyclerView.setVisibility(View.VISIBLE);
        permissionView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        activity.invalidateOptionsMenu();
    }

    /**
     * Does not rebuild the menu. The search item's visibility is only updated when something else
     * invalidates the menu.
     */
    private void showPermissionView() {
        Log.i("MyMusicFragment", "[showPermissionView]");
        permissionView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        musicRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Hides the list and permission view. The menu rebuild then hides the search item, because
     * onCreateOptionsMenu checks emptyView's visibility.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        musicRecyclerView.setVisibility(View.GONE);
        permissionView.setVisibility(View.GONE);
        activity.invalidateOptionsMenu();
    }


    /**
     * Queries before touching musicList. Unlike populateMusicAdapter, an empty result keeps the
     * previous rows in the list and only switches to the empty view.
     */
    public void refreshMusicList() {
        List<AudioItem> latestList = new ArrayList<>(queryMusicFiles());
        if (latestList.size() > 0 && musicAdapter != null) {
            showMusicList();
            // Same list object the adapter holds, so clear plus addAll followed by
            // notifyDataSetChanged is enough to redraw.
            musicList.clear();
            musicList.addAll(latestList);

            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
            musicAdapter.makeSearchList();
        } else {
            Log.e("MyMusicFragment", "Music File not found.");
            showEmptyView();
        }
    }

    /**
     * Dispatches by view id. The pick button needs storage permission, the none and remove-sound
     * rows finish the host activity, and the permission row asks for permission again.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.PickMusicOtherApp) {
            Log.i("MyMusicFragment", "FilePickerButtonclick");
            if (MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionView.setVisibility(View.GONE);
                Log.i("MyMusicFragment", "Permission Granted");

                openFilePicker();
            } else {
                // Passing true makes a grant in onRequestPermissionsResult open the picker
                // immediately.
                requestStoragePermissions(true);
                Log.i("MyMusicFragment", "Permission Denied");
            }

        } else if (id == R.id.layoutNone) {
            if (activity != null) {
                // Finishes the host activity with result code 33333 and an empty intent. The
                // activity null check skips this when the fragment is detached.
                activity.setResult(33333, new Intent());
                activity.finish();
            }
        } else if (id == R.id.layoutRemoveOriginalSound) {
            if (activity != null) {
                // Same as the none row, but with result code 55555.
                activity.setResult(55555, new Intent());
                activity.finish();
            }
        } else if (id == R.id.layoutPermission) {
            // Passing false means a grant only switches to the list view and does not open the
            // picker.
            requestStoragePermissions(false);
        }
    }

    /**
     * Returns a new list of existing MP3 files from external media, sorted by title key. Nothing
     * is added to musicList here. On a null context or an empty cursor it returns an empty list
     * and also switches to the empty view as a side effect.
     */
    public ArrayList<AudioItem> queryMusicFiles() {
        ArrayList<AudioItem> mp3SdCardList = new ArrayList<>();
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Log.i("MyMusicFragment", "GetAllMediaMp3Files()  " + uri);

            String[] projection = new String[]{
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA};
            // Keeps only rows with a positive duration and the MIME type audio/mpeg, so
            // zero-length entries and other formats are never listed.
            String selection = MediaStore.Audio.Media.DURATION + ">0" + " AND " + MediaStore.Audio.Media.MIME_TYPE + "='audio/mpeg'";

            Cursor cursor = contentResolver.query(uri, projection, selection, null, MediaStore.Audio.Media.TITLE_KEY + " ASC");

            // moveToFirst positions the cursor for the do-while loop below. Without it, the first
            // getString would read before the first row.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                // Column indexes are looked up once per query instead of once per row. Every
                // column used is in the projection above.
                final int SONG_NAME_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                final int SONG_AUTHOR_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                final int SONG_TIME_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                final int SONG_URI_INDEX = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                do {
                    String song_uri = cursor.getString(SONG_URI_INDEX);
                    // Rows with a null or empty DATA path are skipped. So are paths whose file is
                    // gone from disk, which keeps the dialogs from getting a path they cannot
                    // open.
                    if (song_uri != null && song_uri.length() > 0) {
                        if (new File(song_uri).exists()) {
                            AudioItem audioItem = new AudioItem();
                            audioItem.setTitle(cursor.getString(SONG_NAME_INDEX));
                            // The ARTIST column is stored through setAlbum_name, so the item's
                            // album field holds the artist.
                            audioItem.setAlbum_name(cursor.getString(SONG_AUTHOR_INDEX));
                            audioItem.setData(cursor.getString(SONG_URI_INDEX));

                            // DURATION is in milliseconds and is stored only as the formatted
                            // string from MediaUtils.formatDurationMillis.
                            String time = MediaUtils.formatDurationMillis(cursor.getLong(SONG_TIME_INDEX));

                            audioItem.setDuration(time);
                            mp3SdCardList.add(audioItem);
                        }
                    }

                } while (cursor.moveToNext());
                Log.i("MyMusicFragment", "-----------" + mp3SdCardList.toString());
                // The cursor is closed on both branches, once the rows are read or when it held
                // nothing.
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                Log.i("MyMusicFragment", "Cursor is null");
                showEmptyView();
            }
        } else {
            Log.i("MyMusicFragment", "Context is null");
            showEmptyView();
        }
        return mp3SdCardList;
    }

    /**
     * Creates the adapter over musicList with a vertical LinearLayoutManager and registers this
     * fragment as its item click listener. Both branches do the same wiring; the second first
     * replaces a null list with an empty one.
     */
    private void setupAdapter() {
        try {
            if (musicList != null) {
                musicAdapter = new MyMusicAdapter(activity, musicList);
                musicAdapter.setItemClickListener(this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                musicRecyclerView.setLayoutManager(linearLayoutManager);
                musicRecyclerView.setAdapter(musicAdapter);
            } else {
                musicList = new ArrayList<>();
                musicAdapter = new MyMusicAdapter(activity, musicList);
                musicAdapter.setItemClickListener(this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                musicRecyclerView.setLayoutManager(linearLayoutManager);
                musicRecyclerView.setAdapter(musicAdapter);
                Log.i("MyMusicFragment", "adapterSetup: ERROR NULL ARRAYLIST");
            }
        } catch (Throwable throwable) {
            // Any failure here is only printed, so musicAdapter may stay null. Later loads check
            // for that before notifying.
            throwable.printStackTrace();
        }

    }

    /**
     * Called by the adapter when a row is tapped. It opens the editor dialog for that path unless
     * canStream is down. Every call, accepted or not, posts a reset 500 ms later, so taps within
     * 500 ms of an accepted tap are ignored.
     */
    @Override
    public void onListStatusChanged(View view, String path, String title, String time) {

        if (canStream) {
            canStream = false;

            try {
                Log.i("MyMusicFragment", "Stream-->" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + path);

                // Exceptions from opening the dialog are printed and ignored. canStream is still
                // reset by the delayed runnable below.
                startAudioEditor5(path, title, time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // re-enable item clicks after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canStream = true;
            }
        }, 500);
    }


    /**
     * Only type 1 shows the empty view; any other type hides it. The permission view is hidden in
     * both cases, and the list's own visibility is left as it is.
     */
    @Override
    public void onFileClicked(View view, long type, String path, String name) {

        if (type == 1) {
            emptyView.setVisibility(View.VISIBLE);
            permissionView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            permissionView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a dialog for the given path, title and formatted time on the activity's support
     * fragment manager. With multi-select, an AudioPickerPlayDialog gets the extra flags. With
     * single-select, an AudioTrimDialogFragment gets only the three strings.
     */
    private void startAudioEditor5(String path, String title, String time) {

        Log.i("MyMusicFragment", "startAudioEditor()" + path + " TITLE>" + title + " time" + time);
        if (!PickerConfig.getInstance().getSingleSelect()) {
            AudioPickerPlayDialog obBottomDialogFragment = new AudioPickerPlayDialog();
            try {
                // Skips the dialog when MediaUtils.isContextAlive reports the activity as no
                // longer usable. That case is logged, not thrown.
                if (MediaUtils.isContextAlive(getActivity()) && getActivity().getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();

                    Log.i("MyMusicFragment", "startAudioEditor()" + path);
                    bundle.putString("FILE_URI", path);
                    bundle.putString("FILE_TITLE", title);
                    bundle.putString("FILE_TIME", time);
                    // FILE_IS_DOWNLOAD true and TRIMMER_ENABLE false are passed only to the play
                    // dialog. The trim dialog below receives only the URI, title and time.
                    bundle.putBoolean("FILE_IS_DOWNLOAD", true);
                    bundle.putBoolean("TRIMMER_ENABLE", false);
                    obBottomDialogFragment.setArguments(bundle);

                    // A fragment that has not been added yet has no tag, so the dialog is added
                    // with a null tag.
                    obBottomDialogFragment.show(getActivity().getSupportFragmentManager(), obBottomDialogFragment.getTag());
                } else {
                    Log.e("MyMusicFragment", "startAudioEditor() not open");
                }

            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }
        } else {
            AudioTrimDialogFragment obBottomDialogAudioEditorFragment = new AudioTrimDialogFragment();
            try {
                if (MediaUtils.isContextAlive(getActivity()) && getActivity().getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();

                    Log.i("MyMusicFragment", "startAudioEditor()" + path);
                    bundle.putString("FILE_URI", path);
                    bundle.putString("FILE_TITLE", title);
                    bundle.putString("FILE_TIME", time);
                    obBottomDialogAudioEditorFragment.setArguments(bundle);

                    obBottomDialogAudioEditorFragment.show(getActivity().getSupportFragmentManager(), obBottomDialogAudioEditorFragment.getTag());
                } else {
                    Log.e("MyMusicFragment", "startAudioEditor() not open");

                }

            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }

        }

    }

    /**
     * A new AudioPicker is built for every pick, with this fragment as the host and the callback.
     * Its result arrives through onActivityResult and then onAudiosChosen.
     */
    private void openFilePicker() {

        Log.i("MyMusicFragment", "getFilePicker()");

        filePicker = new AudioPicker(MyMusicAudioFragment.this);
        filePicker.setAudioPickerCallback(this);
        filePicker.pickAudio();
    }

    /**
     * Takes only the first chosen audio and ignores the rest. An empty list does nothing. It
     * formats the duration, then takes the extension from the picker, or from the path when the
     * picker gives none.
     */
    @Override
    public void onAudiosChosen(List<ChosenAudio> files) {
        try {
            if (files.size() != 0) {
                ChosenAudio audioFile = files.get(0);
                String name = audioFile.getDisplayName();
                long timeInMillis = audioFile.getDuration();
                java.lang.String time = null;
                Log.i("MyMusicFragment", "[onAudiosChosen]  time: " + timeInMillis);
                // Duration is in milliseconds, for example 185000 becomes whatever
                // MediaUtils.formatDurationMillis gives for three minutes five seconds.
                time = MediaUtils.formatDurationMillis(timeInMillis);

                java.lang.String filePath = audioFile.getOriginalPath();
                audioFile.getQueryUri();
                java.lang.String extension = null;
                if (audioFile.getExtension() != null) {
                    extension = audioFile.getExtension();
                } else {
                    extension = MediaUtils.getExtension(filePath);
                }
                // selectedPath keeps the picked file's path. The file itself is left in place.
                selectedPath = filePath;
                Log.i("MyMusicFragment", "onAudiosChosen() original path:" + filePath);
                Log.i("MyMusicFragment", "onAudiosChosen()  display name:" + name);
                Log.i("MyMusicFragment", "onAudiosChosen() time: " + time);
                Log.i("MyMusicFragment", "onAudiosChosen() extention " + extension);

                // In single-select mode an unsupported extension shows a
                // Snackbar. AMR, AAC and WAV go to startEditorForFormat. MP3 and OGG go to
                // startAudioEditor5.
                if (PickerConfig.getInstance().getSingleSelect()) {
                    if (!extension.equalsIgnoreCase("mp3") && !extension.equalsIgnoreCase("ogg") && !extension.equalsIgnoreCase("aac") && !extension.equalsIgnoreCase("wav") &&
                            !extension.equalsIgnoreCase("amr") && !extension.equalsIgnoreCase(".mpeg")) {
                        Snackbar.make(musicRecyclerView, getString(R.string.obaudiopicker_err_select_file), Snackbar.LENGTH_LONG).show();
                    } else if (extension.equalsIgnoreCase("amr") || extension.equalsIgnoreCase("aac") || extension.equalsIgnoreCase("wav")) {
                        startEditorForFormat(filePath, name, time);

                    } else {
                        startAudioEditor5(filePath, name, time);
                    }
                } else {
                    // In multi-select mode there is no extension check; every picked file goes to
                    // startAudioEditor5.
                    startAudioEditor5(filePath, name, time);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Like startAudioEditor5, except that single-select uses RecordAudioDialog. Only the
     * single-select branch of onAudiosChosen calls it, for AMR, AAC and WAV files.
     */
    private void startEditorForFormat(String path, String title, String time) {

        Log.i("MyMusicFragment", "startAudioEditor()" + path + " TITLE>" + title + " time" + time);

        if (!PickerConfig.getInstance().getSingleSelect()) {
            AudioPickerPlayDialog obBottomDialogFragment = new AudioPickerPlayDialog();
            try {
                if (MediaUtils.isContextAlive(getActivity()) && getActivity().getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();

                    Log.i("MyMusicFragment", "startAudioEditor()" + path);
                    bundle.putString("FILE_URI", path);
                    bundle.putString("FILE_TITLE", title);
                    bundle.putString("FILE_TIME", time);
                    bundle.putBoolean("FILE_IS_DOWNLOAD", true);
                    bundle.putBoolean("TRIMMER_ENABLE", false);
                    obBottomDialogFragment.setArguments(bundle);
                    obBottomDialogFragment.show(getActivity().getSupportFragmentManager(), obBottomDialogFragment.getTag());
                } else {
                    Log.e("MyMusicFragment", "startAudioEditor() not open");
                }
            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor");
            }
        } else {
            // Gets only the URI, title and time, the same as the trim dialog in startAudioEditor5.
            RecordAudioDialog obBottomDialogRecordFragment = new RecordAudioDialog();
            try {
                if (MediaUtils.isContextAlive(getActivity()) && getActivity().getSupportFragmentManager() != null) {
                    Log.i("MyMusicFragment", "[startAudioEditorAMR] ");

                    Bundle bundle = new Bundle();

                    Log.i("MyMusicFragment", "startAudioEditorAMR()" + path);
                    bundle.putString("FILE_URI", path);
                    bundle.putString("FILE_TITLE", title);
                    bundle.putString("FILE_TIME", time);
                    obBottomDialogRecordFragment.setArguments(bundle);

                    obBottomDialogRecordFragment.show(getActivity().getSupportFragmentManager(), obBottomDialogRecordFragment.getTag());
                } else {
                    Log.e("MyMusicFragment", "startAudioEditor() not open ObBottomDialogRecordFragment");
                }

            } catch (Exception e) {
                Log.e("Audio Picker", "Couldn't start editor ObBottomDialogRecordFragment");
            }
        }

    }


    @Override
    public void onError(String path) {

    }

    /**
     * Only an OK result with data for request code 9777 goes to the picker. Other results only
     * reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && null != data && requestCode == 9777) {
            // If openFilePicker was not run in this instance, a new picker is bound here, so
            // submit still ends in onAudiosChosen.
            if (filePicker == null) {
                filePicker = new AudioPicker(this);
                filePicker.setAudioPickerCallback(this);
            }
            filePicker.submit(data);
            Log.i("MyMusicFragment", "DATA FILE-->" + data);
        }
    }


    /**
     * The menu is not inflated here. It must already contain action_search, or findItem returns
     * null and the next lines throw. It runs again after each invalidateOptionsMenu from the show
     * helpers.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem;

        // Search shows only when both permissions are held and the empty view is not visible.
        // Otherwise the item stays in the menu but hidden.
        if (MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) && emptyView.getVisibility() != View.VISIBLE) {
            Log.i("MyMusicFragment", "[onCreateOptionsMenu] ELSE SHOW");

            searchItem = menu.findItem(R.id.action_search).setVisible(true);

        } else {
            searchItem = menu.findItem(R.id.action_search).setVisible(false);
            Log.i("MyMusicFragment", "[onCreateOptionsMenu] IF HIDE");
        }

        // The SearchView is stored and listened to even when its item is hidden, so onResume can
        // read its query.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        // when search item expand and collapsed
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i("MyMusicFragment", "[onMenuItemActionExpand] " + searchView.isIconified());
                return true;
            }
            // Collapsing the search clears the adapter filter. The empty view then follows
            // musicList's size, for example shown when the last reload found no files.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.i("MyMusicFragment", "[onMenuItemActionCollapse]isIconified: " + searchView.isIconified());

                boolean isStorage = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (musicAdapter != null && isStorage) {
                    musicAdapter.filter("");
                    if (musicList != null && musicList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
        Log.i("MyMusicFragment", "[onCreateOptionsMenu] ");
    }


    /**
     * Filters the adapter on every text change. Without permission, or before the adapter exists,
     * typing does nothing. Returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String searchItem) {

        Log.i("MyMusicFragment", "[onQueryTextChange] ");
        boolean isStorage = MediaUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (musicAdapter != null && isStorage) {
            Log.i("MyMusicFragment", "[onQueryTextChange] searchItem" + searchItem);
            musicAdapter.filter(searchItem);
        }
        return true;
    }

    /**
     * Returning false leaves submit handling to the SearchView. Filtering already happened in
     * onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    /**
     * Requests only the storage permissions not yet held, with request code 123. When both are
     * held nothing is requested, and openPickerAfterGrant keeps its previous value.
     */
    private void requestStoragePermissions(boolean isOpenPicker) {
        Log.i("MyMusicFragment", "checkForStoragePermissions");
        List<String> permissionsToRequest = new ArrayList<>();
        addPermissionIfMissing(permissionsToRequest, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermissionIfMissing(permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (!permissionsToRequest.isEmpty()) {
            String[] permissions = new String[permissionsToRequest.size()];
            permissions = permissionsToRequest.toArray(permissions);
            openPickerAfterGrant = isOpenPicker;
            requestPermissions(permissions, 123);
        }
    }


    /**
     * Adds the permission to the list when it is not granted. It returns true when the permission
     * is held, otherwise the rationale result. Callers here use only the list side effect.
     */
    private boolean addPermissionIfMissing(List<String> permissions, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            // Check for rationale
            return shouldShowRequestPermissionRationale(permission);
        }
        return true;
    }


    /**
     * Handles only request code 123. Both permissions must end up granted. A grant switches to the
     * list view and rebuilds the menu; the rows themselves are loaded by refreshMusicList, for
     * example from onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode != 123) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Both entries start as GRANTED, so a permission left out of the request because it
            // was already held counts as granted. An empty result array counts as a cancellation.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            Log.e("MyMusicFragment", "total permission: " + permissions.length);
            // Fill with actual results from user
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }


            // For example, a request for only WRITE that comes back denied leaves READ at its
            // GRANTED default. WRITE fails the check, so the permission view is shown.
            if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                showMusicList();
                Log.e("MyMusicFragment", "onRequestPermissionsResult Permission Granted");
                activity.invalidateOptionsMenu();
                // The flag is cleared before the picker opens, so a later grant from the
                // permission row does not open the picker again.
                if (openPickerAfterGrant) {
                    openPickerAfterGrant = false;
                    openFilePicker();
                }
            } else {
                // On denial the permission view stays up, and tapping it calls
                // requestStoragePermissions(false) again.
                showPermissionView();
                Log.e("MyMusicFragment", "onRequestPermissionsResult Permission Denied");
            }

        }
    }


    /**
     * Only logs. Views, the adapter and the picker are left to the fragment's normal teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyMusicFragment", "onDestroy()");
    }

}
