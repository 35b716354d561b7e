/*
 * Hosts the controls for editing a text sticker: in portrait it builds a tabbed pager of ten
 * editor pages, and in landscape it wires a row of buttons that each open one editor in the
 * activity's layoutTextFragment container. The sticker arrives as a Serializable under
 * "text_sticker" through onCreate, restoreSticker or setDefaultValue. Its values, with defaults
 * where missing, are copied into the static StickerSettings fields or into each editor's argument
 * Bundle. Every editor receives the current listener when it is created, and setDefaultValue later
 * pushes a new sticker into whichever editors it finds open.
 */
package unnamed;

import com.tooltip.Tooltip;
import com.tooltip.OnDismissListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.ui.view.MyViewPager;

import java.util.ArrayList;

/**
 * The layout has two shapes chosen by orientation, and the view fields below are filled only for
 * the shape in use; the rest stay null.
 */
public class TextOptFragment extends ProgressBaseFragment implements View.OnClickListener {

    private ImageView cancelButton;
    /**
     * Callback handed to every editor this fragment creates and notified when cancel is pressed;
     * set by setListener and cleared in releaseReferences.
     */
    private ClickListener listener;
    /**
     * Landscape-only controls: onCreateView looks them up only in the landscape branch, so in
     * portrait they stay null and are never touched.
     */
    private LinearLayoutCompat editTextButton;
    private LinearLayoutCompat arrowButton;
    private LinearLayoutCompat rotationButton;
    private LinearLayoutCompat zoomButton;
    private LinearLayoutCompat landFontButton;
    private LinearLayoutCompat landColorButton;
    private LinearLayoutCompat landShadowButton;
    private LinearLayoutCompat alignmentButton;
    private LinearLayoutCompat opacityButton;
    private LinearLayoutCompat letterSpacingButton;
    private LinearLayoutCompat lineSpacingButton;
    /**
     * Sticker being edited; null when no argument or key was supplied, in which case every reader
     * below falls back to its default values.
     */
    private TextJson sticker;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Created in onAttach and nulled in clearViews; setupViewPager builds a new one when a later
     * view finds it null, because onAttach does not run again for a recreated view.
     */
    private TextOptPagerAdapter pagerAdapter;
    /**
     * Copy of the activity taken in onAttach, checked by the delayed tooltip and used to open the
     * font screen.
     */
    private Activity hostActivity;
    private TextView loadingIndicator;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Reads the activity field inherited from the base class rather than the context argument.
        Activity activity = this.activity;
        this.hostActivity = activity;
        // The adapter uses the child fragment manager, so the pager pages belong to this
        // fragment's manager and not to the activity's.
        pagerAdapter = new TextOptPagerAdapter(getChildFragmentManager());
    }


    /**
     * Each editor is given the listener value current at its creation, so this has to be called
     * before the view is built for the pager pages to receive it.
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing Bundle leaves sticker null, and a Bundle without the key also yields null from
        // getSerializable; both cases lead to defaults later.
        Bundle args = getArguments();
        if (args != null) {
            sticker = (TextJson) args.getSerializable("text_sticker");
            Log.i("TextOptFragment", "Selected Sticker : " + sticker);
        } else {
            Log.i("TextOptFragment", "args getting Null");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_fragment_main_new, container, false);
        // The same orientation test is repeated in onViewCreated, and the two must agree because
        // each branch there touches only the views found by the matching branch here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPager = view.findViewById(R.id.viewpager);
            cancelButton = view.findViewById(R.id.btnCancel);
            tabLayout = view.findViewById(R.id.tabLayout);
            loadingIndicator = view.findViewById(R.id.loadingIndicator);
            // Ten pages are added in setupViewPager, so a limit of 10 keeps every page alive once
            // created instead of letting the pager destroy the ones farther away.
            viewPager.setOffscreenPageLimit(10);

        } else {
            cancelButton = view.findViewById(R.id.btnCancel);
            editTextButton = view.findViewById(R.id.btnEditText);
            arrowButton = view.findViewById(R.id.btnControlArrow);
            rotationButton = view.findViewById(R.id.btnControlRotation);
            zoomButton = view.findViewById(R.id.btnControlZoom);

            landFontButton = view.findViewById(R.id.btnLandFont);
            landColorButton = view.findViewById(R.id.btnLandColor);
            landShadowButton = view.findViewById(R.id.btnLandShadow);
            alignmentButton = view.findViewById(R.id.btnLandAlignment);
            opacityButton = view.findViewById(R.id.btnLandOpacity);
            letterSpacingButton = view.findViewById(R.id.btnLandLatterSpacing);
            lineSpacingButton = view.findViewById(R.id.btnLandLineSpacing);
        }

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cancel button exists in both orientations, so it is wired before the split.
        cancelButton.setOnClickListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupViewPager();
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Log.i("TextOptFragment", "onTabSelected: " + tab.getPosition());
                    // Position 4 is the fifth page added in setupViewPager (Edit 0, Rotation 1,
                    // Size 2, Color 3, Font 4), so the hint appears when the Font tab is chosen.
                    if (tab != null && tab.getPosition() == 4) {
                        showFontTooltip(tabLayout, Gravity.TOP);

                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } else {
            // Every landscape button routes to onClick, which opens the matching editor with
            // values taken from the sticker.
            editTextButton.setOnClickListener(this);
            arrowButton.setOnClickListener(this);
            rotationButton.setOnClickListener(this);
            zoomButton.setOnClickListener(this);
            landFontButton.setOnClickListener(this);
            landColorButton.setOnClickListener(this);
            landShadowButton.setOnClickListener(this);
            alignmentButton.setOnClickListener(this);
            opacityButton.setOnClickListener(this);
            letterSpacingButton.setOnClickListener(this);
            lineSpacingButton.setOnClickListener(this);
        }
    }

    /**
     * Shows a hint over the given view, with the second argument passed to setGravity (Gravity.TOP
     * from the tab listener); it does nothing once the session flag reports the tip as shown.
     */
    private void showFontTooltip(View view, int offset) {

        Log.i("TextOptFragment", "displayFontToolTip: ");
        if (SessionManager.getInstance().isFontTipShown())
            return;
        try {
            // The 200 ms delay runs on the looper of the calling thread; the activity may be gone
            // by then, so the runnable checks it again before building the tooltip.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils2.isContextAlive(hostActivity)) {
                        new Tooltip.Builder(view, R.style.Tooltip)
                                .setCancelable(true)
                                .setOnClickListener(tooltip -> {
                                    onTooltipAction(tooltip);
                                })
                                .setDismissOnClick(true)
                                .setCornerRadius(20f)
                                .setGravity(offset)
                                .setPadding(20f)
                                .setTextSize(16f)
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                })
                                .setText("Tap here to view video of\n" +
                                        "\"How to use fonts?\"")
                                .show();
                    }
                }

                // Tapping the hint opens the font screen and sets the flag, so later Font-tab
                // selections return early; dismissing it any other way leaves the flag unset, and
                // the hint can appear again.
                private void onTooltipAction(Tooltip tooltip) {
                    FontConfigManager.getInstance().openFontFragmentActivity(hostActivity);
                    SessionManager.getInstance().setFontTipShown(true);
                }

            }, 200);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. In landscape each editor button creates a new fragment, gives it
        // the listener, puts the sticker's current value in its arguments (with a default when the
        // sticker or field is null) and opens it through showFragment.
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // Resets the static selected font URL kept on FontFragment before closing.
            FontFragment.selectedFontUrl = "";
            if (listener != null) {
                // The listener is notified before the pop below, while this fragment is still in
                // place.
                listener.onFragmentClosed(3);
            }

            try {
                FragmentManager fm = getFragmentManager();
                // The top entry of the manager holding this fragment is popped only when one
                // exists; otherwise the child manager's count is logged and nothing is removed.
                // Any exception is printed and swallowed, so a cancel click does not crash.
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    Log.i("TextOptFragment", "Remove Fragment : " + fm.popBackStackImmediate());

                } else {
                    int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
                    Log.i("TextOptFragment", "Back Stack Entry Count : " + backStackEntryCount);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (id == R.id.btnEditText) {
            if (listener != null) {
                listener.onEditTextClicked();
            }

        } else if (id == R.id.btnControlArrow) {
            // The arrow button opens the same editor type that portrait shows as the Edit page.
            TextEditFragment fragment = new TextEditFragment();
            fragment.setListener(listener);
            showFragment(fragment);

        } else if (id == R.id.btnControlRotation) {
            RotationFragment2 fragment = new RotationFragment2();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            // Rotation defaults to 360 when the sticker or its angle is missing; a sticker with
            // angle 45 passes 45.0f.
            args.putFloat("rotation", sticker != null && sticker.getAngle() != null ? sticker.getAngle().floatValue() : 360f);
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnControlZoom) {
            ZoomControlFragment2 fragment = new ZoomControlFragment2();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            // Zoom is always 15 here, whatever the sticker holds; setupViewPager and
            // setDefaultValue store the same constant.
            args.putFloat("zoom", 15f);
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnLandFont) {

            FontFragment fragment = new FontFragment();
            fragment.setFontEditListener(listener);
            Bundle args = new Bundle();
            // An empty font path is passed when the sticker has no font name.
            args.putString("font_path", sticker != null && sticker.getFontName() != null ? sticker.getFontName() : "");
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnLandColor) {

            TextColorFragment fragment = new TextColorFragment();
            fragment.setCallback(listener);
            // The color editor gets no argument Bundle at all, only the callback.
            fragment.setArguments(null);
            showFragment(fragment);

        } else if (id == R.id.btnLandShadow) {

            ShadowFragment fragment = new ShadowFragment();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            // Shadow distance defaults to 0 when missing.
            args.putFloat("shadow", sticker != null && sticker.getShadowDistance() != null ? sticker.getShadowDistance().floatValue() : 0f);
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnLandAlignment) {

            TextAlignmentFragment fragment = new TextAlignmentFragment();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            // Only the underline flag reaches the style editor; a missing value means false.
            args.putBoolean("underline", sticker != null && sticker.getUnderline() != null ? sticker.getUnderline().booleanValue() : false);
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnLandOpacity) {

            OpacityFragment2 fragment = new OpacityFragment2();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            // Opacity defaults to 100 and is passed as an int; intValue drops any fractional part
            // of the stored value.
            args.putInt("opacity", sticker != null && sticker.getOpacity() != null ? sticker.getOpacity().intValue() : 100);
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnLandLatterSpacing) {

            LetterSpacingFragment fragment = new LetterSpacingFragment();
            fragment.setFontEditListener(listener);
            Bundle args = new Bundle();
            // Missing letter and line spacing values default to 0.
            args.putFloat("latter_spacing", sticker != null && sticker.getLatter_spacing() != null ? sticker.getLatter_spacing().floatValue() : 0f);
            fragment.setArguments(args);
            showFragment(fragment);

        } else if (id == R.id.btnLandLineSpacing) {

            LineSpacingFragment fragment = new LineSpacingFragment();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            args.putFloat("line_spacing", sticker != null && sticker.getLine_spacing() != null ? sticker.getLine_spacing().floatValue() : 0f);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    /**
     * Replaces the content of layoutTextFragment in the activity's support fragment manager, using
     * the class name as both tag and back-stack name; setDefaultValue depends on that tag to find
     * open editors by class. commitAllowingStateLoss lets the transaction run even after the
     * activity has saved its state, though it may then be lost on restore. Nothing happens when
     * the activity is not alive.
     */
    private void showFragment(Fragment fragment) {
        Log.i("TextOptFragment", "fragment -> " + fragment.getClass().getName());
        if (AppUtils2.isContextAlive(getActivity())) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Adding to the back stack lets a back press undo the replace.
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.replace(R.id.layoutTextFragment, fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Copies the sticker's values into the static StickerSettings fields with the same defaults
     * the landscape buttons use, then fills the adapter with ten pages built from only the
     * listener and binds the tabs to the pager.
     */
    private void setupViewPager() {
        Log.i("TextOptFragment", "setupViewPager");
        try {
            StickerSettings.shadowDistance = sticker != null && sticker.getShadowDistance() != null ? sticker.getShadowDistance().floatValue() : 0f;
            StickerSettings.fontName = sticker != null && sticker.getFontName() != null ? sticker.getFontName() : "";
            // Color.parseColor throws on a string it cannot parse; the catch below swallows that,
            // which leaves the fields after this one unchanged and the pager without pages.
            StickerSettings.color = Color.parseColor(sticker != null && sticker.getColor() != null ? sticker.getColor() : "#FFFFFF");
            // One branch is 100f, so the conditional's value is promoted to float; an opacity of
            // 80 becomes 80.0.
            StickerSettings.opacity = sticker != null && sticker.getOpacity() != null ? sticker.getOpacity().intValue() : 100f;
            StickerSettings.letterSpacing = sticker != null && sticker.getLatter_spacing() != null ? sticker.getLatter_spacing().floatValue() : 0f;
            StickerSettings.lineSpacing = sticker != null && sticker.getLine_spacing() != null ? sticker.getLine_spacing().floatValue() : 0f;
            StickerSettings.rotation = sticker != null && sticker.getAngle() != null ? sticker.getAngle().floatValue() : 360f;
            StickerSettings.zoom = 15f;
            StickerSettings.underline = sticker != null && sticker.getUnderline() != null ? sticker.getUnderline().booleanValue() : false;
            StickerSettings.textStyle = sticker != null && sticker.getTextStyle() != null ? sticker.getTextStyle().intValue() : 0;


            // Needed after clearViews has nulled the adapter when an earlier view was destroyed.
            if (pagerAdapter == null) {
                pagerAdapter = new TextOptPagerAdapter(getChildFragmentManager());
            }
            // Pages are appended, not replaced, so this must run once per adapter; clearViews
            // nulls the adapter, so a recreated view starts with an empty one.
            pagerAdapter.addFragment(TextEditFragment.newInstance(listener), "Edit");
            pagerAdapter.addFragment(RotationFragment2.newInstance(listener), "Rotation");
            pagerAdapter.addFragment(ZoomControlFragment2.newInstance(listener), "Size");
            pagerAdapter.addFragment(TextColorFragment.newInstance(listener), "Color");
            pagerAdapter.addFragment(FontFragment.newInstance(listener), "Font");
            pagerAdapter.addFragment(ShadowFragment.newInstance(listener), "Shadow");
            pagerAdapter.addFragment(TextAlignmentFragment.newInstance(listener), "Style");
            pagerAdapter.addFragment(OpacityFragment2.newInstance(listener), "Opacity");
            pagerAdapter.addFragment(LetterSpacingFragment.newInstance(listener), "Letter Spacing");
            pagerAdapter.addFragment(LineSpacingFragment.newInstance(listener), "Vertical Spacing");
            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager builds the tabs from getPageTitle, so the titles given to
            // addFragment are the tab labels, in page order.
            tabLayout.setupWithViewPager(viewPager);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the sticker the same way onCreate does but refreshes nothing; setDefaultValue also
     * refreshes the settings and the open editors.
     */
    public void restoreSticker(Bundle args) {
        if (args != null) {
            sticker = (TextJson) args.getSerializable("text_sticker");
            Log.i("TextOptFragment", "Selected Sticker : " + sticker);
        } else {
            Log.i("TextOptFragment", "args getting Null");
        }
    }


    /**
     * Serves a fixed list of prebuilt fragment instances instead of creating pages in getItem, and
     * tracks which page is primary so that setDefaultValue can reach it.
     */
    public class TextOptPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * fragments and titles are parallel lists: index i in each describes page i, and
         * addFragment keeps them in step.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        /**
         * Last page the pager reported as primary; null until the pager first sets one.
         */
        private Fragment currentFragment;

        public TextOptPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Page at the given position
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; an index outside 0 to count minus 1 throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        // Number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // No adapter state is saved
        @Override
        public Parcelable saveState() {
            // Returning null means the adapter hands no saved page state to the pager, so page
            // fragments are not restored from it.
            return null;
        }

        // Title of the page at the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Return the current fragment
         */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        // Remembers the page that is currently shown
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The field is reassigned only when the page changes; the superclass call then does
            // the library's own primary-page handling.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }


    /**
     * Replaces the sticker with the one in args and keeps the old one when args is null. It then
     * rewrites StickerSettings with the same defaults as setupViewPager and asks open editors to
     * refresh. For each editor type it checks a fragment tagged with the class name in the
     * activity's manager, as showFragment adds them, and the pager's current page, so other pager
     * pages are not refreshed. Errors are printed and swallowed.
     */
    public void setDefaultValue(Bundle args) {
        try {
            Log.e("TextOptFragment", " setDefaultValue");
            if (args != null) {
                sticker = (TextJson) args.getSerializable("text_sticker");
                Log.i("TextOptFragment", "Selected Sticker : " + sticker);
            } else {
                Log.i("TextOptFragment", "args getting Null");
            }
            StickerSettings.shadowDistance = sticker != null && sticker.getShadowDistance() != null ? sticker.getShadowDistance().floatValue() : 0f;
            StickerSettings.fontName = sticker != null && sticker.getFontName() != null ? sticker.getFontName() : "";
            StickerSettings.color = Color.parseColor(sticker != null && sticker.getColor() != null ? sticker.getColor() : "#FFFFFF");
            StickerSettings.opacity = sticker != null && sticker.getOpacity() != null ? sticker.getOpacity().intValue() : 100f;
            StickerSettings.letterSpacing = sticker != null && sticker.getLatter_spacing() != null ? sticker.getLatter_spacing().floatValue() : 0f;
            StickerSettings.lineSpacing = sticker != null && sticker.getLine_spacing() != null ? sticker.getLine_spacing().floatValue() : 0f;
            StickerSettings.rotation = sticker != null && sticker.getAngle() != null ? sticker.getAngle().floatValue() : 360f;
            StickerSettings.zoom = 15f;
            StickerSettings.underline = sticker != null && sticker.getUnderline() != null ? sticker.getUnderline().booleanValue() : false;
            StickerSettings.textStyle = sticker != null && sticker.getTextStyle() != null ? sticker.getTextStyle().intValue() : 0;
            // When the activity is not alive, only the static settings are updated.
            if (AppUtils2.isContextAlive(getActivity())) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Read once, so every type below is compared against the same primary page.
                Fragment currentFragment = null;
                if (pagerAdapter != null) {
                    currentFragment = pagerAdapter.getCurrentFragment();
                }
                // The cast matches fragments added by showFragment, which tags each with its own
                // class name.
                TextAlignmentFragment alignmentFragment = (TextAlignmentFragment) fm.findFragmentByTag(TextAlignmentFragment.class.getName());
                if (alignmentFragment != null) {
                    alignmentFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "rotationFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof TextAlignmentFragment)
                        ((TextAlignmentFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "AlignmentFragment is NULL");
                }

                RotationFragment2 rotationFragment = (RotationFragment2) fm.findFragmentByTag(RotationFragment2.class.getName());
                if (rotationFragment != null) {
                    rotationFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "rotationFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof RotationFragment2)
                        ((RotationFragment2) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "rotationFragment is NULL");
                }

                ZoomControlFragment2 zoomFragment = (ZoomControlFragment2) fm.findFragmentByTag(ZoomControlFragment2.class.getName());
                if (zoomFragment != null) {
                    zoomFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "zoomFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof ZoomControlFragment2)
                        ((ZoomControlFragment2) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "zoomFragment is NULL");
                }

                ShadowFragment shadowFragment = (ShadowFragment) fm.findFragmentByTag(ShadowFragment.class.getName());
                if (shadowFragment != null) {
                    shadowFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "ShadowFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof ShadowFragment)
                        ((ShadowFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "ShadowFragment is NULL");
                }

                // Looked up by its class-name tag like the others; this file never opens a
                // FontListFragment itself.
                FontListFragment fontListFragment = (FontListFragment) fm.findFragmentByTag(FontListFragment.class.getName());
                if (fontListFragment != null) {
                    fontListFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "FontFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof FontListFragment)
                        ((FontListFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "FontFragment is NULL");
                }
                FontFragment fontFragment = (FontFragment) fm.findFragmentByTag(FontFragment.class.getName());
                if (fontFragment != null) {
                    fontFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "FontFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof FontFragment)
                        ((FontFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "FontFragment is NULL");
                }
                TextColorFragment textColorFragment = (TextColorFragment) fm.findFragmentByTag(TextColorFragment.class.getName());
                if (textColorFragment != null) {
                    textColorFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "textColorFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof TextColorFragment)
                        ((TextColorFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "TextColorFragment is NULL");
                }
                OpacityFragment2 opacityFragment = (OpacityFragment2) fm.findFragmentByTag(OpacityFragment2.class.getName());
                if (opacityFragment != null) {
                    opacityFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "OpacityFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof OpacityFragment2)
                        ((OpacityFragment2) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "TextColorFragment is NULL");
                }
                LetterSpacingFragment letterSpacingFragment = (LetterSpacingFragment) fm.findFragmentByTag(LetterSpacingFragment.class.getName());
                if (letterSpacingFragment != null) {
                    letterSpacingFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "LetterSpacingFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof LetterSpacingFragment)
                        ((LetterSpacingFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "TextColorFragment is NULL");
                }
                LineSpacingFragment lineSpacingFragment = (LineSpacingFragment) fm.findFragmentByTag(LineSpacingFragment.class.getName());
                if (lineSpacingFragment != null) {
                    lineSpacingFragment.setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "LineSpacingFragment is null");
                }
                if (pagerAdapter != null) {
                    if (currentFragment != null && currentFragment instanceof LineSpacingFragment)
                        ((LineSpacingFragment) currentFragment).setDefaultValue();
                } else {
                    Log.e("TextOptFragment", "TextColorFragment is NULL");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        // Only views are dropped here; the sticker and listener remain until onDestroy or
        // onDetach, so a recreated view can be rebuilt from them.
        super.onDestroyView();
        Log.e("TextOptFragment", "onDestroyView: ");
        // Clear and nullify views
        clearViews();
    }

    @Override
    public void onDestroy() {
        // releaseReferences runs here and again in onDetach; the second call only sets fields that
        // are already null.
        super.onDestroy();
        Log.e("TextOptFragment", "onDestroy: ");
        // Clear listeners and other references
        releaseReferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("TextOptFragment", "onDetach: ");
        // Release the fragment's reference to the containing activity
        releaseReferences();
    }

    // Helper method to clear and nullify views
    private void clearViews() {
        // Detaching and nulling the adapter makes setupViewPager build a new one with fresh pages
        // the next time a view is created. Each landscape button loses its listener and children
        // before its field is nulled; in portrait those fields are already null, and the checks
        // skip them.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }

        if (loadingIndicator != null) {
            loadingIndicator = null;
        }

        if (editTextButton != null) {
            editTextButton.setOnClickListener(null); // Remove click listener
            editTextButton.removeAllViews();
            editTextButton = null;
        }

        if (arrowButton != null) {
            arrowButton.setOnClickListener(null);
            arrowButton.removeAllViews();
            arrowButton = null;
        }

        if (rotationButton != null) {
            rotationButton.setOnClickListener(null);
            rotationButton.removeAllViews();
            rotationButton = null;
        }

        if (zoomButton != null) {
            zoomButton.setOnClickListener(null);
            zoomButton.removeAllViews();
            zoomButton = null;
        }

        if (landFontButton != null) {
            landFontButton.setOnClickListener(null);
            landFontButton.removeAllViews();
            landFontButton = null;
        }

        if (landColorButton != null) {
            landColorButton.setOnClickListener(null);
            landColorButton.removeAllViews();
            landColorButton = null;
        }

        if (landShadowButton != null) {
            landShadowButton.setOnClickListener(null);
            landShadowButton.removeAllViews();
            landShadowButton = null;
        }

        if (alignmentButton != null) {
            alignmentButton.setOnClickListener(null);
            alignmentButton.removeAllViews();
            alignmentButton = null;
        }

        if (opacityButton != null) {
            opacityButton.setOnClickListener(null);
            opacityButton.removeAllViews();
            opacityButton = null;
        }

        if (letterSpacingButton != null) {
            letterSpacingButton.setOnClickListener(null);
            letterSpacingButton.removeAllViews();
            letterSpacingButton = null;
        }

        if (lineSpacingButton != null) {
            lineSpacingButton.setOnClickListener(null);
            lineSpacingButton.removeAllViews();
            lineSpacingButton = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
    }

    // Helper method to clear references
    private void releaseReferences() {
        // Once these are null, anything that still opens an editor or sets up the pager would see
        // no sticker and no listener and fall back to defaults.
        if (hostActivity != null) {
            hostActivity = null;
        }

        if (listener != null) {
            listener = null;
        }

        if (sticker != null) {
            sticker = null;
        }
    }


}
