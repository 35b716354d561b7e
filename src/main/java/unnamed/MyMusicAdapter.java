package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a caller-owned list of downloaded tracks. filter() rewrites that same list in
 * place, so the caller's list always holds what is currently shown.
 */
public class MyMusicAdapter extends RecyclerView.Adapter<MyMusicAdapter.MusicViewHolder> {

  private ArrayList<AudioItem> musicList;
  /**
   * Unfiltered snapshot that filter() restores from. It stays empty until makeSearchList() runs,
   * so filtering before that call leaves the visible list empty.
   */
  private List<AudioItem> allMusic = new ArrayList<>();
  private Context context;
  private FileSelectionListener itemClickListener;

  public MyMusicAdapter(Context context, ArrayList<AudioItem> musicList) {

    this.context = context;
    // Stored by reference, not copied, so clear() and add() in filter() change the caller's list
    // object.
    this.musicList = musicList;
    Log.i("ObMyMusicAdapter", "SIZE-->  " + musicList.size());
    Log.i("ObMyMusicAdapter", "MUSIC LIST-->" + musicList);
  }

  public void setItemClickListener(FileSelectionListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Called when RecyclerView needs a new {MusicViewHolder} of the given type to represent
   * an item.
   * <p>
   * This new ViewHolder should be constructed with a new View that can represent the items
   * of the given type. You can either create a new View manually or inflate it from an XML
   * layout file.
   * <p>
   * The new ViewHolder will be used to display items of the adapter using
   * {#onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
   * different items in the data set, it is a good idea to cache references to sub views of
   * the View to avoid unnecessary {#findViewById(int)} calls.
   *
   * @param parent The ViewGroup into which the new View will be added after it is bound to
   *               an adapter position.
   * @param viewType The view type of the new View.
   * @return A new ViewHolder that holds a View of the given view type.
   * @see #getItemViewType(int)
   * @see #onBindViewHolder(ViewHolder, int)
   */
  @Override public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.obaudiopicker_item_mymusic_download, parent, false);
    return new MusicViewHolder(view);
  }

  /**
   * Call after musicList is loaded and before any filter(). It replaces the snapshot with the
   * visible items, so calling it while a filter is active makes the filtered subset the new full
   * set.
   */
  public void makeSearchList() {
    Log.i("ObMyMusicAdapter", "[makeSearchList] originalList.size():" + allMusic.size());
    allMusic.clear();
    allMusic.addAll(musicList);
    Log.i("ObMyMusicAdapter", "[makeSearchList]ObMusicList.toString(): " + musicList.toString());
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
  @Override public void onBindViewHolder(MusicViewHolder holder, int position) {
    AudioItem lstData = musicList.get(position);
    // The duration is shown as its plain string form, with no time formatting.
    String time = "" + lstData.getDuration();

    holder.titleView.setText(lstData.getTitle());
    holder.timeView.setText(time);
    holder.albumView.setText(lstData.getAlbum_name());
    // The listener captures the item bound here. Rebinding a recycled holder replaces the
    // listener, so a click reports the item currently shown.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.i("ObMyMusicAdapter", "onClick()" + lstData.getData());
        if (itemClickListener != null) {
          Log.i("ObMyMusicAdapter", "setOnClickListener()" + lstData.getData());
          itemClickListener.onListStatusChanged(v, lstData.getData(), lstData.getTitle(),
              lstData.getDuration());
        }
      }
    });
  }

  /**
   * Returns the total number of items in the data set held by the adapter.
   *
   * @return The total number of items in this adapter.
   */
  @Override public int getItemCount() {
    return musicList.size();
  }

  /**
   * Matches titles case-insensitively by substring. An empty query restores the whole snapshot.
   * Null entries are skipped, but titles must be non-null because toLowerCase() is called on each.
   */
  public void filter(String newText) {
    String text = newText.toLowerCase();
    Log.i("ObMyMusicAdapter", "keyword: " + text);
    musicList.clear();

    if (newText.length() == 0) {
      musicList.addAll(allMusic);
    } else {
      for (AudioItem music : allMusic) {
        if (music != null) {
          if (music.getTitle().toLowerCase().contains(text)) {
            musicList.add(music);
          }
        }
      }
    }
    notifyDataSetChanged();
    // After every filter the listener gets an empty-state signal through onFileClicked with a null
    // view: 0L when results exist, 1L when none match.
    if (musicList.size() > 0) {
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
   * Looks up the three text views once per holder, so binding does not search the view tree.
   */
  public class MusicViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView, timeView, albumView;

    public MusicViewHolder(View view) {
      super(view);

      titleView = (TextView) view.findViewById(R.id.Title);
      timeView = (TextView) view.findViewById(R.id.Time);
      albumView = (TextView) view.findViewById(R.id.Album);
    }
  }
}
