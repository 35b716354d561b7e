/*
 * Shows a panel of image buttons that pass text-styling choices to a ClickListener. Clicks on
 * left, center or right alignment become onAlignmentChanged with 1, 2 or 3, and the underline and
 * three case buttons call their own callbacks. onCreateView looks up the buttons, onViewCreated
 * makes this fragment their click listener, and onClick dispatches by view id. Outside portrait, a
 * cancel button pops the fragment back stack. Teardown has two stages: onDestroyView drops the
 * button references and their listeners, and onDestroy and onDetach drop the listener and host
 * activity.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.digitalvideobusinesscardmakes.R;

public class TextAlignmentFragment extends ProgressBaseFragment implements View.OnClickListener {

    /**
     * Set through newInstance or setListener rather than through arguments, so it can be null;
     * every callback site checks it first.
     */
    private ClickListener listener;
    private ImageView leftAlignButton, centerAlignButton, rightAlignButton, underlineButton,
            upperCaseButton, lowerCaseButton, titleCaseButton, cancelButton;
    /**
     * Loaded from the "underline" argument in onCreate, or from the shared StickerSettings value
     * in setDefaultValue.
     */
    private boolean underline = false;
    private Activity hostActivity;

    public TextAlignmentFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the listener directly on the new instance; a caller that wants the underline flag
     * must add arguments itself before onCreate runs.
     */
    public static TextAlignmentFragment newInstance(final ClickListener listener) {
        TextAlignmentFragment fragment = new TextAlignmentFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activity kept by the base fragment
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the flag keeps its current value, which is false for a fresh instance;
        // a missing "underline" key also reads as false.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            underline = mBundle.getBoolean("underline");
        }
    }

    /**
     * Copies the shared StickerSettings flag, so calling this after onCreate replaces whatever the
     * arguments supplied.
     */
    public void setDefaultValue() {
        underline = StickerSettings.underlineEnabled;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.text_alignment_fragment, container, false);
        leftAlignButton = view.findViewById(R.id.btnLeftAlignment);
        centerAlignButton = view.findViewById(R.id.btnCenterAlignment);
        rightAlignButton = view.findViewById(R.id.btnRightAlignment);
        underlineButton = view.findViewById(R.id.btnUnderline);
        upperCaseButton = view.findViewById(R.id.btnUpperCase);
        lowerCaseButton = view.findViewById(R.id.btnLowerCase);
        titleCaseButton = view.findViewById(R.id.btnTitleCase);
        // The cancel button is looked up only outside portrait, so in portrait cancelButton stays
        // null; onViewCreated repeats the same check so that it never touches the null field.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT)
            cancelButton = view.findViewById(R.id.btnCancel);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment handles every click itself, and onClick tells the buttons apart by id.
        leftAlignButton.setOnClickListener(this);
        centerAlignButton.setOnClickListener(this);
        rightAlignButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        upperCaseButton.setOnClickListener(this);
        lowerCaseButton.setOnClickListener(this);
        titleCaseButton.setOnClickListener(this);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT)
            cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Alignment maps to fixed codes: left is 1, center is 2 and right is 3. Each case checks
        // the listener because it may be unset or already cleared.
        switch (view.getId()) {
            case R.id.btnLeftAlignment:
                if (listener != null) listener.onAlignmentChanged(1);
                break;
            case R.id.btnCenterAlignment:
                if (listener != null) listener.onAlignmentChanged(2);
                break;
            case R.id.btnRightAlignment:
                if (listener != null) listener.onAlignmentChanged(3);
                break;
            case R.id.btnUnderline:
                // Passes the inverse of the shared StickerSettings flag; for example, it passes
                // true when underlining is currently off. The listener decides whether to store
                // the new value.
                if (listener != null) listener.onUnderlineChanged(!StickerSettings.underlineEnabled);
                break;
            case R.id.btnUpperCase:
                if (listener != null) listener.onUpperCaseClicked();
                break;
            case R.id.btnLowerCase:
                if (listener != null) listener.onLowerCaseClicked();
                break;
            case R.id.btnTitleCase:
                if (listener != null) listener.onTitleCaseClicked();
                break;
            case R.id.btnCancel:
                try {
                    // Pops the top back stack entry at once if the fragment manager holds any.
                    // With an empty stack it only logs the child manager's count, and the fragment
                    // stays. Any throw is printed instead of propagated.
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i("AlignmentFragment", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                    } else {
                        Log.i("AlignmentFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("AlignmentFragment", "onDestroyView: ");

        // Clears button listeners and references so that the destroyed view hierarchy is not held
        // while the fragment instance lives on.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("AlignmentFragment", "onDestroy: ");

        // clearReferences runs from both onDestroy and onDetach; its null checks make the second
        // call harmless.
        clearReferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("AlignmentFragment", "onDetach: ");

        clearReferences();
    }

    /**
     * Each button is checked for null because cancelButton is never found in portrait and a repeat
     * call finds the fields already cleared.
     */
    private void releaseViews() {
        if (leftAlignButton != null) {
            leftAlignButton.setOnClickListener(null);
            leftAlignButton = null;
        }

        if (centerAlignButton != null) {
            centerAlignButton.setOnClickListener(null);
            centerAlignButton = null;
        }

        if (rightAlignButton != null) {
            rightAlignButton.setOnClickListener(null);
            rightAlignButton = null;
        }

        if (underlineButton != null) {
            underlineButton.setOnClickListener(null);
            underlineButton = null;
        }

        if (upperCaseButton != null) {
            upperCaseButton.setOnClickListener(null);
            upperCaseButton = null;
        }

        if (lowerCaseButton != null) {
            lowerCaseButton.setOnClickListener(null);
            lowerCaseButton = null;
        }

        if (titleCaseButton != null) {
            titleCaseButton.setOnClickListener(null);
            titleCaseButton = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
    }

    private void clearReferences() {
        if (hostActivity != null) {
            hostActivity = null;
        }

        if (listener != null) {
            listener = null;
        }

    }

}
