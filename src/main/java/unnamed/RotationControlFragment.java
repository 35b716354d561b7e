/*
 * Drives shape rotation from a seek bar and two rotate buttons, forwarding each change to an
 * EditCallback. The bar's progress stores twice an offset angle in which 180 means no rotation.
 * angleFromValue turns ShapeConstants.maxRotation into that offset when the view is built and
 * whenever the page becomes visible. progressToAngle turns a user drag back into a signed angle
 * for rotateTo. Button presses go to rotateClockwise or rotateAntiClockwise, and releasing the bar
 * sends onSeekEnd.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RotationControlFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView clockwiseButton, antiClockwiseButton;
    private EditCallback listener;
    private SeekBar seekBar;


    public static RotationControlFragment newInstance(@Nullable EditCallback listener) {
        RotationControlFragment fragment = new RotationControlFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("RotationFragment", "VISIBLE");
            // Re-reads ShapeConstants.maxRotation so the bar matches any rotation changed while
            // the page was hidden. Before onCreateView, seekBar is null and nothing moves.
            syncSeekBar();
        } else {
            Log.i("RotationFragment", "HIDE");
        }
    }

    public void syncSeekBar() {
        try {
            if (seekBar != null) {
                // A programmatic setProgress reports fromUser as false, so onProgressChanged sends
                // nothing back to the callback.
                seekBar.setProgress((int) (angleFromValue(ShapeConstants.maxRotation) * 2));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_cs_rotate_ui_control_fragment, container, false);
        try {
            antiClockwiseButton = view.findViewById(R.id.btnAntiClockWiseRotate);
            clockwiseButton = view.findViewById(R.id.btnClockWiseRotate);
            seekBar = view.findViewById(R.id.uiControl);
            seekBar.setProgress((int) (angleFromValue(ShapeConstants.maxRotation) * 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The buttons get touch listeners built with 400, 100 and this fragment as the click
        // target, so presses reach onClick through RepeatClickTouchListener.
        antiClockwiseButton.setOnTouchListener(new RepeatClickTouchListener(400, 100, this));
        clockwiseButton.setOnTouchListener(new RepeatClickTouchListener(400, 100, this));
        seekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Only user drags rotate; the initial setProgress and syncSeekBar calls are ignored here.
        if (b && listener != null)
            listener.rotateTo(progressToAngle(seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onSeekEnd();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            FragmentManager fragmentManager = getFragmentManager();

            // c() gives the back stack entry count, b() pops the back stack
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                // Pops the parent back stack when it has entries; otherwise only the child
                // manager's count is logged.
                boolean isRemove = fragmentManager.popBackStackImmediate();
                Log.i("RotationFragment", "Remove Fragment : " + isRemove);

            } else {
                fragmentManager = getChildFragmentManager();
                Log.i("RotationFragment", "Back Stack Entry Count : " + fragmentManager.getBackStackEntryCount());
            }
        } else if (id == R.id.btnAntiClockWiseRotate) {
            if (listener != null) {
                listener.rotateAntiClockwise();
            }
        } else if (id == R.id.btnClockWiseRotate) {
            if (listener != null) {
                listener.rotateClockwise();
            }
        }
    }

    /**
     * Maps a signed angle onto 0..360 with 180 as zero. For example, 90 gives 270 and -90 gives
     * 90. Zero, values strictly between -1 and 1, and values beyond ±180 all give 180.
     */
    private float angleFromValue(float maxRotation) {
        if (maxRotation >= 1.0f && maxRotation <= 180.0f) {
            return maxRotation + 180;
        } else if (maxRotation <= -1.0f && maxRotation >= -180.0f) {
            return 180 - Math.abs(maxRotation);
        } else if (maxRotation == 0 && maxRotation == 0) {
            return 180.0f;
        } else return 180.0f;
    }

    private float progressToAngle(float progress) {
        // Halves and rounds the progress back to the offset. Progress 540 gives offset 270 and
        // angle 90, so angleFromValue(90) times 2 round-trips; progress 180 gives offset 90 and
        // angle -90.
        float value = Math.round(progress / 2);
        if (value >= 181 && value <= 359) {
            return Math.abs(180 - value);
        } else if (value >= 1 && value <= 179) {
            return 0 - (180 - value);
        } else if (value == 0) {
            return -180.0f;
        } else if (value == 360) {
            return 180.0f;
        }
        return 0.0f;
    }

    @Override
    public void onDestroy() {
        // Drops the view references and the callback. Every use of the callback first checks it
        // for null.
        super.onDestroy();
        clearViews();
        clearListener();
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    private void clearViews() {
        if (seekBar != null) {
            seekBar = null;
        }
        if (clockwiseButton != null) {
            clockwiseButton = null;
        }
        if (antiClockwiseButton != null) {
            antiClockwiseButton = null;
        }
    }
}
