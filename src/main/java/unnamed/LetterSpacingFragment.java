/*
 * Lets the user adjust letter spacing with a horizontal SeekBar in portrait, or a VerticalSeekBar
 * plus cancel button in landscape, both found under the same view id. The starting value comes
 * from the fragment arguments into the shared StickerSettings.letterSpacing. onCreateView and
 * setDefaultValue cut it to an int for the bar and the label. Every progress change updates the
 * label and passes the value to the ClickListener; lifting the finger reports the end of the
 * change. Cancel pops the back stack, and the destroy callbacks drop views and the listener.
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

public class LetterSpacingFragment extends ProgressBaseFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView valueText;
    private SeekBar seekBar;
    private VerticalSeekBar verticalSeekBar;
    private ImageView cancelButton;

    private ClickListener fontEditListener;
    private float letterSpacing = 0f;

    public static LetterSpacingFragment newInstance(ClickListener listener) {
        LetterSpacingFragment fragment = new LetterSpacingFragment();
        fragment.setFontEditListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getFloat returns 0 when the key is missing; the value is copied into StickerSettings
            // so the other methods read it from there.
            letterSpacing = bundle.getFloat("latter_spacing");
            StickerSettings.letterSpacing = letterSpacing;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.i("LetterSpacingFragment", "VISIBLE");
            setDefaultValue();
        } else {
            Log.i("LetterSpacingFragment", "HIDE");
        }
    }

    public void setDefaultValue() {
        try {
            // Only the bar for the current orientation exists, so the other one stays null and is
            // skipped.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (seekBar != null) {
                    seekBar.setProgress((int) StickerSettings.letterSpacing);
                }
            } else {
                if (verticalSeekBar != null) {
                    verticalSeekBar.setProgress((int) StickerSettings.letterSpacing);
                }
            }
            // Before the view exists valueText is null; the exception is caught and only printed.
            valueText.setText(String.valueOf((int) StickerSettings.letterSpacing));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setFontEditListener(ClickListener fontEditListener) {
        this.fontEditListener = fontEditListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_control_fragment, container, false);
        try {
            valueText = (TextView) view.findViewById(R.id.txtValue);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seekBar = (SeekBar) view.findViewById(R.id.sbControl);
                // The fractional part is dropped, e.g. a spacing of 2.7 shows as progress 2 and
                // label "2".
                seekBar.setProgress((int) StickerSettings.letterSpacing);
            } else {
                cancelButton = (ImageView) view.findViewById(R.id.btnCancel);

                verticalSeekBar = (VerticalSeekBar) view.findViewById(R.id.sbControl);
                verticalSeekBar.setProgress((int) StickerSettings.letterSpacing);
            }
            valueText.setText(String.valueOf((int) StickerSettings.letterSpacing));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached after onCreateView has set the first progress, so that first
        // value is not reported to the ClickListener.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            seekBar.setOnSeekBarChangeListener(this);
        } else {
            cancelButton.setOnClickListener(this);
            verticalSeekBar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a value changed by setDefaultValue is also reported to the
        // listener.
        valueText.setText(String.valueOf(seekBar.getProgress()));

        if (fontEditListener != null) {
            fontEditListener.onLetterSpacingChanged((float) seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lets the listener act once per drag after the stream of progress updates.
        if (fontEditListener != null) {
            fontEditListener.onLetterSpacingTouchEnd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                try {
                    FragmentManager fragmentManager = getFragmentManager();
                    // Pops only when the back stack has entries; otherwise the child manager's
                    // count is just logged.
                    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i("LetterSpacingFragment", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                    } else {
                        Log.i("LetterSpacingFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
        }
    }

    /**
     * Called when the view previously created by onCreateView() has been
     * detached from the fragment.  The next time the fragment needs to be displayed, a new
     * view will be created.  This is called after onStop() and before onDestroy().  It is called
     * <em>regardless</em> of whether onCreateView() returned a
     * non-null view.  Internally it is called after the view's state has been saved but before
     * it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("LetterSpacingFragment", "onDestroyView: ");

        releaseViews();
    }

    /**
     * Called when the fragment is no longer in use.  This is called
     * after onStop() and before the fragment is detached from its
     * parent activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("LetterSpacingFragment", "onDestroy: ");

        // Called from both onDestroy and onDetach; the null check makes the second call do
        // nothing.
        releaseListener();
    }

    /**
     * Called immediately prior to the fragment no longer being
     * associated with its activity.  Each fragment will be removed from an activity after this
     * call returns.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("LetterSpacingFragment", "onDetach: ");

        releaseListener();
    }

    /**
     * Destroy Current Views and its objects.
     */
    private void releaseViews() {
        // Clears the listeners first so no progress or click event reaches this fragment after its
        // view is gone.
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

    /**
     * Release the font edit listener.
     */
    private void releaseListener() {
        if (fontEditListener != null) {
            fontEditListener = null;
        }
    }
}
