/*
 * Process-wide singleton holding the shape feature's settings: endpoints, category ids, session
 * token, storage path and action listener. Most of these are set through setters that return this
 * for chaining. initialize must be called with a Context first, since it sets up ShapePreferences,
 * file storage, the network queue and the disk cache size. enabled starts true, and the ad handler
 * treats true as ad-free, so ads load only after setEnabled(false). launchShapeList opens the
 * shape list screen for a result.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrono.obshapecrop.ui.activity.ObCShapeListActivity;

import java.util.ArrayList;

public class ShapeConfigManager {

    /**
     * Created on the first getInstance call and then reused for as long as the class stays loaded.
     */
    private static ShapeConfigManager instance;

    private FileStorage storage;

    /**
     * Static, so setStoragePath and initialize write one shared value. Whichever of them runs last
     * wins.
     */
    public static String storagePath = "";
    public static String folderName = "cshape";

    private String shapeSubtitle = "";
    private String sessionToken = "";
    private String guestLoginUrl = "";
    private String shapeListUrl = "";
    private String patternListUrl = "";
    private int shapeSubCategoryId = 0;
    private int patternCategoryId = 0;
    /**
     * The ad handler reads true as "no ads", and this starts true, so ads stay off unless
     * setEnabled(false) is called.
     */
    private boolean enabled =  true;
    private ArrayList<String> testDeviceIds = new ArrayList<>();
    private String shapeTag = "";
    private String shapeKey = "";
    private int selectedIndex = 0;
    private String shapeFilter = "";
    private String imagePath = "";

    private float cropSize = 720;

    private String shapeLabel = "";

    private Context context;

    private OnShapeActionListener shapeListener;

    public static ShapeConfigManager getInstance() {
        if (instance == null) {
            instance = new ShapeConfigManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
        ShapePreferences.getInstance().initialize(context);
        storage = new FileStorage(context);
        // Overwrites any earlier setStoragePath value. For example, a files dir of "/x/files"
        // gives "/x/files/cshape".
        storagePath = storage.getFilesDirPath()+"/"+ folderName;
        VolleyQueue.init(context);
        NetworkUtils.init(context);
        // 10*1024*1024 = 10,485,760.
        DiskCacheSize.setSize(10*1024*1024);
    }

    public ShapeConfigManager setStoragePath(String storagePath) {
        ShapeConfigManager.storagePath = storagePath;
        return this;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ShapeConfigManager setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public String getGuestLoginUrl() {
        return guestLoginUrl;
    }

    public ShapeConfigManager setGuestLoginUrl(String guestLoginUrl) {
        this.guestLoginUrl = guestLoginUrl;
        return this;
    }

    public String getShapeListUrl() {
        return shapeListUrl;
    }

    public ShapeConfigManager setShapeListUrl(String shapeListUrl) {
        this.shapeListUrl = shapeListUrl;
        return this;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ShapeConfigManager setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public String getPatternListUrl() {
        return patternListUrl;
    }

    public ShapeConfigManager setPatternListUrl(String patternListUrl) {
        this.patternListUrl = patternListUrl;
        return this;
    }

    /**
     * Returns the int field boxed, so the result is never null.
     */
    public Integer getPatternCategoryId() {
        return patternCategoryId;
    }

    public ShapeConfigManager setPatternCategoryId(int patternCategoryId) {
        this.patternCategoryId = patternCategoryId;
        return this;
    }

    public Integer getShapeSubCategoryId() {
        return shapeSubCategoryId;
    }

    public ShapeConfigManager setShapeSubCategoryId(int shapeSubCategoryId) {
        this.shapeSubCategoryId = shapeSubCategoryId;
        return this;
    }


    /**
     * Checked by AdvertiseHandler3 before every load and in isInterstitialAdLoaded.
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Takes effect on the next ad check; a banner that is already loading rechecks this flag when
     * it arrives.
     */
    public ShapeConfigManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ShapeConfigManager setTestDeviceIds(ArrayList<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
        return this;
    }

    /**
     * Prefers the activity when it is non-null and uses the fragment only otherwise. Starting
     * through the fragment delivers the result to the fragment's onActivityResult. With neither,
     * nothing starts and only an error is logged. Any Throwable during launch is printed and
     * swallowed.
     */
    public void launchShapeList(Activity activity, Fragment fragment, int requestCode) {
        try {
            Intent intent = new Intent();
            if (activity != null) {
                intent.setClass(activity, ObCShapeListActivity.class);
                activity.startActivityForResult(intent, requestCode);
            } else if (fragment != null && fragment.getActivity() != null) {
                intent.setClass(fragment.getActivity(), ObCShapeListActivity.class);
                fragment.startActivityForResult(intent, requestCode);
            } else {
                Log.e("ObCShapeConfigManager", "you must call from() first");
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Stored for later retrieval through getShapeListener; it may be null.
     */
    public ShapeConfigManager setShapeListener(OnShapeActionListener listener) {
        shapeListener = listener;
        return this;
    }

    public OnShapeActionListener getShapeListener() {
        return shapeListener;
    }
}
