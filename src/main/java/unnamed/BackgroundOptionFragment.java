/*
 * Shows a panel of sticker options whose buttons pass user actions to a ClickListener: gallery and
 * eraser taps, a cancel tap that also pops the fragment back stack, and four direction buttons
 * that send a move call on each touch event. The listener is set directly on the instance, not
 * through the arguments. The one argument, isStickerColorChange, is read in onCreate and hides the
 * eraser button once the view exists. The current orientation decides which cancel button is
 * looked up, and the same orientation test picks it again when listeners are attached. View
 * references are dropped in onDestroyView, and the listener in onDestroy or onDetach.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.digitalvideobusinesscardmakes.R;

public class BackgroundOptionFragment extends ProgressBaseFragment implements View.OnClickListener, View.OnTouchListener {
    private ImageView cancelButton, landscapeCancelButton, galleryButton, eraserButton;
    private ImageView topButton, bottomButton, leftButton, rightButton;
    private int optionMode = 1;

    private Activity activity;
    private ClickListener listener;
    /**
     * Stays false when there are no arguments, and decides whether the eraser button is shown.
     */
    private boolean colorChangeEnabled = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * isStickerColorChange is unboxed when it is stored, so passing null throws a
     * NullPointerException. The listener goes only into the field, so it is not among the saved
     * arguments.
     */
    public static BackgroundOptionFragment newInstance(ClickListener listener, Boolean isStickerColorChange) {
        BackgroundOptionFragment fragment = new BackgroundOptionFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("isStickerColorChange", isStickerColorChange);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean yields false when the key is absent.
            colorChangeEnabled = bundle.getBoolean("isStickerColorChange");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_fragment_main_sub, container, false);
        galleryButton = (ImageView) view.findViewById(R.id.btnAddToGallery);
        eraserButton = (ImageView) view.findViewById(R.id.btnEraser);
        rightButton = (ImageView) view.findViewById(R.id.btnControlRight);
        leftButton = (ImageView) view.findViewById(R.id.btnControlLeft);
        bottomButton = (ImageView) view.findViewById(R.id.btnControlBottom);
        topButton = (ImageView) view.findViewById(R.id.btnControlTop);

        // Only one of the two cancel fields is filled and the other stays null. That is why
        // onViewCreated repeats the same orientation test and releaseViews checks each field for
        // null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
        } else {
            landscapeCancelButton = (ImageView) view.findViewById(R.id.btnLandCancel);
        }


        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has read the flag and after onCreateView has found the eraser
        // button, so the visibility set here takes effect; for example, newInstance(listener,
        // true) leaves the eraser GONE.
        setEraserHidden(colorChangeEnabled);

        galleryButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        rightButton.setOnTouchListener(this);
        leftButton.setOnTouchListener(this);
        bottomButton.setOnTouchListener(this);
        topButton.setOnTouchListener(this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelButton.setOnClickListener(this);
        } else {
            landscapeCancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both cancel ids share one branch, so the button behaves the same in either orientation.
        switch (v.getId()) {
            case R.id.btnAddToGallery:
                if (listener != null) {
                    listener.onAddToGallery();
                }
                break;
            case R.id.btnCancel:
            case R.id.btnLandCancel:
                if (listener != null) {
                    // Tells the listener to switch to option mode 2 before the fragment is popped.
                    listener.setOptionMode(2);
                }
                try {
                    FragmentManager fm = getFragmentManager();
                    // Pops only when this fragment's manager has entries; otherwise it just logs
                    // the child manager's count and nothing is removed. Any exception from the pop
                    // is printed and swallowed, so the click does not crash.
                    if (fm != null && fm.getBackStackEntryCount() > 0) {
                        Log.i("BackgroundOptFragment", "Remove Fragment : " + fm.popBackStackImmediate());
                    } else {
                        Log.i("BackgroundOptFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case R.id.btnEraser:
                if (listener != null) {
                    listener.onEraser();
                }
                break;
        }
    }

    /**
     * Does nothing before the view is created or after it is released, because eraserButton is
     * null then.
     */
    public void setEraserHidden(boolean isHidden) {
        if (eraserButton != null) {
            if (isHidden) {
                eraserButton.setVisibility(View.GONE);
            } else {
                eraserButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The move call is made for each touch event that reaches the button, including down, move
        // and up, so holding and dragging on a direction button repeats the move.
        switch (v.getId()) {
            case R.id.btnControlRight:
                if (listener != null) {
                    listener.moveRight();
                }
                break;
            case R.id.btnControlLeft:
                if (listener != null) {
                    listener.moveLeft();
                }
                break;
            case R.id.btnControlTop:
                if (listener != null) {
                    listener.moveUp();
                }
                break;
            case R.id.btnControlBottom:
                if (listener != null) {
                    listener.moveDown();
                }
                break;
        }
        // The release notice comes after the move for the same up event, so lifting a finger sends
        // one last move and then onControlReleased.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onControlReleased();
            }
        }
        // Returning true consumes every event, so these buttons do not also produce click
        // callbacks.
        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("BackgroundOptFragment", "onDestroyView: ");
        // Detaches listeners from the views and drops the references here, because the view can be
        // destroyed while the fragment object lives on.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("BackgroundOptFragment", "onDestroy: ");
        // Called from both onDestroy and onDetach; the null checks make the second call a no-op.
        releaseActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("BackgroundOptFragment", "onDetach: ");
        releaseActivity();
    }

    /**
     * Clears each listener before dropping the reference, so the detached views no longer point
     * back to this fragment.
     */
    private void releaseViews() {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (landscapeCancelButton != null) {
            landscapeCancelButton.setOnClickListener(null);
            landscapeCancelButton = null;
        }
        if (galleryButton != null) {
            galleryButton.setOnClickListener(null);
            galleryButton = null;
        }
        if (eraserButton != null) {
            eraserButton.setOnClickListener(null);
            eraserButton = null;
        }
        if (topButton != null) {
            topButton.setOnTouchListener(null);
            topButton = null;
        }
        if (bottomButton != null) {
            bottomButton.setOnTouchListener(null);
            bottomButton = null;
        }
        if (leftButton != null) {
            leftButton.setOnTouchListener(null);
            leftButton = null;
        }
        if (rightButton != null) {
            rightButton.setOnTouchListener(null);
            rightButton = null;
        }
    }

    private void releaseActivity() {
        if (activity != null) {
            activity = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

}
