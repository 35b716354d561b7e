/*
 * A fragment that shows a list of colors and passes the chosen color, or a press of the picker
 * button, to a ClickListener callback. onCreateView finds the views, and onViewCreated attaches
 * the click handlers and builds the adapter, preselecting StickerSettings.textColor. The list
 * scrolls horizontally in portrait and vertically otherwise. When the fragment becomes visible,
 * setDefaultValue re-marks the adapter's selection from StickerSettings.textColor. View references
 * are dropped in onDestroyView, and the callback is dropped in onDestroy and onDetach.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import android.app.Activity;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

public class TextColorFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TextColorFragment";
    private Activity activity;
    /**
     * Stays empty when there is no arguments bundle, and becomes null if the bundle lacks the
     * "color" key, since getString returns null for a missing key.
     */
    private String color = "";

    private ImageView colorPickerButton;
    private ImageView cancelButton;
    private RecyclerView fontListView;
    private ColorPickerAdapter2 colorAdapter;

    private ClickListener callback;

    /**
     * The callback goes through a setter rather than a constructor argument, because fragments
     * keep the public no-argument constructor.
     */
    public static TextColorFragment newInstance(final ClickListener callback) {
        final TextColorFragment fragment = new TextColorFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    public TextColorFragment() {
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // Stores the host activity rather than the Context parameter; it later serves as the
        // context for the adapter and the layout manager.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();

        if (bundle != null) {
            color = bundle.getString("color");
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            Log.i(TAG, "VISIBLE");

            // This hint can arrive before onViewCreated, when colorAdapter is still null;
            // setDefaultValue then does nothing.
            setDefaultValue();

        } else {
            Log.i(TAG, "HIDE");
        }
    }

    public void setDefaultValue() {
        // Any Throwable is only printed, so a failure leaves the earlier selection on screen.
        try {
            if (colorAdapter != null) {
                // This local shadows the color field; the selection always comes from
                // StickerSettings.textColor.
                int color = StickerSettings.textColor;
                colorAdapter.positionOfColor(color);
                colorAdapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setCallback(final ClickListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.background_color_fragment, container, false);

        this.fontListView = rootView.findViewById(R.id.listAllFont);
        this.colorPickerButton = rootView.findViewById(R.id.btnColorPicker);
        // The cancel button is looked up only outside portrait, so cancelButton stays null in
        // portrait. onViewCreated repeats this test before attaching its listener.
        if (!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
            this.cancelButton = rootView.findViewById(R.id.btnCancel);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
            this.cancelButton.setOnClickListener(this);
        this.colorPickerButton.setOnClickListener(this);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        //setup color adapter
        colorAdapter = new ColorPickerAdapter2(activity, new ColorPickerAdapter2.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int pos, int color) {
                if (callback != null)
                    callback.onTextColorChanged(color);
            }
        }, ContextCompat.getColor(activity, android.R.color.transparent), ContextCompat.getColor(activity, R.color.color_dark));

        colorAdapter.positionOfColor(StickerSettings.textColor);
        colorAdapter.positionOfColor(StickerSettings.textColor);

        final LinearLayoutManager manager = new LinearLayoutManager(activity);

        // The orientation is read from the activity's resources. Portrait gives a horizontal
        // strip, and any other orientation gives a vertical list.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e(TAG, "ORIENTATION_PORTRAIT");
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        } else {
            Log.e(TAG, "ORIENTATION_LANDSCAPE");
            manager.setOrientation(LinearLayoutManager.VERTICAL);
        }

        // setup recyclerView
        this.fontListView.setLayoutManager(manager);
        this.fontListView.setAdapter(this.colorAdapter);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnColorPicker:
                if (callback != null)
                    callback.onColorPickerClicked();
                break;
            // Pops the fragment manager's back stack at once when it holds an entry. Otherwise it
            // only logs the child manager's count, and any exception is printed.
            case R.id.btnCancel:
                try {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null && fm.getBackStackEntryCount() > 0) {
                        Log.i(TAG, "Remove Fragment : " + fm.popBackStackImmediate());

                    } else {
                        Log.i(TAG, "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        releaseCallback();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        releaseCallback();
    }

    /**
     * Detaches the adapter and the click listeners from the views and clears every reference.
     * After this, setDefaultValue is a no-op until onViewCreated builds a new adapter.
     */
    private void releaseViews() {
        if (this.fontListView != null) {
            this.fontListView.setAdapter(null);
            this.fontListView = null;
        }

        if (this.colorPickerButton != null) {
            this.colorPickerButton.setOnClickListener(null);
            this.colorPickerButton = null;
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }

        if (this.colorAdapter != null) {
            this.colorAdapter = null;
        }
    }

    /**
     * Called from both onDestroy and onDetach. Once it has run, color selections and picker clicks
     * are no longer forwarded.
     */
    private void releaseCallback() {
        if (this.callback != null) {
            this.callback = null;
        }
    }
}
