/*
 * Shows the crop options for one sticker and passes the chosen action back to the ClickListener
 * supplied in newInstance. onCreateView reads the device orientation and picks up either the two
 * portrait layout buttons or the three landscape buttons; onViewCreated repeats the same test, so
 * it registers clicks only on the set that was assigned. Aspect crop is handed straight to the
 * listener. Shape crop goes through ShapeConfigManager, which is set up with the session token and
 * this fragment as its listener before any click, and launches a shape list for result.
 * onActivityResult sends the cropped file URI to the listener and stores it in
 * StickerSettings.stickerPath.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.BaseFragmentActivity;

public class StickerCropFragment extends ProgressBaseFragment implements View.OnClickListener, OnShapeActionListener {
    private LinearLayout shapeCropLayout;
    private LinearLayout aspectCropLayout;
    private ImageView shapeCropButton;
    private ImageView aspectCropButton;
    private ImageView landCancelButton;
    private ClickListener listener;
    /**
     * Starts as "" and is replaced by the "sticker_path" argument in onCreate or by
     * setDefaultValue; the shape-crop clicks read StickerSettings.stickerPath instead of this
     * field.
     */
    private String stickerPath = "";
    /**
     * Set in onAttach and cleared by clearReferences; onCancel2 checks it for null before building
     * an Intent.
     */
    private Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Copies the inherited activity field, not the context argument.
        this.hostActivity = activity;
    }

    /**
     * The path goes into the arguments Bundle, but the listener is set only on this instance, so a
     * fragment re-created from its arguments has a null listener until setListener is called.
     */
    public static StickerCropFragment newInstance(ClickListener clickListener, String stickerPath) {
        StickerCropFragment stickerCropFragment = new StickerCropFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sticker_path", stickerPath);
        stickerCropFragment.setArguments(bundle);
        stickerCropFragment.setListener(clickListener);
        return stickerCropFragment;
    }

    public void setDefaultValue() {
        // Copies the shared static path that onActivityResult updates after a shape crop.
        this.stickerPath = StickerSettings.stickerPath;
        Log.i("StickerCropFragment", "setDefaultValue: stickerPath " + this.stickerPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getString returns null when the key is missing, which replaces the ""
            // default.
            this.stickerPath = arguments.getString("sticker_path");
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_crop_fragment, container, false);
        try {
            // portrait and landscape layouts carry different crop buttons
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.aspectCropLayout = rootView.findViewById(R.id.btnLayAspectCrop);
                this.shapeCropLayout = rootView.findViewById(R.id.btnLayShapeCrop);
            } else {
                this.landCancelButton = rootView.findViewById(R.id.btnLandCancel);
                this.aspectCropButton = rootView.findViewById(R.id.btnAspectCrop);
                this.shapeCropButton = rootView.findViewById(R.id.btnShapeCrop);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Configuring ShapeConfigManager here, before the click listeners are attached, means a
        // shape-crop tap always finds the token and the shape listener in place.
        initServerParameter(SessionManager.getInstance().getSessionToken());
        // This test must match the one in onCreateView, because only the fields assigned there are
        // non-null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.aspectCropLayout.setOnClickListener(this);
            this.shapeCropLayout.setOnClickListener(this);
            return;
        }
        this.landCancelButton.setOnClickListener(this);
        this.aspectCropButton.setOnClickListener(this);
        this.shapeCropButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The portrait and landscape aspect IDs both go to the listener, and both shape IDs launch
        // the same shape list with request code 1712, which onActivityResult checks.
        switch (view.getId()) {
            case R.id.btnAspectCrop:
                if (listener != null) {
                    listener.onAspectCropRequested();
                    return;
                }
                return;
            case R.id.btnLandCancel:
                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    // The fragment removes itself only when the hosting manager has back-stack
                    // entries; otherwise it just logs and stays.
                    if (fragmentManager == null || fragmentManager.getBackStackEntryCount() <= 0) {
                        Log.i("StickerCropFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                        return;
                    }
                    Log.i("StickerCropFragment", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.btnLayAspectCrop:
                if (listener != null) {
                    listener.onAspectCropRequested();
                    return;
                }
                return;
            case R.id.btnLayShapeCrop:
                Log.i("StickerCropFragment", "onClick: " + StickerSettings.stickerPath);
                // Passing this fragment as the caller routes the result back to onActivityResult
                // with request code 1712.
                ShapeConfigManager.getInstance().setImagePath(StickerSettings.stickerPath).launchShapeList(null, this, 1712);
                return;
            case R.id.btnShapeCrop:
                Log.i("StickerCropFragment", "onClick: " + StickerSettings.stickerPath);
                ShapeConfigManager.getInstance().setImagePath(StickerSettings.stickerPath).launchShapeList(null, this, 1712);
                return;
            default:
                return;
        }
    }

    private void initServerParameter( String str) {
        Log.i("StickerCropFragment", "initServerParameter():token : " + (str == null ? "null" : "***"));
        // The shape screen's enabled flag follows the ad-free purchase state. Registering this
        // fragment as the shape listener is what delivers onCancel2 and onSessionTokenChanged.
        ShapeConfigManager.getInstance().setSessionToken( str).setShapeListener(this).setEnabled(SessionManager.getInstance().isAdFreePurchased()).setTestDeviceIds(AdvertiseHandler.testDeviceIds);
    }

    @Override
    public void onCancel2() {
        // startActivity needs the fragment to be attached, so nothing is launched after detach.
        if (hostActivity != null && isAdded()) {
            Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("come_from", "font");
            intent.putExtra("bundle", bundle);
            intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
            startActivity(intent);
        }
    }

    @Override
    public void onSessionTokenChanged(String token) {
        // Keeps the app session in step with a token refreshed by the shape module.
        SessionManager.getInstance().setSessionToken(token);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("StickerCropFragment", "onActivityResult()");
        // Every condition must hold: the request code matches the one passed to launchShapeList,
        // the result code equals the literal shape result, and the Intent carries CSHAPE_PATH.
        if (requestCode == 1712 && resultCode == 31122018 && data != null && data.hasExtra("CSHAPE_PATH")) {
            String croppedImagePath = data.getStringExtra("CSHAPE_PATH");
            Log.i("StickerCropFragment", "onActivityResult: " + croppedImagePath);
            if (listener != null) {
                // The shared static path is updated only when a listener exists, so a later shape
                // crop starts from the cropped image only in that case.
                listener.onShapeCropped(FileUtils2.toFileUriString(croppedImagePath));
                StickerSettings.stickerPath = FileUtils2.toFileUriString(croppedImagePath);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("StickerCropFragment", "onDestroyView: ");
        // Drops the view references and their click listeners once the view is gone.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("StickerCropFragment", "onDestroy: ");
        // clearReferences can run in both onDestroy and onDetach; a second call finds the fields
        // already null and does nothing.
        clearReferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("StickerCropFragment", "onDetach: ");
        clearReferences();
    }

    /**
     * Every field is null-checked because only the portrait or the landscape group was ever
     * assigned.
     */
    private void releaseViews() {
        if (this.aspectCropButton != null) {
            this.aspectCropButton.setOnClickListener(null);
            this.aspectCropButton = null;
        }
        if (this.shapeCropButton != null) {
            this.shapeCropButton.setOnClickListener(null);
            this.shapeCropButton = null;
        }
        if (this.landCancelButton != null) {
            this.landCancelButton.setOnClickListener(null);
            this.landCancelButton = null;
        }
        if (this.aspectCropLayout != null) {
            this.aspectCropLayout.setOnClickListener(null);
            // Empties the container layouts as well as clearing their listeners.
            this.aspectCropLayout.removeAllViews();
            this.aspectCropLayout = null;
        }
        if (this.shapeCropLayout != null) {
            this.shapeCropLayout.setOnClickListener(null);
            this.shapeCropLayout.removeAllViews();
            this.shapeCropLayout = null;
        }
    }

    private void clearReferences() {
        if (this.hostActivity != null) {
            this.hostActivity = null;
        }
        if (this.listener != null) {
            this.listener = null;
        }
    }
}
