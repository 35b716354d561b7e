/*
 * Shows a list of StockVideo entries in a RecyclerView as thumbnail cards with a duration label,
 * where a null entry stands for a see-more card. getItemViewType maps null to -2 and anything else
 * to 0, onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills the card
 * and routes taps to the StockItemListener. Thumbnails are fetched through the ImageLoader and
 * cleared again in onViewRecycled, so a reused card does not keep an old picture. The list is kept
 * by reference, so changes to it must be followed by the usual notify calls.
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
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StockVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "avb";

    private Context context;

    /**
     * A null element is drawn as the see-more card rather than as a video.
     */
    private ArrayList<StockVideo> items;
    private StockItemListener listener;
    private ImageLoader imageLoader;

    /**
     * View type for every non-null element; -2 is used for see-more.
     */
    private final int videoType = 0;

    public StockVideoAdapter(Context context, ImageLoader imageLoader, ArrayList<StockVideo> items) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = items;
    }

    public void setOnItemClickListener(StockItemListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // -2 marks the "see more" card
        if (viewType == -2) {
            View seeMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_stock_vid_card_see_more, parent, false);
            return new SeeMoreViewHolder(seeMoreView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_stock_vid_image_item, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        Log.i(TAG, "onBindViewHolder: " + position);

        if (holder instanceof VideoViewHolder) {

            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            final StockVideo video = items.get(position);

            if (video != null) {

                // LOAD THUMBNAIL
                if (video.getPictureId() != null) {
                    // The URL is the configured thumbnail base, the picture id and a fixed 640x360
                    // suffix; for example, id 123 gives the base plus 123_640x360.jpg.
                    videoViewHolder.loadThumbnail( ServerConfig.stockThumbnailUrl + video.getPictureId() + "_640x360.jpg");
                }

                // SET DURATION
                if (video.getDuration() != null) {
                    // Duration is treated as seconds and hours are dropped: 3725 gives 3725 % 3600
                    // = 125, 125 / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as 02:05.
                    int minutes = (int) (video.getDuration() % 3600) / 60;
                    int seconds = (int) (video.getDuration() % 60);
                    String durationText = String.format("%02d:%02d", minutes, seconds);
                    videoViewHolder.timerText.setText(durationText);
                } else {
                    // Cleared so a recycled card does not show the previous video's time.
                    videoViewHolder.timerText.setText("");
                }

            }
            // The menu button reports true and a tap on the card reports false, both with the
            // video and position captured at bind time.
            videoViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(true, video, position);
                    }
                }
            });

            videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(false, video, position);
                    }
                }
            });
        } else if (holder instanceof SeeMoreViewHolder) {

            final SeeMoreViewHolder seeMoreHolder = (SeeMoreViewHolder) holder;

            seeMoreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Disabling the card for 100 ms drops extra taps that land right after the
                    // first; the listener is still told about the first one.
                    seeMoreHolder.itemView.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            seeMoreHolder.itemView.setEnabled(true);
                        }
                    }, 100);

                    if (listener != null) {
                        // Passes -2, the same marker used as this card's view type.
                        listener.onCleared(-2);
                    }
                }
            });

        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Clears the thumbnail through the ImageLoader so the next bind starts blank.
            imageLoader.clear(videoViewHolder.thumbnail);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.i(TAG, "getItemViewType: " + position);
        // Must agree with onBindViewHolder: a null entry gives the see-more type.
        if (items.get(position) == null) {
            return -2;
        }
        return videoType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private ImageView thumbnail, menuButton;
        private TextView timerText;

        VideoViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            thumbnail = view.findViewById(R.id.stickerThumb);
            menuButton = view.findViewById(R.id.btnMenu);
            timerText = view.findViewById(R.id.txtTimer);
        }

        /**
         * Loads at high priority and hides the spinner on success or failure; returning false
         * leaves Glide to set the image or its error drawable itself.
         */
        void loadThumbnail(String url) {
            imageLoader.loadIntoWithOptions(thumbnail, url,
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
                    }
                    ,
                    Priority.HIGH);
        }
    }

    public class SeeMoreViewHolder extends RecyclerView.ViewHolder {
        private CardView seeMoreCard;

        public SeeMoreViewHolder(View view) {
            super(view);
            seeMoreCard = view.findViewById(R.id.btnSeeMore);
        }
    }
}
