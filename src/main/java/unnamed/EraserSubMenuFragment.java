/*
 * Shows the slider panel for one eraser tool and reports changes to an EraserListener: the size
 * slider sends onSizeChanged, the offset slider sends onOffsetChanged and the background button
 * sends onBackgroundChanged. Starting values come from static fields of EraserFragment. The tool
 * is chosen by the static mode that newInstance sets before the view is built. The listener comes
 * from newInstance or, failing that, from the nearest parent fragment that implements
 * EraserListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.digitalvideobusinesscardmakes.R;

public class EraserSubMenuFragment extends ProgressBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Activity hostActivity;
    private EraserListener listener = null;
    /**
     * Static, so the latest newInstance call decides the mode for every instance, including one
     * recreated later.
     */
    private static int mode = 0;
    private static String TAG = "MenuEraserFrag";
    private TextView offsetValueText;
    private TextView sizeValueText;
    private TextView sizeLabel;
    private LinearLayout bgColorButton;
    private ImageView bgColorImage;
    private LinearLayout toolPanel;
    //0: zoom, 1: eraser, 2: restore, 4: auto, 7: lasso

    public static EraserSubMenuFragment newInstance(EraserListener listener, int mode) {
        EraserSubMenuFragment fragment = new EraserSubMenuFragment();
        // The listener is held in this field. A fragment created without newInstance looks for
        // the listener among its parent fragments in onAttach.
        fragment.listener = listener;
        EraserSubMenuFragment.mode = mode;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = activity;
        // If no parent implements EraserListener, the listener stays null; slider moves then
        // neither update labels nor send anything.
        if (listener == null) {
            // The direct parent is EraserMenuFragment; EraserFragment sits one level above it.
            Fragment parent = getParentFragment();
            while (parent != null && !(parent instanceof EraserListener)) {
                parent = parent.getParentFragment();
            }
            if (parent != null) {
                listener = (EraserListener) parent;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_eraser, container, false);
        offsetValueText = (TextView) v.findViewById(R.id.seekBarCursorOffsetValue);
        sizeValueText = (TextView) v.findViewById(R.id.seekBarManualSizeValue);
        sizeLabel = (TextView) v.findViewById(R.id.seekBarLabel);
        bgColorButton = (LinearLayout)v.findViewById(R.id.btnBGColor);
        bgColorImage = (ImageView)v.findViewById(R.id.bgColor);
        toolPanel = (LinearLayout)v.findViewById(R.id.toolPanel);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatSeekBar sizeSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar_size);
        AppCompatSeekBar offsetSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar_offset);

        Log.i(TAG, "mode: "+mode);
        //show/hide the slider layout according to the tool selected (zoom needs no slider)
        if(mode == 0){
            // Zoom needs no sliders; the default branch below also hides them for any unlisted
            // mode.
            setToolPanelVisible(false);
        }else{
            setToolPanelVisible(true);
        }

        //set offset properties
        offsetSeekBar.setMax(2 * 200);
        // The offset slider runs from 0 to 400 and its label shows half the progress: a
        // brushOffset of 100 shows as 50.
        offsetSeekBar.setProgress(EraserFragment.brushOffset);
        offsetValueText.setText(String.format(getString(R.string.text_int), (EraserFragment.brushOffset/2)));

        //set properties for the size slider
        switch (mode) {
            // Auto reuses the size slider as a 0 to 50 tolerance with its own label.
            case 4://Auto
                sizeSeekBar.setMax(50);
                sizeSeekBar.setProgress(EraserFragment.tolerance);
                sizeLabel.setText(R.string.label_threshold);
                sizeValueText.setText(String.format(getString(R.string.text_int), EraserFragment.tolerance));
                break;
            case 7://Lasso
            case 1://Eraser
            case 2://Restore

                sizeSeekBar.setMax(100);

                // brushSize is truncated to int here, so a size of 37.8 would start the slider at
                // 37.
                sizeSeekBar.setProgress((int)EraserFragment.brushSize);
                sizeLabel.setText(R.string.manual_size);
                sizeValueText.setText(String.format(getString(R.string.text_int), (int) EraserFragment.brushSize));
                break;
            default:
                setToolPanelVisible(false);
                break;
        }
        // Listeners are attached after the starting setProgress calls, so those calls send nothing
        // to the EraserListener.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        offsetSeekBar.setOnSeekBarChangeListener(this);

        bgColorButton.setOnClickListener(this);
    }

    private void setToolPanelVisible(boolean visible){
        if(visible){
            toolPanel.setVisibility(View.VISIBLE);
        }else{
            toolPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes alike.
        switch (seekBar.getId()) {
            case R.id.seekbar_size:
                if (listener != null) {
                    sizeValueText.setText(String.format(getString(R.string.text_int), progress));
                    listener.onSizeChanged(progress);
                }
                break;
            case R.id.seekbar_offset:
                if (listener != null) {
                    // The raw progress goes to the listener while the label shows half of it:
                    // progress 151 sends 151 and shows 75.
                    offsetValueText.setText(String.format(getString(R.string.text_int), (progress/2)));
                    listener.onOffsetChanged(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnBGColor){
            toggleBackground();
        }
    }

    private void toggleBackground(){
        if (listener != null) {
            // The drawable sent depends only on EraserFragment.bgChanged at tap time: true sends
            // the plain canvas and shows the dark icon, false sends the dark canvas and shows the
            // light icon.
            if(EraserFragment.bgChanged) {
                listener.onBackgroundChanged(R.drawable.er_canvas_background);
                bgColorImage.setImageResource(R.drawable.er_img_icon_change_bg_dark);
            }else{
                listener.onBackgroundChanged(R.drawable.er_canvas_background_dark);
                bgColorImage.setImageResource(R.drawable.er_img_icon_change_bg_light);
            }
        }
    }
}
