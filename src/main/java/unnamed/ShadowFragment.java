/*
 * Lets the user set a shadow amount as plain seek bar progress, mirrors it into the shared
 * StickerSettings.shadow field, and forwards it to a ClickListener together with a fixed black
 * colour. Portrait views get a horizontal bar, and landscape views get a vertical bar plus a
 * cancel button, so every setup step repeats the orientation check. Becoming visible reads the
 * shared field back into the bar and its label, and the destroy callbacks release the views and
 * the listener.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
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

public class ShadowFragment extends ProgressBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    private SeekBar seekBar;
    private VerticalSeekBar verticalSeekBar;
    private ImageView cancelButton;
    private TextView valueText;
    private float shadow = 0.0f;

    private ClickListener listener;

    public static ShadowFragment newInstance(ClickListener listener) {

        ShadowFragment dialog = new ShadowFragment();
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The shared value is replaced only when an arguments bundle exists; a missing key then
        // reads as 0.0f.
        if (bundle != null) {
            shadow = bundle.getFloat("shadow");
            StickerSettings.shadow = shadow;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows the current shared value whenever the page becomes visible.
        if (isVisibleToUser) {
            String TAG = "ShadowFragment";
            Log.i(TAG, "VISIBLE");
            setDefaultValue();
        } else {
            String TAG = "ShadowFragment";
            Log.i(TAG, "HIDE");
        }
    }

    public void setDefaultValue() {
        // If the view does not exist yet, the seek bars are skipped and the null valueText throws;
        // the exception is caught and printed.
        try {
            // The float is truncated, so a shadow of 4.8 shows as progress 4 and label 4.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (seekBar != null)
                    this.seekBar.setProgress((int) StickerSettings.shadow);
            } else {
                if (verticalSeekBar != null)
                    this.verticalSeekBar.setProgress((int) StickerSettings.shadow);
            }
            valueText.setText(String.valueOf((int)StickerSettings.shadow));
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
            // Orientation decides which widget sbControl is read as, and whether the cancel button
            // exists.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seekBar = view.findViewById(R.id.sbControl);
                seekBar.setProgress((int) StickerSettings.shadow);
            } else {
                cancelButton = view.findViewById(R.id.btnCancel);
                verticalSeekBar = view.findViewById(R.id.sbControl);
                verticalSeekBar.setProgress((int) StickerSettings.shadow);
            }
            valueText.setText(String.valueOf((int)StickerSettings.shadow));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on onCreateView having found the widgets for the same orientation.
        if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
            seekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            verticalSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the amount comes from the bar; the colour is always Color.BLACK. Programmatic
        // progress changes from setDefaultValue also arrive here and are reported.
        valueText.setText(String.valueOf(((SeekBar) seekBar).getProgress()));
        if (listener != null)
            listener.onShadowChanged(((SeekBar) seekBar).getProgress(), Color.BLACK);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Signals the end of a drag, after its stream of change events.
        if (listener != null) {
            listener.onTrackingStopped();
        }
    }

    @Override
    public void onClick(View view) {
        // Wired only in landscape. It pops the enclosing back stack immediately if it has entries,
        // and otherwise only logs.
        if (view.getId() == R.id.btnCancel) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                String TAG = "ShadowFragment";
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
        String TAG = "ShadowFragment";
        Log.e(TAG, "onDestroyView: ");
        // Clearing the references makes later refreshes skip the seek bars instead of touching a
        // destroyed view.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String TAG = "ShadowFragment";
        Log.e(TAG, "onDestroy: ");
        releaseListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        String TAG = "ShadowFragment";
        Log.e(TAG, "onDetach: ");
        // Nulling the listener again after onDestroy has no further effect.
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
