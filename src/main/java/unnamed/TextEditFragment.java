/*
 * Shows a text-editing panel whose buttons pass actions to a ClickListener. The edit button
 * (portrait only) and the cancel button (other orientations) take clicks, and four directional
 * control buttons take raw touches. onCreateView looks up views by orientation, onViewCreated
 * makes this fragment their click or touch listener, and onClick and onTouch dispatch by view id.
 * Every touch event on a control calls that control's pressed callback, and an ACTION_UP also
 * calls onTouchReleased. onDestroyView drops the views and their listeners, and onDestroy and
 * onDetach drop the ClickListener.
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

import com.digitalvideobusinesscardmakes.R;

public class TextEditFragment extends ProgressBaseFragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Set through newInstance or setListener rather than through arguments, so it can be null;
     * each callback site checks it.
     */
    private ClickListener listener;
    private ImageView editTextButton, controlTopButton, controlLeftButton, controlRightButton,
            controlBottomButton, cancelButton;

    public TextEditFragment() {
        // Required empty public constructor
    }

    public static TextEditFragment newInstance(final ClickListener listener) {
        TextEditFragment fragment = new TextEditFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.text_edit_fragment, container, false);
        // Portrait layouts give the edit button and other orientations give the cancel button, so
        // only one of editTextButton and cancelButton is set. onViewCreated must branch the same
        // way, or it would dereference a null field.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            editTextButton = view.findViewById(R.id.btnEditText);
        else
            cancelButton = view.findViewById(R.id.btnCancel);

        controlRightButton = view.findViewById(R.id.btnControlRight);
        controlLeftButton = view.findViewById(R.id.btnControlLeft);
        controlBottomButton = view.findViewById(R.id.btnControlBottom);
        controlTopButton = view.findViewById(R.id.btnControlTop);

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            editTextButton.setOnClickListener(this);
        else
            cancelButton.setOnClickListener(this);

        // Touch listeners, unlike click listeners, let the controls report each event of a press
        // rather than only a completed tap.
        controlRightButton.setOnTouchListener(this);
        controlLeftButton.setOnTouchListener(this);
        controlBottomButton.setOnTouchListener(this);
        controlTopButton.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnEditText:
                if (listener != null) listener.onEditTextClicked();
                break;
            case R.id.btnCancel:
                try {
                    // Pops the top back stack entry at once when there is one; otherwise it only
                    // logs the child manager's count. Throws are printed, not propagated.
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                        Log.i("EditFragment", "Remove Fragment : " + fragmentManager.popBackStackImmediate());
                    } else {
                        Log.i("EditFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Every event that reaches a control (down, move and up alike) calls its pressed callback,
        // so holding and moving a finger repeats the action.
        switch (view.getId()) {
            case R.id.btnControlRight:
                if (listener != null) listener.onRightControlPressed();
                break;

            case R.id.btnControlLeft:
                if (listener != null) listener.onLeftControlPressed();
                break;

            case R.id.btnControlBottom:
                if (listener != null) listener.onBottomControlPressed();
                break;

            case R.id.btnControlTop:
                if (listener != null) listener.onTopControlPressed();
                break;
        }

        // The pressed callback has already fired for this same event, and onTouchReleased follows
        // it so the listener can end the press.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) listener.onTouchReleased();
        }

        // Consuming the event keeps the gesture's later events, including ACTION_UP, coming to
        // this view, and the release callback depends on that.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("EditFragment", "onDestroyView: ");

        // onCancel2 unregisters and forgets all six views; its null checks cover the
        // orientation-specific button that was never found.
        onCancel2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("EditFragment", "onDestroy: ");

        // clearListener runs from both onDestroy and onDetach, and its null check makes the second
        // call harmless.
        clearListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("EditFragment", "onDetach: ");

        clearListener();
    }

    private void onCancel2() {
        if (editTextButton != null) {
            editTextButton.setOnClickListener(null);
            editTextButton = null;
        }

        if (controlTopButton != null) {
            controlTopButton.setOnTouchListener(null);
            controlTopButton = null;
        }

        if (controlBottomButton != null) {
            controlBottomButton.setOnTouchListener(null);
            controlBottomButton = null;
        }

        if (controlLeftButton != null) {
            controlLeftButton.setOnTouchListener(null);
            controlLeftButton = null;
        }

        if (controlRightButton != null) {
            controlRightButton.setOnTouchListener(null);
            controlRightButton = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

}
