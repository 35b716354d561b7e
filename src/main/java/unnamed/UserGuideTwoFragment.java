/*
 * Inflates the middle guide page from its layout resource; the fragment holds no state, listeners
 * or arguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.digitalvideobusinesscardmakes.R;

/**
 * Second page of the first-run guide: editing a card.
 */
public class UserGuideTwoFragment extends Fragment {

    public UserGuideTwoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the
        // FragmentManager.
        return inflater.inflate(R.layout.fragment_user_guide_two, container, false);
    }
}
