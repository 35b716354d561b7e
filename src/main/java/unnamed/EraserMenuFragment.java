/*
 * Drives the eraser tool bar. Each of five tool buttons highlights its own icon and label, tells
 * the menu listener which tool was picked, and swaps an EraserSubMenuFragment for that tool into
 * the sub_menu container. The EraserListener this fragment was built with is passed along to that
 * sub-menu. The Reset button instead asks for confirmation and calls onReset only on the positive
 * button. Zoom is selected as soon as the view is created, so setMenuListener must be called
 * before then; without a menu listener, tools still highlight but no callback fires and no
 * sub-menu appears.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;

public class EraserMenuFragment extends ProgressBaseFragment implements View.OnClickListener {

    /**
     * Copied from the base class activity field in onAttach; used for label colours and as the
     * host of the confirmation dialog.
     */
    private Activity hostActivity;
    /**
     * Held only in this field and not in the arguments, so a fragment rebuilt by the framework
     * starts with null here.
     */
    private EraserListener listener = null;
    private EraserMenuListener menuListener = null;

    private ImageView eraserIcon;
    private ImageView autoIcon;
    private ImageView lassoIcon;
    private ImageView restoreIcon;
    private ImageView zoomIcon;
    private ImageView resetIcon;

    private TextView eraserLabel;
    private TextView autoLabel;
    private TextView lassoLabel;
    private TextView restoreLabel;
    private TextView zoomLabel;
    private TextView resetLabel;

    /**
     * The listener is forwarded unchanged to every sub-menu this fragment creates.
     */
    public static EraserMenuFragment newInstance(EraserListener listener) {
        EraserMenuFragment fragment = new EraserMenuFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public EraserMenuFragment setMenuListener(EraserMenuListener listener) {
        this.menuListener = listener;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must follow super.onAttach, because that call sets the inherited activity field.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because selectZoom writes to the icon and label fields that initViews
        // looks up.
        initViews();

        // Opens the zoom sub-menu; its mode 0 hides the slider panel.
        selectZoom();

    }

    /**
     * Called from onViewCreated, where getView() already returns the inflated layout.
     */
    private void initViews(){
        getView().findViewById(R.id.btn_eraser).setOnClickListener(this);
        getView().findViewById(R.id.btn_auto).setOnClickListener(this);
        getView().findViewById(R.id.btn_lasso).setOnClickListener(this);
        getView().findViewById(R.id.btn_restore).setOnClickListener(this);
        getView().findViewById(R.id.btn_zoom).setOnClickListener(this);
        getView().findViewById(R.id.btn_reset).setOnClickListener(this);

        eraserIcon = (ImageView)getView().findViewById(R.id.img_eraser);
        autoIcon = (ImageView)getView().findViewById(R.id.img_auto);
        lassoIcon = (ImageView)getView().findViewById(R.id.img_lasso);
        restoreIcon = (ImageView)getView().findViewById(R.id.img_restore);
        zoomIcon = (ImageView)getView().findViewById(R.id.img_zoom);
        resetIcon = (ImageView)getView().findViewById(R.id.img_reset);

        eraserLabel = (TextView) getView().findViewById(R.id.tv_eraser);
        autoLabel = (TextView) getView().findViewById(R.id.tv_auto);
        lassoLabel = (TextView) getView().findViewById(R.id.tv_lasso);
        restoreLabel = (TextView) getView().findViewById(R.id.tv_restore);
        zoomLabel = (TextView) getView().findViewById(R.id.tv_zoom);
        resetLabel = (TextView) getView().findViewById(R.id.tv_reset);

        // Puts every tool into its plain look before any tool is highlighted.
        resetToolStates();
    }

    @Override
    public void onClick(View v) {
        // Clear every highlight first, so only the tool chosen below stays pressed. Reset is an
        // action and keeps the current tool highlighted.
        if (v.getId() != R.id.btn_reset) {
            resetToolStates();
        }

        switch (v.getId()) {
            case R.id.btn_eraser:
                selectEraser();
                break;

            case R.id.btn_auto:
                selectAuto();
                break;

            case R.id.btn_lasso:
                selectLasso();
                break;

            case R.id.btn_restore:
                selectRestore();
                break;

            case R.id.btn_zoom:
                selectZoom();
                break;

            case R.id.btn_reset:
                // Highlights only Reset; the current tool keeps its highlight because
                // resetToolStates was skipped above.
                showResetPressed();

                ConfirmDialog4 confirmDialog = ConfirmDialog4.newInstance(getString(R.string.dialog_confirm), getString(R.string.reset_dialog), getString(R.string.yes), getString(R.string.no));
                // Only the positive button triggers the reset; any other button index does
                // nothing.
                confirmDialog.setCallback(new DialogCallback() {
                    @Override
                    public void onAction(DialogInterface dialogInterface, int i, Object extras) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            if (menuListener != null) {
                                menuListener.onReset();
                            }
                        }
                    }
                });
                ConfirmDialog4.showDialog(confirmDialog, hostActivity);
                // Keeps the pressed Reset look for 150 ms as tap feedback, then restores the plain
                // icon and label colour.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetIcon.setImageResource(R.drawable.er_ic_reset_all);
                        resetLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
                    }
                }, 150);

                break;
        }
    }

    /**
     * Sets all six icons to their plain drawable and all six labels to the normal label colour.
     */
    private void resetToolStates(){
        eraserIcon.setImageResource(R.drawable.er_ic_eraser);
        autoIcon.setImageResource(R.drawable.er_ic_auto);
        lassoIcon.setImageResource(R.drawable.er_ic_lasso);
        restoreIcon.setImageResource(R.drawable.er_ic_restore);
        zoomIcon.setImageResource(R.drawable.er_ic_zoom);
        resetIcon.setImageResource(R.drawable.er_ic_reset_all);

        eraserLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        autoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        lassoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        restoreLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        zoomLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        resetLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
    }

    /**
     * Each select method follows the same pattern with its own sub-menu mode: 1 eraser, 4 auto, 7
     * lasso, 2 restore, 0 zoom. For example, tapping Lasso clears all highlights, marks the lasso
     * button, calls onLassoSelected and replaces the sub-menu with mode 7, which shows a 0 to 100
     * size slider.
     */
    private void selectEraser() {
        eraserIcon.setImageResource(R.drawable.er_ic_eraser_press);
        eraserLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));

        if (menuListener != null) {
            menuListener.onEraserSelected();
            // replace removes whichever sub-menu was in sub_menu before, so only one is shown at a
            // time.
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSubMenuFragment.newInstance(listener, 1)).commit();
        }
    }

    private void selectAuto() {
        autoIcon.setImageResource(R.drawable.er_ic_auto_press);
        autoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));

        if (menuListener != null) {
            menuListener.onAutoSelected();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSubMenuFragment.newInstance(listener, 4)).commit();
        }
    }

    private void selectLasso(){
        lassoIcon.setImageResource(R.drawable.er_ic_lasso_press);
        lassoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));

        if (menuListener != null) {
            menuListener.onLassoSelected();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSubMenuFragment.newInstance(listener, 7)).commit();
        }
    }

    private void selectRestore(){
        restoreIcon.setImageResource(R.drawable.er_ic_restore_press);
        restoreLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));

        if (menuListener != null) {
            menuListener.onRestoreSelected();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSubMenuFragment.newInstance(listener, 2)).commit();
        }
    }

    private void selectZoom(){
        zoomIcon.setImageResource(R.drawable.er_ic_zoom_press);
        zoomLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));

        if (menuListener != null) {
            menuListener.onZoomSelected();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSubMenuFragment.newInstance(listener, 0)).commit();
        }
    }

    /**
     * Same pressed look as a tool, but with no listener call and no sub-menu change.
     */
    private void showResetPressed(){
        resetLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));
        resetIcon.setImageResource(R.drawable.er_ic_reset_all_press);
    }
}
