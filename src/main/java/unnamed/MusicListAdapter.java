/*
 * Shows a paged list of tracks for one album. getItemViewType mixes three kinds of rows: normal
 * rows, a loading row for a null entry and a refresh row for imgId -11. The constructor hooks a
 * scroll listener on the given RecyclerView. That listener tells a StatusListener whether the user
 * has scrolled far enough to enable paging, and after disableLoadMore it asks a LoadMoreListener
 * once for the next page near the end. Row taps go to a ResultListener: a downloaded track is
 * resolved to a local path built from PickerConfig, while any other track needs a network
 * connection and passes the remote file reference. The item list is kept by reference, so the
 * caller appends pages to it and notifies the adapter.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Working values written on every scroll: the first holds the layout manager's total item
     * count and the second the last visible position.
     */
    private int firstVisiblePosition, lastVisiblePosition;

    private ArrayList<MusicItem> items = new ArrayList<>();
    private String albumName;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    private final int viewTypeRefresh = 2;

    /**
     * Gate for onLoadMore: disableLoadMore sets it to false, and the next scroll near the end
     * fires one request and sets it back to true, so each disable yields one request.
     */
    private Boolean canLoadMore = true;
    private Boolean hasMoreData = false;
    /**
     * Page number handed to onLoadMore and to the refresh row's onCountChanged; the caller keeps
     * it current through setCurrentPage.
     */
    private Integer currentPage = 1;

    private ResultListener itemClickListener;
    private StatusListener pageAppendListener;
    private LoadMoreListener loadMoreListener;
    private Activity context;
    private RecyclerView recyclerView;

    // Adapter Constructor
    public MusicListAdapter(Activity context, RecyclerView recyclerView, ArrayList<MusicItem> jsonList, String albumName) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.items = jsonList;
        this.albumName = albumName;
        Log.i("CatyMusicListAdapter", "jsonList: " + jsonList.size());
        if (recyclerView != null) {

            // The cast expects a LinearLayoutManager to be set before the adapter is built; if
            // none is set yet, no scroll listener is added at all.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (layoutManager != null) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int visibleItemCount = layoutManager.getChildCount();

                        // With first visible position 15 and 6 children on screen the sum is 21,
                        // so paging is reported as enabled. Scrolling back to position 10 with 6
                        // children gives 16 and reports it disabled. This runs on every scroll
                        // event, so the listener may get the same value many times.
                        if (firstVisibleItem + visibleItemCount >= 20) {
                            if (pageAppendListener != null) {
                                pageAppendListener.onEnabledChanged(true);
                            }
                        } else {
                            if (pageAppendListener != null) {
                                pageAppendListener.onEnabledChanged(false);
                            }
                        }

                        firstVisiblePosition = layoutManager.getItemCount();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        // Fires within 10 positions of the end: with 30 items and last visible
                        // position 22, 30 <= 32 holds, and onLoadMore runs if disableLoadMore was
                        // called.
                        if (!canLoadMore && firstVisiblePosition <= lastVisiblePosition + 10) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore(getCurrentPage(), getHasMoreData());
                            }

                            canLoadMore = true;
                        }
                    }
                });
            }
        } else {
            Log.i("CatyMusicListAdapter", "recyclerView getting Null ");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only the field is updated; the scroll listener stays on the RecyclerView given to the
        // constructor.
        this.recyclerView = recyclerView;
        Log.i("CatyMusicListAdapter", "onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);


    }

    public void setItemClickListener(ResultListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    public void setPageAppendListener(StatusListener pageAppendListener) {
        this.pageAppendListener = pageAppendListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Boolean getHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(Boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * Arms the next near-end scroll to request another page; see canLoadMore.
     */
    public void disableLoadMore() {
        canLoadMore = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == viewTypeItem) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.obaudiopicker_item_recycler_category_music_list,
                            parent,
                            false);
            return new MusicHolder(itemView);

        } else if (viewType == viewTypeLoading) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.obaudiopicker_view_loading_item,
                            parent,
                            false);
            return new LoadingHolder(itemView);
        }else if (viewType == viewTypeRefresh) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.obaudiopicker_view_refresh_item, parent,false);
            return new RefreshHolder(itemView);
        }

        // Not reached for the types from getItemViewType, which yields only the three codes above.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MusicHolder) {

            final MusicHolder musicHolder = (MusicHolder) holder;

            final MusicItem item = items.get(position);

            // A null or empty title or tag shows as empty text.
            musicHolder.titleView.setText(item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : "");
            musicHolder.tagView.setText(item.getTag() != null && item.getTag().length() > 0 ? item.getTag() : "");

            Log.i("CatyMusicListAdapter", "isDownloaded()" + item.isDownloaded());

            // The icon reflects the flag at bind time, so after setDownloaded the caller must
            // notify this position to swap the icon.
            if (item.isDownloaded()) {
                musicHolder.downloadButton.setImageResource(R.drawable.obaudiopicker_ic_add_music);
                Log.i("CatyMusicListAdapter", "CHANGE DOWNLOAD IMAGE");
            } else {
                musicHolder.downloadButton.setImageResource(R.drawable.obaudiopicker_ic_downlod);
                Log.i("CatyMusicListAdapter", "DOWNLOAD IMAGE");
            }

            Log.i("CatyMusicListAdapter", "DATA AUDIO FILE: " + item.getAudioFile());

            musicHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The local path is rebuilt from the file reference and title; if either is
                    // null, the tap takes the network branch below.
                    if (item.isDownloaded() && item.getAudioFile() != null && item.getTitle() != null) {

                        if (itemClickListener != null) {

                            String fileName = buildFileName(item.getAudioFile(), item.getTitle(), albumName);

                            // With download path "/music" and file name "a.mp3", the result is
                            // "/music" + File.separator + "a.mp3", which is "/music/a.mp3" on
                            // Android.
                            String filePath = PickerConfig.getInstance().getDownloadPath().concat(File.separator).concat(fileName);

                            itemClickListener.onDetailedResult(musicHolder.getAdapterPosition(),
                                    filePath,
                                    item.getTitle(),
                                    item.isDownloaded(),
                                    item.getDuration(),
                                    item.getCreditNote());
                        }
                    } else {
                        // With no connection nothing is reported to the listener; the user only
                        // sees a long Snackbar anchored to the download button.
                        if (NetworkUtils.isConnected()) {
                            if (itemClickListener != null) {
                                Log.i("CatyMusicListAdapter", "setOnClickListener()");
                                itemClickListener.onDetailedResult(musicHolder.getAdapterPosition(),
                                        item.getAudioFile(),
                                        item.getTitle(),
                                        item.isDownloaded(),
                                        item.getDuration(),
                                        item.getCreditNote());
                            }
                        } else {
                            Snackbar.make(musicHolder.downloadButton, R.string.obaudiopicker_err_no_internet, Snackbar.LENGTH_LONG).show();
                        }
                    }

                }
            });

            musicHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Unlike the row tap, this passes the whole item whatever its downloaded
                        // state; the position is read at click time, so moves since the bind are
                        // counted.
                        itemClickListener.onResult(musicHolder.getAdapterPosition(), item);
                    }
                }
            });

        } else if (holder instanceof RefreshHolder) {
            ((RefreshHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pageAppendListener != null) {
                        // Reports the current page number; this adapter does not change
                        // currentPage here.
                        pageAppendListener.onCountChanged(getCurrentPage());
                    } else {
                        Log.i("CatyMusicListAdapter", "obPageAppendListener getting null.");
                    }
                }
            });

        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null check runs first, so a null entry never reaches getImgId, and the Integer is
        // unboxed for the -11 comparison only when it is non-null.
        return items.get(position) == null ? viewTypeLoading // Loading indicator
                : (items.get(position) != null && items.get(position).getImgId() != null &&
                items.get(position).getImgId() == -11) ? viewTypeRefresh // Refresh/Reload button
                : viewTypeItem; // Normal data item
    }

    /**
     * Builds the name of a downloaded track inside the download folder.
     */
    private String buildFileName(String audioFile, String title, String albumName) {
        // Holds MediaUtils.getFileName's result for audioFile, which becomes either the last part
        // of the name or the whole name.
        String extension = MediaUtils.getFileName(audioFile);

        // Build final filename according to picker configuration
        if (PickerConfig.getInstance().getSuffix() != null &&
                !PickerConfig.getInstance().getSuffix().isEmpty()) {

            // With custom suffix: title_album_fileName
            String cleanTitle = title.replace(" ", "_");
            // Title "My Song", album "Top Hits" and a getFileName result of "x.mp3" give
            // "My_Song_Top_Hits_x.mp3"; only spaces are replaced, and other characters pass
            // through.
            String cleanAlbumName = albumName.replace(" ", "_");

            String fileName = cleanTitle + "_" + cleanAlbumName + "_" + extension;
            Log.i("CatyMusicListAdapter", "FILE NAME: --> " + fileName);
            return fileName;
        } else {

            // Without suffix: the original file name
            Log.i("CatyMusicListAdapter", "FILE NAME: Original: --> " + extension);
            return extension;
        }
    }

    /**
     * Looks up the row views once per inflated layout.
     */
    class MusicHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView tagView;
        private ImageView downloadButton;

        public MusicHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.downloadTitle);
            tagView = (TextView) itemView.findViewById(R.id.downloadAlbum);
            downloadButton = (ImageView) itemView.findViewById(R.id.btnDownloadMusic);
        }
    }

    class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loadMore);
        }
    }

    /**
     * The click is set on the refresh row's whole itemView, not only on loadMoreButton.
     */
    class RefreshHolder extends RecyclerView.ViewHolder {
        ImageView loadMoreButton;

        RefreshHolder(View itemView) {
            super(itemView);
            loadMoreButton = (ImageView) itemView.findViewById(R.id.btnLoadMore);
        }
    }
}
