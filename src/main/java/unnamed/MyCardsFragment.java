package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The home screen's "my cards" tab. No screen adds it to the pager at present, so it holds no
 * views; NEWBusinessCardMainActivity only refreshes it when it is the current page.
 */
public class MyCardsFragment extends Fragment {
}
