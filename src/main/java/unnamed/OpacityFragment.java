/*
 * Shows a slider for sticker opacity and reports each change to a ClickListener, with a separate
 * notice when the user lets go. The starting value comes from the "opacity" argument, which
 * onCreate copies into the shared StickerSettings.opacity; the views then read that shared value,
 * not the local field. Portrait uses a horizontal SeekBar. Landscape uses a VerticalSeekBar plus a
 * cancel button that pops the back stack. When the fragment becomes visible to the user, the
 * slider and label are reset from StickerSettings.opacity, so they match any change made
 * elsewhere.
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

public class OpacityFragment extends ProgressBaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private ImageView cancelButton;
    private SeekBar portraitSeekBar;
    private VerticalSeekBar landscapeSeekBar;
    private TextView valueText;
    /**
     * Filled from the arguments, but the views use StickerSettings.opacity instead.
     */
    private int opacity = 100;
    private ClickListener listener;

    public static OpacityFragment newInstance(ClickListener listener, int opacity) {
        OpacityFragment opacityFragment = new OpacityFragment();
        Bundle args = new Bundle();
        args.putInt("opacity", opacity);
        opacityFragment.setArguments(args);
        opacityFragment.setListener(listener);
        return opacityFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            opacity = bundle.getInt("opacity");
            // Writes the shared setting, so the slider set up in onCreateView starts at this
            // value; for example, newInstance(listener, 40) shows 40.
            StickerSettings.opacity = opacity;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("OpacityFragment", "VISIBLE");
            // This hint can arrive before the views exist, so onCancel2 has to cope with null
            // views.
            onCancel2();
        } else {
            Log.i("OpacityFragment", "HIDE");
        }
    }

    /**
     * The seek bars are null-checked, while a null valueText throws and is caught below. Once the
     * change listener is attached, setProgress here can also run onProgressChanged, which passes
     * the value on to the listener.
     */
    public void onCancel2() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitSeekBar != null) {
                    portraitSeekBar.setProgress((int) (StickerSettings.opacity));
                }
            } else {
                if (landscapeSeekBar != null) {
                    landscapeSeekBar.setProgress((int) (StickerSettings.opacity));
                }
            }
            valueText.setText(String.valueOf((int) (StickerSettings.opacity)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_control_fragment, container, false);
        try {
            valueText = (TextView) view.findViewById(R.id.txtValue);
            // Each orientation's layout uses the same id, sbControl, for a different bar type, so
            // the cast must follow the orientation. Only landscape looks up the cancel button.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitSeekBar = (SeekBar) view.findViewById(R.id.sbControl);
                // The progress is set before onViewCreated attaches the change listener, so this
                // first value is not reported to the listener.
                portraitSeekBar.setProgress((int) (StickerSettings.opacity));
            } else {
                cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
                landscapeSeekBar = (VerticalSeekBar) view.findViewById(R.id.sbControl);
                landscapeSeekBar.setProgress((int) (StickerSettings.opacity));
            }
            valueText.setText(String.valueOf((int) (StickerSettings.opacity)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait has no cancel button, so only the bar gets a listener there.
            portraitSeekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            landscapeSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for changes made in code, because fromUser is not checked, and uses the bar's
        // current progress as the opacity; for example, dragging to 75 shows "75" and sends 75.
        valueText.setText(String.valueOf(seekBar.getProgress()));
        if (listener != null) {
            listener.onOpacityChange(seekBar.getProgress());
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Sent once, at the end of a drag, after the run of onOpacityChange calls.
            listener.onOpacityChangeEnd();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            try {
                // Pops this fragment's manager only when it has entries; otherwise it only logs.
                // Exceptions are printed, not thrown.
                FragmentManager fm = getFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    Log.i("OpacityFragment", "Remove Fragment : " + fm.popBackStackImmediate());
                } else {
                    Log.i("OpacityFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("OpacityFragment", "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OpacityFragment", "onDestroy: ");
        // Called from both onDestroy and onDetach; the null check makes the second call do
        // nothing.
        releaseListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("OpacityFragment", "onDetach: ");
        releaseListener();
    }

    /**
     * Removes callbacks before dropping the references, so detached views do not keep calling into
     * this fragment.
     */
    private void releaseViews() {
        if (portraitSeekBar != null) {
            portraitSeekBar.setOnSeekBarChangeListener(null);
            portraitSeekBar = null;
        }
        if (landscapeSeekBar != null) {
            landscapeSeekBar.setOnSeekBarChangeListener(null);
            landscapeSeekBar = null;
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
