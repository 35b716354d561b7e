/*
 * Shows a horizontal strip of color swatches and a button that opens a full color dialog, and
 * passes either kind of choice to an EditCallback through onColorChanged. A swatch tap first
 * stores its position as the background position in the shared ShapePreferences singleton, then
 * forwards position and color. A dialog pick forwards -1 as the position and does not touch
 * ShapePreferences. Each time the fragment becomes visible to the user, the swatch selection is
 * reset to ShapeConstants.NO_SELECTION.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ColorPickerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "atp";
    /**
     * Receives every color choice. When it is null, swatch taps neither notify anyone nor write
     * the background position, and dialog picks are dropped.
     */
    private EditCallback listener;
    private RecyclerView colorRecycler;
    private ArrayList<Integer> colors = new ArrayList<>();
    private ImageView colorPickerButton;
    private String initialColor = "";
    private ColorPickerAdapter colorAdapter = null;
    /**
     * Captured in onAttach and used as the Context for the adapter, the resource colors, the
     * layout manager and the dialog.
     */
    private Activity activity;

    public static ColorPickerFragment newInstance(EditCallback listener) {
        ColorPickerFragment colorPickerFragment = new ColorPickerFragment();
        colorPickerFragment.setListener(listener);
        return colorPickerFragment;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArgs = getArguments();

        if (mArgs != null) {
            // Bundle.getString returns null when the "color" key is absent, so this can replace
            // the empty default with null.
            initialColor = mArgs.getString("color");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page is shown, any highlighted swatch is cleared. refreshAdapter tolerates
        // a call that arrives before the adapter exists.
        if (isVisibleToUser) {
            Log.i(TAG, "VISIBLE");
            refreshAdapter();
        } else {
            Log.i(TAG, "HIDE");
        }
    }

    public void refreshAdapter() {
        // Any Throwable raised while resetting the selection is printed and swallowed, so
        // visibility changes never crash the host.
        try {
            if (colorAdapter != null) {
                colorAdapter.selectColor(ShapeConstants.NO_SELECTION);
                colorAdapter.notifyDataSetChanged();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ob_cs_fragment_ob_cshape_color, container, false);
        colorPickerButton = view.findViewById(R.id.btnColorPicker);
        colorRecycler = view.findViewById(R.id.listAllColor);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colorPickerButton.setOnClickListener(this);
        // Runs after onCreateView has bound colorRecycler, which populateColorAdapter
        // dereferences.
        populateColorAdapter();
    }

    private void populateColorAdapter() {
        Log.i(TAG, "populateColorAdapter: ");
        if (colors != null)
            colorAdapter = new ColorPickerAdapter(activity,
                    colors, new ColorPickerAdapter.ColorSelectListener() {
                @Override
                public void onColorSelected(int position, int color) {
                    Log.i(TAG, "OnColorChanged: position : " + position);
                    if (listener != null) {
                        // This is the same background position GradientPickerFragment reads to
                        // decide which gradient card to highlight.
                        ShapePreferences.getInstance().setBackgroundPosition(position);
                        listener.onColorChanged(position, color);
                    }
                }
            }, ContextCompat.getColor(activity, android.R.color.transparent),
                    ContextCompat.getColor(activity, R.color.colorAccent));

        // The strip starts with no swatch selected.
        colorAdapter.selectColor(ShapeConstants.NO_SELECTION);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnColorPicker) {

            showColorPicker();

        }
    }

    private void showColorPicker() {
        try {

            // The dialog is built only for a usable activity. Otherwise the click just logs.
            if (NetworkUtils2.isActivityValid(activity)) {
                // The dialog always opens at ColorDialog.DEFAULT_COLOR, not at the currently
                // applied color.
                ColorDialog mColorDialog = ColorDialog.newInstance(activity, ColorDialog.DEFAULT_COLOR);
                mColorDialog.setColorPickedListener(new ColorDialog.ColorPickedListener() {
                    @Override
                    public void onColorPicked(int i, String colorText) {
                        if (listener != null) {
                            Log.e(TAG, "Color Picked : " + i);
                            // -1 never occurs as a list position, so the callback can tell a
                            // dialog pick from a swatch tap.
                            listener.onColorChanged(-1, i);
                        }
                    }
                });
                // init, then prepare, then show, in this order.
                mColorDialog.init();
                mColorDialog.prepare();
                mColorDialog.show();
            } else {
                Log.e(TAG, "activity getting null.");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter and button references and detaches the adapter from the list. Each
        // step is null-guarded.
        if (colorAdapter != null)
            colorAdapter = null;

        if (colorRecycler != null) {
            colorRecycler.setAdapter(null);
        }

        if (colorPickerButton != null)
            colorPickerButton = null;

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Repeats the adapter release from onDestroy. The guards keep a second pass harmless.
        if (colorAdapter != null)
            colorAdapter = null;

        if (colorRecycler != null) {
            colorRecycler.setAdapter(null);
        }
    }
}
