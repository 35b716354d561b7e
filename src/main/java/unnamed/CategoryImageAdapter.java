/*
 * Shows template samples in a RecyclerView, each as a card sized to the template's aspect ratio
 * with a thumbnail, a pro label and a play icon. Null entries become placeholder rows:
 * getItemViewType gives them the placeholder type, onCreateViewHolder makes a bare View for them,
 * and onBindViewHolder skips them. Thumbnails load through ImageLoader at immediate priority, and
 * taps and long presses go to the ItemCallback set with setOnItemClickListener. setShowPlayIcons
 * decides whether the sample's file extension chooses between a GIF and a video icon.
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

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.view.MaxHeightLinearLayout;
import com.ui.view.MyCardView;

import java.util.ArrayList;

public class CategoryImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference rather than copied; a null entry marks a placeholder row.
     */
    private ArrayList<TemplateJson> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private Activity activity;
    private ItemCallback listener;
    /**
     * Read once in the constructor and used as the basis of every card's maximum height.
     */
    private final int screenWidth;

    /**
     * The two view types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int typeItem = 0;
    private final int typePlaceholder = 1;

    private boolean showPlayIcons = false;

    public CategoryImageAdapter(Activity activity, ImageLoader imageLoader, ArrayList<TemplateJson> items) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.items = items;
        Log.i("CategoryImageAdapter", "jsonList: " + items.size());
        screenWidth = DisplayUtils2.getScreenWidth(activity);
    }

    public void setOnItemClickListener(ItemCallback listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_aspect_ratio_cat_img, parent, false);
            return new CategoryImageViewHolder(view);
        } else {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // empty View draws nothing.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, final int i) {
        // Placeholder holders fail this check and are left unbound.
        if (x instanceof CategoryImageViewHolder) {
            final CategoryImageViewHolder holder = (CategoryImageViewHolder) x;
            final TemplateJson item = items.get(i);
            holder.setAspectRatio(item.getWidth(), item.getHeight());
            String imgUrl = null;

            if (item.getSampleImg() != null && item.getSampleImg().length() > 0) {
                imgUrl = item.getSampleImg();
            }

            // With play icons on, only a "gif" extension shows the GIF icon, while "mp4" and every
            // other extension show the video icon. With them off, the video icon is shown and the
            // GIF icon hidden.
            if (showPlayIcons) {
                String ext = FileUtils2.getFileExtension(imgUrl);
                switch (ext) {
                    case "gif":
                        holder.playGifIcon.setVisibility(View.VISIBLE);
                        holder.playVideoIcon.setVisibility(View.GONE);
                        break;
                    case "mp4":
                        holder.playGifIcon.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.playGifIcon.setVisibility(View.GONE);
                        holder.playVideoIcon.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                holder.playGifIcon.setVisibility(View.GONE);
                holder.playVideoIcon.setVisibility(View.VISIBLE);
            }

            // With no sample URL no load starts and the spinner is hidden at once; a load call
            // that throws is handled the same way.
            if(imgUrl == null) {
                holder.progressBar.setVisibility(View.GONE);
            } else try {
                holder.progressBar.setVisibility(View.VISIBLE);
                // Priority.IMMEDIATE asks Glide to run this thumbnail request ahead of
                // lower-priority ones.
                imageLoader.loadIntoWithOptions(holder.thumbnail, imgUrl, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }, Priority.IMMEDIATE);
            } catch (Throwable e) {
                holder.progressBar.setVisibility(View.GONE);
            }

            // The pro label needs isFree to be set, equal to 0, and no ad-free purchase; a null
            // isFree is treated like a free item.
            if (item.getIsFree() != null && item.getIsFree() == 0 && !SessionManager.getInstance().isAdFreePurchased()) {
                holder.proLabel.setVisibility(View.VISIBLE);
            } else {
                holder.proLabel.setVisibility(View.GONE);
            }

            // The item is the one captured at bind time, but the position is read at click time
            // and is -1 if the row is being removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemSelected(holder.getAdapterPosition(), item);
                }
            });

            // Returning true consumes the long press, so the ordinary click does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null)
                        listener.onItemToggled(holder.getAdapterPosition(), true);
                    return true;
                }
            });
        }
    }

    class CategoryImageViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView thumbnail;
        private TextView proLabel;
        private ImageView playVideoIcon;
        private ImageView playGifIcon;
        private MaxHeightLinearLayout clickView;
        private MyCardView cardView;

        public CategoryImageViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            thumbnail = view.findViewById(R.id.frontCard);
            proLabel = view.findViewById(R.id.proLabel);
            playVideoIcon = view.findViewById(R.id.icPlayVideo);
            playGifIcon = view.findViewById(R.id.icPlayGIF);
            clickView = view.findViewById(R.id.clickView);
            cardView = view.findViewById(R.id.layoutFHostFront);
        }

        /*
         * Limits the click area's height and applies the sample's aspect ratio to the card
         */
        void setAspectRatio(float drawingWidth, float drawingHeight) {
            Log.i("CategoryImageAdapter", "setAspectRatio: sample_height  : " + drawingHeight + " : " + drawingWidth + " : screen width : " + screenWidth);
            clickView.setMaxHeightDp(screenWidth, activity);
            // The ratio is width over height, e.g. 1080 by 1920 gives 0.5625; with float division
            // a height of 0 gives an infinite ratio rather than an exception.
            cardView.setAspectRatio((float) drawingWidth / drawingHeight, drawingWidth, drawingHeight);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry asks for the placeholder view type.
        if (items.get(position) == null) {
            return typePlaceholder;
        } else {
            return typeItem;
        }
    }

    /**
     * Takes effect only for rows bound afterwards; the adapter does not rebind by itself.
     */
    public void setShowPlayIcons(boolean showPlayIcons) {
        this.showPlayIcons = showPlayIcons;
    }

}
