/*
 * Drives a paged grid of StockVideo entries with three row kinds: a video card, a null entry drawn
 * as a full-width loading spinner, and an entry with id -11 drawn as a full-width refresh button.
 * The constructor takes a RecyclerView whose layout manager is already a GridLayoutManager and
 * installs a span lookup and a scroll listener on it. On each scroll, pageAppendListener hears
 * whether the view has reached about position 20. While canAppendPage is false after
 * lockPageAppend, pageLoadListener is called once with the current page and the loadMoreEnabled
 * flag when the last visible row comes within ten of the end. canAppendPage and loadMoreEnabled
 * are static, so every instance shares them.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StockVideoPagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "avc";

    /**
     * Starts true, so the page-load call stays off until lockPageAppend sets it false; the scroll
     * listener sets it back to true after firing.
     */
    private static Boolean canAppendPage = true;
    private static Boolean loadMoreEnabled = false;

    /**
     * Updated on every scroll: firstVisible takes the layout manager's item count and lastVisible
     * the last visible position.
     */
    private int firstVisible, lastVisible;

    private Context context;

    private ArrayList<StockVideo> items;
    private StockItemListener itemClickListener;
    private ImageLoader imageLoader;
    /**
     * onAttachedToRecyclerView replaces this reference, but the span lookup and scroll listener
     * stay on the view given to the constructor.
     */
    private RecyclerView recyclerView;

    private ToggleListener2 pageLoadListener;
    private ValueListener pageAppendListener;

    /**
     * View types: 0 for a video card, 1 for the null loading row, 2 for the id -11 refresh row.
     */
    private final int typeImage = 0;
    private final int typeLoading = 1;
    private final int typeRefresh = 2;

    /**
     * Page number reported to both listeners; it starts at 1 until setCurrentPage changes it.
     */
    private Integer currentPage = 1;

    public StockVideoPagingAdapter(Context context, ImageLoader imageLoader, RecyclerView recyclerView,
                                   ArrayList<StockVideo> items) {

        this.context = context;
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
        this.items = items;

        try {
            if (recyclerView != null) {

                // The layout manager must be a GridLayoutManager; any other type makes this cast
                // throw ClassCastException, which the catch below does not handle.
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                // With no layout manager set yet, neither the span lookup nor the scroll listener
                // is installed, so paging never fires for this adapter.
                if (layoutManager != null) {
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // In a 3-column grid the loading and refresh rows return 3 and so fill
                            // a whole row, while a video card returns 1.
                            switch (getItemViewType(position)) {
                                case typeLoading:
                                    Log.i(TAG, "getSpanSize: VIEW_TYPE_LOADING : " + layoutManager.getSpanCount());
                                    return layoutManager.getSpanCount(); // number of columns of the grid
                                case typeRefresh:
                                    Log.i(TAG, "getSpanSize: VIEW_TYPE_REFRESH : " + layoutManager.getSpanCount());
                                    return layoutManager.getSpanCount(); // number of columns of the grid
                                default:
                                    Log.i(TAG, "getSpanSize: Default");
                                    return 1;
                            }
                        }
                    });

                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Holds the first visible position; the end counts as reached once
                            // that plus the number of attached child views is 20 or more, for
                            // example 14 + 6.
                            final int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            boolean endHasBeenReached = lastVisibleItem + layoutManager.getChildCount() >= 20;

                            // Reported on every scroll event, true or false, so the listener sees
                            // each change in both directions.
                            if (endHasBeenReached) {
                                if (pageAppendListener != null) {
                                    pageAppendListener.onStateChanged(true);
                                }
                            } else {
                                if (pageAppendListener != null) {
                                    pageAppendListener.onStateChanged(false);
                                }
                            }

                            firstVisible = layoutManager.getItemCount();
                            lastVisible = layoutManager.findLastVisibleItemPosition();

                            if (!canAppendPage) {
                                // Fires when the item count is at most ten past the last visible
                                // position: with 40 items and position 30 visible, 40 <= 40
                                // triggers.
                                if (firstVisible <= lastVisible + 10) {
                                    if (pageLoadListener != null) {
                                        pageLoadListener.onToggle(getCurrentPage(), getLoadMoreEnabled());
                                    }
                                    // Reset right after firing so the call happens once per
                                    // lockPageAppend.
                                    canAppendPage = true;
                                }
                            }
                        }
                    });

                }
            } else {
                Log.i(TAG, "recyclerView getting Null ");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        Log.i(TAG, "onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnStockImageListener(StockItemListener listener) {
        this.itemClickListener = listener;
    }

    public void setPageLoadListener(ToggleListener2 listener) {
        this.pageLoadListener = listener;
    }

    public void setPageAppendListener(ValueListener listener) {
        this.pageAppendListener = listener;
    }

    private Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    private Boolean getLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(Boolean loadMoreEnabled) {
        // Writes the static field, so it changes the value that every instance reports.
        StockVideoPagingAdapter.loadMoreEnabled = loadMoreEnabled;
    }

    public void lockPageAppend() {
        // Arms the scroll trigger; the next scroll within ten items of the end calls
        // pageLoadListener.
        StockVideoPagingAdapter.canAppendPage = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == typeImage) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_stock_vid_image_item, parent, false);
            return new ImageViewHolder(view);

        } else if (viewType == typeLoading) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
            return new LoadingViewHolder(view);

        } else if (viewType == typeRefresh) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_refresh_item, parent, false);
            return new RefreshViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Any exception while binding is printed, and the row keeps whatever was set before it.
        try {

            if (holder instanceof ImageViewHolder) {

                final ImageViewHolder imageHolder = (ImageViewHolder) holder;
                final StockVideo video = items.get(position);

                if (video != null) {

                    // Cleared first so a recycled card does not show an old time; with no picture
                    // id, neither the thumbnail nor the duration is set.
                    imageHolder.timerText.setText("");

                    if (video.getPictureId() != null) {

                        // LOAD THUMBNAIL
                        if (video.getPictureId() != null) {
                            imageHolder.loadThumbnail( ServerConfig.stockThumbnailUrl + video.getPictureId() + "_640x360.jpg");
                        }

                        // SET DURATION
                        if (video.getDuration() != null) {
                            // Seconds are split into minutes and seconds with hours dropped: 3725
                            // gives 02:05.
                            int minutes = (int) (video.getDuration() % 3600) / 60;
                            int seconds = (int) (video.getDuration() % 60);
                            String durationText = String.format("%02d:%02d", minutes, seconds);
                            imageHolder.timerText.setText(durationText);
                        }

                    }

                }
                // The menu button reports true and a card tap false, each with the video and
                // position captured when the row was bound.
                imageHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            Log.i(TAG, "onClick: onClickStockImageListener not null");
                            itemClickListener.onItemAction(true, video, position);
                        } else {
                            Log.i(TAG, "onClick: onClickStockImageListener is null");
                        }
                    }
                });

                imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemAction(false, video, position);
                        } else {
                            Log.i(TAG, "onClick: ");
                        }
                    }
                });

            } else if (holder instanceof RefreshViewHolder) {
                final RefreshViewHolder refreshViewHolder = (RefreshViewHolder) holder;
                refreshViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageAppendListener != null) {
                            // A tap on the refresh row reports the current page number to
                            // onIndexChanged.
                            pageAppendListener.onIndexChanged(getCurrentPage());
                        } else {
                            Log.i(TAG, "pageAppendListener getting null.");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Examples: a null entry gives 1, an entry with id -11 gives 2, and an entry with id 5 or a
     * null id gives 0; the null check on getId comes first, so unboxing it cannot throw.
     */
    @Override
    public int getItemViewType(int position) {
        // null marks the loading row, an id of -11 marks the refresh row
        return items.get(position) != null ?
                (items.get(position).getId() != null && items.get(position).getId() == -11 ? typeRefresh : typeImage) : typeLoading;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Clears the thumbnail through the ImageLoader so the next bind starts blank.
            imageLoader.clear(imageHolder.thumbnail);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private ImageView thumbnail, menuButton;
        private TextView timerText;

        public ImageViewHolder(View view) {
            super(view);
            menuButton = view.findViewById(R.id.btnMenu);
            progressBar = view.findViewById(R.id.progressBar);
            thumbnail = view.findViewById(R.id.stickerThumb);
            timerText = view.findViewById(R.id.txtTimer);
        }

        /**
         * The spinner is hidden in every outcome: a null URL, an error thrown by the loader, or a
         * failure or success reported by Glide.
         */
        public void loadThumbnail(String previewURL) {

            if (previewURL != null) {
                try {
                    Log.i(TAG, "loadImage: imageResponse.getPreviewURL() : " + previewURL);
                    imageLoader.loadIntoWithOptions(thumbnail, previewURL,
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            },
                            Priority.HIGH);
                } catch (Throwable ex) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.loadMore);
            // Made visible on creation, so every loading row shows the spinner.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class RefreshViewHolder extends RecyclerView.ViewHolder {
        ImageView refreshButton;

        RefreshViewHolder(View view) {
            super(view);
            refreshButton = view.findViewById(R.id.btnLoadMore);
        }
    }
}
