/*
 * Lets the user import their own .ttf or .otf files into the app's font folder and catalog. A
 * click on the add button or its layout shows a license confirmation and then launches a
 * FilePicker. The activity result is handed back to the picker, whose callback copies each chosen
 * file into fontDirectory on the UI thread. For each successful copy, a Font entry is added on a
 * background thread to the catalog JSON kept by FontSessionManager. Teardown clears views in
 * onDestroyView and drops the remaining references in onDestroy and onDetach.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.util.ArrayList;
import java.util.List;

public class CustomFontFragment extends ProgressFragment {

    private static String TAG = "ObFontCustomFragment";
    /**
     * Subfolder of FontConfigManager.fontsDir named with the same id the custom catalog entries
     * use; copies are stored there under their display names.
     */
    private String fontDirectory = "";
    private LinearLayout rootView;
    private Activity hostActivity;
    private LinearLayout addFontLayout;
    private Button addFontButton;
    FileStorage fileManager;
    private Gson gson;
    private FilePicker filePicker;
    private FilePickerCallback filePickerListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Relies on ProgressFragment.onAttach, run by the super call above, having already
        // captured activity.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, after onAttach has set hostActivity.
        fileManager = new FileStorage(hostActivity);
        gson = new Gson();
        fontDirectory = FontConfigManager.fontsDir + "/22071995";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_font_custom_fragment, container, false);
        rootView = (LinearLayout) view.findViewById(R.id.rootView);
        addFontLayout = (LinearLayout) view.findViewById(R.id.btnLayAddCustomFont);
        addFontButton = (Button) view.findViewById(R.id.btnAddCustomFont);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAndStartFilePicker();
            }
        });

        addFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAndStartFilePicker();
            }
        });

        // The callback is created here, so the picker must not be started before onViewCreated;
        // createFilePicker attaches whatever callback this field holds.
        filePickerListener = new FilePickerCallback() {
            @Override
            public void onFilesChosen(List<ChosenFile> files) {
                try {
                    Log.i(TAG, "onFilesChosen() " + files.size());
                    // Results can arrive after the fragment is gone, so work is skipped unless the
                    // host is alive and the fragment is still added. copyFonts shows Snackbars, so
                    // it is posted to the UI thread.
                    if (AppUtils.isContextAlive(hostActivity) && isAdded()) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                copyFonts(files);
                            }
                        });
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "onError: " + message);
                if (AppUtils.isContextAlive(hostActivity) && isAdded()) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSnackbar("Failed to choose font");
                        }
                    });
                }
            }
        };
    }

    public void confirmAndStartFilePicker() {
        // The flag is set to true once the user accepts. After that the picker opens without
        // asking again while the flag stays true.
        if (FontSessionManager.getInstance().isShowConfirmation()) {
            startFilePicker();
        } else {
            try {
                final ConfirmDialog2 confirmDialog = ConfirmDialog2.newInstance("Alert", "I have the right to this font or I own a license for my intended purposes.\nApplication is not responsible for any legal issues.", "I ACCEPT", "CANCEL");
                confirmDialog.setListener(new DialogResultListener() {
                    @Override
                    public void onResult(DialogInterface dialog, int which, Object result) {
                        // -1 is DialogInterface.BUTTON_POSITIVE, the accept button. Cancelling
                        // leaves the flag false, so the dialog appears again on the next attempt.
                        if (which == -1) {
                            FontSessionManager.getInstance().setShowConfirmation(true);
                            startFilePicker();
                        }
                    }
                });
                if (AppUtils.isContextAlive(hostActivity)) {
                    // showDialog builds and shows the AlertDialog directly on this fragment's
                    // activity rather than through a FragmentManager.
                    ResultDialogFragment.showDialog(confirmDialog, hostActivity);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void startFilePicker() {
        // A new picker is made for each attempt and kept in the field so onActivityResult can
        // submit the result to it.
        filePicker = createFilePicker();
        filePicker.pickFile();
    }

    private FilePicker createFilePicker() {
        filePicker = new FilePicker(this);
        filePicker.setFilePickerCallback(filePickerListener);
        filePicker.setCacheLocation(200);
        return filePicker;
    }

    // Copies the chosen font files into the custom font folder and adds them to the saved catalog.
    private void copyFonts(List<ChosenFile> fonts) {
        // An empty or null selection, or a released fileManager, ends with an error message and no
        // copies.
        if (fonts == null || fonts.size() <= 0 || fileManager == null) {
            showSnackbar("Failed to choose font");
            Log.e(TAG, "Failed to choose font");
            return;
        }

        // Both results are only logged; the loop runs whatever they report.
        boolean isMyArtFolderCreate = fileManager.createDirectory(fontDirectory);
        Log.i(TAG, "copyAllTypefaces: isMyArtFolderCreate : " + isMyArtFolderCreate);

        boolean dirExists = fileManager.fileExists(fontDirectory);
        Log.i(TAG, "copyAllTypefaces: dirExists : " + dirExists);

        for (ChosenFile font : fonts) {
            // Validation is by extension only and ignores case: "Title.TTF" passes, while
            // "Title.woff" fails with err_valid_font.
            if (font.getOriginalPath() != null && !font.getOriginalPath().isEmpty() && isFontFile(font.getOriginalPath())) {
                // A file whose display name already exists in the folder is not overwritten; the
                // user gets err_exist instead.
                if (!fileManager.doesPathExist(fontDirectory + "/" + font.getDisplayName())) {
                    boolean result = fileManager.copyFile(font.getOriginalPath(), fontDirectory + "/" + font.getDisplayName());
                    Log.e(TAG, "copyAllTypefaces: result : " + result);
                    if (result) {
                        // The catalog gains an entry only after a successful copy; a failed copy
                        // is only logged.
                        addCustomFont(font);
                        showSnackbar(getString(R.string.ob_font_custom_success));
                    }
                } else {
                    showSnackbar(getString(R.string.ob_font_err_exist));
                }
            } else {
                Log.e(TAG, "copyAllTypefaces: THIS IS NOT TYPEFACE : " + font.getOriginalPath());
                showSnackbar(getString(R.string.ob_font_err_valid_font));
            }
        }
    }

    private void addCustomFont(final ChosenFile font) {
        // Runs on AsyncTask's shared background executor, so the catalog JSON is read, changed and
        // written off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (font != null && font.getOriginalPath() != null && !font.getOriginalPath().isEmpty()) {

                    Font fontItem = new Font();
                    // The entry's URL is built from the picked file's original path, and its file
                    // name is the display name used for the copy.
                    fontItem.setFontUrl(AppUtils.toFileUri(font.getOriginalPath()));
                    fontItem.setCatalogId(22071995);
                    fontItem.setFontName("Custom");
                    fontItem.setFontFile(font.getDisplayName());
                    fontItem.setFontId(0);

                    FontFamilyResponse catalog = parseCatalog(FontSessionManager.getInstance().getFontListJson());

                    // When the stored catalog is missing or has no families, nothing is written.
                    if (catalog != null && catalog.getData() != null && catalog.getData().getFontFamily() != null && catalog.getData().getFontFamily().size() > 0) {
                        // Check if family already exist int he catalog
                        boolean addCustomInCatalog = false;
                        // The new font goes to the front of the first family with the custom
                        // catalog id, so the newest import is listed first.
                        for (FontFamily ff : catalog.getData().getFontFamily()) {
                            if (ff.getCatalogId() == 22071995) {
                                addCustomInCatalog = true;
                                ff.getFontList().add(0, fontItem);
                                break;
                            }
                        }

                        // Otherwise a free "Custom" family is created at index 0 with isOffline 0,
                        // which makes FontDownloadAdapter load its fonts from file rather than
                        // from assets.
                        if (!addCustomInCatalog) {
                            FontFamily fontFamily = new FontFamily();
                            fontFamily.setCatalogId(22071995);
                            fontFamily.setName("Custom");
                            fontFamily.setIsFree(1);
                            fontFamily.setIsOffline(0);
                            ArrayList<Font> fontArrayList = new ArrayList<>();
                            fontArrayList.add(fontItem);
                            fontFamily.setFontList(fontArrayList);
                            catalog.getData().getFontFamily().add(0, fontFamily);
                        }
                        FontSessionManager.getInstance().setFontListJson(new Gson().toJson(catalog));
                    }
                }
            }
        });
    }

    private FontFamilyResponse parseCatalog(String catalog) {
        // gson is recreated on demand because releaseResources sets it to null.
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(catalog, FontFamilyResponse.class);
    }

    private void saveCatalog(final FontFamilyResponse response) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (gson == null) {
                    gson = new Gson();
                }
                FontSessionManager.getInstance().setFontListJson(gson.toJson(response));
            }
        });
    }

    private boolean isFontFile(String path) {
        String ext = AppUtils.getFileExtension(path);
        return ext.equalsIgnoreCase("ttf") || ext.equalsIgnoreCase("otf");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7555 with RESULT_OK reaches the picker; a cancelled pick produces no
        // callback here.
        if (requestCode == 7555 && resultCode == Activity.RESULT_OK) {
            if (filePicker != null) {
                filePicker.submit(data);
            }
        }
    }

    private void showSnackbar(String msg) {
        try {
            // Does nothing once clearViews has nulled the anchor button or the host is gone; any
            // Snackbar failure is swallowed.
            if (addFontButton != null && AppUtils.isContextAlive(hostActivity)) {
                Snackbar.make(addFontButton, msg, Snackbar.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        // Views go with the view hierarchy while the fragment may live on; the other references
        // are released in onDestroy and onDetach.
        clearViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        releaseResources();
    }

    private void clearViews() {
        if (addFontButton != null) {
            addFontButton.setOnClickListener(null);
            addFontButton = null;
        }

        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }
    }

    /**
     * Runs from both onDestroy and onDetach; each step is null-guarded, so the second run changes
     * nothing.
     */
    private void releaseResources() {
        if (hostActivity != null) {
            hostActivity = null;
        }

        if (fileManager != null) {
            fileManager = null;
        }

        if (gson != null) {
            gson = null;
        }

        if (TAG != null) {
            TAG = null;
        }

        if (filePicker != null) {
            // The callback is detached so the picker no longer holds this fragment's listener.
            filePicker.setFilePickerCallback((FilePickerCallback) null);
            filePicker = null;
        }

        if (filePickerListener != null) {
            filePickerListener = null;
        }

        if (fontDirectory != null) {
            fontDirectory = null;
        }
    }
}
