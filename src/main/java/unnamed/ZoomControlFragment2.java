/*
 * Zoom control fragment that turns user input into ClickListener calls. The zoom-in and zoom-out
 * buttons call onZoomIn or onZoomOut on each touch event. Dragging the seek bar reports through
 * onZoomProgress whether its value rose since the previous change, and releasing a button or the
 * bar sends onZoomFinished. Portrait uses a horizontal SeekBar; landscape uses a VerticalSeekBar
 * plus a cancel button that pops the back stack. Views are found in onCreateView and wired in
 * onViewCreated; onDestroyView unhooks and drops them, and onDestroy or onDetach drops the
 * listener.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.digitalvideobusinesscardmakes.R;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

public class ZoomControlFragment2 extends ProgressBaseFragment
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView cancelButton;
    private VerticalSeekBar landscapeSeekBar;
    private SeekBar portraitSeekBar;
    private ClickListener listener;
    /**
     * Read from the zoom argument in onCreate: Bundle.getFloat gives 0 when the key is absent,
     * while having no arguments at all leaves 1.0.
     */
    private float zoom = 1.0f;
    /**
     * Last seen seek bar progress; it starts at the default because both bars are placed at
     * StickerSettings.defaultProgress, so the first drag is compared against that value.
     */
    private int lastProgress = (int) StickerSettings.defaultProgress;

    /**
     * Sets the listener directly on the new instance and no arguments bundle, so zoom keeps its
     * 1.0 default.
     */
    public static ZoomControlFragment2 newInstance(ClickListener listener) {
        ZoomControlFragment2 zoomControlFragment2 = new ZoomControlFragment2();
        zoomControlFragment2.setListener(listener);
        return zoomControlFragment2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            zoom = bundle.getFloat("zoom");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.i("ZoomFragment", "VISIBLE");
            // Becoming visible resets the bar for the current orientation to the default progress;
            // before onCreateView both bar fields are null and nothing changes.
            setDefaultValue();
        } else {
            Log.i("ZoomFragment", "HIDE");
        }
    }

    public void setDefaultValue() {
        try {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitSeekBar != null) {
                    portraitSeekBar.setProgress((int) StickerSettings.defaultProgress);
                }
            } else {
                if (landscapeSeekBar != null) {
                    landscapeSeekBar.setProgress((int) StickerSettings.defaultProgress);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.text_zoom_ui_control_fragment, container, false);

        try {
            zoomInButton = (ImageView) view.findViewById(R.id.btnZoomIn);
            zoomOutButton = (ImageView) view.findViewById(R.id.btnZoomOut);
            // The two layouts hold different controls: portrait has only the horizontal bar, and
            // landscape has the vertical bar and the cancel button. The fields for the other
            // orientation stay null.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitSeekBar = (SeekBar) view.findViewById(R.id.uiControl);
                portraitSeekBar.setProgress((int) StickerSettings.defaultProgress);
            } else {
                cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
                landscapeSeekBar = (VerticalSeekBar) view.findViewById(R.id.sbControl);
                landscapeSeekBar.setProgress((int) StickerSettings.defaultProgress);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touch listeners are used instead of click listeners, so onTouch sees every press, move
        // and release.
        zoomInButton.setOnTouchListener(this);
        zoomOutButton.setOnTouchListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitSeekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            landscapeSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags are reported; the setProgress calls that reset the bar arrive with
        // fromUser false and are ignored.
        if (fromUser) {
            if (listener != null) {
                // Here seekBar.getProgress() equals progress; e.g. after 50, moving to 55 reports
                // true and then moving back to 52 reports false.
                boolean calculation = updateProgress(seekBar.getProgress());
                listener.onZoomProgress(calculation);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onZoomFinished();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                try {
                    FragmentManager fm = getFragmentManager();
                    // Pops the back stack of this fragment's manager at once when it has entries;
                    // otherwise only the child manager's count is logged and the fragment stays.
                    if (fm != null && fm.getBackStackEntryCount() > 0) {
                        Log.i("ZoomFragment", "Remove Fragment : " + fm.popBackStackImmediate());
                    } else {
                        Log.i("ZoomFragment", "Back Stack Entry Count : "
                                + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("ZoomFragment", "onTouch");
        // The action is not checked here, so a held button sends onZoomIn or onZoomOut for every
        // touch event delivered, including moves and the final up.
        switch (v.getId()) {
            case R.id.btnZoomIn:
                if (listener != null) {
                    listener.onZoomIn();
                }
                break;
            case R.id.btnZoomOut:
                if (listener != null) {
                    listener.onZoomOut();
                }
                break;
            default:
                break;
        }

        // ACTION_UP closes the gesture with onZoomFinished, after the zoom step above has been
        // sent for that same event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onZoomFinished();
            }
        }

        // Returning true consumes the event, so the button keeps receiving the gesture and no
        // click is generated.
        return true;
    }

    // Returns true when the progress went up since the last call, and remembers the new value.
    private boolean updateProgress(int progress) {
        Log.i("ZoomFragment", " Progress : " + progress);

        // The result follows the same rule on either side of 15: it is true only for a strict
        // rise, so 30 after 30 returns false, and lastProgress is updated in every case.
        if (progress > 15) {
            if (progress > lastProgress) {
                lastProgress = progress;
                return true;
            } else {
                lastProgress = progress;
                return false;
            }
        } else {
            if (progress > lastProgress) {
                lastProgress = progress;
                return true;
            } else {
                lastProgress = progress;
                return false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("ZoomFragment", "onDestroyView: ");
        // Unhooks and drops the view references, because the fragment can outlive its view;
        // onCreateView looks them up again.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ZoomFragment", "onDestroy: ");
        clearListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("ZoomFragment", "onDetach: ");
        clearListener();
    }

    /**
     * Each field is checked for null because only the controls of one orientation were ever looked
     * up.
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

        if (zoomInButton != null) {
            zoomInButton.setOnTouchListener(null);
            zoomInButton = null;
        }

        if (zoomOutButton != null) {
            zoomOutButton.setOnTouchListener(null);
            zoomOutButton = null;
        }
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
