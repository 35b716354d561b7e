/*
 * Shows template cards in a RecyclerView from a list of TemplateJson entries, and turns a null
 * entry into an empty placeholder row. onBindViewHolder sizes each card from the template's width
 * and height and styles it by the preview-original flag. It then loads the sample image through
 * the shared ImageLoader, with a progress bar and failure views, sets the media badge and the pro
 * label, and wires taps to the ItemCallback from setListener. Recycling hands the image view to
 * the loader, and previewMode changes how badges are chosen.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.view.MaxHeightLinearLayout;
import com.ui.view.MyCardView;

import java.util.ArrayList;

public class CategoryImageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ImageLoader imageLoader;
    private ItemCallback listener;
    /**
     * Replaced by the caller's list in the constructor, so the adapter reads that same list and
     * later changes show only after the caller notifies it.
     */
    private ArrayList<TemplateJson> items = new ArrayList<>();
    /**
     * Read once at construction and passed to every card's max-height setup, so a later rotation
     * or resize is not picked up.
     */
    private final int screenWidth;
    /**
     * Type 1 marks a null entry in items. Only type 0 gets a card holder in onCreateViewHolder.
     */
    private final int typeEmpty = 1;
    private final int typeItem = 0;
    /**
     * False until setPreviewMode(true), so by default updateMediaType shows the video icon on
     * every card.
     */
    private boolean previewMode = false;

    /**
     * Looks up all child views once in the constructor; binds and image callbacks then reuse these
     * references.
     */
    class CategoryImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView failedIcon;
        private RelativeLayout failedImageLayout;
        private TextView failedText;
        private MyCardView frontCard;
        private ImageView frontImage;
        private ImageView menuButton;
        private RelativeLayout notGeneratedLayout;
        private TextView proLabel;
        private CardView mainCard;
        private MaxHeightLinearLayout clickView;
        private ProgressBar progressBar;
        private ImageView playVideoIcon;
        private ImageView playGifIcon;

        public CategoryImageViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.frontImage = view.findViewById(R.id.frontCard);
            this.proLabel = view.findViewById(R.id.proLabel);
            this.playVideoIcon = view.findViewById(R.id.icPlayVideo);
            this.playGifIcon = view.findViewById(R.id.icPlayGIF);
            this.menuButton = view.findViewById(R.id.btnMenu);
            this.clickView = view.findViewById(R.id.clickView);
            this.frontCard = view.findViewById(R.id.layoutFHostFront);
            this.failedImageLayout = view.findViewById(R.id.imgPreviewFailed);
            this.notGeneratedLayout = view.findViewById(R.id.layPreviewNotGenerate);
            this.failedIcon = view.findViewById(R.id.ic_preview_failed);
            this.failedText = view.findViewById(R.id.txt_preview_failed);
            this.mainCard = view.findViewById(R.id.mainCardView);
        }

        void loadSample(String str) {
            if (str != null) {
                try {
                    // The spinner is shown and the failure views hidden first, because a recycled
                    // holder may still show the failed state of its previous item.
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.notGeneratedLayout.setVisibility(View.GONE);
                    this.failedIcon.setVisibility(View.GONE);
                    this.failedText.setVisibility(View.GONE);
                    // Centre-inside keeps the whole sample visible within the card, and IMMEDIATE
                    // priority puts these loads ahead of lower-priority requests.
                    CategoryImageAdapter2.this.imageLoader.loadIntoWithRequest(this.frontImage, str, new RequestOptions().centerInside(), new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException imageLoadError, Object obj, Target<Drawable> backgroundImageTarget, boolean z) {
                            CategoryImageViewHolder.this.progressBar.setVisibility(View.GONE);
                            CategoryImageViewHolder.this.notGeneratedLayout.setVisibility(View.VISIBLE);
                            CategoryImageViewHolder.this.failedIcon.setVisibility(View.VISIBLE);
                            CategoryImageViewHolder.this.failedText.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still pass the failure on to the target
                            // as usual, after the failure views are shown here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> backgroundImageTarget, DataSource imageDataSource, boolean z) {
                            // Only the spinner is hidden here, since the failure views were
                            // already hidden before the load started.
                            CategoryImageViewHolder.this.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, Priority.IMMEDIATE);
                } catch (Throwable th) {
                    // An exception thrown while starting the load only hides the spinner, and the
                    // failure views stay hidden.
                    this.progressBar.setVisibility(View.GONE);
                }
            } else {
                // A null path shows the not-generated state at once, without calling the loader.
                this.progressBar.setVisibility(View.GONE);
                this.notGeneratedLayout.setVisibility(View.VISIBLE);
                this.failedIcon.setVisibility(View.VISIBLE);
                this.failedText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The ratio is width / height. For example, 1080 x 1920 gives 0.5625. A height of 0 gives
         * an infinite or NaN ratio.
         */
        void setAspectRatio(float width, float height) {
            Log.i("CategoryImageAdapter", "setAspectRatio: " + width + " : " + height + " : " + width + " : screen width : " + CategoryImageAdapter2.this.screenWidth);
            // The maximum height comes from the screen width, not from the template's size.
            this.clickView.setMaxHeightDp(CategoryImageAdapter2.this.screenWidth, CategoryImageAdapter2.this.activity);
            this.frontCard.setAspectRatio(width / height, width, height);
        }

        // In preview mode the badge follows the sample file's extension
        void updateMediaType(String str) {
            if (CategoryImageAdapter2.this.previewMode) {
                // Only a result of exactly "gif" or "mp4" picks a badge. Any other extension,
                // including the result for the empty string passed when there is no sample, hides
                // both icons.
                String extension = FileUtils2.getFileExtension(str);
                switch (extension) {
                    case "gif":
                        // 0 is View.VISIBLE and 8 is View.GONE.
                        this.playGifIcon.setVisibility(0);
                        this.playVideoIcon.setVisibility(8);
                        break;
                    case "mp4":
                        this.playGifIcon.setVisibility(8);
                        this.playVideoIcon.setVisibility(0);
                        break;
                    default:
                        this.playGifIcon.setVisibility(8);
                        this.playVideoIcon.setVisibility(8);
                        break;
                }
            } else {
                // Outside preview mode the file is ignored, so even a card without a sample shows
                // the video icon.
                this.playGifIcon.setVisibility(8);
                this.playVideoIcon.setVisibility(0);
            }
        }
    }

    /**
     * The list must be non-null because its size is logged here. It is kept by reference, not
     * copied.
     */
    public CategoryImageAdapter2(Activity activity, ImageLoader imageLoader, ArrayList<TemplateJson> arrayList) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.items = arrayList;
        Log.i("CategoryImageAdapter", "jsonList: " + arrayList.size());
        this.screenWidth = DisplayUtils2.getScreenWidth(activity);
    }

    public void setListener(ItemCallback itemCallback) {
        this.listener = itemCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only view type 0 produces a card holder. Other types get an empty view.
        if (i != 0) {
            return new RecyclerView.ViewHolder(new View(viewGroup.getContext())) {
            };
        }
        // Inflated with the parent but attachToRoot false, so the layout params from the XML root
        // apply and RecyclerView adds the view itself.
        return new CategoryImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mydesign_img, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Placeholder holders for null entries have no child views and are left unbound.
        if (viewHolder instanceof CategoryImageViewHolder) {
            final CategoryImageViewHolder categoryImageViewHolder = (CategoryImageViewHolder) viewHolder;
            // Only non-null entries get here, since getItemViewType gives null entries type 1 and
            // they receive placeholder holders.
            final TemplateJson templateJson = this.items.get(i);
            categoryImageViewHolder.setAspectRatio(templateJson.getWidth(), templateJson.getHeight());
            // A missing previewOriginal counts as true, giving a flat, transparent card without
            // the failed overlay. Only an explicit false shows imgPreviewFailed on an elevated
            // white card (-1 is opaque white, 0 fully transparent) with compat padding. Both
            // branches set every property because holders are reused.
            if (templateJson.getPreviewOriginal() == null || templateJson.getPreviewOriginal().booleanValue()) {
                categoryImageViewHolder.failedImageLayout.setVisibility(8);
                categoryImageViewHolder.mainCard.setCardElevation(0.0f);
                categoryImageViewHolder.mainCard.setRadius(6.0f);
                categoryImageViewHolder.mainCard.setCardBackgroundColor(0);
                categoryImageViewHolder.mainCard.setUseCompatPadding(false);
            } else {
                categoryImageViewHolder.failedImageLayout.setVisibility(0);
                categoryImageViewHolder.mainCard.setCardElevation(6.0f);
                categoryImageViewHolder.mainCard.setRadius(6.0f);
                categoryImageViewHolder.mainCard.setCardBackgroundColor(-1);
                categoryImageViewHolder.mainCard.setUseCompatPadding(true);
            }
            // A null or empty sample path gives the not-generated state without a load, and
            // updateMediaType("") then hides both badges only in preview mode.
            if (templateJson.getSampleImg() == null || templateJson.getSampleImg().length() <= 0) {
                categoryImageViewHolder.progressBar.setVisibility(8);
                categoryImageViewHolder.notGeneratedLayout.setVisibility(0);
                categoryImageViewHolder.failedIcon.setVisibility(0);
                categoryImageViewHolder.failedText.setVisibility(0);
                categoryImageViewHolder.updateMediaType("");
                Log.i("CategoryImageAdapter", "onBindViewHolder: NULL");
            } else {
                Log.i("CategoryImageAdapter", "onBindViewHolder: " + templateJson.getSampleImg());
                String sampleImg = templateJson.getSampleImg();
                categoryImageViewHolder.loadSample(sampleImg);
                categoryImageViewHolder.updateMediaType(sampleImg);
            }
            // The pro label shows only when isFree is exactly 0 and isAdFreePurchased is false.
            // For example, isFree 0 with no purchase shows it, while isFree 1, a null isFree or a
            // purchase hides it.
            if (templateJson.getIsFree() == null || templateJson.getIsFree().intValue() != 0 || SessionManager.getInstance().isAdFreePurchased()) {
                categoryImageViewHolder.proLabel.setVisibility(8);
            } else {
                categoryImageViewHolder.proLabel.setVisibility(0);
            }
            // Listeners are replaced on each bind and read getAdapterPosition when the tap
            // happens, so they report the current position. They ignore taps while the holder has
            // no position (-1).
            categoryImageViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CategoryImageAdapter2.this.listener != null && categoryImageViewHolder.getAdapterPosition() != -1) {
                        CategoryImageAdapter2.this.listener.onItemToggled(categoryImageViewHolder.getAdapterPosition(), Boolean.valueOf(true));
                    }
                }
            });
            // The tap passes the current position together with the templateJson captured at bind
            // time.
            categoryImageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CategoryImageAdapter2.this.listener != null && categoryImageViewHolder.getAdapterPosition() != -1) {
                        CategoryImageAdapter2.this.listener.onItemSelected(categoryImageViewHolder.getAdapterPosition(), templateJson);
                    }
                }
            });
            // A long press reports the same toggle as the menu button.
            categoryImageViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (CategoryImageAdapter2.this.listener != null && categoryImageViewHolder.getAdapterPosition() != -1) {
                        CategoryImageAdapter2.this.listener.onItemToggled(categoryImageViewHolder.getAdapterPosition(), Boolean.valueOf(true));
                    }
                    // Returning true consumes the long press, so no ordinary click
                    // (onItemSelected) follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too, and each becomes an empty placeholder row.
        return this.items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Placeholder holders have no image view, so only card holders are passed to
        // imageLoader.clear before reuse.
        if (viewHolder instanceof CategoryImageViewHolder) {
            this.imageLoader.clear(((CategoryImageViewHolder) viewHolder).frontImage);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Null entries get type 1, which onCreateViewHolder turns into an empty View; every other
        // entry gets type 0.
        return this.items.get(i) == null ? 1 : 0;
    }

    /**
     * Only cards bound after this call pick up the new mode, because nothing is redrawn here.
     */
    public void setPreviewMode(boolean z) {
        this.previewMode = z;
    }
}
