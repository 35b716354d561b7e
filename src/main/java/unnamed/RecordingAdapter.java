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

/**
 * Adapter over a caller-owned list of recordings. It supports in-place filtering, plus single-item
 * removal and insertion with animations.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {

  /**
   * The initializer is replaced by the constructor argument. The list is held by reference, so
   * filter(), removeItem() and insertItem() all change the caller's list.
   */
  private List<AudioItem2> recordings = new ArrayList<>();
  /**
   * Unfiltered snapshot that filter() restores from. It is empty until snapshotList() is called.
   */
  private List<AudioItem2> allRecordings = new ArrayList<>();
  private Context context;

  private FileSelectionListener itemClickListener;

  public void setItemClickListener(FileSelectionListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public RecordingAdapter(List<AudioItem2> recordings, Context context) {
    this.recordings = recordings;
    this.context = context;
    Log.i("ObRecordingAdapter", "SIZE-->  " + recordings.size());
    Log.i("ObRecordingAdapter", "MUSIC LIST-->" + recordings);
  }

  /**
   * Copies the visible list into the snapshot. Call after loading and before filtering. Edits made
   * later through removeItem() or insertItem() reach the snapshot only when this runs again.
   */
  public void snapshotList() {
    allRecordings.clear();
    allRecordings.addAll(recordings);
  }

  /**
   * Called when RecyclerView needs a new {RecordingViewHolder} of the given type to represent
   * an item.
   * <p>
   * This new ViewHolder should be constructed with a new View that can represent the items
   * of the given type. You can either create a new View manually or inflate it from an XML
   * layout file.
   * <p>
   * The new ViewHolder will be used to display items of the adapter using
   * #onBindViewHolder(ViewHolder, int, List). Since it will be re-used to display
   * different items in the data set, it is a good idea to cache references to sub views of
   * the View to avoid unnecessary #findViewById(int) calls.
   *
   * @param parent The ViewGroup into which the new View will be added after it is bound to
   *               an adapter position.
   * @param viewType The view type of the new View.
   * @return A new ViewHolder that holds a View of the given view type.
   * @see #getItemViewType(int)
   * @see #onBindViewHolder(ViewHolder, int)
   */
  @Override public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.obaudiopicker_item_recording, parent, false);

    return new RecordingViewHolder(view);
  }

  /**
   * Called by RecyclerView to display the data at the specified position. This method
   * should update the contents of the {ViewHolder#itemView} to reflect the item at
   * the given position.
   * <p>
   * Note that unlike {android.widget.ListView}, RecyclerView will not call this
   * method again if the position of the item changes in the data set unless the item
   * itself is invalidated or the new position cannot be determined. For this reason, you
   * should only use the <code>position</code> parameter while acquiring the related data
   * item inside this method and should not keep a copy of it. If you need the position of
   * an item later on (e.g. in a click listener), use
   * {ViewHolder#getAdapterPosition()} which will have the updated adapter
   * position.
   * <p>
   * Override {#onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
   * handle efficient partial bind.
   *
   * @param holder The ViewHolder which should be updated to represent the contents of the
   *               item at the given position in the data set.
   * @param position The position of the item within the adapter's data set.
   */
  @Override public void onBindViewHolder(RecordingViewHolder holder, int position) {
    AudioItem2 audioRecord = recordings.get(position);
    holder.titleView.setText(audioRecord.getTitle());
    holder.dateView.setText(audioRecord.getCreateTime());
    holder.durationView.setText(audioRecord.getDuration());

    // The listener captures the record bound here, so a recycled holder reports the record it
    // currently shows.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.i("ObRecordingAdapter", "onClick()" + audioRecord.getData());
        if (itemClickListener != null) {
          Log.i("ObRecordingAdapter", "setOnClickListener()" + audioRecord.getData());
          itemClickListener.onListStatusChanged(v, audioRecord.getData(), audioRecord.getTitle(),
              audioRecord.getDuration());
        }
      }
    });
  }

  /**
   * position must be in 0..size-1, or List.remove throws. The list changes before the notify call,
   * so RecyclerView sees the new size when it animates.
   */
  public void removeItem(int position) {
    recordings.remove(position);
    // notify the item removed by position
    // to perform recycler view delete animations
    // NOTE: don't call notifyDataSetChanged()
    notifyItemRemoved(position);
  }

  /**
   * position may be 0..size inclusive. A position equal to size appends.
   */
  public void insertItem(AudioItem2 audioRecord, int position) {
    recordings.add(position, audioRecord);
    // notify item insertion to adapter
    notifyItemInserted(position);
  }

  /**
   * Returns the total number of items in the data set held by the adapter.
   *
   * @return The total number of items in this adapter.
   */
  @Override public int getItemCount() {
    return recordings.size();
  }

  /**
   * Titles are matched case-insensitively by substring, and an empty query restores the snapshot.
   * Titles must be non-null.
   */
  public void filter(String newText) {
    String text = newText.toLowerCase();
    Log.i("ObRecordingAdapter", "keyword: " + text);
    recordings.clear();

    if (newText.length() == 0) {
      recordings.addAll(allRecordings);
    } else {
      for (AudioItem2 audioRecord : allRecordings) {
        if (audioRecord != null) {
          if (audioRecord.getTitle().toLowerCase().contains(text)){
            recordings.add(audioRecord);
          }
        }
      }
    }
    notifyDataSetChanged();
    // Empty-state signal to the listener, with a null view: 0L when results exist, 1L when none
    // match.
    if (recordings.size() > 0) {
      if (itemClickListener != null) {
        itemClickListener.onFileClicked(null, 0L, "", "");
      }
    } else {
      if (itemClickListener != null) {
        itemClickListener.onFileClicked(null, 1L, "", "");
      }
    }
  }

  public class RecordingViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView, dateView, durationView;
    /**
     * The cards are public, unlike the text views, so code outside the holder can reach them.
     */
    public CardView viewForeground;
    public CardView viewBackground;

    public RecordingViewHolder(View view) {
      super(view);

      titleView = (TextView) view.findViewById(R.id.Title);
      dateView = (TextView) view.findViewById(R.id.Date);
      durationView = (TextView) view.findViewById(R.id.Duration);
      viewBackground = (CardView) view.findViewById(R.id.viewBackground);
      viewForeground = (CardView) view.findViewById(R.id.viewForeground);
    }
  }
}
