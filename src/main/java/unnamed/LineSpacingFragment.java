/*
 * Lets the user adjust a signed line-spacing value through a seek bar whose progress is offset by
 * 15, and keeps the shared StickerSettings.lineSpacing field and the bar in step. Portrait views
 * get a horizontal bar, and landscape views get a vertical bar plus a cancel button, so every
 * setup step repeats the same orientation check. Each change is converted back to a signed value
 * and sent to the ClickListener, and the end of a drag is reported as a separate event. View
 * references are dropped in onDestroyView, and the listener is dropped in onDestroy or onDetach.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

public class LineSpacingFragment extends ProgressBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Only one of seekBar and verticalSeekBar is assigned for a given view, chosen by the
     * orientation at inflation time; the other stays null.
     */
    private SeekBar seekBar;
    private VerticalSeekBar verticalSeekBar;
    private ImageView cancelButton;
    private TextView valueText;
    private float lineSpacing = 0.0f;

    /**
     * Set through newInstance or setListener and cleared on destroy or detach, after which changes
     * are no longer reported.
     */
    private ClickListener listener;

    public static LineSpacingFragment newInstance(ClickListener listener) {

        LineSpacingFragment dialog = new LineSpacingFragment();
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance attaches no arguments, so a bundle exists only if a caller adds one; a
        // missing key then reads as 0.0f and overwrites the shared value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            lineSpacing = bundle.getFloat("line_spacing");
            StickerSettings.lineSpacing = lineSpacing;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads the shared value each time the page becomes visible, so the controls show the
        // current spacing.
        if (isVisibleToUser) {
            String TAG = "LineSpacingFragment";
            Log.i(TAG, "VISIBLE");
            setDefaultValue();
        } else {
            String TAG = "LineSpacingFragment";
            Log.i(TAG, "HIDE");
        }
    }

    public void setDefaultValue() {
        String TAG = "LineSpacingFragment";
        Log.i(TAG, "setDefaultValue: " + StickerSettings.lineSpacing);
        // If this runs before onCreateView, the null seek bars are skipped, but valueText is also
        // null; the resulting exception is caught and printed.
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (seekBar != null)
                    this.seekBar.setProgress((int) toProgress(StickerSettings.lineSpacing));
            } else {
                if (verticalSeekBar != null)
                    this.verticalSeekBar.setProgress((int) toProgress(StickerSettings.lineSpacing));
            }
            // The label shows the shifted progress, not the signed value, so a spacing of -3 is
            // shown as 12.
            valueText.setText(String.valueOf((int)toProgress(StickerSettings.lineSpacing)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_control_fragment, container, false);
        try {
            valueText = view.findViewById(R.id.txtValue);
            // Orientation decides which widget the shared id sbControl is read as, and whether the
            // cancel button is looked up.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seekBar = view.findViewById(R.id.sbControl);
                seekBar.setProgress((int)toProgress(StickerSettings.lineSpacing));
            } else {
                cancelButton = view.findViewById(R.id.btnCancel);
                verticalSeekBar = view.findViewById(R.id.sbControl);
                verticalSeekBar.setProgress((int)toProgress(StickerSettings.lineSpacing));
            }
            valueText.setText(String.valueOf((int)toProgress(StickerSettings.lineSpacing)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreateView having found the widgets for the same orientation; the portrait
        // path never wires the cancel button.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            verticalSeekBar.setOnSeekBarChangeListener(this);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label gets the raw progress, but the listener gets the signed value: progress 20 is
        // shown as 20 and reported as 5. This also runs when setDefaultValue changes the progress,
        // so a refresh that moves the bar is reported back.
        valueText.setText(String.valueOf(((SeekBar) seekBar).getProgress()));
        if (listener != null)
            listener.onLineSpacingChanged(fromProgress(((SeekBar) seekBar).getProgress()));
    }

    // Seek bar progress is centred at 15; converts it back to a signed spacing value
    private float fromProgress(int progress){
        // Both branches reduce to progress minus 15: progress 20 gives 5, 15 gives 0, and 10 gives
        // -5.
        if (progress > 15){
            return progress - 15;
        }else {
            return 0 - (15 - progress);
        }
    }

    // Shifts a signed spacing value into the seek bar's range centred at 15
    private float toProgress(float value){
        // A value of 4 gives 19 and -3 gives 12; the int casts at the call sites then drop
        // fractions, so 2.7 ends as progress 17.
        if (value > 0) {
            return value + 15.0f;
        }else {
            return 15.0f - Math.abs(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent once when the user lifts off the bar, after the stream of per-step change events.
        if (listener != null) {
            listener.onTrackingStopped();
        }
    }

    @Override
    public void onClick(View view) {
        // This button is wired only in landscape. It pops the enclosing back stack immediately
        // when it has entries, and otherwise only logs the child back stack size.
        if (view.getId() == R.id.btnCancel) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                String TAG = "LineSpacingFragment";
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                    Log.i(TAG, "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                } else {
                    Log.i(TAG, "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        String TAG = "LineSpacingFragment";
        Log.e(TAG, "onDestroyView: ");
        // Unhooks the widgets and drops the references, so later refreshes skip the seek bars.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String TAG = "LineSpacingFragment";
        Log.e(TAG, "onDestroy: ");
        releaseListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        String TAG = "LineSpacingFragment";
        Log.e(TAG, "onDetach: ");
        // Clearing the listener again after onDestroy only nulls the field a second time.
        releaseListener();
    }


    private void releaseViews() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }

        if (verticalSeekBar != null) {
            verticalSeekBar.setOnSeekBarChangeListener(null);
            verticalSeekBar = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }

        if (valueText != null) {
            valueText = null;
        }
    }

    private void releaseListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
