/*
 * Drives shape zoom from a seek bar and zoom in and zoom out buttons, passing only the drag
 * direction to an EditCallback, not the level. lastProgress remembers where the bar last was. Each
 * user drag compares the new position against it and sends zoomTo(true) when the bar moved up and
 * zoomTo(false) otherwise. syncSeekBar moves the bar back to that position when the page becomes
 * visible. The buttons call zoomIn and zoomOut directly and leave lastProgress alone, and
 * releasing the bar sends onSeekEnd.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ZoomControlFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView zoomInButton, zoomOutButton;
    private EditCallback listener;
    private SeekBar seekBar;
    /**
     * Starts at ShapeConstants.angleStep, the same value the bar gets in onCreateView, so the
     * first drag compares against the starting position.
     */
    private int lastProgress = (int) ShapeConstants.angleStep;

    public static ZoomControlFragment newInstance(@Nullable EditCallback listener) {
        ZoomControlFragment fragment = new ZoomControlFragment();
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
            Log.i("ZoomFragment", "VISIBLE");
            // Because button zooms never touch lastProgress, this returns the bar to the last
            // dragged position.
            syncSeekBar();
        } else {
            Log.i("ZoomFragment", "HIDE");
        }
    }

    public void syncSeekBar() {
        try {
            // Moves the bar to lastProgress without calling zoomTo. Before onCreateView,
            // seekBar is null and the catch absorbs the exception.
            seekBar.setProgress(lastProgress);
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
        View view = inflater.inflate(R.layout.ob_cs_zoom_ui_control_fragment, container, false);
        zoomInButton = view.findViewById(R.id.btnZoomIn);
        zoomOutButton = view.findViewById(R.id.btnZoomOut);
        seekBar = view.findViewById(R.id.sbControl);
        // Set before the change listener is attached in onViewCreated, so this initial move
        // triggers nothing.
        seekBar.setProgress((int) ShapeConstants.angleStep);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touch listeners built with 400, 100 and this fragment forward presses to onClick.
        zoomInButton.setOnTouchListener(new RepeatClickTouchListener(400, 100, this));
        zoomOutButton.setOnTouchListener(new RepeatClickTouchListener(400, 100, this));
        seekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Programmatic moves report fromUser as false and are ignored, so only drags update
        // lastProgress.
        if (b && listener != null)
            listener.zoomTo(updateProgress(seekBar.getProgress()));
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
                Log.i("ZoomFragment", "Remove Fragment : " + isRemove);
            } else {
                fragmentManager = getChildFragmentManager();
                Log.i("ZoomFragment", "Back Stack Entry Count : " + fragmentManager.getBackStackEntryCount());
            }
        } else if (id == R.id.btnZoomIn) {
            if (listener != null) {
                listener.zoomIn();
            }
        } else if (id == R.id.btnZoomOut) {
            if (listener != null) {
                listener.zoomOut();
            }
        }
    }

    /**
     * On either side of 15, this returns true only when progress exceeds lastProgress, and it
     * always records progress. With lastProgress 20, a drag to 25 returns true and stores 25; a
     * following move to 22 returns false; an unchanged value also returns false.
     */
    private boolean updateProgress(int progress) {
        Log.i("ZoomFragment", " Progress : " + progress);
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
    public void onDestroy() {
        // Clears the view references and then the callback. Callback uses check for null, and
        // syncSeekBar's catch absorbs the null bar.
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
        if (zoomInButton != null) {
            zoomInButton = null;
        }
        if (zoomOutButton != null) {
            zoomOutButton = null;
        }
    }

}
