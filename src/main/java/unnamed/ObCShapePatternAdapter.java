/*
 * Shows a list of pattern images, each in a card whose background color marks the selected
 * pattern. Binding loads a pattern's original image, colors its card from the saved
 * ShapePreferences state, and sets a tap handler. The tap clears the old card, saves the tapped
 * position to ShapePreferences, reports the pattern's original image URL to patternClickListener,
 * and highlights the new card. The RecyclerView used for the tap lookups is captured only in
 * onAttachedToRecyclerView.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ObCShapePatternAdapter extends RecyclerView.Adapter {

    public static final String TAG = "atn";
    private Context context;
    private RecyclerView recyclerView;
    private PatternClickListener patternClickListener;
    private ImageLoader imageLoader;
    private ArrayList<ImageListData.ImageUrlEntry> patterns;
    /**
     * Position of the last tap in this adapter; the -1 set in the constructor means none yet.
     */
    private int selectedPosition;
    private int defaultColor;
    private int selectedColor;

    public void setPatternClickListener(PatternClickListener patternClickListener) {
        this.patternClickListener = patternClickListener;
    }

    /**
     * patterns must be non-null because its size is logged here, and the list is kept as passed.
     */
    public ObCShapePatternAdapter(Context context, ImageLoader imageLoader, ArrayList<ImageListData.ImageUrlEntry> patterns, int defaultColor, int selectedColor) {
        this.patterns = new ArrayList<>();
        this.selectedPosition = -1;
        this.context = context;
        this.imageLoader = imageLoader;
        this.patterns = patterns;
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;

        Log.i(TAG, "ObCShapePatternAdapter: Size of Pattern List : " + patterns.size());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The raw adapter type forces a cast. onCreateViewHolder only creates PatternHolder, so
        // every holder bound here is one.
        bindPattern((PatternHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createPatternHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.releaseHolder((PatternHolder) holder);
    }


    public PatternHolder createPatternHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_cs_pattern_item, parent, false);
        return new PatternHolder(view);
    }

    public void bindPattern(final PatternHolder holder, final int position) {
        try {
            holder.bind(patterns.get(position));

            // The check below runs after this one and sets the color again, so ShapePreferences
            // decides the final color: selected only when the saved background type is 4 and the
            // saved position equals this position.
            if (selectedPosition == position) {
                holder.colorLayout.setCardBackgroundColor(selectedColor);
            } else {
                holder.colorLayout.setCardBackgroundColor(defaultColor);
            }

            if (ShapePreferences.getInstance().getBackgroundType() == 4 && ShapePreferences.getInstance().getBackgroundPosition() == position) {
                holder.colorLayout.setCardBackgroundColor(selectedColor);
            } else {
                holder.colorLayout.setCardBackgroundColor(defaultColor);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos is the view's current layout position, read through the RecyclerView
                    // captured when the adapter was attached.
                    int pos = recyclerView.getChildLayoutPosition(view);
                    // The old card is found by selectedPosition and reset. A null result means
                    // that row is not laid out, and its color is then set on its next bind.
                    PatternHolder previousHolder = (PatternHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);

                    if (previousHolder != null) {
                       if (previousHolder != null) {
                            previousHolder.colorLayout.setCardBackgroundColor(defaultColor);
                        }
                    }
                    
                    // The position is saved and reported only when a listener is set, but
                    // selectedPosition and the highlight below change either way.
                    if (patternClickListener != null) {
                        ShapePreferences.getInstance().setBackgroundPosition(pos);
                        patternClickListener.onPatternClick(patterns.get(pos).getOriginalImg());
                    }

                    selectedPosition = pos;
                    holder.colorLayout.setCardBackgroundColor(selectedColor);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseHolder(final PatternHolder holder) {
        // Calls the base recycle hook, then hands the sample image view to imageLoader.clear
        // before the holder is reused.
        super.onViewRecycled(holder);
        this.imageLoader.clear(holder.sampleImage);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        // The only place recyclerView is set, and the tap handler in bindPattern reads it. The
        // base method is not called here.
        this.recyclerView = r;
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    public class PatternHolder extends RecyclerView.ViewHolder {

        private ImageView sampleImage;
        private CardView colorPickerView;
        private CardView colorLayout;
        private ProgressBar progressBar;
        private ImageListData.ImageUrlEntry pattern;

        public PatternHolder(View view) {
            super(view);

            sampleImage = view.findViewById(R.id.sample1);
            progressBar = view.findViewById(R.id.progressBar);
            colorPickerView = view.findViewById(R.id.color_picker_view);
            colorLayout = view.findViewById(R.id.layColor);

        }

        public void bind(ImageListData.ImageUrlEntry item) {
            this.pattern = item;

            // Loading is gated on a non-empty compressed URL, but the URL that is loaded is the
            // original one.
            if ((this.pattern.getCompressedImg() != null && this.pattern.getCompressedImg().length() > 0)) {
                loadImage(this.pattern.getOriginalImg());
            }
        }

        public void loadImage(String url) {
            try {
                // An empty URL or a missing image view hides the bar. Otherwise the bar shows
                // until a callback hides it, and returning false leaves the result to Glide.
                if (sampleImage != null && !url.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    imageLoader.loadInto(sampleImage, url, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    });
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
