/*
 * Shows the transparent-fill choice as a tappable sample inside a card. The card is highlighted in
 * the accent color when ShapePreferences records background type 1 at position 0. Tapping the
 * sample notifies the EditCallback, stores position 0 and highlights the card at once. The
 * highlight is read again from the preferences when the view is created and each time the page
 * becomes visible.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

public class TransparentColorFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "atx";

    private CardView colorLayout;
    private ImageView sampleImage;
    private EditCallback listener;
    private Activity activity;

    public static TransparentColorFragment newInstance(EditCallback listener) {
        // The listener is set on the instance itself, not stored in the fragment arguments.
        TransparentColorFragment bundle = new TransparentColorFragment();
        bundle.setListener(listener);
        return bundle;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must be an Activity, because any other context makes this cast throw
        // ClassCastException; the stored activity supplies colors to ContextCompat.getColor.
        activity = (Activity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can deliver this hint before onCreateView has run, so the null check on
        // colorLayout skips the refresh until the views exist.
        if (isVisibleToUser && colorLayout != null) {
            updateBackgroundColor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ob_cs_fragment_trans_color, container, false);

        // Initialize views
        colorLayout = rootView.findViewById(R.id.layColor);
        sampleImage = rootView.findViewById(R.id.sample1);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the initial highlight from the preferences before the click handler is attached.
        updateBackgroundColor();
        sampleImage.setOnClickListener(this);
    }

    public void updateBackgroundColor() {
        // Highlighting requires both getBackgroundType() == 1 and getBackgroundPosition() == 0; any other combination
        // shows a transparent card.
        if (ShapePreferences.getInstance().getBackgroundType() == 1 && ShapePreferences.getInstance().getBackgroundPosition() == 0) {
            Log.i(TAG, "onViewCreated: if");
            colorLayout.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else {
            Log.i(TAG, "onViewCreated: else");
            colorLayout.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sample1) {
            // Without a listener the tap does nothing: no callback, no stored position and no
            // highlight.
            if (listener != null) {
                listener.onTransparentSelected();
                // Only the position is written here; a later updateBackgroundColor keeps the
                // highlight only if getBackgroundType() is also 1.
                ShapePreferences.getInstance().setBackgroundPosition(0);
                colorLayout.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clear listener to avoid memory leaks
        clearListener();
        releaseViews();
    }

    private void releaseViews() {
        if (sampleImage != null) {
            sampleImage = null;
        }
        if (colorLayout != null) {
            colorLayout = null;
        }
    }

    private void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
