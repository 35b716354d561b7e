/*
 * Backs a grid of shape images with the same row scheme and paging as the horizontal strip. Null
 * entries become full-width loading rows, entries with image id -11 become full-width load-more
 * rows, and other entries become image cells. The constructor gives the GridLayoutManager a span
 * lookup and a scroll listener; the listener reports to pageAppendListener and, once setLoaded has
 * armed it, asks paginationListener for the next page. Each cell loads its entry's original image
 * as a thumbnail, then loads the adapter-wide filePath into a second image view. Tapping a free or
 * unlocked cell passes its URL, the whole list and its position to itemClickListener, and tapping
 * a locked one calls the purchase listener.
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

public class ObCShapeImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "atl";
    /**
     * Per instance, so each grid keeps its own flag, separately from the strip adapter's flag.
     * blockAppend below writes it.
     */
    private Boolean appendAllowed = true;
    /**
     * View type codes; the span lookup and onCreateViewHolder both match on them.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_REFRESH = 2;
    private ArrayList<ImagePage.PageItem> items;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    /**
     * One path shared by every cell. It is loaded into each cell's preview view after that cell's
     * thumbnail is ready.
     */
    private String filePath;
    /**
     * Receives taps: onItemsLoaded is called with the original image URL, this adapter's list and
     * the tapped position.
     */
    private OnItemsLoadedListener itemClickListener;
    private int totalItemCount;
    private OnValueChangeListener pageAppendListener;
    private int lastVisibleItemPosition;
    private OnToggleChangeListener paginationListener;
    /**
     * Page number passed to paginationListener and, on a load-more tap, to pageAppendListener. It
     * is set through setNextPage.
     */
    private Integer currentPage = 1;
    /**
     * Per instance as well, so setHasMore on one instance affects only that grid.
     */
    private Boolean hasMore = false;


    private OnShapeActionListener purchaseListener;

    public ObCShapeImageAdapter(Context context, ImageLoader imageLoader, RecyclerView recyclerView, ArrayList<ImagePage.PageItem> items, String filePath) {
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
        this.items = items;
        this.filePath = filePath;
        // Read once here, so later changes to the listener held by ShapeConfigManager do not reach
        // this adapter.
        this.purchaseListener = ShapeConfigManager.getInstance().getShapeListener();

        Log.i(TAG, "ObCShapeImageAdapter: filePath : " + filePath);
        // items must not be null; it is dereferenced here for the log.
        Log.i(TAG, "jsonList: " + items.size());

        if (recyclerView != null) {
            // The cast requires a GridLayoutManager on the view before construction. Without a
            // manager, neither the span lookup nor the scroll listener is installed, so
            // placeholder rows take one span and paging never fires.
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if(layoutManager != null) {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // getItemViewType reads items, so the list must hold index position whenever the
                        // grid asks for a span. Shrinking the list without notifying the adapter
                        // breaks this.
                        switch (getItemViewType(position)) {
                            // Example: with a span count of 3, an image cell takes 1 span while a
                            // loading or load-more row takes all 3 and so fills its own line.
                            case TYPE_ITEM:
                                return 1;
                            case TYPE_LOADING:
                                return layoutManager.getSpanCount();
                            case TYPE_REFRESH:
                                return layoutManager.getSpanCount();
                            default:
                                return 1;
                        }
                    }
                });


                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        int visibleItemCount = layoutManager.getChildCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        // Example: 9 cells on screen starting at position 12 gives 21, so true is
                        // sent. A boolean is sent on every scroll callback.
                        if (visibleItemCount + firstVisibleItemPosition >= 20) {
                            if (pageAppendListener != null) {
                                pageAppendListener.onBooleanValueChanged(true);
                            }
                        } else {
                            if (pageAppendListener != null) {
                                pageAppendListener.onBooleanValueChanged(false);
                            }
                        }

                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        // Example: 40 items with the last visible at 31 gives 40 <= 41, so the
                        // current page and hasMore go to paginationListener once. The flag then
                        // goes back to true until setLoaded arms it again.
                        if (!appendAllowed && totalItemCount <= (lastVisibleItemPosition+10)) {

                            if (paginationListener != null) {
                                paginationListener.onValueChanged(getCurrentPage(), getHasMore());
                            }

                            appendAllowed = true;
                        }

                    }
                });
            }
            }else {
            Log.i(TAG, "recyclerView getting Null ");
        }
    }

    /**
     * Replaces the view given to the constructor. The scroll listener and span lookup stay tied to
     * the constructor's layout manager.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        this.recyclerView = r;
        Log.i(TAG, "onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(r);
    }

    public void setItemClickListener(OnItemsLoadedListener listener) {
        itemClickListener = listener;
    }

    public void setOnToggleChangeListener(OnToggleChangeListener listener) {
        paginationListener = listener;
    }

    public void setOnValueChangeListener(OnValueChangeListener pageAppendListener) {
        this.pageAppendListener = pageAppendListener;
    }

    private Integer getCurrentPage() {
        return currentPage;
    }

    public void setNextPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    private Boolean getHasMore() {
        return hasMore;
    }

    /**
     * Value passed as the second argument to paginationListener on the next armed request.
     */
    public void setLoadMoreEnabled(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Arms one page request for this instance only. It is sent on the next scroll event that finds
     * the end within 10 items.
     */
    public void setLoaded() {
        appendAllowed = false;
    }

    /**
     * Unknown view types give null, but getItemViewType only returns the three codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_cs_shape_image_item, parent, false);
            return new ImageHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_cs_view_loading_item, parent, false);
            return new LoadingHolder(view);
        } else if (viewType == TYPE_REFRESH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_cs_view_refresh_item, parent, false);
            return new LoadMoreHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            final ImagePage.PageItem item = items.get(position);

            // A null item at a cell position skips all binding. getItemViewType maps null entries
            // to the loading type, so cells normally hold non-null items.
            if (item != null) {

                // Here a null isFree counts as locked. The pro tag is hidden for free items or
                // when ShapeConfigManager reports enabled.
                if((item.getIsFree() != null && item.getIsFree() ==1) || ShapeConfigManager.getInstance().isEnabled()) {
                    imageHolder.proTag.setVisibility(View.GONE);
                } else {
                    imageHolder.proTag.setVisibility(View.VISIBLE);
                }

                // A null or empty original URL starts no load.
                if(item.getOriginalImg() != null && item.getOriginalImg().length() > 0) {
                    imageHolder.loadImage(item.getOriginalImg());
                }

                imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no itemClickListener the tap does nothing. position is the value
                        // captured at bind time, so that is what the listener receives even if
                        // rows have shifted since; the SuppressLint on the parameter silences the
                        // lint check against capturing it.
                        if (itemClickListener != null) {
                            if (item.getIsFree() == 1 || ShapeConfigManager.getInstance().isEnabled()) {
                                itemClickListener.onItemsLoaded(item.getOriginalImg(), items, position);
                            } else {
                                if (purchaseListener != null) {
                                    Log.i(TAG, "onClick: goto purchase screen");
                                    purchaseListener.onCancel2();
                                }
                            }
                        }
                    }
                });
            }

        } else if (holder instanceof LoadMoreHolder) {
            final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Tapping the load-more row sends the current page to pageAppendListener instead of
            // waiting for the scroll check.
            loadMoreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageAppendListener != null) {
                        pageAppendListener.onIntValueChanged(getCurrentPage());
                    } else {
                        Log.i(TAG, "obCShapePageAppendListener getting null.");
                    }
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: null gives TYPE_LOADING (1), image id -11 gives TYPE_REFRESH (2), and anything
        // else, including a null id, gives TYPE_ITEM (0).
        return (items.get(position) == null) ? TYPE_LOADING : (items.get(position) != null && items.get(position).getImgId() != null && items.get(position).getImgId() == -11) ? TYPE_REFRESH : TYPE_ITEM;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Both image views go to imageLoader.clear, since a cell binds images into both.
        if (holder instanceof ImageHolder) {
            imageLoader.clear(((ImageHolder) holder).thumbnail);
            imageLoader.clear(((ImageHolder) holder).previewImage);

        }
    }


    /**
     * Full-width row for a null entry. Its spinner shows from creation and it is never bound.
     */
    class LoadingHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.loadMore);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full-width row for the -11 entry; onBindViewHolder sets its tap handler.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {

        ImageView loadMoreButton;

        LoadMoreHolder(View v) {
            super(v);
            loadMoreButton = v.findViewById(R.id.btnLoadMore);
        }
    }


    /**
     * Cell holder: thumbnail gets the item's URL, previewImage gets the shared filePath, and
     * proTag marks locked items.
     */
    class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView previewImage;
        private ProgressBar progressBar;
        private TextView proTag;

        public ImageHolder(View view) {
            super(view);

            progressBar = view.findViewById(R.id.progressBar);
            thumbnail = view.findViewById(R.id.stickerThumb);
            previewImage = view.findViewById(R.id.stickerPreview);
            proTag = view.findViewById(R.id.ic_pro_tag);

        }


        public void loadImage(String url) {
            try {

                // The preview is hidden and the bar shown while the thumbnail loads. A null URL
                // only hides the bar.
                if (url != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    previewImage.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "loadImage: imageResponse.getPreviewURL() : " + url);
                    imageLoader.loadIntoWithOptions(thumbnail, url, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The preview load starts only after the thumbnail is ready. The bar
                            // is hidden when this second load succeeds or fails, and returning
                            // false leaves setting the drawable to Glide.
                            imageLoader.loadIntoCacheable(previewImage, filePath, new RequestListener<Drawable>() {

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
                            }, false);
                            // The preview view is made visible as soon as its load is started, not
                            // when that load finishes.
                            previewImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }, Priority.HIGH);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

            } catch (Throwable e) {
                // Any Throwable while starting the loads hides the bar.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
