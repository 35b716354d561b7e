/*
 * Hosts the controls for editing one sticker, read as a serialized StickerJson from the fragment
 * arguments under "logo_sticker". In portrait it fills a tabbed pager with option fragments
 * through StickerPagerAdapter. In landscape it shows a row of buttons, and each one opens an
 * option fragment in the activity's layoutTextFragment container through showFragment. Before
 * option pages are built or reset, the sticker's colour, opacity, angle, zoom and image path are
 * copied into static StickerSettings fields, with defaults for missing values. Lifecycle order
 * matters: onAttach creates the adapter, onCreate reads the sticker, onCreateView binds the views
 * for the current orientation, and onViewCreated wires the listeners.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.ui.view.MyViewPager;

import java.util.ArrayList;

/**
 * One onClick serves the cancel button and every landscape option button, and it dispatches on the
 * view id.
 */
public class StickerEditorFragment extends ProgressBaseFragment implements View.OnClickListener {
    private static final String TAG = "axz";
    /**
     * Set by onCreate, readStickerArguments or restoreDefaults, and nulled by clearReferences; the
     * option launchers and setupViewPager read it to seed their values.
     */
    StickerJson sticker;
    /**
     * Handed to every option fragment this class creates, and nulled by clearReferences on destroy
     * or detach.
     */
    private ClickListener callback;
    private ImageView cancelButton;
    /**
     * Built on the child fragment manager, so pager pages are children of this fragment;
     * releaseViews nulls it, and onCreateView recreates it when needed.
     */
    private StickerPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    private MyViewPager viewPager;

