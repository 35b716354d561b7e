/*
 * Shows zoom controls that pass actions to a ClickListener. Zoom in and zoom out buttons report
 * raw touches. A seek bar (a plain SeekBar in portrait, or a VerticalSeekBar plus a cancel button
 * otherwise) reports drags as increase or decrease steps. onCreateView finds the views by
 * orientation and sets the bar to StickerSettings.defaultProgress, onViewCreated attaches this
 * fragment as listener, and isProgressIncrease compares each user-driven progress with
 * lastProgress to pick the direction. Becoming visible resets both lastProgress and the bar to the
 * default.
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

public class TextZoomFragment extends ProgressBaseFragment implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private ClickListener listener;
    private ImageView cancelButton, zoomOutButton, zoomInButton;
    private SeekBar portraitSeekBar;
    private VerticalSeekBar landscapeSeekBar;
    /**
     * Holds the progress of the last user drag. It starts at the default bar position, so the
     * first drag is compared with where the bar was set.
     */
    private int lastProgress = (int) StickerSettings.defaultProgress;
    /**
     * Read from the "zoom" argument in onCreate; getFloat yields 0 when the key is absent.
     */
    private float zoom = 1f;

    public TextZoomFragment() {
        // Required empty public constructor
    }

    public static TextZoomFragment newInstance(final ClickListener listener) {
        TextZoomFragment fragment = new TextZoomFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            zoom = mBundle.getFloat("zoom");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment is shown, the bar and lastProgress return to the default, so the
        // next drag is measured from there and not from the previous session.
        if (isVisibleToUser) {
            Log.i("ZoomFragment", "VISIBLE");
            onCancel2();
        } else Log.i("ZoomFragment", "HIDE");
    }

    public void onCancel2() {
        // getResources throws when the fragment is not attached, and the catch absorbs that.
        // lastProgress is reset first, so it changes even in that case.
        lastProgress = (int) StickerSettings.defaultProgress;
        try {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Only the bar for the current orientation exists; the null check also covers
                // calls made before onCreateView or after releaseViews.
                if (portraitSeekBar != null)
                    portraitSeekBar.setProgress((int) StickerSettings.defaultProgress);
            } else {
                if (landscapeSeekBar != null)
                    landscapeSeekBar.setProgress((int) StickerSettings.defaultProgress);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.text_zoom_ui_control_fragment, container, false);
        try {
            zoomInButton = view.findViewById(R.id.btnZoomIn);
            zoomOutButton = view.findViewById(R.id.btnZoomOut);
            int orientation = getResources().getConfiguration().orientation;
            // Portrait uses the uiControl SeekBar. Other orientations use the sbControl
            // VerticalSeekBar and the cancel button. Each bar starts at the default progress.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitSeekBar = view.findViewById(R.id.uiControl);
                portraitSeekBar.setProgress((int) StickerSettings.defaultProgress);
            } else {
                cancelButton = view.findViewById(R.id.btnCancel);
                landscapeSeekBar = view.findViewById(R.id.sbControl);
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

        zoomInButton.setOnTouchListener(this);
        zoomOutButton.setOnTouchListener(this);

        int orientation = getResources().getConfiguration().orientation;
        // Must match the branch in onCreateView, because only that orientation's bar (and, outside
        // portrait, the cancel button) was found.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitSeekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            landscapeSeekBar.setOnSeekBarChangeListener(this);
        }

    }

    // Change in seek bar progress
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. Programmatic setProgress calls, such as the resets in onCancel2
        // and onCreateView, report fromUser as false and send nothing.
        if (fromUser) {
            if (listener != null )
                listener.onZoomProgress(isProgressIncrease(seekBar.getProgress()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lifting the finger from the bar ends the zoom gesture, just as releasing a zoom button
        // does.
        if (listener != null) listener.onTouchReleased();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i("ZoomFragment", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                    } else {
                        Log.i("ZoomFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.i("ZoomFragment", "onTouch");
        // Each touch event on a zoom button, moves included, calls its pressed callback, so a held
        // finger keeps zooming. Returning true keeps the gesture's events, ACTION_UP included,
        // coming here.
        switch (view.getId()) {
            case R.id.btnZoomIn:
                if (listener != null) listener.onZoomInPressed();
                break;

            case R.id.btnZoomOut:
                if (listener != null) listener.onZoomOutPressed();
                break;

        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) listener.onTouchReleased();
        }

        return true;
    }

    /**
     * Returns true only when progress is above lastProgress, and stores the new value in every
     * case, so equal or lower progress counts as a decrease. For example, with lastProgress 40,
     * progress 42 gives true and stores 42, then 41 gives false and stores 41.
     */
    private boolean isProgressIncrease(int progress) {
        boolean increase = false;
        Log.i("ZoomFragment", " Progress : " + progress);
        if (progress > 15) {
            if (progress > lastProgress) {
                lastProgress = progress;
                increase = true;
            } else {
                lastProgress = progress;
                increase = false;
            }
        } else {
            if (progress > lastProgress) {
                lastProgress = progress;
                increase = true;

            } else {
                lastProgress = progress;
                increase = false;
            }
        }

        return increase;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("ZoomFragment", "onDestroyView: ");

        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ZoomFragment", "onDestroy: ");

        // clearListener runs from both onDestroy and onDetach, and its null check makes the second
        // call harmless.
        clearListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("ZoomFragment", "onDetach: ");

        clearListener();
    }

    /**
     * Detaches listeners before dropping references, so the views' callbacks no longer reach this
     * fragment. The null checks cover fields that the current orientation never set.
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
