/*
 * Shows an add-to-gallery button and one cancel button, chosen by the current orientation, and
 * forwards taps to the ClickListener given through setListener. Cancel also reports onCancel(2)
 * and pops the host fragment manager's back stack when it has entries. onDestroyView unhooks and
 * drops the buttons, while onDestroy and onDetach both run releaseState to drop the activity, the
 * listener and the item list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class BackgroundOptFragment2 extends ProgressBaseFragment implements View.OnClickListener {

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    private ImageView addToGalleryButton;
    private ImageView cancelButton;
    private ImageView landCancelButton;

    private ClickListener listener;
    private Activity hostActivity;
    private ArrayList<CatalogItem> items = new ArrayList();


    private int selectedIndex = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the cancel button for the current orientation is looked up (1 is portrait), so the
        // other field stays null.
        View view = inflater.inflate(R.layout.camera_fragment_main, container, false);
        addToGalleryButton = (ImageView) view.findViewById(R.id.btnAddToGallery);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 1) {
            cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
        } else {
            landCancelButton = (ImageView) view.findViewById(R.id.btnLandCancel);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addToGalleryButton.setOnClickListener(this);
        // Reads the orientation again and must match the choice made in onCreateView, since the
        // other button field is null.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == 1) {
            cancelButton.setOnClickListener(this);
        } else {
            landCancelButton.setOnClickListener(this);
        }
    }

    public void onClick(View v) {
        // Both cancel ids share one path.
        switch (v.getId()) {
            case R.id.btnLandCancel:
            case R.id.btnCancel:
                if (this.listener != null) {
                    this.listener.onCancel(2);
                }
                // popBackStackImmediate throws IllegalStateException once the manager's state is
                // saved; any Throwable is caught and printed so the click cannot crash.
                try {
                    FragmentManager manager = getFragmentManager();
                    // With no back-stack entries, nothing is popped.
                    if (manager == null || manager.getBackStackEntryCount() <= 0) {
                        Log.i("BackgroundOptFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                        return;
                    } else {
                        Log.i("BackgroundOptFragment", "Remove Fragment : " + manager.popBackStackImmediate());
                        return;
                    }
                } catch (Throwable exp) {
                    exp.printStackTrace();
                    return;
                }
            case R.id.btnAddToGallery:
                // Add to gallery only forwards to the listener; with no listener set, the tap does
                // nothing.
                if (this.listener != null) {
                    this.listener.onAddToGallery();
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Once the view is gone, the click listeners and button references are cleared.
     */
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("BackgroundOptFragment", "onDestroyView: ");
        onCancel2();
    }

    public void onDestroy() {
        super.onDestroy();
        Log.e("BackgroundOptFragment", "onDestroy: ");
        releaseState();
    }

    public void onDetach() {
        super.onDetach();
        Log.e("BackgroundOptFragment", "onDetach: ");
        releaseState();
    }

    private void onCancel2() {
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }
        if (this.landCancelButton != null) {
            this.landCancelButton.setOnClickListener(null);
            this.landCancelButton = null;
        }
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }
        if (this.addToGalleryButton != null) {
            this.addToGalleryButton.setOnClickListener(null);
            this.addToGalleryButton = null;
        }
    }

    /**
     * Runs from both onDestroy and onDetach; the null checks make the second call do nothing.
     */
    private void releaseState() {

        if (this.hostActivity != null) {
            this.hostActivity = null;
        }
        if (this.listener != null) {
            this.listener = null;
        }

        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }
}
