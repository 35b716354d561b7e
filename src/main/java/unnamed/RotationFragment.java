/*
 * Shows a rotation slider and clockwise and anticlockwise buttons for a sticker, and passes user
 * actions to a ClickListener. The slider works on a shifted and doubled scale: mapToSliderAngle
 * turns an angle in -180..180 into 0..360, the progress is twice that, and mapFromSliderAngle
 * turns a progress back into an angle. The bar's position is set from the shared
 * StickerSettings.rotation, and only drags by the user are reported, so resetting the bar in code
 * does not echo back. The end of a drag and a button's ACTION_UP both send onControlReleased, and
 * landscape adds a cancel button that pops the back stack.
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

public class RotationFragment extends ProgressBaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {

    private ImageView cancelButton;
    private SeekBar portraitSeekBar;
    private VerticalSeekBar landscapeSeekBar;
    private ImageView anticlockwiseButton;
    private ImageView clockwiseButton;
    private float rotation = 360F;
    private ClickListener listener;

    /**
     * No arguments are set here, so onCreate finds no bundle and StickerSettings.rotation keeps
     * whatever value it already has.
     */
    public static RotationFragment newInstance(ClickListener listener) {
        RotationFragment rotationFragment = new RotationFragment();
        rotationFragment.setListener(listener);
        return rotationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getFloat yields 0 when the key is absent, which would set the shared rotation to 0.
            rotation = bundle.getFloat("rotation");
            StickerSettings.rotation = rotation;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("RotationFragment", "VISIBLE");
            onCancel2();
        } else {
            Log.i("RotationFragment", "HIDE");
        }
    }

    /**
     * Puts the bar back to StickerSettings.rotation; for example, a rotation of -90 maps to slider
     * angle 90 and progress 180. The change is not reported, because onProgressChanged ignores
     * changes the user did not make.
     */
    public void onCancel2() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitSeekBar != null) {
                    portraitSeekBar.setProgress((int) (mapToSliderAngle(StickerSettings.rotation) * 2));
                }
            } else {
                if (landscapeSeekBar != null) {
                    landscapeSeekBar.setProgress((int) (mapToSliderAngle(StickerSettings.rotation) * 2));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_rotate_ui_control_fragment, container, false);
        try {
            anticlockwiseButton = (ImageView) view.findViewById(R.id.btnAntiClockWiseRotate);
            clockwiseButton = (ImageView) view.findViewById(R.id.btnClockWiseRotate);
            // The portrait and landscape layouts use different ids for the bar, uiControl and
            // sbControl, and only landscape has a cancel button.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitSeekBar = (SeekBar) view.findViewById(R.id.uiControl);
                portraitSeekBar.setProgress((int) (mapToSliderAngle(StickerSettings.rotation) * 2));
            } else {
                cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
                landscapeSeekBar = (VerticalSeekBar) view.findViewById(R.id.sbControl);
                landscapeSeekBar.setProgress((int) (mapToSliderAngle(StickerSettings.rotation) * 2));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        anticlockwiseButton.setOnTouchListener(this);
        clockwiseButton.setOnTouchListener(this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitSeekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            landscapeSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are passed on, so setProgress from onCancel2 or onCreateView does not push a
        // rotation back to the listener; for example, progress 540 gives slider angle 270 and
        // rotation 90.
        if (fromUser && listener != null) {
            listener.onRotationChange(mapFromSliderAngle(seekBar.getProgress()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The end of a drag sends the same release notice as lifting a finger from a rotate
        // button.
        if (listener != null) {
            listener.onControlReleased();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    Log.i("RotationFragment", "Remove Fragment : " + fm.popBackStackImmediate());
                } else {
                    Log.i("RotationFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("RotationFragment", "onTouch");
        // A rotation step is requested for each touch event that reaches a button, including down,
        // move and up, so holding and moving a finger repeats the step.
        switch (v.getId()) {
            case R.id.btnAntiClockWiseRotate:
                if (listener != null) {
                    listener.rotateAntiClockwise();
                }
                break;
            case R.id.btnClockWiseRotate:
                if (listener != null) {
                    listener.rotateClockwise();
                }
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onControlReleased();
        }

        // Consuming every event keeps these buttons from producing clicks.
        return true;
    }

    // Maps an angle in [-180, 180] to the slider range [0, 360].
    private float mapToSliderAngle(float angle) {
        // Positive angles land above the middle: 90 becomes 270, and 180 becomes 360.
        if (angle >= 1.0F && angle <= 180.0F) {
            return angle + 180.0F;
        } else if (angle <= -1.0F && angle >= -180.0F) {
            return 180.0F - Math.abs(angle);
        } else if (angle == 0.0F || angle == 0.0F) {
            return 180.0F;
        } else
            return 180.0F;
    }

    // Inverse of mapToSliderAngle for a slider progress of twice the slider angle.
    private float mapFromSliderAngle(float angle) {
        // Halves the progress and rounds it, so progress 359 gives 179.5, which rounds up to 180
        // and falls through to 0.
        float roundedAngle = Math.round(angle / 2);
        if (roundedAngle >= 181.0F && roundedAngle <= 359.0F) {
            // Maps the upper half back to positive angles: 270 gives 90.
            return Math.abs(180.0F - roundedAngle);
        } else if (roundedAngle >= 1.0F && roundedAngle <= 179.0F) {
            // Maps the lower half back to negative angles: 90 gives -90.
            return (0.0F - (180.0F - roundedAngle));
        } else if (roundedAngle == 0F) {
            return -180.0F;
        } else if (roundedAngle == 360F) {
            return 180F;
        } else
            return 0.0F;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("RotationFragment", "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("RotationFragment", "onDestroy: ");
        // Called from both onDestroy and onDetach; the null check makes the second call a no-op.
        releaseListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("RotationFragment", "onDetach: ");
        releaseListener();
    }

    /**
     * Removes callbacks before dropping the references, so the detached views no longer call into
     * this fragment.
     */
    private void releaseViews() {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (portraitSeekBar != null) {
            portraitSeekBar.setOnSeekBarChangeListener(null);
            portraitSeekBar = null;
        }
        if (landscapeSeekBar != null) {
            landscapeSeekBar.setOnSeekBarChangeListener(null);
            landscapeSeekBar = null;
        }
        if (clockwiseButton != null) {
            clockwiseButton.setOnTouchListener(null);
            clockwiseButton = null;
        }
        if (anticlockwiseButton != null) {
            anticlockwiseButton.setOnTouchListener(null);
            anticlockwiseButton = null;
        }
    }

    private void releaseListener() {
        if (listener != null) {
            listener = null;
        }
    }

}
