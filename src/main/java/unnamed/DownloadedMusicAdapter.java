/*
 * Shows the caller's list of audio items as rows with title, formatted duration and album, and
 * forwards row taps to a FileSelectionListener. The constructor keeps the given list by reference,
 * and removeItem, addItem and searchItems edit it in place, so the caller sees every change.
 * Searching works against originalList, a snapshot that resetSearchList copies from the current
 * list. Call resetSearchList after the data is loaded and before the first searchItems; otherwise
 * a search clears the rows and refills them from an empty snapshot. The search outcome goes back
 * through the same listener's onFileClicked.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedMusicAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AudioItem> downloadedList;
    /**
     * Optional; while it is null, neither taps nor search results are reported.
     */
    private FileSelectionListener itemClickListener;
    /**
     * Snapshot that serves as the search source; it starts empty and changes only in
     * resetSearchList.
     */
    private List<AudioItem> originalList = new ArrayList<>();

    public DownloadedMusicAdapter(List<AudioItem> downloadedList, Context context) {
        this.downloadedList = downloadedList;
        this.context = context;

        Log.i("ObDownloadedMusicAdapt", "SIZE-->  " + downloadedList.size());
        Log.i("ObDownloadedMusicAdapt", "MUSIC LIST-->" + downloadedList);
    }

    public void setItemClickListener(FileSelectionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDownloadedHolder(parent, viewType);
    }

    /**
     * Inflates the row without attaching it to the parent, as RecyclerView requires, and wraps it
     * in a holder that looks up the views once.
     */
    public DownloadedHolder createDownloadedHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.obaudiopicker_item_mymusic_download,
                        parent,
                        false);
        return new DownloadedHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDownloadedItem((DownloadedHolder) holder, position);
    }

    /**
     * Replaces the snapshot with the rows shown now, so a later empty keyword restores exactly
     * this set.
     */
    public void resetSearchList() {
        Log.i("ObDownloadedMusicAdapt", "[makeSearchList] downloadedList.size():" + downloadedList.size());
        Log.i("ObDownloadedMusicAdapt", "[makeSearchList] originalList.size():" + originalList.size());
        originalList.clear();
        originalList.addAll(downloadedList);
        Log.i("ObDownloadedMusicAdapt", "[makeSearchList] originalList.size():" + originalList.size());
    }

    /**
     * The click listener captures this position's item, so a tap reports that item's data path,
     * title and raw duration, not the formatted text.
     */
    public void bindDownloadedItem(final DownloadedHolder holder, int position) {
        final AudioItem item = downloadedList.get(position);
        String duration = MediaUtils.formatDuration(item.getDuration());

        holder.titleView.setText(item.getTitle());
        holder.timeView.setText(duration);
        holder.albumView.setText(item.getAlbum_name());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ObDownloadedMusicAdapt", "onClick()" + item.getData());
                if (itemClickListener != null) {
                    Log.i("ObDownloadedMusicAdapt", "setOnClickListener()" + item.getData());
                    itemClickListener.onListStatusChanged(v,
                            item.getData(),
                            item.getTitle(),
                            item.getDuration());
                }
            }
        });
    }

    /**
     * Edits only the shown list and not the snapshot, so a removed item reappears when searchItems
     * later runs with an empty keyword.
     */
    public void removeItem(int position) {

        downloadedList.remove(position);

        notifyItemRemoved(position);
    }

    public void addItem(AudioItem item, int position) {

        downloadedList.add(position, item);

        notifyItemInserted(position);

    }

    @Override
    public int getItemCount() {
        return downloadedList.size();
    }

    /**
     * Matches on the title only and ignores case: keyword "SONG" becomes "song", which keeps
     * "Summer Song" but drops an item titled "Beat" even if its album contains the word. Null
     * entries in the snapshot are skipped.
     */
    public void searchItems(String keyword) {
        keyword = keyword.toLowerCase();
        Log.i("ObDownloadedMusicAdapt", "keyword: " + keyword);
        downloadedList.clear();

        if (keyword.length() == 0) {
            downloadedList.addAll(originalList);
            Log.i("ObDownloadedMusicAdapt", "[searchItem] Keyword empty");
        } else {
            for (AudioItem item : originalList) {
                if (item != null) {
                    if (item.getTitle().toLowerCase().contains(keyword)) {
                        downloadedList.add(item);
                    }
                }
            }
        }

        // Any number of rows may have changed, so a full refresh is used instead of item-level
        // notifications.
        notifyDataSetChanged();

        // Report whether the search produced results (0) or nothing (1)
        if (downloadedList.size() > 0) {
            if (itemClickListener != null) {
                itemClickListener.onFileClicked(null, 0L, "", "");
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onFileClicked(null, 1L, "", "");
            }
        }
    }

    /**
     * backgroundView and foregroundView are public, so code outside the adapter can reach both
     * card layers of a row.
     */
    public class DownloadedHolder extends RecyclerView.ViewHolder {

        public CardView backgroundView;
        public CardView foregroundView;
        private TextView timeView;
        private TextView albumView;
        private TextView titleView;

        public DownloadedHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.Title);
            timeView = (TextView) itemView.findViewById(R.id.Time);
            albumView = (TextView) itemView.findViewById(R.id.Album);

            backgroundView = (CardView) itemView.findViewById(R.id.viewBackground);
            foregroundView = (CardView) itemView.findViewById(R.id.viewForeground);
        }
    }
}
