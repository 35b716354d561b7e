/*
 * Shows a list of tag strings as RecyclerView rows and forwards a tapped tag to a
 * TagClickListener. layoutMode is fixed at construction. It picks the row layout in
 * onCreateViewHolder and decides whether the text is underlined in onBindViewHolder.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = "avd";

    public ArrayList<String> tagList;
    private Context context;
    private TagClickListener listener;

    /**
     * layoutMode values
     * 0 -> plain tag layout
     * 1 -> separate tag layout with underlined text
     */
    private int layoutMode = 0;

    /**
     * tagList must be non-null, because its size is logged here and read by getItemCount.
     */
    public TagListAdapter(Context context, ArrayList<String> tagList, int layoutMode) {
        this.context = context;
        this.tagList = tagList;
        this.layoutMode = layoutMode;
        Log.i(logTag, "ObStockVidImageTagAdapter: tagList size : " + tagList.size());
    }

    public void setListener(TagClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 0 selects the plain layout; every other value, not just 1, inflates the separate
        // layout.
        if (layoutMode == 0) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_text_tag_stock_image, parent, false);
            return new TagViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_text_tag_stock_image_saprate, parent, false);
            return new TagViewHolder(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof TagViewHolder) {
            final TagViewHolder holder = (TagViewHolder) viewHolder;
            final String tag = tagList.get(position);
            // Only mode 1 underlines, so a mode such as 2 gets the separate layout with plain
            // text. The flag is added and never cleared, which has no effect on other rows because
            // one adapter never mixes modes.
            if (layoutMode == 1) {
                holder.tagText.setText(tag);
                holder.tagText.setPaintFlags(holder.tagText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                holder.tagText.setText(tag);
            }

            // The listener field is read at click time, so it may be set after the adapter is
            // attached, as StockVideoFragment does.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Null tags are not forwarded to the listener.
                        if (tag != null) {
                            listener.onTagClick(tag);
                        }
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tagTextView);
        }
    }
}
