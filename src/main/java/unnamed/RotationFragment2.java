/*
 * Lets the user rotate by dragging a seek bar covering -180 to 180 degrees, or by holding
 * clockwise and anticlockwise buttons. The rotation lives in the shared StickerSettings.rotation
 * field. It becomes seek bar progress by shifting it into 0..360 and doubling it, and user drags
 * are halved, rounded and shifted back before being sent to a ClickListener. Button steps, and the
 * ends of drags and presses, are reported as separate listener events. Portrait uses a horizontal
 * bar under one id, and landscape uses a vertical bar under another id plus a cancel button.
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

public class RotationFragment2 extends ProgressBaseFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private VerticalSeekBar verticalSeekBar;
    private ImageView cancelButton, clockWiseButton, antiClockWiseButton;
    private float rotation = 360.0f;

    private ClickListener listener;

    public static RotationFragment2 newInstance(ClickListener listener) {

        RotationFragment2 dialog = new RotationFragment2();
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing rotation key reads as 0.0f, which maps to progress 360.
            rotation = bundle.getFloat("rotation");
            StickerSettings.rotation = rotation;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-syncs the bar whenever the page becomes visible; this fragment has no value label to
        // update.
        if (isVisibleToUser) {
            String TAG = "RotationFragment";
            Log.i(TAG, "VISIBLE");
            setDefaultValue();
        } else {
            String TAG = "RotationFragment";
            Log.i(TAG, "HIDE");
        }
    }

    public void setDefaultValue() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // For example, rotation 90 becomes 270 and then progress 540, and -90 becomes 90
                // and then progress 180.
                if (seekBar != null)
                    this.seekBar.setProgress((int) (toDisplayRotation(StickerSettings.rotation) *2.0f));
            } else {
                if (verticalSeekBar != null)
                    this.verticalSeekBar.setProgress((int) (toDisplayRotation(StickerSettings.rotation) *2.0f));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_rotate_ui_control_fragment, container, false);
        try {
            // Both rotate buttons are looked up in every orientation, but the seek bar comes from
            // uiControl in portrait and from sbControl in landscape.
            antiClockWiseButton = view.findViewById(R.id.btnAntiClockWiseRotate);
            clockWiseButton = view.findViewById(R.id.btnClockWiseRotate);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seekBar = view.findViewById(R.id.uiControl);
                seekBar.setProgress((int) (toDisplayRotation(StickerSettings.rotation) *2.0f));
            } else {
                cancelButton = view.findViewById(R.id.btnCancel);
                verticalSeekBar = view.findViewById(R.id.sbControl);
                verticalSeekBar.setProgress((int) (toDisplayRotation(StickerSettings.rotation) *2.0f));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touch listeners instead of click listeners let the buttons report every event of a
        // press, including its release.
        antiClockWiseButton.setOnTouchListener(this);
        clockWiseButton.setOnTouchListener(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            verticalSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded, so the programmatic setProgress in setDefaultValue does
        // not send a rotation back.
        if (fromUser) {
            if (listener != null)
                listener.onRotationChanged(toRotationValue(((SeekBar) seekBar).getProgress()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The end of a drag is reported with the same event as the release of a rotate button.
        if (listener != null) {
            listener.onRotateTouchEnd();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                String TAG = "RotationFragment";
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
    public boolean onTouch(View view, MotionEvent motionEvent) {
        String TAG = "RotationFragment";
        Log.i(TAG, "onTouch");
        // Every touch event on a button fires one rotate step, whether it is a down, a move or an
        // up, so a held and moving finger produces repeated calls.
        switch (view.getId()) {
            case R.id.btnClockWiseRotate:
                if (listener != null) {
                    listener.onClockWiseRotate();
                }
                break;
            case R.id.btnAntiClockWiseRotate:
                if (listener != null) {
                    listener.onAntiClockWiseRotate();
                }
                break;
        }

        // On release, the end of the rotation is reported after the last step.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onRotateTouchEnd();
            }
        }
        // Returning true consumes the gesture, which keeps the move and up events coming after the
        // down.
        return true;
    }

    // Maps a rotation in [-180, 180] to the 0..360 range used by the seek bar (before doubling)
    private float toDisplayRotation(float value){
        // 90 gives 270 and -90 gives 90. Values strictly between -1 and 1, and anything outside
        // -180..180, fall through to the centre 180; for example, both 0.5 and 200 give 180.
        if (value >= 1 && value <= 180){
            return value + 180.0f;
        }else if (value <= -1 && value >= -180){
            return 180.0f - Math.abs(value);
        }else if (value == 0 || value == 0) {
            return 180.0f;
        }
        return 180.0f;
    }

    // Maps doubled seek bar progress back to a rotation in [-180, 180]
    private float toRotationValue(float value){
        // Progress is halved and rounded: 541 gives 270.5, rounds to 271 and maps to 91, while 179
        // gives 89.5, rounds to 90 and maps to -90.
        float d = (float)Math.round(value / 2.0f);
        // A rounded 0 maps to -180 and 360 maps to 180; exactly 180, anything above 360 and any
        // negative value fall through to 0.
        if (d >= 181 && d <= 359){
            return Math.abs(180 - d);
        }else if (d >= 1 && d <= 179) {
            return 0 - (180 - d);
        }else if (d == 0){
            return -180.0f;
        }else if (d == 360){
            return 180.0f;
        }
        return 0.0f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        String TAG = "RotationFragment";
        Log.e(TAG, "onDestroyView: ");
        // Drops the widget references, so later refreshes skip the seek bars.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String TAG = "RotationFragment";
        Log.e(TAG, "onDestroy: ");
        releaseListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        String TAG = "RotationFragment";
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

        // Removing the touch listeners stops further rotate events from a destroyed view reaching
        // the listener.
        if (clockWiseButton != null) {
            clockWiseButton.setOnTouchListener(null);
            clockWiseButton = null;
        }

        if (antiClockWiseButton != null) {
            antiClockWiseButton.setOnTouchListener(null);
            antiClockWiseButton = null;
        }
    }

    private void releaseListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
