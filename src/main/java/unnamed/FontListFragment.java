/*
 * Shows the font files packaged under the app's "fonts" asset folder as a scrollable list, each
 * rendered in its own typeface, and reports the font the user taps to a ClickListener. The
 * fragment and its inner adapter share one list: loadFonts fills it on a background thread and
 * swaps it in on the UI thread, and the adapter reads the same list when it binds rows. The
 * selected row's index is held in StickerSettings.selectedFontIndex, which is set from the
 * "font_path" argument while fonts load, or from the default path when the page becomes visible.
 * onViewCreated must run setUpList before loadFonts, because the UI-thread step writes through the
 * adapter.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class FontListFragment extends ProgressBaseFragment implements View.OnClickListener {
    /**
     * Refers to the inherited activity field until releaseState clears it, so any code running
     * after onDetach sees null here.
     */
    private Activity hostActivity;
    private RecyclerView fontList;
    private ClickListener listener;
    private FontAdapter adapter;
    private ImageView cancelButton;
    /**
     * Path of the font to preselect, compared with each loaded font's text such as "fonts/x.ttf";
     * stays empty when the fragment has no arguments.
     */
    private String fontPath = "";
    /**
     * Owned by the fragment and handed to the adapter as its backing list, so clearing or
     * refilling it changes what the adapter shows after the next notify.
     */
    final ArrayList<TextStyle> fonts = new ArrayList();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the inherited activity reference rather than the context parameter, so hostActivity
        // depends on the base class having set that field first.
        hostActivity = activity;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle inputData = this.getArguments();
        if (inputData != null) {
            // Bundle.getString returns null when the key is absent, replacing the empty default.
            fontPath = inputData.getString("font_path");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("FontFragment", "VISIBLE");
            // Runs each time the page becomes visible, so the highlight follows the current
            // default font path.
            setDefaultValue();
        } else {
            Log.i("FontFragment", "HIDE");
        }
    }

    // Selects the font whose path matches the default font path.
    public void setDefaultValue() {
        try {
            if (fonts != null && adapter != null && fonts.size() > 0) {
                for (int i = 0; i < fonts.size(); i++) {
                    TextStyle font = fonts.get(i);

                    // Stops at the first match, so if two entries had the same path the earlier
                    // index wins; if none match, the index and highlight are left unchanged.
                    if (StickerSettings.defaultFontPath.equals(font.getText())) {
                        StickerSettings.selectedFontIndex = i;
                        adapter.setSelectedPosition(StickerSettings.selectedFontIndex);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_font_list, container, false);
        this.fontList = view.findViewById(R.id.listAllFont);

        final Configuration configuration = this.getResources().getConfiguration();

        // The cancel button is looked up only in landscape; onViewCreated uses the same
        // orientation check, and the two must stay in step or the listener call hits a null field.
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            cancelButton = view.findViewById(R.id.btnCancel);
        }

        return view;

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setUpList();

        final Configuration configuration = this.getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            this.cancelButton.setOnClickListener((View.OnClickListener) this);
        }

        loadFonts();
    }

    private void setUpList() {
        try {

            // The adapter gets the shared list while it is still empty; rows appear only after
            // loadFonts fills that list.
            this.adapter = new FontAdapter(hostActivity, fonts);
            this.fontList.smoothScrollToPosition(StickerSettings.selectedFontIndex);
            this.fontList.setAdapter(this.adapter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Loads the fonts on a background thread, then fills the shared font list on the UI thread.
     * The adapter holds the same list, so new items appear after the notifyDataSetChanged below.
     */
    private void loadFonts() {
        // Asset listing and Typeface creation run off the UI thread; only the list swap and layout
        // changes go back to the UI thread.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    final AssetManager assets = hostActivity.getApplicationContext().getAssets();
                    final ArrayList<TextStyle> loaded = new ArrayList<>();
                    // Starts as an empty array so that a failed asset listing gives zero fonts
                    // instead of a null loop.
                    String[] files = new String[]{};
                    try {
                        files = assets.list("fonts");
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    if (files != null) {
                        String[] filesArr = files;
                        int length = files.length;

                        for (int i = 0; i < length; ++i) {
                            String fnt = filesArr[i];
                            // A font that fails to load is logged and skipped, so later fonts move
                            // up; with files a, bad, c where bad fails, c ends up at index 1.
                            try {
                                TextStyle font = new TextStyle();
                                Typeface typeface = Typeface.createFromAsset(assets, "fonts/" + fnt);
                                font.setTypeface(typeface);
                                font.setText("fonts/" + fnt);

                                loaded.add(font);
                                if (fontPath.equals(font.getText())) {
                                    // Uses the position in the loaded list, not in the file
                                    // listing, so the index matches what the adapter will show.
                                    StickerSettings.selectedFontIndex = loaded.size() - 1;
                                }
                            } catch (Throwable throwable) {
                                Log.e("FontFragment", fnt + "Font Not Found !!");
                                throwable.printStackTrace();
                            }
                        }
                    }

                    // Skips the UI update when the activity is gone, since the background work may
                    // finish after the fragment is torn down.
                    if (AppUtils2.isContextAlive(hostActivity)) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Portrait uses a two-row grid that scrolls sideways;
                                    // landscape uses a single vertical column.
                                    GridLayoutManager portraitLM = new GridLayoutManager(hostActivity, 2, GridLayoutManager.HORIZONTAL, false);
                                    GridLayoutManager landscapeLM = new GridLayoutManager(hostActivity, 1, GridLayoutManager.VERTICAL, false);
                                    if (AppUtils2.isContextAlive(hostActivity)) {
                                        if (hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            Log.e("FontFragment", "ORIENTATION_PORTRAIT");
                                            portraitLM.setOrientation(RecyclerView.HORIZONTAL);
                                            fontList.setLayoutManager(portraitLM);
                                        } else {
                                            Log.e("FontFragment", "ORIENTATION_LANDSCAPE");
                                            landscapeLM.setOrientation(RecyclerView.VERTICAL);
                                            fontList.setLayoutManager(landscapeLM);
                                        }
                                    }
                                    // The list is replaced only on the UI thread so the adapter
                                    // never sees it change halfway through a layout pass.
                                    fonts.clear();
                                    fonts.addAll(loaded);
                                    // Applies the index found while loading; if nothing matched,
                                    // the previous StickerSettings value carries over.
                                    adapter.setSelectedPosition(StickerSettings.selectedFontIndex);
                                    adapter.notifyDataSetChanged();
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            try {
                FragmentManager fm = this.getFragmentManager();
                // Pops this fragment's manager back stack when it has entries; otherwise it only
                // logs the child manager's count, so the button then closes nothing.
                if (fm != null && fm.getBackStackEntryCount() > 0) {
                    Log.i("FontFragment", "Remove Fragment : " + fm.popBackStackImmediate());
                } else {
                    Log.i("FontFragment", "Back Stack Entry Count : " + this.getChildFragmentManager().getBackStackEntryCount());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("FontFragment", "onDestroyView: ");
        this.releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("FontFragment", "onDestroy: ");
        this.releaseState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("FontFragment", "onDetach: ");
        // releaseState can run here after it already ran in onDestroy; its null checks and the
        // clear make a second call harmless.
        this.releaseState();
    }

    private void releaseViews() {
        if (this.fontList != null) {
            // Detaching the adapter before dropping the reference keeps the RecyclerView from
            // holding on to it after the view is gone.
            this.fontList.setAdapter(null);
            this.fontList = null;
        }

        if (this.adapter != null) {
            this.adapter = null;
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener((View.OnClickListener) null);
            this.cancelButton = null;
        }

    }

    private void releaseState() {

        if (FontListFragment.this.hostActivity != null) {
            FontListFragment.this.hostActivity = null;
        }

        if (FontListFragment.this.listener != null) {
            FontListFragment.this.listener = null;
        }


        if (FontListFragment.this.fonts != null) {
            // The list is final and shared with the adapter, so it is emptied instead of set to
            // null.
            FontListFragment.this.fonts.clear();
        }

    }

    /**
     * Binds each TextStyle to a card showing its default text in its own typeface, with the
     * selected row drawn in the accent color.
     */
    class FontAdapter extends RecyclerView.Adapter {
        private ArrayList<TextStyle> items = new ArrayList();
        /**
         * -1 means no row is highlighted until setSelectedPosition or a tap sets one.
         */
        private int selectedPosition = -1;
        AssetManager assets;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            this.bindItem((FontAdapter.FontViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return this.inflateViewHolder(viewGroup, i);
        }

        public FontAdapter(Context context, ArrayList<TextStyle> fonts) {
            this.context = context;
            // Keeps the caller's list rather than a copy, so getItemCount follows changes made by
            // the fragment.
            this.items = fonts;
            if (context != null) {
                assets = context.getAssets();
            }
        }

        public FontAdapter.FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_card_font, parent, false);
            return new FontViewHolder(view);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public void bindItem(final FontViewHolder holder, int index) {
            try {
                final TextStyle item = this.items.get(index);
                // The card shows the style's default text as a sample, while the path is kept in
                // getText for the click callback.
                holder.previewText.setText(item.getDefaultText());
                holder.previewText.setTypeface(item.getTypeface());
                if (this.selectedPosition == index) {
                    holder.previewText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    holder.previewText.setTextColor(ContextCompat.getColor(context, R.color.color_app_font_primary));
                }

                holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current position at tap time instead of the bound
                        // index, because rows can move after binding; a value of -1 is skipped.
                        if (FontListFragment.this.listener != null && holder.getAdapterPosition() != RecyclerView.INVALID_TYPE) {
                            FontListFragment.this.listener.onFontClick(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()).getText(), items.get(holder.getAdapterPosition()).getTypeface());
                            // Recolors the tapped row at once, and the full notify below rebinds
                            // the other rows so the previous selection goes back to the primary
                            // color.
                            holder.previewText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        }

                    }
                }));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so this is zero until the background load has finished.
            return this.items.size();
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private TextView previewText;

            public FontViewHolder(View itemview) {
                super(itemview);
                this.previewText = (TextView) itemview.findViewById(R.id.previewText);
            }
        }
    }
}
