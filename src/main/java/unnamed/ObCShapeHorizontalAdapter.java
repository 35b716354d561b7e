/*
 * Backs a horizontal RecyclerView strip of shape thumbnails with paging. Each entry of the items
 * list sets its row kind: a null entry shows a loading spinner, an entry whose image id is -11
 * shows a load-more button, and any other entry shows a shape. A shape carries a pro tag when it
 * is neither free nor unlocked through ShapeConfigManager. A scroll listener added in the
 * constructor tells pageAppendListener whether the first visible position plus the visible count
 * reaches 20. Once blockAppend has armed it and the end is near, the same listener asks
 * paginationListener for the next page. The selected row is kept in ShapePreferences and drawn
 * with selectedBackground, and tapping a locked shape calls the purchase listener instead of
 * selecting it.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ObCShapeHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "atk";
    /**
     * Static, so every instance of this adapter shares it. False means a page request is armed,
     * and the scroll listener sets it back to true after sending one request. blockAppend is the
     * only method that sets it to false.
     */
    private static Boolean appendAllowed = true;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_REFRESH = 2;
    private RecyclerView recyclerView;
    private Context context;
    private ImageLoader imageLoader;
    private int defaultColor;
    private Drawable selectedBackground;
    private OnShapeActionListener purchaseListener;
    /**
     * Adapter position of the highlighted shape. It starts from the value saved in
     * ShapePreferences and changes only when an allowed shape is tapped.
     */
    private int selectedPosition;
    private ArrayList<ImagePage.PageItem> items;
    private OnToggleChangeListener paginationListener;
    private OnValueChangeListener pageAppendListener;
    private int totalItemCount;
    private int lastVisibleItemPosition;
    private ItemClickListener2 itemClickListener;
    /**
     * Page number passed to paginationListener, and to pageAppendListener when the load-more row
     * is tapped. Callers update it through setCurrentPage.
     */
    private Integer currentPage = 1;
    /**
     * Static like appendAllowed, so setHasMore on any instance changes the value that every
     * instance passes to paginationListener.
     */
    private static Boolean hasMore = false;


    public ObCShapeHorizontalAdapter(Context context, ImageLoader imageLoader, RecyclerView recyclerView, ArrayList<ImagePage.PageItem> items, int defaultColor, Drawable selectedBackground) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
        this.defaultColor = defaultColor;
        this.selectedBackground = selectedBackground;
        selectedPosition = ShapePreferences.getInstance().getSelectedShapePosition();
        // Read once here, so a listener registered with ShapeConfigManager later does not reach
        // this adapter.
        this.purchaseListener = ShapeConfigManager.getInstance().getShapeListener();
        // items must not be null; it is dereferenced here for the log.
        Log.i(TAG, "jsonList: " + items.size());

        if (recyclerView != null) {
            // The cast requires a LinearLayoutManager to be set on the view before this adapter is
            // built. If no manager is set, no scroll listener is added and paging never fires.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        int visibleItemCount = layoutManager.getChildCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        // Example: 5 children on screen with the first at position 16 gives 21, so
                        // true is reported. The listener gets a boolean on every scroll callback,
                        // not only when the value changes.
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

                        // Fires only when armed and the last visible position is within 10 of the
                        // item count. With 30 items and the last visible at 22, 30 <= 32 sends the
                        // request. Resetting the flag to true then stops later scroll events from
                        // sending it again until blockAppend is called.
                        if (!appendAllowed && totalItemCount <= (lastVisibleItemPosition + 10)) {
                            if (paginationListener != null) {
                                paginationListener.onValueChanged(getCurrentPage(), getHasMore());
                            }
                            appendAllowed = true;
                        }

                    }
                });
            }
        } else {
            Log.i(TAG, "recyclerView getting Null ");
        }
    }



    /**
     * Replaces the view passed to the constructor. The tap handlers use this field to turn tapped
     * views into positions.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        this.recyclerView = r;
        Log.i(TAG, "onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(r);
    }

    public void setItemClickListener(ItemClickListener2 listener) {
        itemClickListener = listener;
    }

    public void setPageAppendListener(OnValueChangeListener pageAppendListener) {
        this.pageAppendListener = pageAppendListener;
    }

    public void setPaginationListener(OnToggleChangeListener listener) {
        paginationListener = listener;
    }

    private Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    private Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Arms the next page request for every instance, because the flag is static. The request goes
     * out on the next scroll event that finds the end within 10 items.
     */
    public static void blockAppend() {
        appendAllowed = false;
    }

    /**
     * Any view type other than the three codes yields null, but getItemViewType only produces
     * those three.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_cs_hori_shape_item, parent, false);
            return new ShapeHolder(view);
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only shape rows and load-more rows are bound. The loading row needs no binding because
        // its holder shows the spinner when it is created.
        if (holder instanceof ShapeHolder) {
            try {
                final ShapeHolder shapeHolder = (ShapeHolder) holder;
                // The whole bind runs inside try, so an index outside items or a failure in bind
                // is printed and stops binding for that row.
                ImagePage.PageItem item = items.get(position);

                shapeHolder.bind(item);

                // A saved selection is drawn only when the item is usable, and each time that row
                // binds as selected the position is written back to ShapePreferences. A locked
                // item at the saved position shows the default color.
                if (selectedPosition == position) {
                    if (item.getIsFree() == 1 || ShapeConfigManager.getInstance().isEnabled()) {
                        shapeHolder.mainView.setBackground(selectedBackground);
                        ShapePreferences.getInstance().setSelectedShapePosition(position);
                    } else {
                        shapeHolder.mainView.setBackgroundColor(defaultColor);
                    }
                } else {
                    shapeHolder.mainView.setBackgroundColor(defaultColor);
                }

                shapeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pos comes from the view's current layout position, while item is the one
                        // captured when the row was bound.
                        int pos = recyclerView.getChildLayoutPosition(view);
                        // Clears the old highlight first. findViewHolderForAdapterPosition yields
                        // null when that row is not laid out, and then only a later bind redraws
                        // it.
                        ShapeHolder previousHolder = (ShapeHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                            if (previousHolder != null) {
                                if (previousHolder != null) {
                                    previousHolder.mainView.setBackgroundColor(defaultColor);
                                }
                            }

                        // With no itemClickListener the tap does nothing, not even the purchase
                        // path. An allowed item sends its original image URL, becomes the
                        // selection and is saved; a locked one calls onCancel2 on the purchase
                        // listener.
                        if (itemClickListener != null) {
                            if (item.getIsFree() == 1 || ShapeConfigManager.getInstance().isEnabled()) {
                                itemClickListener.onItemClick(item.getOriginalImg());
                                selectedPosition = pos;
                                shapeHolder.mainView.setBackground(selectedBackground);
                                ShapePreferences.getInstance().setSelectedShapePosition(pos);
                            } else {
                                if (purchaseListener != null) {
                                    Log.i(TAG, "onClick: goto purchase screen");
                                    purchaseListener.onCancel2();
                                }
                            }
                        }
                    }
                });

                
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof LoadMoreHolder) {
            final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Tapping the load-more row sends the current page number to pageAppendListener
            // directly, instead of waiting for the scroll check.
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
    public int getItemViewType(int position) {
        // Example: a null entry gives TYPE_LOADING (1), an entry with image id -11 gives
        // TYPE_REFRESH (2), and an entry with a null or other id gives TYPE_ITEM (0).
        return (items.get(position) == null) ? TYPE_LOADING : (items.get(position) != null && items.get(position).getImgId() != null && items.get(position).getImgId() == -11) ? TYPE_REFRESH : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Placeholder entries count too, since null and -11 entries each become a row.
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ShapeHolder) {
            // Hands the shape image view to imageLoader.clear before the holder is reused for
            // another position.
            imageLoader.clear(((ShapeHolder) holder).shapeImage);

        }
    }

    /**
     * Holder for a null entry. It shows its spinner as soon as it is created and is never bound.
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
     * Holder for the -11 entry. Its tap handler is set in onBindViewHolder.
     */
    class LoadMoreHolder extends RecyclerView.ViewHolder {

        ImageView loadMoreButton;

        LoadMoreHolder(View v) {
            super(v);
            loadMoreButton = v.findViewById(R.id.btnLoadMore);
        }
    }

    /**
     * Holder for a real shape: mainView carries the selection background and proTag marks locked
     * items.
     */
    public class ShapeHolder extends RecyclerView.ViewHolder {

        private ImageView shapeImage;
        private ProgressBar loadingBar;
        private TextView proTag;
        private RelativeLayout mainView;
        private ImagePage.PageItem item;

        public ShapeHolder(View view) {
            super(view);

            shapeImage = view.findViewById(R.id.imgShape);
            proTag = view.findViewById(R.id.proTag);
            mainView = view.findViewById(R.id.mainView);

            loadingBar = view.findViewById(R.id.progressBar);

        }

        public void bind(ImagePage.PageItem item) {
            this.item = item;

            // The image loads only when the compressed URL is non-empty, but the URL that is
            // loaded is the original one.
            if (this.item != null) {
                if ((this.item.getCompressedImg() != null && this.item.getCompressedImg().length() > 0)) {
                    loadImage(this.item.getOriginalImg());
                }
            }
            
            // The pro tag is hidden for free items (isFree equal to 1) or when ShapeConfigManager
            // reports enabled, the same rule that decides whether a tap selects.
            if(item.getIsFree() ==1 || ShapeConfigManager.getInstance().isEnabled()) {
                proTag.setVisibility(View.GONE);
            } else {
                proTag.setVisibility(View.VISIBLE);
            }
        }


        public void loadImage(String url) {
            try {
                // A null URL hides the progress bar without starting a load. Otherwise the bar
                // shows until one of the callbacks below runs.
                if (url != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    Log.i(TAG, "loadImage: imageResponse.getPreviewURL() : " + url);
                    imageLoader.loadIntoWithOptions(shapeImage, url, new RequestListener<Drawable>() {
                        // Both callbacks only hide the bar and return false, which leaves setting
                        // the image or the error on the target to Glide.
                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadingBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, Priority.HIGH);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }

            } catch (Throwable e) {
                // Any Throwable while starting the load hides the bar so the row is not left
                // spinning.
                loadingBar.setVisibility(View.GONE);
            }
        }
    }
}
