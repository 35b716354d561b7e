/*
 * Shows a fixed grid of 25 two-color gradient swatches, each a LinearLayout painted with a
 * diagonal gradient inside a CardView frame. Tapping a card sets background type 3 and a position
 * from 1 to 25 in the shared ShapePreferences singleton. It then sends a freshly built
 * GradientDrawable with the same two colors to EditCallback.onGradientChanged and tints that
 * card's frame with the accent color while every other frame goes transparent. onCreateView binds
 * the views and, if type 3 is stored, restores the highlight. onViewCreated paints the swatches
 * and wires the clicks. Whenever the page becomes visible again, the highlight is re-derived from
 * the stored preferences. Each color pair is written twice, once for painting and once in onClick,
 * so both places must change together for a swatch to match what the callback receives.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

public class GradientPickerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ato";

    /**
     * Target for gradient choices. When it is null, onClick does nothing at all, including not
     * writing ShapePreferences.
     */
    private EditCallback listener;
    /**
     * Inner swatch N, looked up by view id gN, whose background is the painted gradient. N is also
     * the position stored for that swatch.
     */
    private LinearLayout gradientLayout1, gradientLayout2, gradientLayout3, gradientLayout4, gradientLayout5;
    private LinearLayout gradientLayout6, gradientLayout7, gradientLayout8, gradientLayout9, gradientLayout10;
    private LinearLayout gradientLayout11, gradientLayout12, gradientLayout13, gradientLayout14, gradientLayout15;
    private LinearLayout gradientLayout16, gradientLayout17, gradientLayout18, gradientLayout19, gradientLayout20;
    private LinearLayout gradientLayout21, gradientLayout22, gradientLayout23, gradientLayout24, gradientLayout25;

    /**
     * Outer frame N, looked up by view id gcN. Its card background color marks selection: accent
     * when selected, transparent otherwise. Every card uses this fragment as its click listener.
     */
    private CardView gradientCard1, gradientCard2, gradientCard3, gradientCard4, gradientCard5;
    private CardView gradientCard6, gradientCard7, gradientCard8, gradientCard9, gradientCard10;
    private CardView gradientCard11, gradientCard12, gradientCard13, gradientCard14, gradientCard15;
    private CardView gradientCard16, gradientCard17, gradientCard18, gradientCard19, gradientCard20;
    private CardView gradientCard21, gradientCard22, gradientCard23, gradientCard24, gradientCard25;
    /**
     * Card most recently passed to selectCard, or null after the highlight has been cleared.
     */
    private CardView selectedCard;
    private Activity activity;

    public static GradientPickerFragment newInstance(EditCallback editCallback) {
        GradientPickerFragment fragment = new GradientPickerFragment();
        fragment.setListener(editCallback);
        return fragment;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used as the Context for every ContextCompat.getColor lookup. The cast throws if the host
        // Context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ob_cs_fragment_background,
                container, false);

        // Must run before highlightSelectedGradient, which dereferences the card fields.
        bindViews(view);

        // Type 3 is the value onClick stores for a gradient background. This restores the
        // highlight when the view is recreated.
        if (ShapePreferences.getInstance().getBackgroundType() == 3) {
            Log.i(TAG, "onCreateView:");
            highlightSelectedGradient();
        }

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView. Without a view the card fields are
        // still null, and the highlight calls would throw NullPointerException.
        if (isVisibleToUser && getView() != null) {
            Log.i(TAG, "setUserVisibleHint: ");

            if (ShapePreferences.getInstance().getBackgroundType() == 3) {

                Log.i(TAG, "setUserVisibleHint: 3333333");
                highlightSelectedGradient();
            } else
                selectCard(null);
        }
    }

    private void highlightSelectedGradient() {
        // Expected in 1 to 25, matching the positions onClick stores. Any other value leaves every
        // frame transparent, because the clear below runs first and no branch matches. For
        // example, a stored 12 tints only gradientCard12.
        int selectedGradient = ShapePreferences.getInstance().getBackgroundPosition();
         Log.i(TAG, "setSelectedColor: selectedGradient : " + selectedGradient);
         // Clears all frames first so at most one card is tinted afterwards.
         selectCard(null);
        // Tints the card directly instead of going through highlightCard, so the type check is not
        // repeated here. Callers check for type 3 before calling this method.
        if (selectedGradient == 1) {
            gradientCard1.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 2) {
            gradientCard2.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 3) {
            gradientCard3.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 4) {
            gradientCard4.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 5) {
            gradientCard5.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 6) {
            gradientCard6.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 7) {
            gradientCard7.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 8) {
            gradientCard8.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 9) {
            gradientCard9.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 10) {
            gradientCard10.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 11) {
            gradientCard11.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 12) {
            gradientCard12.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 13) {
            gradientCard13.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 14) {
            gradientCard14.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 15) {
            gradientCard15.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 16) {
            gradientCard16.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 17) {
            gradientCard17.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 18) {
            gradientCard18.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 19) {
            gradientCard19.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));

        } else if (selectedGradient == 20) {
            gradientCard20.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 21) {
            gradientCard21.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 22) {
            gradientCard22.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 23) {
            gradientCard23.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 24) {
            gradientCard24.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else if (selectedGradient == 25) {
            // 25 is the last position. No other branch exists, so larger values change nothing.
            gradientCard25.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Painting happens here rather than in onCreateView, after bindViews has filled the layout
        // fields.
        applyGradientBackgrounds();
        // All 25 cards share one listener, and onClick dispatches on the view id.
        gradientCard1.setOnClickListener(this);
        gradientCard2.setOnClickListener(this);
        gradientCard3.setOnClickListener(this);
        gradientCard4.setOnClickListener(this);
        gradientCard5.setOnClickListener(this);
        gradientCard6.setOnClickListener(this);
        gradientCard7.setOnClickListener(this);
        gradientCard8.setOnClickListener(this);
        gradientCard9.setOnClickListener(this);
        gradientCard10.setOnClickListener(this);
        gradientCard11.setOnClickListener(this);
        gradientCard12.setOnClickListener(this);
        gradientCard13.setOnClickListener(this);
        gradientCard14.setOnClickListener(this);
        gradientCard15.setOnClickListener(this);
        gradientCard16.setOnClickListener(this);
        gradientCard17.setOnClickListener(this);
        gradientCard18.setOnClickListener(this);
        gradientCard19.setOnClickListener(this);
        gradientCard20.setOnClickListener(this);
        gradientCard21.setOnClickListener(this);
        gradientCard22.setOnClickListener(this);
        gradientCard23.setOnClickListener(this);
        gradientCard24.setOnClickListener(this);
        gradientCard25.setOnClickListener(this);
    }

    private void applyGradientBackgrounds() {
        // Each pair is start color then end color, drawn from top-left to bottom-right. Pair N
        // must match the pair onClick sends for card N.
        setGradientBackground(gradientLayout1, "#f093fb", "#f5576c");
        setGradientBackground(gradientLayout2, "#00f2fe", "#4facfe");
        setGradientBackground(gradientLayout3, "#43e97b", "#38f9d7");
        setGradientBackground(gradientLayout4, "#2af598", "#009efd");
        setGradientBackground(gradientLayout5, "#ffb199", "#ff0844");
        setGradientBackground(gradientLayout6, "#b721ff", "#00f2fe");
        setGradientBackground(gradientLayout7, "#537895", "#09203f");
        setGradientBackground(gradientLayout8, "#cc208e", "#6713d2");
        setGradientBackground(gradientLayout9, "#699ed3", "#00005d");
        setGradientBackground(gradientLayout10, "#f3ed9f", "#e2bc00");
        setGradientBackground(gradientLayout11, "#ffe155", "#e57c00");
        setGradientBackground(gradientLayout12, "#ffe690", "#ff11a6");
        setGradientBackground(gradientLayout13, "#ffb76f", "#b61736");
        setGradientBackground(gradientLayout14, "#5970ff", "#4d0e82");
        setGradientBackground(gradientLayout15, "#99da5b", "#0d4b24");
        setGradientBackground(gradientLayout16, "#fad0c4", "#ff9a9e");
        setGradientBackground(gradientLayout17, "#fbc2eb", "#a18cd1");
        setGradientBackground(gradientLayout18, "#c2e9fb", "#a1c4fd");
        setGradientBackground(gradientLayout19, "#d4fc79", "#96e6a1");
        setGradientBackground(gradientLayout20, "#84fab0", "#8fd3f4");
        setGradientBackground(gradientLayout21, "#fbcdce", "#ef3f6b");
        setGradientBackground(gradientLayout22, "#16b5bc", "#022e97");
        setGradientBackground(gradientLayout23, "#f6f3ff", "#cd9cf2");
        setGradientBackground(gradientLayout24, "#80b5ff", "#0a4ebf");
        setGradientBackground(gradientLayout25, "#ff79d3", "#ff0d81");

    }

    private void bindViews(View view) {
        // Views are looked up from 25 down to 1, and the order has no effect. A missing id leaves
        // a field null, and the first later call on that field throws.
        gradientLayout25 = view.findViewById(R.id.g25);

        gradientLayout24 = view.findViewById(R.id.g24);
        gradientLayout23 = view.findViewById(R.id.g23);
        gradientLayout22 = view.findViewById(R.id.g22);
        gradientLayout21 = view.findViewById(R.id.g21);
        gradientLayout20 = view.findViewById(R.id.g20);
        gradientLayout19 = view.findViewById(R.id.g19);
        gradientLayout18 = view.findViewById(R.id.g18);
        gradientLayout17 = view.findViewById(R.id.g17);
        gradientLayout16 = view.findViewById(R.id.g16);
        gradientLayout15 = view.findViewById(R.id.g15);
        gradientLayout14 = view.findViewById(R.id.g14);
        gradientLayout13 = view.findViewById(R.id.g13);
        gradientLayout12 = view.findViewById(R.id.g12);
        gradientLayout11 = view.findViewById(R.id.g11);
        gradientLayout10 = view.findViewById(R.id.g10);
        gradientLayout9 = view.findViewById(R.id.g9);
        gradientLayout8 = view.findViewById(R.id.g8);
        gradientLayout7 = view.findViewById(R.id.g7);
        gradientLayout6 = view.findViewById(R.id.g6);
        gradientLayout5 = view.findViewById(R.id.g5);
        gradientLayout4 = view.findViewById(R.id.g4);
        gradientLayout3 = view.findViewById(R.id.g3);
        gradientLayout2 = view.findViewById(R.id.g2);
        gradientLayout1 = view.findViewById(R.id.g1);

        gradientCard25 = view.findViewById(R.id.gc25);

        gradientCard24 = view.findViewById(R.id.gc24);
        gradientCard23 = view.findViewById(R.id.gc23);
        gradientCard22 = view.findViewById(R.id.gc22);
        gradientCard21 = view.findViewById(R.id.gc21);
        gradientCard20 = view.findViewById(R.id.gc20);
        gradientCard19 = view.findViewById(R.id.gc19);
        gradientCard18 = view.findViewById(R.id.gc18);
        gradientCard17 = view.findViewById(R.id.gc17);
        gradientCard16 = view.findViewById(R.id.gc16);
        gradientCard15 = view.findViewById(R.id.gc15);
        gradientCard14 = view.findViewById(R.id.gc14);
        gradientCard13 = view.findViewById(R.id.gc13);
        gradientCard12 = view.findViewById(R.id.gc12);
        gradientCard11 = view.findViewById(R.id.gc11);
        gradientCard10 = view.findViewById(R.id.gc10);
        gradientCard9 = view.findViewById(R.id.gc9);
        gradientCard8 = view.findViewById(R.id.gc8);
        gradientCard7 = view.findViewById(R.id.gc7);
        gradientCard6 = view.findViewById(R.id.gc6);
        gradientCard5 = view.findViewById(R.id.gc5);
        gradientCard4 = view.findViewById(R.id.gc4);
        gradientCard3 = view.findViewById(R.id.gc3);
        gradientCard2 = view.findViewById(R.id.gc2);
        gradientCard1 = view.findViewById(R.id.gc1);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Each call
     * builds its own drawable, so no two swatches share drawable state.
     */
    public void setGradientBackground(LinearLayout view, String startColor, String endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        view.setBackground(gradientDrawable);
    }


    /**
     * Builds the same diagonal drawable as setGradientBackground, but returns a new object, so the
     * callback never receives a drawable that is also painted on a swatch.
     */
    public GradientDrawable createGradient(String startColor, String endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Set before the id dispatch because highlightCard, reached through selectCard, tints
            // only when the type is 3. Without this line, a tap made while another background type
            // was stored would leave the tapped card transparent.
            ShapePreferences.getInstance().setBackgroundType(3);
            int id = v.getId();

            // Each branch follows the same three steps in the same order. It stores the position,
            // sends the gradient, then moves the highlight. For example, tapping gc7 stores
            // position 7, sends #537895 to #09203f, and tints gradientCard7.
            if (id == R.id.gc1) {
                ShapePreferences.getInstance().setBackgroundPosition(1);
                listener.onGradientChanged(createGradient("#f093fb", "#f5576c"));
                selectCard(gradientCard1);

            } else if (id == R.id.gc2) {
                // Position 2 with the same pair that applyGradientBackgrounds paints on
                // gradientLayout2.
                ShapePreferences.getInstance().setBackgroundPosition(2);
                listener.onGradientChanged(createGradient("#00f2fe", "#4facfe"));
                selectCard(gradientCard2);
            } else if (id == R.id.gc3) {
                ShapePreferences.getInstance().setBackgroundPosition(3);
                listener.onGradientChanged(createGradient("#43e97b", "#38f9d7"));
                selectCard(gradientCard3);
            } else if (id == R.id.gc4) {
                ShapePreferences.getInstance().setBackgroundPosition(4);
                listener.onGradientChanged(createGradient("#2af598", "#009efd"));
                selectCard(gradientCard4);
            } else if (id == R.id.gc5) {
                ShapePreferences.getInstance().setBackgroundPosition(5);
                listener.onGradientChanged(createGradient("#ffb199", "#ff0844"));
                selectCard(gradientCard5);
            } else if (id == R.id.gc6) {
                ShapePreferences.getInstance().setBackgroundPosition(6);
                listener.onGradientChanged(createGradient("#b721ff", "#00f2fe"));
                selectCard(gradientCard6);
            } else if (id == R.id.gc7) {
                ShapePreferences.getInstance().setBackgroundPosition(7);
                listener.onGradientChanged(createGradient("#537895", "#09203f"));
                selectCard(gradientCard7);
            } else if (id == R.id.gc8) {
                ShapePreferences.getInstance().setBackgroundPosition(8);
                listener.onGradientChanged(createGradient("#cc208e", "#6713d2"));
                selectCard(gradientCard8);
            } else if (id == R.id.gc9) {
                ShapePreferences.getInstance().setBackgroundPosition(9);
                listener.onGradientChanged(createGradient("#699ed3", "#00005d"));
                selectCard(gradientCard9);
            } else if (id == R.id.gc10) {
                ShapePreferences.getInstance().setBackgroundPosition(10);
                listener.onGradientChanged(createGradient("#f3ed9f", "#e2bc00"));
                selectCard(gradientCard10);
            } else if (id == R.id.gc11) {
                ShapePreferences.getInstance().setBackgroundPosition(11);
                listener.onGradientChanged(createGradient("#ffe155", "#e57c00"));
                selectCard(gradientCard11);
            } else if (id == R.id.gc12) {
                ShapePreferences.getInstance().setBackgroundPosition(12);
                listener.onGradientChanged(createGradient("#ffe690", "#ff11a6"));
                selectCard(gradientCard12);
            } else if (id == R.id.gc13) {
                ShapePreferences.getInstance().setBackgroundPosition(13);
                listener.onGradientChanged(createGradient("#ffb76f", "#b61736"));
                selectCard(gradientCard13);
            } else if (id == R.id.gc14) {
                ShapePreferences.getInstance().setBackgroundPosition(14);
                listener.onGradientChanged(createGradient("#5970ff", "#4d0e82"));
                selectCard(gradientCard14);
            } else if (id == R.id.gc15) {
                ShapePreferences.getInstance().setBackgroundPosition(15);
                listener.onGradientChanged(createGradient("#99da5b", "#0d4b24"));
                selectCard(gradientCard15);
            } else if (id == R.id.gc16) {
                ShapePreferences.getInstance().setBackgroundPosition(16);
                listener.onGradientChanged(createGradient("#fad0c4", "#ff9a9e"));
                selectCard(gradientCard16);
            } else if (id == R.id.gc17) {
                ShapePreferences.getInstance().setBackgroundPosition(17);
                listener.onGradientChanged(createGradient("#fbc2eb", "#a18cd1"));
                selectCard(gradientCard17);
            } else if (id == R.id.gc18) {
                ShapePreferences.getInstance().setBackgroundPosition(18);
                listener.onGradientChanged(createGradient("#c2e9fb", "#a1c4fd"));
                selectCard(gradientCard18);
            } else if (id == R.id.gc19) {
                ShapePreferences.getInstance().setBackgroundPosition(19);
                listener.onGradientChanged(createGradient("#d4fc79", "#96e6a1"));
                selectCard(gradientCard19);
            } else if (id == R.id.gc20) {
                ShapePreferences.getInstance().setBackgroundPosition(20);
                listener.onGradientChanged(createGradient("#84fab0", "#8fd3f4"));
                selectCard(gradientCard20);
            } else if (id == R.id.gc21) {
                ShapePreferences.getInstance().setBackgroundPosition(21);
                listener.onGradientChanged(createGradient("#fbcdce", "#ef3f6b"));
                selectCard(gradientCard21);
            } else if (id == R.id.gc22) {
                ShapePreferences.getInstance().setBackgroundPosition(22);
                listener.onGradientChanged(createGradient("#16b5bc", "#022e97"));
                selectCard(gradientCard22);
            } else if (id == R.id.gc23) {
                ShapePreferences.getInstance().setBackgroundPosition(23);
                listener.onGradientChanged(createGradient("#f6f3ff", "#cd9cf2"));
                selectCard(gradientCard23);
            } else if (id == R.id.gc24) {
                ShapePreferences.getInstance().setBackgroundPosition(24);
                listener.onGradientChanged(createGradient("#80b5ff", "#0a4ebf"));
                selectCard(gradientCard24);
            } else if (id == R.id.gc25) {
                // Last branch. A click from any view whose id matches none of gc1 to gc25 still
                // sets type 3 but sends nothing.
                ShapePreferences.getInstance().setBackgroundPosition(25);
                listener.onGradientChanged(createGradient("#ff79d3", "#ff0d81"));
                selectCard(gradientCard25);
            }

        }
    }

    /**
     * Resets all 25 frames to transparent, then tints the given card if there is one. Passing null
     * therefore clears the whole grid. Every card field must be bound, or this throws
     * NullPointerException.
     */
    public void selectCard(CardView card) {
        selectedCard = card;
        gradientCard1.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard2.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard3.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard4.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard5.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard6.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard7.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard8.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard9.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard10.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        gradientCard11.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard12.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard13.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard14.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard15.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard16.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard17.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard18.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard19.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard20.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        gradientCard21.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard22.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard23.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard24.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        gradientCard25.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));

        if (card != null) {
            highlightCard(card);
        }
    }

    /**
     * Tints with the accent color only while the stored background type is 3. Otherwise the card
     * is set transparent like the rest.
     */
    public void highlightCard(CardView card) {
        if (ShapePreferences.getInstance().getBackgroundType() == 3) {
            card.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else {
            card.setCardBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Releases the swatch layout references once the fragment itself is destroyed.
        super.onDestroy();
        releaseViews();
    }

    /**
     * Clears only the 25 gradientLayout fields. Each guard skips a field that is already null, so
     * calling this twice has no further effect.
     */
    private void releaseViews() {
        if (gradientLayout1 != null) {
            gradientLayout1 = null;
        }
        if (gradientLayout2 != null) {
            gradientLayout2 = null;
        }
        if (gradientLayout3 != null) {
            gradientLayout3 = null;
        }
        if (gradientLayout4 != null) {
            gradientLayout4 = null;
        }
        if (gradientLayout5 != null) {
            gradientLayout5 = null;
        }
        if (gradientLayout6 != null) {
            gradientLayout6 = null;
        }
        if (gradientLayout7 != null) {
            gradientLayout7 = null;
        }
        if (gradientLayout8 != null) {
            gradientLayout8 = null;
        }
        if (gradientLayout9 != null) {
            gradientLayout9 = null;
        }
        if (gradientLayout10 != null) {
            gradientLayout10 = null;
        }
        if (gradientLayout11 != null) {
            gradientLayout11 = null;
        }
        if (gradientLayout12 != null) {
            gradientLayout12 = null;
        }
        if (gradientLayout13 != null) {
            gradientLayout13 = null;
        }
        if (gradientLayout14 != null) {
            gradientLayout14 = null;
        }
        if (gradientLayout15 != null) {
            gradientLayout15 = null;
        }
        if (gradientLayout16 != null) {
            gradientLayout16 = null;
        }
        if (gradientLayout17 != null) {
            gradientLayout17 = null;
        }
        if (gradientLayout18 != null) {
            gradientLayout18 = null;
        }
        if (gradientLayout19 != null) {
            gradientLayout19 = null;
        }
        if (gradientLayout20 != null) {
            gradientLayout20 = null;
        }
        if (gradientLayout21 != null) {
            gradientLayout21 = null;
        }
        if (gradientLayout22 != null) {
            gradientLayout22 = null;
        }
        if (gradientLayout23 != null) {
            gradientLayout23 = null;
        }
        if (gradientLayout24 != null) {
            gradientLayout24 = null;
        }
        if (gradientLayout25 != null) {
            gradientLayout25 = null;
        }

    }

}
