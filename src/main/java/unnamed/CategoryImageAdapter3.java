/*
 * A RecyclerView adapter that shows the caller's list of CardObject entries as rows of three
 * kinds. A null entry becomes a progress row, an entry whose jsonId is -11 becomes a refresh row,
 * and every other entry becomes an image row. The constructor adds a scroll listener that reports,
 * through pageAppendListener, whether the scroll has reached position 10. The same listener asks
 * loadMoreListener for the next page once the end is near. The loadingMore flag lets only one such
 * request out until the caller calls finishLoadingMore. Image rows load their picture through
 * ImageLoader, and onViewRecycled clears that load again.
 */
package unnamed;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.view.MaxHeightLinearLayout;
import com.ui.view.MyCardView;

import java.util.ArrayList;

public class CategoryImageAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private ItemCallback itemClickListener;
    private IntBooleanCallback loadMoreListener;
    private ProgressCallback pageAppendListener;
    /**
     * These names are swapped against their contents: the scroll listener stores the last visible
     * position in firstVisiblePosition and the total item count in lastVisiblePosition.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * Read once in the constructor; every image row passes it to setMaxHeightDp, so a later
     * rotation or resize is not picked up.
     */
    private final int screenWidth;

    /**
     * These three values are returned by getItemViewType and matched in onCreateViewHolder, so the
     * two methods must stay in step.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_REFRESH = 2;

    /**
     * Starts as true, so no load-more request fires until the caller first calls
     * finishLoadingMore.
     */
    private Boolean loadingMore = true;
    private Boolean hasMore = false;
    /**
     * Never advanced here; the caller moves it with setPage, and both callbacks read it through
     * getPage.
     */
    private Integer page = 1;
    /**
     * The constructor replaces this with the caller's own list, so changes the caller makes show
     * up in getItemCount. The caller must still notify the adapter of them.
     */
    private ArrayList<CardObject> items = new ArrayList<>();
    /**
     * If this is null, the pro label is always hidden, because the null check is part of the
     * condition for showing it.
     */
    ArrayList<Integer> purchasedIds = new ArrayList<>();

    /**
     * While this is false, setTypeIcon hides the GIF icon and shows the play icon for every URL.
     */
    private boolean showTypeIcons = false;

    /**
     * CategoryImageAdapter3 constructor.
     *
     * @param activity The activity that this adapter is associated with.
     * @param recyclerView The RecyclerView that this adapter is attached to.
     * @param imageLoader The ImageLoader used to load images.
     * @param items The list of items to display.
     * @param purchasedIds The list of purchased item IDs.
     */
    public CategoryImageAdapter3(Activity activity, RecyclerView recyclerView, ImageLoader imageLoader, ArrayList<CardObject> items, ArrayList<Integer> purchasedIds) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
        this.items = items;
        this.purchasedIds = purchasedIds;
        screenWidth = DisplayUtils2.getScreenWidth(activity);

        Log.i("CategoryImageAdapterNew", "jsonList: "+this.items.size());

        // The listener is added only if the RecyclerView and its layout manager already exist when
        // the adapter is built. The cast needs a LinearLayoutManager or a subclass of it.
        if (recyclerView != null){

            final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (layoutManager != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // The child count plus the first visible position approximates how far the
                        // list has scrolled. For example, a first visible position of 7 with 4
                        // children gives 11, which meets the threshold of 10 and sends true. The
                        // result is sent on every scroll event, not only when it changes.
                        int visiblePro =  layoutManager.getChildCount();
                        int itemCount = layoutManager.findFirstVisibleItemPosition();

                        if ((itemCount + visiblePro) >= 10){

                            if (pageAppendListener != null) {
                                pageAppendListener.onEnabledChanged(true);
                            }
                        }
                        else {
                            if (pageAppendListener != null) {
                                pageAppendListener.onEnabledChanged(false);
                            }
                        }


                        // Take an item count of 20. A last visible position of 17 fires the
                        // request, because 20 <= 20. A position of 16 does not, because 20 > 19.
                        // The request is also skipped while loadingMore is true.
                        lastVisiblePosition = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        if (!loadingMore && lastVisiblePosition <= firstVisiblePosition + 3) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onOptionChanged(getPage(), getHasMore());
                            }

                            // Set even when no listener is registered, so scrolling stays blocked
                            // from further requests until finishLoadingMore resets it.
                            loadingMore = true;
                        }
                    }
                });
            }
        }
        else
            Log.i("CategoryImageAdapterNew", "recyclerView getting Null ");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only the stored reference changes here; the scroll listener stays on the view given to
        // the constructor.
        this.recyclerView = recyclerView;
        Log.i("CategoryImageAdapterNew", "onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Sets the ItemCallback to handle item click events.
     *
     * @param itemClickListener The ItemCallback to handle item click events.
     */
    public void setItemClickListener(ItemCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Sets the ProgressCallback that is told about scroll position changes and refresh clicks.
     *
     * @param listener The ProgressCallback to notify.
     */
    public void setPageAppendListener(ProgressCallback listener) {
        this.pageAppendListener = listener;
    }
    /**
     * Sets the IntBooleanCallback to handle cases when more items need to be loaded.
     *
     * @param listener The IntBooleanCallback to handle cases when more items need to be loaded.
     */
    public void setLoadMoreListener(IntBooleanCallback listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Gets the current page number.
     *
     * @return The current page number.
     */
    public Integer getPage() {
        return page;
    }

    /**
     * Sets the current page number.
     *
     * @param page The current page number.
     */
    public void setPage(Integer page) {
        this.page = page;
    }
    /**
     * Gets whether there are more items to be loaded.
     *
     * @return The Boolean value indicating whether there are more items to be loaded.
     */
    public Boolean getHasMore() {
        return hasMore;
    }
    /**
     * Sets whether there are more items to be loaded.
     *
     * @param hasMore The Boolean value indicating whether there are more items to be loaded.
     */
    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Lets the scroll listener send its next load-more request. The caller should call this after
     * its page has been added, or after a failed load.
     */
    public void finishLoadingMore() {
        loadingMore = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_IMAGE) {
            View aspectRatioView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_aspect_ratio_cat_img, parent, false);
            return new AspectRatioViewHolder(aspectRatioView);
        } else if (viewType == TYPE_LOADING) {
            View loadingItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_loading_item, parent, false);
            return new LoadingViewHolder(loadingItem);
        } else if (viewType == TYPE_REFRESH) {
            View refreshItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_refresh_item, parent, false);
            return new RefreshViewHolder(refreshItem);
        }
        // Reached only for a view type other than the three constants, and getItemViewType never
        // returns one.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AspectRatioViewHolder) {
            final AspectRatioViewHolder aspectHolder = (AspectRatioViewHolder) holder;
            // getItemViewType routed this position to an image row, so the entry is non-null here.
            final CardObject card = items.get(position);

            aspectHolder.setAspectRatio(card.getWidth(), card.getHeight());

            // A null or empty sample image leaves the image view and its icons as they are.
            if (card.getSampleImage() != null && card.getSampleImage().length() > 0) {
                String url = card.getSampleImage();
                aspectHolder.loadImage(url);
                aspectHolder.setTypeIcon(url);
            }
            // The pro label shows only when all four hold: isFree equals 0, no ad-free purchase is
            // recorded, purchasedIds is non-null, and it does not contain this card's jsonId.
            if (card.getIsFree()!=null && card.getIsFree() == 0 && !SessionManager.getInstance().isAdFreePurchased() && purchasedIds != null && !purchasedIds.contains(card.getJsonId()))
                aspectHolder.proLabel.setVisibility(View.VISIBLE);
            else
                aspectHolder.proLabel.setVisibility(View.GONE);

            // The card is captured at bind time, but the position is read when the click happens.
            // That position can be RecyclerView.NO_POSITION (-1) if the row is being removed.
            aspectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemSelected(((AspectRatioViewHolder) holder).getAdapterPosition(), card);
                    }
                }
            });
        } else if (holder instanceof RefreshViewHolder){
            ((RefreshViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageAppendListener != null) {
                        pageAppendListener.onIndexChanged(getPage());
                    } else {
                        Log.i("CategoryImageAdapterNew", "pageAppendListener getting null.");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Called when a view created by this adapter has been recycled.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof AspectRatioViewHolder) {
            AspectRatioViewHolder aspectHolder = (AspectRatioViewHolder) holder;
            // Clears any pending or finished load for this ImageView, so a reused holder does not
            // show an earlier card's image.
            imageLoader.clear(aspectHolder.frontImage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placed in the list to show a progress row at the end during a load.
        if(items.get(position)==null) {
            // a null item shows the progress bar loading layout
            return TYPE_LOADING;
        } else {
            // An entry with a null jsonId falls through to an ordinary image row.
            if(items.get(position)!=null && items.get(position).getJsonId()!=null && items.get(position).getJsonId() == -11) {
                return TYPE_REFRESH;
            } else {
                return TYPE_IMAGE;
            }
        }
    }

    /**
     * Needs no binding; onBindViewHolder has no branch for it.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadMoreProgress;

        // here setting the id for the progress bar loading layout
        public LoadingViewHolder(View view) {
            super(view);
            loadMoreProgress=view.findViewById(R.id.loadMore);
        }
    }

    class RefreshViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found but never given its own listener; clicks on the row go through the itemView
         * listener set in onBindViewHolder.
         */
        public ImageView loadMoreButton;

        public RefreshViewHolder(View itemView) {
            super(itemView);
            loadMoreButton = itemView.findViewById(R.id.btnLoadMore);
        }
    }

    /**
     *
     * This class represents a RecyclerView.ViewHolder for an aspect ratio image item.
     * It contains the ImageView, ProgressBar, CardView, TextView, and other UI elements.
     */
    class AspectRatioViewHolder extends RecyclerView.ViewHolder {

        private ImageView frontImage;
        private ProgressBar progressBar;
        private TextView proLabel;
        private MyCardView cardView;
        private MaxHeightLinearLayout clickContainer;
        private ImageView playVideoIcon,gifIcon;

        public AspectRatioViewHolder(View aspectRatioView) {
            super(aspectRatioView);
            progressBar = aspectRatioView.findViewById(R.id.progressBar);
            frontImage = aspectRatioView.findViewById(R.id.frontCard);
            proLabel = aspectRatioView.findViewById(R.id.proLabel);
            playVideoIcon = aspectRatioView.findViewById(R.id.icPlayVideo);
            gifIcon = aspectRatioView.findViewById(R.id.icPlayGIF);
            clickContainer = aspectRatioView.findViewById(R.id.clickView);
            cardView = (MyCardView) aspectRatioView.findViewById(R.id.layoutFHostFront);
        }

        /**
         * The ratio is width divided by height, so 1080 by 1920 gives 0.5625. Float division does
         * not throw on a zero height; it gives Infinity or NaN instead. The try block only guards
         * what cardView.setAspectRatio itself throws.
         */
        void setAspectRatio(float width, float height) {
            Log.i("CategoryImageAdapterNew", "setAspectRatio: sample_height   : "+height+" : "+width+" : screen width : "+ screenWidth);
            clickContainer.setMaxHeightDp(screenWidth, activity);
            try {
                cardView.setAspectRatio(width / height, width, height);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        void loadImage(String url) {
            if (url != null) {
                try {
                    // The progress bar is shown before the request starts. Each exit path hides
                    // it: failure, success, or an exception thrown while starting the request.
                    progressBar.setVisibility(View.VISIBLE);
                    imageLoader.loadIntoWithOptions(frontImage, url, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false in both callbacks lets Glide go on with its normal
                            // handling of the target, such as setting the drawable or an error
                            // placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, Priority.IMMEDIATE);
                } catch (Throwable ex) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Only mp4 and gif are told apart. The default branch shows the play icon, the same as
         * mp4, so any other extension is shown as a video.
         */
        void setTypeIcon(String filePath){
            if (showTypeIcons) {
                switch (FileUtils2.getFileExtension(filePath)) {
                    case "mp4":
                        gifIcon.setVisibility(View.GONE);
                        playVideoIcon.setVisibility(View.VISIBLE);
                        break;
                    case "gif":
                        gifIcon.setVisibility(View.VISIBLE);
                        playVideoIcon.setVisibility(View.GONE);
                        break;
                    default:
                        gifIcon.setVisibility(View.GONE);
                        playVideoIcon.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                gifIcon.setVisibility(View.GONE);
                playVideoIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
