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
 * Adapter over a caller-owned list of text-to-speech files. It supports in-place filtering, plus
 * single-item removal and insertion with animations.
 */
public class TextToSpeechAdapter extends RecyclerView.Adapter<TextToSpeechAdapter.TextToSpeechViewHolder> {

  /**
   * The initializer is replaced by the constructor argument. The list is held by reference, so
   * filter(), removeItem() and insertItem() change the caller's list.
   */
  private List<TextFileItem> ttsItems = new ArrayList<>();
  /**
   * Unfiltered snapshot for filter(). It is empty until snapshotList() runs.
   */
  private List<TextFileItem> allTtsItems = new ArrayList<>();
  private Context context;

  private FileSelectionListener itemClickListener;

  public void setItemClickListener(FileSelectionListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public TextToSpeechAdapter(List<TextFileItem> ttsItems, Context context) {
    this.ttsItems = ttsItems;
    this.context = context;
    Log.i("ObTextToSpeechAdapter", "SIZE-->  " + ttsItems.size());
    Log.i("ObTextToSpeechAdapter", "MUSIC LIST-->" + ttsItems);
  }

  /**
   * Copies the visible list into the snapshot. Later removeItem() or insertItem() calls reach it
   * only when this runs again.
   */
  public void snapshotList() {
    allTtsItems.clear();
    allTtsItems.addAll(this.ttsItems);
  }

  /**
   * Called when RecyclerView needs a new {TextToSpeechViewHolder} of the given type to represent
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
  @Override
  public TextToSpeechViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.obaudiopicker_item_tts, parent, false);

    return new TextToSpeechViewHolder(view);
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
  @Override public void onBindViewHolder(TextToSpeechViewHolder holder, int position) {
    TextFileItem textFileItem = ttsItems.get(position);
    holder.titleView.setText(textFileItem.getTitle());
    holder.dateView.setText(textFileItem.getUpdateTime());

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.i("ObTextToSpeechAdapter", "onClick()getData:" + textFileItem.getData());
        Log.i("ObTextToSpeechAdapter", "onClick()getTitle:" + textFileItem.getTitle());
        Log.i("ObTextToSpeechAdapter", "onClick()getId:" + textFileItem.getId());
        Log.i("ObTextToSpeechAdapter", "onClick()" + textFileItem.getCreateTime());
        Log.i("ObTextToSpeechAdapter", "onClick()" + textFileItem.getUpdateTime());

        if (itemClickListener != null) {
          // The arguments go in the order id, data, title, and a click always passes the clicked
          // view.
          itemClickListener.onFileClicked(v, textFileItem.getId(), textFileItem.getData(),
                  textFileItem.getTitle());
        }
      }
    });
  }

  /**
   * position must be in 0..size-1. The list changes before the notify call, so the animation sees
   * the new size.
   */
  public void removeItem(int position) {
    ttsItems.remove(position);
    // notify the item removed by position
    // to perform recycler view delete animations
    // NOTE: don't call notifyDataSetChanged()
    notifyItemRemoved(position);
  }

  /**
   * position may be 0..size inclusive. A position equal to size appends.
   */
  public void insertItem(TextFileItem textFileItem, int position) {
    ttsItems.add(position, textFileItem);
    // notify item insertion to adapter
    notifyItemInserted(position);
  }

  /**
   * Returns the total number of items in the data set held by the adapter.
   *
   * @return The total number of items in this adapter.
   */
  @Override public int getItemCount() {
    return ttsItems.size();
  }

  /**
   * Titles are matched case-insensitively by substring, and titles must be non-null. An empty
   * query restores the snapshot.
   */
  public void filter(String newText) {
    String text = newText.toLowerCase();
    Log.i("ObTextToSpeechAdapter", "keyword: " + text);
    ttsItems.clear();

    if (newText.length() == 0) {
      ttsItems.addAll(allTtsItems);
    } else {
      for (TextFileItem textFileItem : allTtsItems) {
        if (textFileItem != null) {
          if (textFileItem.getTitle().toLowerCase().contains(text)) {
            ttsItems.add(textFileItem);
          }
        }
      }
    }
    notifyDataSetChanged();
    // The empty state goes through onListStatusChanged with a null view. The third argument is
    // "false" when results exist and "true" when the list is empty. The null view separates this
    // call from a real click.
    if (ttsItems.size() > 0) {
      if (itemClickListener != null) {
        itemClickListener.onListStatusChanged(null, "", "false", "");
      }
    } else {
      if (itemClickListener != null) {
        itemClickListener.onListStatusChanged(null, "", "true", "");
      }
    }
  }

  // RecyclerView.ViewHolder class
  public class TextToSpeechViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView, dateView;
    /**
     * The cards are public so code outside the holder can reach them.
     */
    public CardView viewForeground;
    public CardView viewBackground;

    public TextToSpeechViewHolder(View view) {
      super(view);

      titleView = (TextView) view.findViewById(R.id.Title);
      dateView = (TextView) view.findViewById(R.id.Date);
      viewBackground = (CardView) view.findViewById(R.id.viewBackground);
      viewForeground = (CardView) view.findViewById(R.id.viewForeground);
    }
  }
}
