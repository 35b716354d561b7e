/*
 * Lets the user set an opacity as plain seek bar progress, mirrors it into the shared
 * StickerSettings.opacity field, and forwards each change to a ClickListener. Portrait views get a
 * horizontal bar, and landscape views get a vertical bar plus a cancel button, so every setup step
 * repeats the same orientation check. Progress equals the reported opacity with no conversion, so
 * the usable range is whatever the layout's seek bar allows. Views are released in onDestroyView,
 * and the listener in onDestroy or onDetach.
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

public class OpacityFragment2 extends ProgressBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    private SeekBar seekBar;
    private VerticalSeekBar verticalSeekBar;
    private ImageView cancelButton;
    private TextView valueText;
    private int opacity = 100;

    private ClickListener listener;

    public static OpacityFragment2 newInstance(ClickListener listener) {

        OpacityFragment2 dialog = new OpacityFragment2();
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without an arguments bundle the shared value is left unchanged; with a bundle, a missing
        // key reads as 0.
        if (bundle != null) {
            opacity = bundle.getInt("opacity");
            StickerSettings.opacity = opacity;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads StickerSettings.opacity whenever the page is shown, so changes made while it
        // was hidden appear.
        if (isVisibleToUser) {
            String TAG = "OpacityFragment";
            Log.i(TAG, "VISIBLE");
            setDefaultValue();
        } else {
            String TAG = "OpacityFragment";
            Log.i(TAG, "HIDE");
        }
    }

    public void setDefaultValue() {
        // If this runs before the view exists, valueText is null; the exception is caught and
        // printed.
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The cast truncates any fraction, and SeekBar clamps any value outside its range.
                if (seekBar != null)
                    this.seekBar.setProgress((int) StickerSettings.opacity);

            } else {
                if (verticalSeekBar != null)
                    this.verticalSeekBar.setProgress((int) StickerSettings.opacity);
            }
            valueText.setText(String.valueOf((int)StickerSettings.opacity));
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
            // Orientation selects the widget behind sbControl and decides whether the cancel
            // button exists.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seekBar = view.findViewById(R.id.sbControl);
                seekBar.setProgress((int) StickerSettings.opacity);
            } else {
                cancelButton = view.findViewById(R.id.btnCancel);
                verticalSeekBar = view.findViewById(R.id.sbControl);
                verticalSeekBar.setProgress((int) StickerSettings.opacity);
            }
            valueText.setText(String.valueOf((int)StickerSettings.opacity));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the widgets that onCreateView found for the same orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            verticalSeekBar.setOnSeekBarChangeListener(this);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label and the listener both get the raw progress. This also runs when
        // setDefaultValue sets the progress, so a refresh that changes the value is reported back.
        valueText.setText(String.valueOf(((SeekBar) seekBar).getProgress()));
        if (listener != null)
            listener.onOpacityChanged(((SeekBar) seekBar).getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Marks the end of a drag, after its change events.
        if (listener != null) {
            listener.onTrackingStopped();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the landscape view wires this button. It pops the enclosing back stack when it has
        // entries, and otherwise only logs.
        if (view.getId() == R.id.btnCancel) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                String TAG = "OpacityFragment";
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
        String TAG = "OpacityFragment";
        Log.e(TAG, "onDestroyView: ");
        // Dropping the widget references makes later refreshes skip the seek bars instead of
        // touching a destroyed view.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String TAG = "OpacityFragment";
        Log.e(TAG, "onDestroy: ");
        releaseListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        String TAG = "OpacityFragment";
        Log.e(TAG, "onDetach: ");
        // Both onDestroy and onDetach clear the listener; the repeat only nulls the field again.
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
