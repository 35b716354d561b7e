/*
 * Shows a list of colors for stickers and passes on the chosen color, a request to open a full
 * color picker, or a close. The ClickListener given to newInstance receives onColorChosen and
 * openColorPicker. The list's selection is taken from StickerSettings.color at setup and each time
 * the page becomes visible. Only the landscape layout has a cancel button, which pops the back
 * stack.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

public class StickerColorFragment extends ProgressBaseFragment implements View.OnClickListener {

    private RecyclerView colorList;
    private ImageView colorPickerButton, cancelButton;
    ColorPickerAdapter2 colorAdapter;
    /**
     * Read from the "color" argument in onCreate; getString gives null when the key is missing.
     */
    private String color = "";

    private Activity hostActivity;
    private ClickListener callback;

    /**
     * The callback is set on the instance rather than passed through arguments. A fragment
     * recreated by the system therefore comes back without it, and its button and color taps do
     * nothing until setCallback is called.
     */
    public static StickerColorFragment newInstance( ClickListener callback) {
        StickerColorFragment fragment =  new StickerColorFragment();
        fragment.setCallback(callback);
        return  fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            color = arg.getString("color");
        }
    }

    /**
     * Each time the page becomes visible, the selection is reset to StickerSettings.color.
     * Before onViewCreated the adapter is null and nothing happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ( isVisibleToUser )
        {
            Log.i("StickerColorFragment", "VISIBLE");
            onCancel2();
        }
        else
            Log.i("StickerColorFragment", "HIDE");
    }

    /**
     * Moves the adapter's selection to the shared StickerSettings.color and redraws the list, so a
     * color chosen elsewhere shows as selected here.
     */
    public void onCancel2() {
        try {
            if (colorAdapter != null) {
                colorAdapter.positionOfColor(StickerSettings.color);
                colorAdapter.notifyDataSetChanged();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }


    public void setCallback(ClickListener callback) {
        this.callback = callback;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.background_color_fragment, container, false);
        colorList = rootView.findViewById(R.id.listAllFont);
        colorPickerButton = rootView.findViewById(R.id.btnColorPicker);

        // the cancel button exists only in the landscape layout
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            cancelButton = rootView.findViewById(R.id.btnCancel);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the same orientation test as onCreateView, so setOnClickListener is only called
        // when cancelButton was looked up.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            cancelButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);


        setupColorList();
    }

    private void setupColorList() {

        // The adapter reports a position and a color int, and only the color is forwarded.
        // ContextCompat resolves both color resources against hostActivity, so this must run after
        // onAttach has set it.
        colorAdapter = new ColorPickerAdapter2(hostActivity, new ColorPickerAdapter2.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position, int color) {
                if (callback != null)
                    callback.onColorChosen(color);
            }
        }, ContextCompat.getColor(hostActivity, android.R.color.transparent), ContextCompat.getColor(hostActivity, R.color.color_dark));

        colorAdapter.positionOfColor(StickerSettings.color);

        colorAdapter.positionOfColor(StickerSettings.color);
        LinearLayoutManager layout = new LinearLayoutManager(hostActivity);

        // In portrait the colors sit in a row; in other orientations they sit in a column.
        if (hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("StickerColorFragment", "ORIENTATION_PORTRAIT");
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
        else {
            Log.e("StickerColorFragment", "ORIENTATION_LANDSCAPE");
            layout.setOrientation(LinearLayoutManager.VERTICAL);
        }
        colorList.setLayoutManager(layout);


        colorList.setAdapter(colorAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnColorPicker: {
                if (callback != null)
                    callback.openColorPicker();
                break;
            }
            case R.id.btnCancel: {
                closeFragment();
                break;
            }
        }
    }

    /**
     * Pops the top entry of the fragment manager that holds this fragment, at once rather than
     * queued. With an empty back stack it only logs the child manager's count, and nothing closes.
     */
    public void closeFragment() {
        try {
            FragmentManager manager = getFragmentManager();
            if (manager != null && manager.getBackStackEntryCount() > 0) {
                Log.i("StickerColorFragment", "Remove Fragment : " + manager.popBackStackImmediate());
            } else {
                Log.i("StickerColorFragment", "Back Stack Entry Count : " + getChildFragmentManager().getBackStackEntryCount());
            }
        }catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("StickerColorFragment", "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("StickerColorFragment", "onDestroy: ");
        releaseReferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("StickerColorFragment", "onDetach: ");
        releaseReferences();
    }

    /**
     * Detaches the adapter from the list and drops the listeners and views, so the destroyed view
     * tree is not held. After this, onCancel2 finds colorAdapter null and does nothing.
     */
    private void releaseViews() {
        if (colorList != null) {
            colorList.setAdapter(null);
            colorList = null;
        }
        if (colorPickerButton != null) {
            colorPickerButton.setOnClickListener(null);
            colorPickerButton = null;
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (colorAdapter != null)
            colorAdapter = null;

    }

    /**
     * Called from both onDestroy and onDetach; the second call finds both references already null.
     */
    private void releaseReferences() {
        if (hostActivity != null)
            hostActivity = null;

        if (callback != null)
            callback = null;
    }


}
