/*
 * Holds picker settings for the whole process, reached through getInstance, which creates one
 * shared instance on the first call and returns it afterwards. Most setters return this so
 * settings can be chained in one expression; setDownloadPath returns nothing. Other classes read
 * values when they use them; MusicListAdapter, for example, reads the download path and suffix on
 * every tap, so a change takes effect on the next read. String fields start as empty strings and
 * flags as false, except allowCreate, which starts true.
 */
package unnamed;

import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;

import java.util.ArrayList;

public class PickerConfig {
    /**
     * Created lazily in getInstance and kept for as long as the class stays loaded, so settings
     * carry over between picker sessions unless they are set again.
     */
    private static PickerConfig instance;
    /**
     * Public as well as reachable through getListener and setListener, so it can also be assigned
     * directly.
     */
    public ObAudioPickerMainActivity.ExportType listener;
    private String downloadPath = "";
    private String albumName = "";
    private String searchHint = "";
    private String emptyMessage = "";
    private String prefix = "";
    private String suffix = "";
    private String tabTitle = "";
    /**
     * Boxed, unlike the primitive flags below, so these can hold null if a caller sets null.
     */
    private Boolean multiSelect = false;
    private Boolean singleSelect = false;
    private boolean allowCreate = true;
    /**
     * setSelectedItems stores the given list itself, so later edits by the caller show through
     * getSelectedItems.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    private String extraData = "";
    private boolean allowMultiple = false;
    private boolean showCategories = false;
    private boolean showSearch = false;

    public PickerConfig() {
    }

    public ObAudioPickerMainActivity.ExportType getListener() {
        return listener;
    }

    public PickerConfig setListener(ObAudioPickerMainActivity.ExportType listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns the same object on every call after the first, so settings written through one call
     * are seen by all readers.
     */
    public static PickerConfig getInstance() {
        if (instance == null) {
            instance = new PickerConfig();
        }
        return instance;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    /**
     * MusicListAdapter builds local track paths from this value; an empty value gives paths that
     * start with the separator.
     */
    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getAlbumName() {
        return albumName;
    }

    public PickerConfig setAlbumName(String albumName) {
        this.albumName = albumName;
        return this;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public PickerConfig setSearchHint(String searchHint) {
        this.searchHint = searchHint;
        return this;
    }

    public String getEmptyMessage() {
        return emptyMessage;
    }

    public PickerConfig setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
        return this;
    }

    public String getPrefix() {
        return prefix;
    }

    public PickerConfig setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * A non-empty suffix also makes MusicListAdapter build title_album_name file names.
     */
    public PickerConfig setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    /** The output file name (PARAM_OUTPUT_FILE_NAME), kept as the suffix. */
    public String getFileTitle() {
        return suffix;
    }

    /** The output folder (PARAM_OUTPUT_DIR_PATH), kept as the prefix. */
    public String getOutputDirPath() {
        return prefix;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public PickerConfig setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
        return this;
    }

    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public PickerConfig setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public Boolean getSingleSelect() {
        return singleSelect;
    }

    public PickerConfig setSingleSelect(Boolean singleSelect) {
        this.singleSelect = singleSelect;
        return this;
    }

    public boolean isAllowCreate() {
        return allowCreate;
    }

    public PickerConfig setAllowCreate(boolean allowCreate) {
        this.allowCreate = allowCreate;
        return this;
    }

    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    public PickerConfig setSelectedItems(ArrayList<String> selectedItems) {
        this.selectedItems = selectedItems;
        return this;
    }

    public PickerConfig setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public PickerConfig setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
        return this;
    }

    public boolean isShowCategories() {
        return showCategories;
    }

    public PickerConfig setShowCategories(boolean showCategories) {
        this.showCategories = showCategories;
        return this;
    }

    public PickerConfig setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
        return this;
    }
}