    /**
     * These buttons are bound only in the landscape branch of onCreateView, so in portrait they
     * stay null.
     */
    private LinearLayoutCompat editButton;
    private LinearLayoutCompat arrowButton;
    private LinearLayoutCompat rotationButton;
    private LinearLayoutCompat zoomButton;
    private LinearLayoutCompat cropButton;
    private LinearLayoutCompat landColorButton;
    private LinearLayoutCompat landOpacityButton;
    private TextView loadingIndicator;
    /**
     * Kept so updateColorChange can post a pager rebuild to the UI thread.
     */
    private Activity hostActivity;
    /**
     * Holds the last colour-change flag that was applied; updateColorChange rebuilds the pager
     * only when it receives a different value.
     */
    private boolean colorChangeEnabled = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Copies the inherited activity value; the parameter context is not used for this.
        this.hostActivity = activity;
        this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
    }

    public void setCallback(ClickListener clickListener) {
        this.callback = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the sticker keeps its current value, which is null for a new instance.
        Bundle args = getArguments();
        if (args != null) {
            sticker = (StickerJson) args.getSerializable("logo_sticker");
            if(sticker !=null){
                // Seeding the flag here means the first updateColorChange call in onViewCreated
                // sees no change and posts no rebuild.
                colorChangeEnabled = sticker.getStickerColorChange();
                Log.i(TAG, "Selected Sticker : " + sticker.toString());
            }
        } else {
            Log.i(TAG, "args getting Null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sticker_fragment_main_sub_new, container, false);
        // The same orientation test appears in onViewCreated and updateColorChange, so fields that
        // belong to the other branch are always null here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.viewPager = (MyViewPager) root.findViewById(R.id.viewpager);
            // The adapter can be null when releaseViews ran in an earlier onDestroyView and the
            // fragment is showing a new view without attaching again.
            if (this.pagerAdapter == null) {
                this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
            }
            this.cancelButton = (ImageView) root.findViewById(R.id.btnCancel);
            this.tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
            this.loadingIndicator = (TextView) root.findViewById(R.id.loadingIndicator);
            // setupViewPager adds at most six pages, so a limit of 10 keeps every page's fragment
            // alive instead of destroying pages that are off screen.
            this.viewPager.setOffscreenPageLimit(10);
        } else {
            this.cancelButton = (ImageView) root.findViewById(R.id.btnCancel);
            this.arrowButton = (LinearLayoutCompat) root.findViewById(R.id.btnControlArrow);
            this.rotationButton = (LinearLayoutCompat) root.findViewById(R.id.btnControlRotation);
            this.zoomButton = (LinearLayoutCompat) root.findViewById(R.id.btnControlZoom);
            this.editButton = (LinearLayoutCompat) root.findViewById(R.id.btnEditSticker);
            this.cropButton = (LinearLayoutCompat) root.findViewById(R.id.btnCropSticker);
            this.landColorButton = (LinearLayoutCompat) root.findViewById(R.id.btnLandColor);
            this.landOpacityButton = (LinearLayoutCompat) root.findViewById(R.id.btnLandOpacity);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both layouts contain the cancel button, so it is wired before the orientation branch.
        this.cancelButton.setOnClickListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Builds the pager pages. setupViewPager skips the work if the adapter or pager is null.
            this.setupViewPager();
        } else {
            this.editButton.setOnClickListener(this);
            this.arrowButton.setOnClickListener(this);
            this.rotationButton.setOnClickListener(this);
            this.zoomButton.setOnClickListener(this);
            this.cropButton.setOnClickListener(this);
            this.landColorButton.setOnClickListener(this);
            this.landOpacityButton.setOnClickListener(this);
            // Syncs the landscape colour button and the edit fragment's eraser state with the
            // sticker's colour-change flag.
            updateColorChange(this.sticker.getStickerColorChange());

        }

    }

    @Override
    public void onClick(View view) {
        // Each option case creates a fresh fragment, gives it the callback and any arguments
        // seeded from the sticker, then opens it with showFragment.
        switch (view.getId()) {
            case R.id.btnCancel:
                if (this.callback != null) {
                    // The listener is notified first; the back stack is popped afterwards.
                    this.callback.onCancelOption(6);

                }
                try {
                    // getFragmentManager is the manager this fragment was added to, and
                    // popBackStackImmediate removes its top entry synchronously. The else branch
                    // logs the child manager's count, not this manager's. Any exception, such as
                    // popping after state was saved, is only printed.
                    FragmentManager mFragmentManager = getFragmentManager();
                    if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
                        boolean apply = mFragmentManager.popBackStackImmediate();
                        Log.i(TAG, "Remove Fragment : " + apply);
                    } else {
                        Log.i(TAG, "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btnControlArrow:
                // The arrow button opens a text-edit fragment with no arguments.
                TextEditFragment textEditFragment = new TextEditFragment();
                textEditFragment.setListener(callback);
                showFragment(textEditFragment);
                break;
            case R.id.btnControlRotation:
                RotationFragment rotationFragment = new RotationFragment();
                rotationFragment.setListener(callback);
                Bundle bundle = new Bundle();
                // 360 is used when the sticker has no angle. setupViewPager and restoreDefaults use the
                // same default.
                float angle = 360f;
                if (sticker != null) {
                    if (sticker.getAngle() != null) {
                        angle = sticker.getAngle().floatValue();
                    }
                }
                bundle.putFloat("rotation", angle);
                rotationFragment.setArguments(bundle);
                showFragment(rotationFragment);
                break;
            case R.id.btnControlZoom:
                TextZoomFragment textZoomFragment = new TextZoomFragment();
                textZoomFragment.setListener(callback);
                Bundle arguments = new Bundle();
                // Zoom is always 15 whatever the sticker holds, which matches StickerSettings.zoom
                // in setupViewPager and restoreDefaults.
                float zoom = 15f;
                arguments.putFloat("zoom", zoom);
                textZoomFragment.setArguments(arguments);
                showFragment(textZoomFragment);
                break;
            case R.id.btnCropSticker:
                StickerCropFragment stickerCropFragment = new StickerCropFragment();
                stickerCropFragment.setListener(callback);
                // Falls back to an empty path when there is no sticker or its image string is null
                // or empty; the path is also stored in the static StickerSettings.stickerPath.
                String imgPath = "";
                if(this.sticker != null){
                    if(sticker.getStickerImage() !=null && !sticker.getStickerImage().isEmpty()){
                        imgPath = sticker.getStickerImage();
                    }
                }
                StickerSettings.stickerPath = imgPath;
                Bundle cropArgs = new Bundle();
                cropArgs.putString("sticker_path", StickerSettings.stickerPath);
                stickerCropFragment.setArguments(cropArgs);
                showFragment(stickerCropFragment);
                break;
            case R.id.btnEditSticker:
                BackgroundOptionFragment backgroundOptionFragment = new BackgroundOptionFragment();
                backgroundOptionFragment.setListener(callback);
                Bundle editArgs = new Bundle();
                // Tells the edit page whether this sticker can be recoloured.
                editArgs.putBoolean("isStickerColorChange", this.sticker.getStickerColorChange());
                backgroundOptionFragment.setArguments(editArgs);
                showFragment(backgroundOptionFragment);
                break;
            case R.id.btnLandColor:
                StickerColorFragment stickerColorFragment = new StickerColorFragment();
                stickerColorFragment.setCallback(callback);
                // The colour fragment receives explicit null arguments and gets only the callback.
                stickerColorFragment.setArguments(null);
                showFragment(stickerColorFragment);
                break;
            case R.id.btnLandOpacity:
                OpacityFragment opacityFragment = new OpacityFragment();
                opacityFragment.setListener(callback);
                Bundle opacityArgs = new Bundle();
                // 100 is the default when the sticker has no opacity, matching setupViewPager and
                // restoreDefaults.
                int opacity = 100;
                if (this.sticker != null) {
                    if (sticker.getOpacity() != null) {
                        opacity = sticker.getOpacity();
                    }
                }
                opacityArgs.putInt("opacity", opacity);
                opacityFragment.setArguments(opacityArgs);
                showFragment(opacityFragment);
                break;
        }
    }

    /**
     * Replaces whatever is in R.id.layoutTextFragment in the activity's manager. The class name is
     * used as both the tag and the back-stack name, so restoreDefaults and updateColorChange can
     * find the fragment with findFragmentByTag(X.class.getName()), and the cancel pop removes it.
     * commitAllowingStateLoss does not throw after state is saved, but the transaction can be lost
     * on restore. Nothing happens when the activity is not alive.
     */
    private void showFragment(Fragment fragment) {
        Log.i(TAG, "fragment -> " + fragment.getClass().getName());
        if (AppUtils2.isContextAlive(getActivity())) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(fragment.getClass().getName());
            ft.replace(R.id.layoutTextFragment, fragment, fragment.getClass().getName());
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Rebuilds the pager from scratch: reset empties it, StickerSettings is seeded from the
     * sticker, then pages are added in a fixed order. It does nothing when viewPager is null,
     * which is always the case in landscape. Example: a sticker without colour change gets Edit,
     * Rotation, Size, Crop and Opacity, five tabs; with colour change a Color tab is added before
     * Opacity, six tabs.
     */
    private void setupViewPager() {
        Log.i(TAG, "setupViewPager");
        try {
            if (this.pagerAdapter != null && this.viewPager != null) {
                StickerPagerAdapter adapter = this.pagerAdapter;
                // reset also uses tabLayout, so tabLayout must be bound here; both views are bound
                // together in portrait.
                adapter.reset();
                // Color.parseColor throws IllegalArgumentException on a bad string. The outer
                // catch then stops the setup after reset, which leaves the pager empty.
                int color = Color.parseColor("#FFFFFF");
                if (sticker != null) {
                    if (sticker.getColor() != null && !sticker.getColor().isEmpty()) {
                        color = Color.parseColor(sticker.getColor());
                    }
                }
                StickerSettings.color = color;
                // Example: an opacity of 40 on the sticker becomes 40f; a null opacity falls back
                // to 100f.
                float opacity = 100f;
                if (this.sticker != null) {
                    if (sticker.getOpacity() != null) {
                        opacity = sticker.getOpacity();
                    }
                }
                StickerSettings.opacity = opacity;
                float angle = 360f;
                if (this.sticker != null) {
                    if (sticker.getAngle() != null) {
                        angle = sticker.getAngle().floatValue();
                    }
                }
                StickerSettings.angle = angle;
                // Zoom is not read from the sticker; every rebuild sets it to 15.
                float zoom = 15f;
                StickerSettings.zoom = zoom;

                String imgPath = "";
                if(this.sticker != null){
                    if(sticker.getStickerImage() !=null && !sticker.getStickerImage().isEmpty()){
                        imgPath = sticker.getStickerImage();
                    }
                }

                StickerSettings.stickerPath = imgPath;
                // The order of addFragment calls is the order of tab positions, so the Opacity
                // page is at index 4 or 5 depending on the Color tab.
                adapter.addFragment(BackgroundOptionFragment.newInstance(callback, this.sticker.getStickerColorChange()), "Edit");
                adapter.addFragment(RotationFragment.newInstance(callback), "Rotation");
                adapter.addFragment(TextZoomFragment.newInstance(callback), "Size");
                adapter.addFragment(StickerCropFragment.newInstance(callback, this.sticker.getStickerImage()), "Crop");
                // Tests the sticker's current flag, not colorChangeEnabled.
                if (sticker.getStickerColorChange()) {
                    adapter.addFragment(StickerColorFragment.newInstance(callback), "Color");
                }
                adapter.addFragment(OpacityFragment.newInstance(callback, this.sticker.getOpacity()), "Opacity");
                // The adapter is attached only after all pages are added, and the tabs are then
                // built from getPageTitle.
                this.viewPager.setAdapter(adapter);
                this.tabLayout.setupWithViewPager(this.viewPager);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the sticker only; StickerSettings, the pager and the buttons are not updated. A
     * null bundle keeps the current sticker.
     */
    public void readStickerArguments(Bundle data) {
        if (data != null) {
            sticker = (StickerJson) data.getSerializable("logo_sticker");
        } else {
            Log.i(TAG, "args getting Null");
        }

    }

    /**
     * Re-reads the sticker, re-seeds StickerSettings with the same defaults as setupViewPager, and
     * syncs the colour-change flag. For each option type it then resets two fragments: the one
     * opened by showFragment, found by tag in the activity's manager, and the pager's current page
     * if it is of that type. Pager pages that are not current are not touched. The whole body sits
     * in one catch that only prints the error.
     */
    public void restoreDefaults(Bundle data) {
        try {
            Log.e(TAG, " setDefaultValue");
            if (data != null) {
                sticker = (StickerJson) data.getSerializable("logo_sticker");
            } else {
                Log.i(TAG, "args getting Null");
            }

            int color = Color.parseColor("#FFFFFF");
            if (sticker != null) {
                if (sticker.getColor() != null && !sticker.getColor().isEmpty()) {
                    color = Color.parseColor(sticker.getColor());
                }
            }
            StickerSettings.color = color;

            float opacity = 100f;
            if (this.sticker != null) {
                if (sticker.getOpacity() != null) {
                    opacity = sticker.getOpacity();
                }
            }
            StickerSettings.opacity = opacity;

            float angle = 360f;
            if (this.sticker != null) {
                if (sticker.getAngle() != null) {
                    angle = sticker.getAngle().floatValue();
                }
            }
            StickerSettings.angle = angle;
            float zoom = 15f;
            StickerSettings.zoom = zoom;

            String imgPath = "";
            if(this.sticker != null){
                if(sticker.getStickerImage() !=null && !sticker.getStickerImage().isEmpty()){
                    imgPath = sticker.getStickerImage();
                }
            }

            StickerSettings.stickerPath = imgPath;

            // May post a pager rebuild if the new sticker's colour-change flag differs from the
            // last applied one.
            updateColorChange(this.sticker.getStickerColorChange());
            if (AppUtils2.isContextAlive(getActivity())) {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();

                Fragment mStickerColorFragment = null;
                Fragment mRotationFragment = null;
                Fragment mResizeFragment = null;
                Fragment mOpacityFragment = null;

                if (this.pagerAdapter != null) {
                    // Despite its name, this variable holds whichever pager page is current, of
                    // any type; the instanceof checks below select the right reset call.
                    mStickerColorFragment = this.pagerAdapter.getCurrentFragment();

                }
                // Pager pages live in the child manager without these tags, so this lookup finds
                // only a fragment opened by showFragment, which normally means landscape.
                RotationFragment rotationFragment = (RotationFragment) mFragmentManager.findFragmentByTag(RotationFragment.class.getName());
                if (rotationFragment != null) {
                    rotationFragment.onCancel2();
                } else {
                    Log.e(TAG, "rotationFragment is null");
                }
                if (this.pagerAdapter != null) {
                    if (mStickerColorFragment != null) {

                        if (mStickerColorFragment instanceof RotationFragment) {
                            mRotationFragment = mStickerColorFragment;
                            ((RotationFragment) mRotationFragment).onCancel2();
                        }
                    }
                } else {
                    Log.e(TAG, "rotationFragment is NULL");
                }
                TextZoomFragment zoomFragment = (TextZoomFragment) mFragmentManager.findFragmentByTag(TextZoomFragment.class.getName());
                if (zoomFragment != null) {
                    zoomFragment.onCancel2();
                } else {
                    Log.e(TAG, "zoomFragment is null");
                }
                if (this.pagerAdapter != null) {
                    if (mStickerColorFragment != null) {

                        if (mStickerColorFragment instanceof TextZoomFragment) {
                            mResizeFragment = mStickerColorFragment;
                            ((TextZoomFragment) mResizeFragment).onCancel2();
                        }
                    }
                } else {
                    Log.e(TAG, "zoomFragment is NULL");
                }

                // The crop fragment is reset with setDefaultValue instead of onCancel2.
                StickerCropFragment stickerCropFragment = (StickerCropFragment) mFragmentManager.findFragmentByTag(StickerCropFragment.class.getName());
                if (stickerCropFragment != null) {
                    stickerCropFragment.setDefaultValue();
                } else {
                    Log.e(TAG, "cropFragment is null");
                }

                if (this.pagerAdapter != null) {
                    if (mStickerColorFragment != null) {

                        if (mStickerColorFragment instanceof StickerCropFragment) {
                            Fragment mCropFragment = mStickerColorFragment;
                            ((StickerCropFragment) mCropFragment).setDefaultValue();
                        }
                    }
                } else {
                    Log.e(TAG, "cropFragment is NULL");
                }


                // Looked up the same way as the other option types: first the tagged landscape
                // instance, then the current pager page.
                StickerColorFragment mStickerSubOptFragment = (StickerColorFragment) mFragmentManager.findFragmentByTag(StickerColorFragment.class.getName());

                if (mStickerSubOptFragment != null) {

                    mStickerSubOptFragment.onCancel2();
                } else {
                    Log.e(TAG, "StickerColorFragment is NULL");
                }
                if (this.pagerAdapter != null) {
                    if (mStickerColorFragment != null) {

                        if (mStickerColorFragment instanceof StickerColorFragment) {
                            mStickerSubOptFragment = (StickerColorFragment) mStickerColorFragment;
                            mStickerSubOptFragment.onCancel2();
                        }
                    }
                } else {
                    Log.e(TAG, "StickerColorFragment is NULL");
                }


                OpacityFragment opacityFragment;

                // The opacity fragment is the last type reset, and it follows the same two-step
                // pattern.
                opacityFragment = (OpacityFragment) mFragmentManager.findFragmentByTag(OpacityFragment.class.getName());

                if (opacityFragment != null) {
                    opacityFragment.onCancel2();

                } else {
                    Log.e(TAG, "StickerOpacityFragment is NULL");
                }
                if (this.pagerAdapter != null) {
                    if (mStickerColorFragment != null) {


                        if (mStickerColorFragment instanceof OpacityFragment) {
                            mOpacityFragment = mStickerColorFragment;
                            ((OpacityFragment) mOpacityFragment).onCancel2();
                        }
                    }
                } else {
                    Log.e(TAG, "StickerOpacityFragment is NULL");
                }
            }
        } catch (Throwable t) {

            // A bad colour string or a null sticker ends the reset here; the fragments after the
            // failure point are not reset.
            t.printStackTrace();
        }
    }

    /**
     * Works in two parts. When the flag differs from the last applied value, it posts
     * setupViewPager to the UI thread, which adds or removes the Color tab, and stores the flag.
     * In landscape it then shows or hides the colour button, passes the flag to an open edit
     * fragment, and closes an open colour fragment when colour change is off.
     */
    public void updateColorChange(boolean stickerColorChange) {
        if (this.colorChangeEnabled != stickerColorChange) {
            // If the host is gone the rebuild is skipped, but the flag is still stored, so a later
            // call with the same value will not rebuild.
            if (AppUtils2.isContextAlive(hostActivity)) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setupViewPager returns early in landscape because viewPager is null
                        // there, so only portrait is affected.
                        setupViewPager();
                    }
                });
            }
            this.colorChangeEnabled = stickerColorChange;
        }

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (AppUtils2.isContextAlive(getActivity())) {
                if (this.editButton != null && this.landColorButton != null) {
                    // The edit button is visible in both cases; only the colour button is toggled.
                    if (stickerColorChange) {
                        this.editButton.setVisibility(View.VISIBLE);
                        this.landColorButton.setVisibility(View.VISIBLE);
                    } else {
                        this.editButton.setVisibility(View.VISIBLE);
                        this.landColorButton.setVisibility(View.GONE);

                    }
                }
            }


            if (AppUtils2.isContextAlive(getActivity())) {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();

                BackgroundOptionFragment mStickerSubOptFragment = (BackgroundOptionFragment) mFragmentManager.findFragmentByTag(BackgroundOptionFragment.class.getName());

                if (mStickerSubOptFragment != null) {
                    // The eraser state is driven directly by the colour-change flag.
                    mStickerSubOptFragment.setEraserHidden(stickerColorChange);
                } else {
                    Log.e(TAG, "StickerSubOptFragment is NULL");
                }
                // With colour change off, an open colour fragment is closed so it does not stay on
                // screen for a sticker that cannot be recoloured.
                if (!stickerColorChange) {
                    StickerColorFragment mStickerColorFragment = (StickerColorFragment) mFragmentManager.findFragmentByTag(StickerColorFragment.class.getName());
                    if (mStickerColorFragment != null) {
                        mStickerColorFragment.closeFragment();
                    } else {
                        Log.e(TAG, "StickerColorFragment is NULL");
                    }
                }
            }
        }
    }


    /**
     * Views are released here, while onDestroy and onDetach both call clearReferences; the second
     * call finds the fields already null and changes nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        clearReferences();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        clearReferences();

    }

    /**
     * Removes listeners, detaches the adapter and nulls each view field so the destroyed view
     * hierarchy is not held. Because pagerAdapter is nulled, the next onCreateView creates a new
     * adapter and setupViewPager refills it.
     */
    private void releaseViews() {
        if (this.viewPager != null) {
            this.viewPager.removeAllViews();
            this.viewPager.setAdapter(null);
            this.viewPager = null;
        }
        if (this.pagerAdapter != null) {
            this.pagerAdapter = null;
        }
        if (this.tabLayout != null) {
            this.tabLayout.removeAllTabs();
            this.tabLayout = null;
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }
        if (this.editButton != null) {
            this.editButton.setOnClickListener(null);
            this.editButton.removeAllViews();
            this.editButton = null;
        }
        if (this.arrowButton != null) {
            this.arrowButton.setOnClickListener(null);
            this.arrowButton.removeAllViews();
            this.arrowButton = null;
        }
        if (this.rotationButton != null) {
            this.rotationButton.setOnClickListener(null);
            this.rotationButton.removeAllViews();
            this.rotationButton = null;
        }
        if (this.zoomButton != null) {
            this.zoomButton.setOnClickListener(null);
            this.zoomButton.removeAllViews();
            this.zoomButton = null;
        }
        if (this.cropButton != null) {
            this.cropButton.setOnClickListener(null);
            this.cropButton.removeAllViews();
            this.cropButton = null;
        }
        if (this.landColorButton != null) {
            this.landColorButton.setOnClickListener(null);
            this.landColorButton.removeAllViews();
            this.landColorButton = null;
        }
        if (this.landOpacityButton != null) {
            this.landOpacityButton.setOnClickListener(null);
            this.landOpacityButton.removeAllViews();
            this.landOpacityButton = null;
        }
        if (this.loadingIndicator != null) {
            this.loadingIndicator = null;
        }
    }

    /**
     * After this runs, sticker and callback are null, so later calls that read them, such as
     * restoreDefaults, see no sticker.
     */
    private void clearReferences() {
        if (this.hostActivity != null) {
            this.hostActivity = null;
        }
        if (this.callback != null) {
            this.callback = null;
        }

        if (this.sticker != null) {
            this.sticker = null;
        }
    }

    /**
     * An inner, non-static class, because reset works on the outer tabLayout and viewPager. Pages
     * and titles are kept in two parallel lists indexed by pager position.
     */
    public class StickerPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * addFragment grows both lists together and reset clears both together, so they always
         * have the same length.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        private Fragment currentFragment;

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance that is already held, not a new one, so a page the pager recreates
         * is the same fragment object that was added.
         */
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        /**
         * Null until the pager first calls setPrimaryItem; afterwards it is the page currently
         * shown, which restoreDefaults uses.
         */
        public Fragment getCurrentFragment() {
            return this.currentFragment;
        }

        // Remembers the page currently shown by the pager
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page, so the field changes only when a
            // different object arrives, compared by identity.
            if (this.getCurrentFragment() != object) {
                this.currentFragment = (Fragment) object;
            }

            super.setPrimaryItem(container, position, object);
        }

        /**
         * Clears tabs, page views and both lists, then sets the adapter to null and back so the
         * ViewPager drops its cached pages and sees a count of 0 until new pages are added.
         * tabLayout and viewPager must both be non-null when this is called.
         */
        public void reset() {
            StickerEditorFragment.this.tabLayout.removeAllTabs();
            StickerEditorFragment.this.viewPager.removeAllViews();
            this.fragments.clear();
            this.titles.clear();
            // Attaching the adapter again after null makes the pager read getCount afresh instead
            // of keeping positions from before the lists were cleared.
            StickerEditorFragment.this.viewPager.setAdapter(null);
            StickerEditorFragment.this.viewPager.setAdapter(StickerEditorFragment.this.pagerAdapter);
        }
    }
}
